/*
 * Maps a view to its activity's window, and returns that window only when the view sits in the
 * window's own hierarchy.
 */
package support

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.view.Window

object WindowLookup {
    // The window of the view's activity when that window shows the view's root, else null. A decor
    // view has a context of its own, so the activity is looked up from the content view.
    @JvmStatic
    fun findWindow(view: View): Window? {
        val root = view.rootView
        var context = (root.findViewById<View>(android.R.id.content) ?: view).context
        // Unwraps context wrappers until it reaches an activity or a context that is not a
        // wrapper.
        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        val window = (context as? Activity)?.window
        // This is an identity check: a root inside a dialog or popup, or a window whose decor is
        // not yet created, gives null.
        return if (window?.peekDecorView() === root) window else null
    }
}
