// Stand-in for the error-reporting SDK's segment builder: the segment's video from the cached frames, with its recording.
package io.sentry.android.replay.capture

import io.sentry.G0_2
import io.sentry.Hub
import io.sentry.RecordedEvent
import io.sentry.ReplayEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.replay.k_2
import io.sentry.protocol.SentryId
import io.sentry.x1_2
import java.util.Date

object i_2 {
    @JvmStatic
    fun a(
        hub: Hub?, options: SentryOptions, duration: Long, start: Date, replayId: SentryId, segmentId: Int,
        height: Int, width: Int, type: x1_2, cache: k_2, frameRate: Int, screenAtStart: String?,
        breadcrumbs: List<*>?, events: List<Any?>,
    ): j_2? {
        val (video, frameCount) = cache.createVideo(start.time, duration, segmentId) ?: run {
            options.logger.l(SentryLevel.DEBUG, "No frames for segment %s of replay %s", segmentId, replayId)
            return null
        }
        // Breadcrumbs within the segment join the recorded events.
        val end = start.time + duration
        val recorded = events.map { it as RecordedEvent } + breadcrumbs.orEmpty().mapNotNull {
            val time = ((it as Map<*, *>)["timestamp"] as? Number)?.toLong()
            if (time != null && time >= start.time && time < end) RecordedEvent(time, it) else null
        }
        // Unlike Sentry, height, width and frameRate are ignored here, so the recording gets no
        // meta or video event built from them.
        return j_2(ReplayEvent(replayId, segmentId, type, start, video, frameCount, screenAtStart), G0_2(recorded))
    }
}
