// Stand-in for the error-reporting SDK's view hierarchy node: a view and its children's nodes.
package io.sentry.android.replay.viewhierarchy

import android.view.View
import android.view.ViewGroup

class f_2(@JvmField val view: View, @JvmField val children: List<f_2>) {
    companion object {
        @JvmStatic
        fun a(view: View): f_2 =
            f_2(view, if (view is ViewGroup) (0 until view.childCount).map { a(view.getChildAt(it)) } else emptyList())
    }
}
