/*
 * Pairs a connectivity holder with a Flutter event sink. Connectivity wraps a ConnectivityManager
 * that may be null.
 */
package connectivity

import android.net.ConnectivityManager
import io.flutter.plugin.common.EventChannel

// Sends the device's network types to a Flutter event sink.
class ConnectivityReceiver(@JvmField val connectivity: Connectivity, @JvmField val sink: EventChannel.EventSink)

class Connectivity(@JvmField val manager: ConnectivityManager?)
