/*
 * Wraps one listener callback picked by an integer kind so that dispatch code can pass it around
 * as a value.
 */
package analytics

// One listener callback, picked by kind: 27 is the player-released callback.
class ListenerCall(private val kind: Int) {
    fun invoke(listener: AnalyticsListener, eventId: Int, eventTime: Long) {
        // Any other kind does nothing and raises no error.
        if (kind == 27) listener.onPlayerReleased(eventId, eventTime)
    }
}
