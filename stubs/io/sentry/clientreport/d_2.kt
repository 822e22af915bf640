// Stand-in for the error-reporting SDK's discard reason (minified d_2) with its wire name.
package io.sentry.clientreport

/**
 * Only three of the SDK's discard reasons exist here.
 */
enum class d_2(@JvmField val reason: String) {
    QUEUE_OVERFLOW("queue_overflow"),
    NETWORK_ERROR("network_error"),
    BEFORE_SEND("before_send")
}
