/*
 * Holds an event name and its string metadata, compared by value.
 */
package transport

data class TransportEvent(@JvmField val name: String, @JvmField val metadata: Map<String, String>)
