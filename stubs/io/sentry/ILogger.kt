// Stand-in for the error-reporting SDK's logger interface and its log level.
package io.sentry

enum class SentryLevel { DEBUG, INFO, WARNING, ERROR, FATAL }

interface ILogger {
    // Logs a formatted message.
    fun l(level: SentryLevel, message: String, vararg args: Any?)

    // Logs a message with its cause.
    fun e(level: SentryLevel, message: String, throwable: Throwable?)

    // Logs a formatted message with its cause.
    fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?)
}
