// Stand-in for the error-reporting SDK's minified screenshot recorder: its state for one frame.
package io.sentry.android.replay

import android.graphics.Bitmap
import lazyinit.LazyHolder
import java.util.concurrent.atomic.AtomicBoolean

class u_2(@JvmField val X: Callback, @JvmField val z0: LazyHolder) {
    @JvmField var C0: Bitmap? = null
    @JvmField val A0 = AtomicBoolean(false)

    fun interface Callback {
        fun p(bitmap: Bitmap)
    }
}
