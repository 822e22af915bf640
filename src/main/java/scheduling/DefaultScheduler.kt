/*
 * Holds the backends by name and the event store, plus a logger named after the class.
 */
package scheduling

import backendimpl.DecoratingBackend
import persistence.EventStore
import java.util.logging.Logger

class DefaultScheduler(@JvmField val backendRegistry: Map<String, DecoratingBackend>, @JvmField val guard: EventStore) {
    companion object {
        @JvmField val LOGGER: Logger = Logger.getLogger(DefaultScheduler::class.java.name)
    }
}
