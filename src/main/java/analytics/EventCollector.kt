/*
 * ListenerSet owns the listeners. EventCollector stamps an event with elapsed realtime and walks
 * that set, and the ListenerCall it is given decides which listener method each visit reaches.
 */
package analytics

import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList

// Collects playback analytics and sends each event to every listener.
class EventCollector {
    @JvmField val listeners = ListenerSet()

    /**
     * Elapsed realtime counts from boot and keeps counting in deep sleep, so changes to the wall
     * clock do not affect it.
     */
    fun currentEventTime() = SystemClock.elapsedRealtime()

    fun sendEvent(eventTime: Long, eventId: Int, call: ListenerCall) {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener added or removed during
        // dispatch does not disturb this loop.
        for (listener in listeners.items) {
            call.invoke(listener, eventId, eventTime)
        }
    }
}

class ListenerSet {
    @JvmField val items = CopyOnWriteArrayList<AnalyticsListener>()

    /**
     * After this, sendEvent reaches no listener until new ones are added.
     */
    fun release() = items.clear()
}

interface AnalyticsListener {
    fun onPlayerReleased(eventId: Int, eventTime: Long)
}
