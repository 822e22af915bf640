/*
 * When run, copies a finished future's value into worker.X, or stores a RetryResult instead when
 * worker.A is true.
 */
package delegation

import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import workcore.RetryResult

// Kind 0: once the delegate's future is done, its result becomes the worker's, or a retry when the
// constraints became unmet meanwhile.
class DelegateCompletion(kind: Int, private val worker: ConstraintTrackingWorker, private val future: SettableFuture<Any?>) : Runnable {
    override fun run() {
        // The check of worker.A and the set of worker.X happen under one lock on worker.s, so code
        // that takes the same lock cannot see or change state between them.
        synchronized(worker.s) {
            worker.X.set(if (worker.A) RetryResult() else future.value)
        }
    }
}
