// Stand-in for the analytics SDK's view helper: r brings the view to the front.
package sdk.pendo.io.h9

import android.view.View

object t0_2 {
    @JvmStatic
    fun r(view: View) = view.bringToFront()
}
