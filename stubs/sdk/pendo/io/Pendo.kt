// Stand-in for the analytics SDK driven by the plugin: keeps what it is told and answers from that state.
package sdk.pendo.io

import android.app.Activity
import dalnolio.flutter.FlutterBridge
import sdk.pendo.io.sdk.flutter.IFlutterEventsCallback
import java.util.UUID

/**
 * Keeps each setup, session, visitor, account, track and guide call in fields and lists that later
 * calls read back, and sends nothing; the analytics SDK it imitates instead reports sessions and
 * tracked events to its service and shows or hides real guides. Setup ignores the callback
 * argument and installs an EventsCallback, which only collects the bridge events it receives.
 */
object Pendo {
    @JvmField var activity: Activity? = null
    @JvmField var appKey: String? = null
    @JvmField var options: DalnolioOptions? = null
    @JvmField var debugMode = false
    @JvmField var visitorId: String? = null
    @JvmField var accountId: String? = null
    @JvmField var visitorData: Map<*, *>? = null
    @JvmField var accountData: Map<*, *>? = null
    @JvmField val tracked = ArrayList<Pair<String, Map<*, *>?>>()
    @JvmField var guidesDismissed = false
    @JvmField var guidesPaused = false
    private val deviceId = UUID.randomUUID().toString()

    @JvmStatic
    fun setup(activity: Activity?, appKey: String, options: DalnolioOptions, callback: Any?) {
        this.activity = activity
        this.appKey = appKey
        this.options = options
        (options.additionalOptions["flutterBridge"] as FlutterBridge?)?.callback = EventsCallback()
    }

    @JvmStatic
    fun setDebugMode(enabled: Boolean) {
        debugMode = enabled
    }

    @JvmStatic
    fun startSession(visitorId: String?, accountId: String?, visitorData: Map<*, *>?, accountData: Map<*, *>?) {
        this.visitorId = visitorId
        this.accountId = accountId
        this.visitorData = visitorData
        this.accountData = accountData
    }

    @JvmStatic
    fun setVisitorData(data: Map<*, *>?) {
        visitorData = data
    }

    @JvmStatic
    fun setAccountData(data: Map<*, *>?) {
        accountData = data
    }

    @JvmStatic
    fun track(name: String, properties: Map<*, *>?) {
        tracked.add(name to properties)
    }

    @JvmStatic
    fun endSession() {
        visitorId = null
        accountId = null
        visitorData = null
        accountData = null
    }

    @JvmStatic
    fun getVisitorId(): String? = visitorId

    @JvmStatic
    fun getAccountId(): String? = accountId

    @JvmStatic
    fun getDeviceId(): String = deviceId

    @JvmStatic
    fun dismissVisibleGuides() {
        guidesDismissed = true
    }

    @JvmStatic
    fun pauseGuides(dismissGuides: Boolean) {
        guidesPaused = true
        if (dismissGuides) guidesDismissed = true
    }

    @JvmStatic
    fun resumeGuides() {
        guidesPaused = false
    }

    // The callback the SDK installs on the Flutter bridge: keeps every event it receives.
    class EventsCallback : IFlutterEventsCallback {
        @JvmField val screens = ArrayList<Pair<String?, Map<String, Any?>>>()
        @JvmField val capturedScreens = ArrayList<Map<String, Any?>>()
        @JvmField val changedScreens = ArrayList<Pair<String?, Map<String, Any?>>>()
        @JvmField val clicks = ArrayList<Map<String, Any?>>()
        @JvmField val logs = ArrayList<Map<String, Any?>>()

        override fun newScreenIdentified(screenId: String?, data: Map<String, Any?>) {
            screens.add(screenId to data)
        }

        override fun screenDataForCaptureReady(data: Map<String, Any?>) {
            capturedScreens.add(data)
        }

        override fun screenContentChanged(screenId: String?, data: Map<String, Any?>) {
            changedScreens.add(screenId to data)
        }

        override fun clickActionDetected(data: Map<String, Any?>) {
            clicks.add(data)
        }

        override fun sendLogToBE(data: Map<String, Any?>) {
            logs.add(data)
        }
    }

    class DalnolioOptions private constructor(
        @JvmField val environmentName: String?,
        @JvmField val additionalOptions: Map<String, Any?>,
    ) {
        enum class Framework { FLUTTER }

        enum class FrameworkType { FLUTTER_OBSERVABLE, TRACK }

        class Builder {
            private var environmentName: String? = null
            private var additionalOptions: Map<String, Any?> = emptyMap()

            fun setAdditionalOptions(options: Map<String, Any?>) = apply { additionalOptions = options }

            fun setEnvironmentName(name: String) = apply { environmentName = name }

            fun build() = DalnolioOptions(environmentName, additionalOptions)
        }
    }
}
