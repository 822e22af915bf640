/*
 * Returns a Date holding the time at the moment of the call.
 */
package support

import java.util.Date

object DateUtils {
    @JvmStatic
    fun getCurrentDateTime() = Date()
}
