// Stand-in for the error-reporting SDK's minified replay cache: n keeps a value of the ongoing segment.
package io.sentry.android.replay

import io.sentry.SentryOptions
import io.sentry.protocol.SentryId

class k_2(@JvmField val options: SentryOptions, @JvmField val replayId: SentryId, @JvmField val config: v_2) {
    @JvmField val segmentValues = LinkedHashMap<String, String>()

    @Synchronized
    fun n(key: String, value: String) {
        segmentValues[key] = value
    }
}
