// Stand-in for the error-reporting SDK's JSON serializer, through Gson.
package io.sentry

import com.google.gson.Gson
import java.io.Writer

class JsonSerializer {
    fun serialize(value: Any, writer: Writer) {
        Gson().toJson(value, writer)
        writer.flush()
    }
}
