// Stand-in for the analytics SDK's tap-on guide manager: a clears the guide overlay's root.
package sdk.pendo.io.actions

import android.view.ViewGroup

object GuideTapOnManager {
    @JvmStatic
    fun a(root: ViewGroup) = root.removeAllViews()
}
