// Stand-in for the error-reporting SDK's object serializer (minified H_2): writes values through an object writer.
package i1

import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.x0_2

class H_2(private val maxDepth: Int) {
    fun P(writer: x0_2, logger: ILogger?, value: Any?) {
        write(writer, logger, value, 0)
    }

    private fun write(writer: x0_2, logger: ILogger?, value: Any?, depth: Int) {
        // Collections and other objects become strings here, while the SDK's serializer writes
        // collections as JSON arrays.
        when {
            value == null -> writer.c(null)
            value is String -> writer.c(value)
            value is Boolean -> writer.e(value)
            value is Number -> writer.g(value)
            depth >= maxDepth -> {
                logger?.l(SentryLevel.ERROR, "Max depth exceeded, writing %s as a string.", value.javaClass.name)
                writer.c(value.toString())
            }
            value is Map<*, *> -> {
                writer.k()
                for ((key, item) in value) {
                    writer.n(key.toString())
                    write(writer, logger, item, depth + 1)
                }
                writer.f()
            }
            else -> writer.c(value.toString())
        }
    }
}
