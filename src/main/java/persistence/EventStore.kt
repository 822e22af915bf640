/*
 * Keeps events per transport context in memory. runCriticalSection runs a section while holding
 * the store's own monitor.
 */
package persistence

import scheduling.ScheduleSection
import transport.TransportContext
import transport.TransportEvent

// Keeps events in memory, per transport context; writes happen inside a critical section.
class EventStore {
    @JvmField val events = HashMap<TransportContext, MutableList<TransportEvent>>()

    /**
     * Locks on this store, so sections coming from several threads run one at a time.
     */
    fun runCriticalSection(section: ScheduleSection) = synchronized(this) { section.execute() }

    fun persist(context: TransportContext, event: TransportEvent) {
        // The first event for a context creates its list; later events append in arrival order.
        events.getOrPut(context) { ArrayList() }.add(event)
    }
}
