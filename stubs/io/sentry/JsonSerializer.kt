// Stand-in for the error-reporting SDK's JSON serializer, on Gson.
package io.sentry

import com.google.gson.Gson
import java.io.Reader
import java.io.Writer

class JsonSerializer {
    private val gson = Gson()

    fun <T> c(reader: Reader, type: Class<T>): T? = gson.fromJson(reader, type)

    fun serialize(value: Any, writer: Writer) {
        gson.toJson(value, writer)
        writer.flush()
    }
}
