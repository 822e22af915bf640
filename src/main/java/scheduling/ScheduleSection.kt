/*
 * Runs one persist of a context and its event through the scheduler's store.
 */
package scheduling

import transport.TransportContext
import transport.TransportEvent

// The critical section that persists the event for its context in the scheduler's store.
class ScheduleSection(
    private val scheduler: DefaultScheduler,
    private val context: TransportContext,
    private val event: TransportEvent,
    kind: Int
) {
    fun execute() = scheduler.guard.persist(context, event)
}
