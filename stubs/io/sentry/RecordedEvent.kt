// Stand-in for one event of a replay recording: its time and what was recorded.
package io.sentry

class RecordedEvent(@JvmField val timestamp: Long, @JvmField val data: Any?)
