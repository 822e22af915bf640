/*
 * Scales the window's decor view to the bitmap's size and draws it. It then runs the follow-up
 * dispatch on the same thread before run returns.
 */
package screenshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.Window
import app.dispatch.RunnableDispatcher
import io.sentry.android.replay.u_2
import io.sentry.android.replay.viewhierarchy.f_2

// Kind 8: copies what the window shows into the bitmap, then hands the frame and the view's
// hierarchy on for masking and recording.
class CaptureTask(
    @JvmField val recorder: u_2,
    @JvmField val window: Window,
    @JvmField val bitmap: Bitmap,
    @JvmField val view: View,
    kind: Int,
) : Runnable {
    override fun run() {
        val decorView = window.decorView
        val canvas = Canvas(bitmap)
        // Each axis scales by bitmap size over decor size, so a 1080x1920 decor drawn into a
        // 540x960 bitmap gets 0.5 on both axes.
        canvas.scale(bitmap.width.toFloat() / decorView.width, bitmap.height.toFloat() / decorView.height)
        decorView.draw(canvas)
        // Runs synchronously, so the hierarchy comes from the view as it is at capture time.
        RunnableDispatcher(bitmap, recorder, f_2.a(view), 21).run()
    }
}
