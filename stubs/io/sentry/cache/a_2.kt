// Stand-in for the error-reporting SDK's scope cache reader: deserializes one JSON file of the cache folder.
package io.sentry.cache

import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.c_2
import java.io.File

object a_2 {
    @JvmStatic
    fun b(options: SentryOptions, folder: String, fileName: String, type: Class<*>, elementReader: c_2?): Any? {
        val file = File(File(options.cacheDirPath ?: return null, folder), fileName)
        if (!file.exists()) return null
        return try {
            val value = file.reader().use { options.serializer.c(it, type) }
            if (elementReader != null && value is List<*>) value.map(elementReader::a) else value
        } catch (e: Exception) {
            options.logger.e(SentryLevel.ERROR, "Error reading entity from scope cache: $fileName", e)
            null
        }
    }
}
