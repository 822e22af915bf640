/*
 * Resolves a value from a task and has a separate finish step.
 */
package tasks

interface TaskContinuation {
    fun resolve(taskRef: Task): Any?
    fun finish()
}
