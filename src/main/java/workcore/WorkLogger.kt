/*
 * Filters log calls by a fixed level before passing them to the Android log.
 */
package workcore

import android.util.Log

// The work manager's logger: messages at or above its level go to the Android log.
class WorkLogger(@JvmField val level: Int) {
    /**
     * A message logs when the logger's level is at or below the message's priority. With the
     * shared INFO instance (4), error (6) logs and debug (3) never does.
     */
    fun error(tag: String, message: String) {
        if (level <= Log.ERROR) Log.e(tag, message)
    }

    fun debug(tag: String, message: String) {
        if (level <= Log.DEBUG) Log.d(tag, message)
    }

    companion object {
        private val instance = WorkLogger(Log.INFO)

        @JvmStatic
        fun get() = instance
    }
}
