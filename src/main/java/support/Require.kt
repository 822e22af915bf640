/*
 * Throws IllegalArgumentException with the given message when the value is null.
 */
package support

object Require {
    @JvmStatic
    fun nonNull(value: Any?, message: String) {
        if (value == null) throw IllegalArgumentException(message)
    }
}
