/*
 * Feeds a monitor's elapsed time from the monotonic elapsedRealtime clock.
 */
package playback

import android.os.SystemClock

// Adds the time passed since the last update to its monitor's elapsed time.
class PlaybackCoordinator(private val monitor: PlaybackMonitor) {
    /**
     * Set at construction, so the first update counts from then.
     */
    private var lastUpdate = SystemClock.elapsedRealtime()

    fun update() {
        val now = SystemClock.elapsedRealtime()
        // For example, lastUpdate 1000 and now 1250 add 250 ms.
        monitor.elapsedMs += now - lastUpdate
        lastUpdate = now
    }
}
