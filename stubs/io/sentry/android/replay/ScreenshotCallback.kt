// Stand-in for the error-reporting SDK's screenshot callback: p receives each recorded frame.
package io.sentry.android.replay

import android.graphics.Bitmap

fun interface ScreenshotCallback {
    fun p(bitmap: Bitmap)
}
