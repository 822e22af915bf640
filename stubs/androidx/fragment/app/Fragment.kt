// Stand-in for the AndroidX fragment: only its enter transition callback.
package androidx.fragment.app

import android.app.SharedElementCallback

open class Fragment(private val enterTransitionCallback: SharedElementCallback? = null) {
    open fun getEnterTransitionCallback() = enterTransitionCallback
}
