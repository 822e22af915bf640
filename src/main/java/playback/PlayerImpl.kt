/*
 * Exposes a fixed timeline of periods and a mutable current period index.
 */
package playback

import media.Period

// The player's timeline and the index of the period it is playing.
class PlayerImpl(private val timeline: List<Period>, @JvmField var currentPeriodIndex: Int) {
    fun getTimeline() = timeline
}
