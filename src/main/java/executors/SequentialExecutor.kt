/*
 * Queues tasks and hands exactly one at a time to the underlying executor. Each task's wrapper
 * schedules the next task when it finishes.
 */
package executors

import java.util.ArrayDeque
import java.util.concurrent.Executor

// Runs its tasks one after another on the given executor, in the order they were handed in.
class SequentialExecutor(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(task: Runnable) {
        tasks.add(Runnable {
            try {
                task.run()
            } finally {
                // Because this runs in finally, a task that throws still starts the next one, and
                // the queue never stalls.
                scheduleNext()
            }
        })
        // A task is started here only when nothing is active; otherwise the running wrapper picks
        // it up when it finishes.
        if (active == null) scheduleNext()
    }

    @Synchronized
    private fun scheduleNext() {
        // On an empty queue active becomes null, which lets the next execute call start work
        // again.
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
