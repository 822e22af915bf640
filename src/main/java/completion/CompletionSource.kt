package completion

// Completes once with a result or an exception.
class CompletionSource {
    @JvmField var result: Any? = null
    @JvmField var complete = false

    fun setResult(value: Any?) {
        check(!complete) { "Already completed" }
        result = value
        complete = true
    }
}
