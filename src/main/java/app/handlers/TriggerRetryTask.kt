/*
 * Posts itself on the main looper after a delay; when it runs, it asks the frontend to register
 * its next queued trigger.
 */
package app.handlers

import android.os.Handler
import android.os.Looper

// Registers the next queued trigger after a delay, on the main looper.
class TriggerRetryTask(private val frontend: MeasurementFrontend, service: MeasurementService, kind: Int) : Runnable {
    private val handler = Handler(Looper.getMainLooper())

    fun schedule(delayMillis: Long) {
        // Removing first means that rescheduling replaces a pending run instead of adding a
        // second, so at most one run stays queued.
        handler.removeCallbacks(this)
        handler.postDelayed(this, delayMillis)
    }

    override fun run() = frontend.registerNextTrigger()
}
