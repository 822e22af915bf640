package app.handlers

import android.os.Looper

class MeasurementService(private val appId: String, enabledFlags: Set<String>) {
    @JvmField
    val config = Config(enabledFlags)

    fun getIdentity() = Identity(appId)

    // The worker thread here is the main looper's.
    fun isOnWorkerThread() = Looper.getMainLooper().isCurrentThread

    class Config(private val enabledFlags: Set<String>) {
        fun isEnabled(appId: String?, flag: String) = flag in enabledFlags
    }

    class Identity(private val appId: String) {
        fun getAppId() = appId
    }
}

object Flags {
    const val RETRY_TRIGGERS = "measurement.retry_triggers"
    const val CLASSIFY_TRIGGER_ERRORS = "measurement.classify_trigger_errors"
}

class TriggerUri(@JvmField val uri: String, @JvmField val source: Int, @JvmField val timestamp: Long)
