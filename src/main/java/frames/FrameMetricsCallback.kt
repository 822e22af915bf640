/*
 * Adapts a Kotlin function into a window's frame-metrics listener.
 */
package frames

import android.view.FrameMetrics
import android.view.Window

// A window's frame-metrics listener: hands each frame's metrics to the consumer.
class FrameMetricsCallback(private val consumer: (FrameMetrics) -> Unit) : Window.OnFrameMetricsAvailableListener {
    /**
     * Only the metrics are passed on; the window and the dropped-frame count go no further.
     */
    override fun onFrameMetricsAvailable(window: Window, frameMetrics: FrameMetrics, dropCountSinceLastInvocation: Int) =
        consumer(frameMetrics)
}
