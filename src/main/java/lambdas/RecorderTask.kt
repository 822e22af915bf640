/*
 * Visits view-hierarchy nodes and returns true for every one of them. Only with kind 6 does a
 * visit draw, and then only on nodes that must be masked.
 */
package lambdas

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import io.sentry.android.replay.u_2
import io.sentry.android.replay.viewhierarchy.f_2

// A visitor over view-hierarchy nodes; kind 6 paints over each node that must be masked.
class RecorderTask(
    recorder: u_2,
    bitmap: Bitmap,
    private val canvas: Canvas,
    private val kind: Int
) : (f_2) -> Boolean {
    /**
     * A default Paint, created once per task and shared by every rectangle it draws.
     */
    private val paint = Paint()

    override fun invoke(node: f_2): Boolean {
        if (kind == 6 && node.shouldMask) {
            canvas.drawRect(node.bounds, paint)
        }
        // Always true, whatever the kind or the node.
        return true
    }
}
