// Stand-in for the error-reporting SDK's minified view-hierarchy node: bounds, a mask flag and children; c visits them.
package io.sentry.android.replay.viewhierarchy

import android.graphics.Rect

class f_2(@JvmField val bounds: Rect, @JvmField val shouldMask: Boolean, @JvmField val children: List<f_2> = emptyList()) {
    // Visits this node, then its children while the visitor returns true.
    fun c(visitor: (f_2) -> Boolean) {
        if (visitor(this)) children.forEach { it.c(visitor) }
    }
}
