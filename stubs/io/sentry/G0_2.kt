// Stand-in for the error-reporting SDK's minified replay recording: a segment id and its events.
package io.sentry

class G0_2(@JvmField var segmentId: Int? = null, @JvmField var payload: List<Any>? = null)
