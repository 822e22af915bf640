// Stand-in for the error-reporting SDK's replay event: one captured segment and its video.
package io.sentry

import io.sentry.protocol.SentryId
import java.io.File
import java.util.Date

class ReplayEvent(
    @JvmField val replayId: SentryId,
    @JvmField val segmentId: Int,
    @JvmField val type: x1_2,
    @JvmField val timestamp: Date,
    @JvmField val video: File,
    @JvmField val frameCount: Int,
    @JvmField val screen: String?,
)
