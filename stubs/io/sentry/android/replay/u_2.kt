// Stand-in for the error-reporting SDK's screenshot recorder: state flags, options, config, root view, handler, last frame.
package io.sentry.android.replay

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import io.sentry.SentryOptions
import lazyinit.LazyHolder
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class u_2(@JvmField val s: SentryOptions, @JvmField val f: v_2, @JvmField val A: RecorderHandler, @JvmField val X: ScreenshotCallback) {
    // B0: capturing (not paused); A0: the content changed since the last frame.
    @JvmField val B0 = AtomicBoolean(true)
    @JvmField val A0 = AtomicBoolean(true)
    @JvmField var C0: Bitmap? = null
    @JvmField var Z: WeakReference<View>? = null
    // Maps view coordinates onto the recording's scale.
    @JvmField val z0 = LazyHolder { Matrix().apply { preScale(f.c, f.d) } }
}
