// Stand-in for WorkManager's input data: b reads a string value.
package androidx.work

class Data(private val values: Map<String, Any?>) {
    fun b(key: String) = values[key] as? String
}
