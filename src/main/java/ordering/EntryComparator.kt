/*
 * A comparator that orders by timestamp, over one of two entry types picked by kind.
 */
package ordering

import io.sentry.RecordedEvent
import io.sentry.android.replay.ReplayFrame

// Orders by timestamp: kind 13 replay frames, kind 14 recorded events.
class EntryComparator(private val kind: Int) : Comparator<Any?> {
    /**
     * Ascending, so earlier timestamps sort first.
     */
    override fun compare(first: Any?, second: Any?) = timestamp(first).compareTo(timestamp(second))

    /**
     * Kind 13 casts to ReplayFrame and every other kind to RecordedEvent, so an entry of the wrong
     * type throws ClassCastException.
     */
    private fun timestamp(entry: Any?) = if (kind == 13) (entry as ReplayFrame).b else (entry as RecordedEvent).timestamp
}
