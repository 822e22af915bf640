// Stand-in for the analytics SDK's callback that receives the Flutter side's screen, click and log events.
package sdk.pendo.io.sdk.flutter

interface IFlutterEventsCallback {
    fun newScreenIdentified(screenId: String?, data: Map<String, Any?>)
    fun screenDataForCaptureReady(data: Map<String, Any?>)
    fun screenContentChanged(screenId: String?, data: Map<String, Any?>)
    fun clickActionDetected(data: Map<String, Any?>)
    fun sendLogToBE(data: Map<String, Any?>)
}
