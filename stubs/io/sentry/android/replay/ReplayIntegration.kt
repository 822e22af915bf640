// Stand-in for the error-reporting SDK's session replay integration: options (A), hub (X) and the restored replay id.
package io.sentry.android.replay

import io.sentry.Hub
import io.sentry.SentryOptions

class ReplayIntegration(@JvmField val A: SentryOptions, @JvmField val X: Hub?) {
    @JvmField var restoredReplayId: String? = null

    fun d(replayId: String) {
        restoredReplayId = replayId
    }
}
