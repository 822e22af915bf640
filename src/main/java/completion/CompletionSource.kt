package completion

// Receives the result of a task.
class CompletionSource {
    @JvmField var result: Any? = null

    fun setResult(value: Any?) {
        result = value
    }
}
