// Stand-in for the error-reporting SDK's Flutter replay recorder: c starts recording to a folder with a config.
package io.sentry.flutter

import io.sentry.android.replay.v_2
import java.io.File

class SentryFlutterReplayRecorder {
    @JvmField var cacheDir: File? = null
    @JvmField var config: v_2? = null

    companion object {
        @JvmStatic
        fun c(recorder: SentryFlutterReplayRecorder, path: String, config: v_2) {
            val dir = File(path)
            dir.mkdirs()
            recorder.cacheDir = dir
            recorder.config = config
        }
    }
}
