// Stand-in for the error-reporting SDK's view-hierarchy node: bounds, a mask flag and children; c visits them.
package io.sentry.android.replay.viewhierarchy

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class f_2(@JvmField val bounds: Rect, @JvmField val shouldMask: Boolean, @JvmField val children: List<f_2> = emptyList()) {
    // Visits this node, then its children while the visitor returns true.
    fun c(visitor: (f_2) -> Boolean) {
        if (visitor(this)) children.forEach { it.c(visitor) }
    }

    companion object {
        // Text and images are masked; bounds are in window coordinates.
        @JvmStatic
        fun a(view: View): f_2 {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val children = if (view is ViewGroup) (0 until view.childCount).map { a(view.getChildAt(it)) } else emptyList()
            // Every text and image view is masked here, unlike the SDK, which follows its replay
            // mask options.
            return f_2(Rect(at[0], at[1], at[0] + view.width, at[1] + view.height), view is TextView || view is ImageView, children)
        }
    }
}
