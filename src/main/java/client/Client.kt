/*
 * A base client that holds its service, plus a null check that throws NullPointerException with
 * the caller's message.
 */
package client

open class BaseClient(private val service: Any) {
    fun getService() = service
}

object Checks {
    @JvmStatic
    fun notNull(value: Any?, message: String) {
        if (value == null) throw NullPointerException(message)
    }
}
