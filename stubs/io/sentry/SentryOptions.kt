// Stand-in for the error-reporting SDK's options: its logger and serializer.
package io.sentry

class SentryOptions {
    lateinit var logger: ILogger
    @JvmField var serializer = JsonSerializer()
}
