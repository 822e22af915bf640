// Stand-in for the play-services task API (minified E4): task, continuation, listener.
package E4

import java.util.concurrent.Executor

fun interface b_2 {
    fun H(task: k_2): Any?
}

// A task that holds its outcome once set.
class k_2(private val successful: Boolean, private val result: Any?) {
    fun isSuccessful(): Boolean = successful

    fun getResult(): Any? = result

    // Runs the continuation on the executor after success; a continuation that answers a task
    // gives that task, any other answer becomes a successful task's result.
    fun onSuccessTask(executor: Executor, continuation: b_2): k_2 {
        if (!successful) return this
        var next = this
        executor.execute {
            val answer = continuation.H(this)
            next = answer as? k_2 ?: k_2(true, answer)
        }
        // A deferring executor yields this task; Play services returns one that completes later.
        return next
    }
}

// Receives the outcome of a remote call.
class l
