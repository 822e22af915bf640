// Stand-in for the analytics SDK's floating guide view: c removes it from its parent.
package sdk.pendo.io.views.custom

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

class PendoFloatingVisualGuideView(context: Context) : FrameLayout(context) {
    companion object {
        @JvmStatic
        fun c(view: PendoFloatingVisualGuideView) {
            (view.parent as ViewGroup?)?.removeView(view)
        }
    }
}
