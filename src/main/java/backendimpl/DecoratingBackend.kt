/*
 * Merges this backend's metadata into an event and returns a new event, leaving the one handed in
 * unchanged.
 */
package backendimpl

import transport.TransportEvent

// Adds this backend's metadata to each event it is handed.
class DecoratingBackend(private val metadata: Map<String, String>) {
    /**
     * On a key present in both maps the backend's value wins, because the right side of +
     * overrides: event {sdk=0.9} with backend {sdk=1.0} gives {sdk=1.0}.
     */
    fun decorate(event: TransportEvent) = TransportEvent(event.name, event.metadata + metadata)
}
