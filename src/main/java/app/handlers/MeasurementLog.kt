/*
 * Records each message twice, in the in-memory entries list and in the system log under the tag
 * Measurement. The error and warn channels share that one list.
 */
package app.handlers

import android.util.Log

// Keeps each entry, and writes it to the system log.
class MeasurementLog {
    @JvmField
    val entries = ArrayList<String>()
    @JvmField
    val error = Channel(Log.ERROR)
    @JvmField
    val warn = Channel(Log.WARN)

    /**
     * An inner class, so every channel appends to its enclosing log's entries.
     */
    inner class Channel(private val priority: Int) {
        fun log(message: String, vararg args: Any?) {
            // The arguments are joined with commas after the message: log("failed", 3, "x") stores
            // "failed: 3, x". With no arguments the entry ends in ": ".
            val entry = "$message: ${args.joinToString()}"
            entries.add(entry)
            Log.println(priority, "Measurement", entry)
        }

        // The throwable becomes the only argument, so its toString is what ends up in the entry.
        fun logCause(throwable: Throwable, message: String) = log(message, throwable)
    }

    companion object {
        // Marks a value as safe to log.
        @JvmStatic
        fun wrap(value: String?): Any? = value
    }
}
