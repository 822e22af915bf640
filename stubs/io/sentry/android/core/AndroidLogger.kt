// Stand-in for the error-reporting SDK's Android logger: writes each message to the system log.
package io.sentry.android.core

import android.util.Log
import io.sentry.ILogger
import io.sentry.SentryLevel

class AndroidLogger : ILogger {
    override fun l(level: SentryLevel, message: String, vararg args: Any?) {
        Log.println(priority(level), "Sentry", message.format(*args))
    }

    override fun e(level: SentryLevel, message: String, throwable: Throwable?) {
        Log.println(priority(level), "Sentry", "$message\n${Log.getStackTraceString(throwable)}")
    }

    override fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) = e(level, message.format(*args), throwable)

    private fun priority(level: SentryLevel) = Log.DEBUG + level.ordinal
}
