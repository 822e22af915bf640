// Stand-in for the error-reporting SDK's event and trace id.
package io.sentry.protocol

class SentryId(private val value: String) {
    override fun toString() = value
}
