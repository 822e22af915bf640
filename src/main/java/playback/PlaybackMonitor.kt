/*
 * Pairs a playback session with an elapsed-millisecond counter that starts at zero.
 */
package playback

// Watches one playback session: the time elapsed since its timeout was last checked.
class PlaybackMonitor(@JvmField val session: PlaybackSession) {
    @JvmField var elapsedMs = 0L
}

class PlaybackSession(@JvmField val owner: Any?)
