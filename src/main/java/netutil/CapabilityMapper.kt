/*
 * Turns a network's capabilities into transport names for reporting.
 */
package netutil

import android.net.NetworkCapabilities

object CapabilityMapper {
    /**
     * The order of this list sets the output order: a network with both cellular and wifi gives
     * [wifi, mobile].
     */
    private val transports = listOf(
        NetworkCapabilities.TRANSPORT_WIFI to "wifi",
        NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
        NetworkCapabilities.TRANSPORT_VPN to "vpn",
        NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
        NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
    )

    // The network's transports as names; "other" for an unknown transport, "none" without internet.
    @JvmStatic
    fun toTypes(capabilities: NetworkCapabilities?): List<String> {
        // Null capabilities and a network without the internet capability both give the single
        // name none.
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return listOf("none")
        }
        // A network can carry several transports, so every match is kept, not only the first.
        return transports.filter { capabilities.hasTransport(it.first) }.map { it.second }.ifEmpty { listOf("other") }
    }
}
