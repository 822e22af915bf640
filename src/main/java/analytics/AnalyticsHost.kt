package analytics

import playback.PlayerImpl
import tracking.MediaPeriodQueueTracker

/**
 * Holds one collector that pairs a player, which can be replaced or cleared to null, with a fixed
 * media period queue tracker.
 */
class AnalyticsHost(@JvmField val collector: Collector) {
    class Collector(@JvmField var player: PlayerImpl?, @JvmField val queueTracker: MediaPeriodQueueTracker)
}
