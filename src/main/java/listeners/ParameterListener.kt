/*
 * Called with a key and a value that may be null; as a fun interface it can be written as a
 * lambda.
 */
package listeners

fun interface ParameterListener {
    fun onParameter(key: String, value: String?)
}
