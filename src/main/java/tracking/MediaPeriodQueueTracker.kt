/*
 * Tracks the period ids of a player's queue and maps each one to its timeline Period by uid.
 * findCurrentPeriod picks the current id from the player's timeline position. Callers own the
 * mutable fields and update them between calls.
 */
package tracking

import collect.FixedList
import media.Period
import playback.PlayerImpl
import source.MediaPeriodId

// The queue of media periods and which of them is playing, reading and current.
class MediaPeriodQueueTracker {
    @JvmField var queue: List<Any?> = FixedList.copyOf(emptyList())
    @JvmField var playingPeriod: MediaPeriodId? = null
    @JvmField var readingPeriod: MediaPeriodId? = null
    @JvmField var currentPeriod: MediaPeriodId? = null
    @JvmField var period: Period? = null
    @JvmField val timelines = HashMap<MediaPeriodId, Period>()

    // Keeps, for each tracked period, the timeline period with the same uid.
    fun updateTimelines(timeline: List<Period>) {
        // Cleared first, so ids that are no longer tracked, or no longer in the timeline, drop
        // out.
        timelines.clear()
        for (id in queue + listOf(playingPeriod, readingPeriod, currentPeriod)) {
            // Skips nulls among the playing, reading and current periods.
            if (id !is MediaPeriodId) continue
            // An id whose uid matches no timeline period gets no entry.
            timeline.firstOrNull { it.uid == id.periodUid }?.let { timelines[id] = it }
        }
    }

    companion object {
        // The queue entry whose period is the one the player is playing, else the playing period
        // when it is that period.
        @JvmStatic
        fun findCurrentPeriod(player: PlayerImpl, queue: FixedList?, playingPeriod: MediaPeriodId?, period: Period?): MediaPeriodId? {
            // An index outside the timeline gives null.
            val playing = player.getTimeline().getOrNull(player.currentPeriodIndex) ?: return null
            // Every queue entry must be a MediaPeriodId, or the cast throws. With timeline [a, b]
            // at index 1 and queue [a, b], the result is b. With an empty queue, the result falls
            // back to playingPeriod only if it is b.
            return queue?.firstOrNull { (it as MediaPeriodId).periodUid == playing.uid } as MediaPeriodId?
                ?: playingPeriod?.takeIf { it.periodUid == playing.uid }
        }
    }
}
