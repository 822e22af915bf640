// Stand-in for the error-reporting SDK's replay cache: the replay's folder, its cached frames and the ongoing segment's values.
package io.sentry.android.replay

import io.sentry.SentryOptions
import io.sentry.protocol.SentryId
import java.io.File

class k_2(private val options: SentryOptions, private val replayId: SentryId, config: v_2) {
    @JvmField val w0: MutableList<ReplayFrame> = ArrayList()
    @JvmField val segmentValues = LinkedHashMap<String, String>()

    fun m(): File? = options.cacheDirPath?.let { File(it, "replay_$replayId").apply { mkdirs() } }

    @Synchronized
    fun n(key: String, value: String) {
        segmentValues[key] = value
    }

    // Video encoding is a plain stand-in: the frame files in [from, from + duration) are written one after another.
    fun createVideo(from: Long, duration: Long, segmentId: Int): Pair<File, Int>? {
        val frames = w0.filter { it.b >= from && it.b < from + duration }
        val folder = m()
        if (frames.isEmpty() || folder == null) return null
        val video = File(folder, "$segmentId.mp4")
        video.outputStream().use { out -> frames.forEach { out.write(it.a.readBytes()) } }
        return video to frames.size
    }
}
