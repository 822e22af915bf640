// Stand-in for the error-reporting SDK's replay recording: its recorded events.
package io.sentry

class G0_2(@JvmField val s: List<RecordedEvent>?)
