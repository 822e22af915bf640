/*
 * Answers whether a work spec's network constraint holds, and looks up the connectivity service.
 */
package workdata

import android.content.Context
import android.net.ConnectivityManager
import io.sentry.ILogger
import io.sentry.SentryLevel
import workimpl.WorkSpec

// The device's constraint trackers: here the network one.
class ConstraintTrackers(private val context: Context) {
    /**
     * True when no network is needed; otherwise only an active, connected network counts, and a
     * missing manager or network gives false.
     */
    @Suppress("DEPRECATION")
    fun meets(spec: WorkSpec) =
        !spec.requiresNetwork || context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    companion object {
        /**
         * Returns the manager or null, and logs the null case at INFO; the caller has to handle
         * null.
         */
        @JvmStatic
        fun connectivityManager(context: Context, logger: ILogger): ConnectivityManager? {
            val manager = context.getSystemService(ConnectivityManager::class.java)
            if (manager == null) logger.l(SentryLevel.INFO, "ConnectivityManager is null and cannot check network status")
            return manager
        }
    }
}
