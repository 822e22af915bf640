/*
 * Converts ISO instant strings and epoch milliseconds to Date objects.
 */
package support

import java.time.Instant
import java.util.Date

object DateFormats {
    // Throws on a value that is not an ISO 8601 UTC time.
    @JvmStatic
    fun parseIso(value: String): Date = Date.from(Instant.parse(value))

    @JvmStatic
    fun fromMillis(millis: Long) = Date(millis)
}
