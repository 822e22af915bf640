// Stand-in for the error-reporting SDK's minified span context; x0 is its origin.
package io.sentry

import io.sentry.protocol.SentryId

class J1_2(
    @JvmField val traceId: SentryId,
    @JvmField val spanId: L1,
    @JvmField val op: String,
    @JvmField val parentSpanId: L1?,
    @JvmField val sampled: Boolean?
) {
    @JvmField var x0: String? = null
}
