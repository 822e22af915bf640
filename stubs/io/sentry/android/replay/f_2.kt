// Stand-in for the error-reporting SDK's restored segment: config, cache, start, index, duration, type, screen, events.
package io.sentry.android.replay

import io.sentry.x1_2
import java.util.Date

class f_2(
    @JvmField val a: v_2,
    @JvmField val b: k_2,
    @JvmField val c: Date,
    @JvmField val d: Int,
    @JvmField val e: Long,
    @JvmField val f: x1_2,
    @JvmField val g: String?,
    @JvmField val h: List<Any?>,
)
