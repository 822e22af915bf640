// Stand-in for the error-reporting SDK's minified scope: q holds its trace and span ids.
package io.sentry

class I0(@JvmField val q: Trace) {
    class Trace(@JvmField val traceId: Any, @JvmField val spanId: Any)
}
