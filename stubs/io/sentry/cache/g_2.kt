// Stand-in for the error-reporting SDK's minified scope cache: j writes a value as JSON to a file in its folder.
package io.sentry.cache

import com.google.gson.Gson
import java.io.File

class g_2(@JvmField val directory: File) {
    fun j(value: Any, fileName: String) {
        directory.mkdirs()
        File(directory, fileName).writeText(Gson().toJson(value))
    }
}
