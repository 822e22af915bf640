/*
 * Holds queued runnables until flush runs them in the order they were added.
 */
package display

// Runs the frame work queued since the last flush.
class FrameScheduler {
    @JvmField val pending = ArrayList<Runnable>()

    fun flush() {
        // The work is copied and the queue cleared before anything runs. Work queued during a
        // flush therefore waits for the next flush instead of running now.
        val work = ArrayList(pending)
        pending.clear()
        work.forEach(Runnable::run)
    }
}
