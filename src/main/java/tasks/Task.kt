/*
 * Holds a task's outcome, which only code in the same module can write, through complete.
 */
package tasks

class Task {
    var isComplete = false
        private set
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    internal fun complete(result: Any?, exception: Exception?) {
        this.result = result
        this.exception = exception
        // Set last, so isComplete is false while result and exception are still being written.
        isComplete = true
    }
}
