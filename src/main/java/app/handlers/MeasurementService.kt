/*
 * Holds an app id and a set of enabled flag names. It hands out a Config that answers flag lookups
 * and an Identity that carries the app id. Flags names two flag keys, and TriggerUri is one queued
 * trigger with its source and timestamp.
 */
package app.handlers

class MeasurementService(private val appId: String, enabledFlags: Set<String>) {
    @JvmField
    val config = Config(enabledFlags)

    /**
     * Builds a new Identity on every call.
     */
    fun getIdentity() = Identity(appId)

    class Config(private val enabledFlags: Set<String>) {
        // The appId argument takes no part in the answer: a flag is on for every app once its name
        // is in the set.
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
