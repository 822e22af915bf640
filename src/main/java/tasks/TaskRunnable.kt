/*
 * Runs a pending operation on the calling thread and reports how it ended to a completer.
 */
package tasks

import androidx.concurrent.futures.k_2
import lifecycle.PendingOperation

// Kind 15: runs the operation and completes the completer with its result or its failure.
class TaskRunnable(kind: Int, private val operation: PendingOperation, private val completer: k_2) : Runnable {
    override fun run() {
        // Catches Throwable, so errors as well as exceptions go to the completer's b instead of up
        // the thread.
        try {
            completer.a(operation.execute())
        } catch (t: Throwable) {
            completer.b(t)
        }
    }
}
