/*
 * Carries one mutable flag recording whether playback timed out.
 */
package playback

class PlaybackState {
    @JvmField var timedOut = false
}
