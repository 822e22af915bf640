/*
 * Names a transport backend; contexts with equal names are equal and hash alike.
 */
package transport

data class TransportContext(@JvmField val backendName: String)
