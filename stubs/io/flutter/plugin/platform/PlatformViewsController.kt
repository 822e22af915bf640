// Stand-in for the Flutter engine's platform views controller: c disposes every platform view it holds.
package io.flutter.plugin.platform

import android.view.View
import android.view.ViewGroup

class PlatformViewsController {
    @JvmField val views = HashMap<Int, View>()

    companion object {
        @JvmStatic
        fun c(controller: PlatformViewsController) {
            controller.views.values.forEach { (it.parent as ViewGroup?)?.removeView(it) }
            controller.views.clear()
        }
    }
}
