// Stand-in for the analytics SDK's floating listener button: a shows it.
package sdk.pendo.io.views.listener

import android.content.Context
import android.view.View

class FloatingListenerButton(context: Context) : View(context) {
    companion object {
        @JvmStatic
        fun a(button: FloatingListenerButton) {
            button.visibility = VISIBLE
        }
    }
}
