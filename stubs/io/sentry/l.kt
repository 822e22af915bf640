// Stand-in for the error-reporting SDK's file filter that loads each cached frame file into the replay cache.
package io.sentry

import io.sentry.android.replay.ReplayFrame
import io.sentry.android.replay.k_2
import java.io.File
import java.io.FileFilter

class l(private val cache: k_2, kind: Int) : FileFilter {
    override fun accept(file: File): Boolean {
        // Frame files are named by their timestamp in milliseconds.
        val timestamp = file.nameWithoutExtension.toLongOrNull()
        if (file.extension == "jpg" && timestamp != null) {
            cache.w0.add(ReplayFrame(file, timestamp))
        }
        return false
    }
}
