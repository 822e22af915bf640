// Stand-in for the error-reporting SDK's minified first-draw listener: calls the callback once, on the first draw.
package io.sentry.android.core.internal.util

import android.view.View
import android.view.ViewTreeObserver
import startup.FirstDrawCallback

class f_2(private val view: View, private val callback: FirstDrawCallback) : ViewTreeObserver.OnDrawListener {
    private var drawn = false

    override fun onDraw() {
        if (drawn) return
        drawn = true
        callback.onFirstDraw()
        view.post { view.viewTreeObserver.removeOnDrawListener(this) }
    }
}
