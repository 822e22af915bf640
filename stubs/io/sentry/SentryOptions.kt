// Stand-in for the error-reporting SDK's options: cache folder, logger and serializer.
package io.sentry

class SentryOptions(@JvmField var logger: ILogger) {
    @JvmField var cacheDirPath: String? = null
    @JvmField var serializer = JsonSerializer()
}
