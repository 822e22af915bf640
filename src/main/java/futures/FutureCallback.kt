/*
 * Receives a future's outcome: a result that may be null, or a non-null throwable.
 */
package futures

interface FutureCallback {
    fun onSuccess(result: Any?)
    fun onFailure(throwable: Throwable)
}
