/*
 * Owns one task and completes it with either a result or an exception.
 */
package tasks

class TaskCompletionSource {
    @JvmField
    val task = Task()

    fun setResult(result: Any?) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}
