/*
 * Plays the Flutter engine's part with no real engine. It attaches the plugin to a DartMessenger
 * and to a Robolectric activity, then sends a fixed series of method calls on the plugin's
 * channel, printing how each was answered. It ends by reading the SDK's static state to show what
 * setup, startSession, track and screenChanged left there.
 */
import android.app.Activity
import dalnolio.flutter.DalnolioFlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.pendo.io.Pendo

/** Does the Flutter engine's part for the plugin: attach it, then send method calls on its channel. */
@RunWith(RobolectricTestRunner::class)
class PluginHostExample {
    @Test
    fun run() {
        val messenger = DartMessenger()
        val plugin = DalnolioFlutterPlugin()
        // The texture registry is an empty object; only the messenger takes part in the calls
        // below.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger, object : TextureRegistry {}))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The activity binding is given as a lambda that returns the activity built just above.
        plugin.onAttachedToActivity { activity }

        fun call(method: String, arguments: Map<String, Any?>) {
            // Only success and notImplemented are overridden, so each printed line shows which of
            // the two the plugin answered with.
            val result = object : MethodChannel.Result {
                override fun success(result: Any?) = println("$method -> success($result)")
                override fun notImplemented() = println("$method -> notImplemented")
            }
            // The arguments are copied into a HashMap before the call is built. The channel name
            // here has to match the one the plugin listens on, or nothing answers.
            messenger.send("dalnolio_sdk_channel_name", MethodCall(method, HashMap(arguments)), result)
        }

        call("setup", mapOf("ApplicationKey" to "app-key", "PlatformVersion" to "3.22", "PluginVersion" to "1.0",
            "DalnolioOptions" to hashMapOf("environmentName" to "eu", "IntegrationType" to "Observable")))
        call("startSession", mapOf("VisitorID" to "visitor-1", "AccountID" to "account-1"))
        call("getVisitorId", emptyMap())
        call("track", mapOf("EventName" to "purchase", "EventProperties" to hashMapOf("amount" to 12)))
        call("screenChanged", mapOf("retroactiveScreenData" to hashMapOf("retroactiveScreenId" to "home")))
        // A blank event name sent after a real one; compare the tracked count printed below to see
        // whether it was counted.
        call("track", mapOf("EventName" to " "))
        call("unknownMethod", emptyMap())

        // The !! throws NullPointerException if setup never reached the SDK, so the test fails
        // there instead of printing null.
        val options = Pendo.options!!
        println("SDK: key=${Pendo.appKey} environment=${options.environmentName} type=${options.additionalOptions["frameworkType"]}")
        println("SDK: visitor=${Pendo.getVisitorId()} account=${Pendo.getAccountId()} tracked=${Pendo.tracked}")
        // The bridge's callback is cast to Pendo.EventsCallback so the screens it collected from
        // screenChanged can be read back.
        println("SDK: screens=${(DalnolioFlutterPlugin.bridge.callback as Pendo.EventsCallback).screens}")
    }
}
