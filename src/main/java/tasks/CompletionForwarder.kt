/*
 * Turns an integer status code into the completion of a task source.
 */
package tasks

// Completes the source from a status code: 0 is success.
class CompletionForwarder(private val source: TaskCompletionSource) : (Int) -> Unit {
    override fun invoke(statusCode: Int) {
        // A nonzero code fails the task with that code in the message, so 7 gives "Status 7".
        if (statusCode == 0) source.setResult(null) else source.setException(IllegalStateException("Status $statusCode"))
    }
}
