package support

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.view.Window

object WindowLookup {
    // The window of the view's activity when that window shows the view's root, else null.
    @JvmStatic
    fun findWindow(view: View): Window? {
        var context = view.context
        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        val window = (context as? Activity)?.window
        return if (window != null && window.peekDecorView() === view.rootView) window else null
    }
}
