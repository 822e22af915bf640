/*
 * Robolectric tests that send MethodCalls to DalnolioFlutterPlugin on dalnolio_sdk_channel_name
 * and check both the plugin's replies and what reaches the SDK's static state or the events
 * callback its bridge holds. Before each test the statically held bridge and channel are cleared,
 * and the plugin is attached to a fresh engine binding and then to a Robolectric activity. A
 * recording Result collects every reply in arrival order.
 */
package dalnolio.flutter

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.pendo.io.Pendo
import sdk.pendo.io.Pendo.DalnolioOptions.FrameworkType

@RunWith(RobolectricTestRunner::class)
class DalnolioFlutterPluginTest {
    /**
     * Tests expect send to return true while the plugin's channel is attached and false after a
     * full detach.
     */
    private val messenger = DartMessenger()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val plugin = DalnolioFlutterPlugin()
    /**
     * A null success is kept, so a list of nulls counts calls that were acknowledged without a
     * value.
     */
    private val replies = ArrayList<Any?>()
    private val textures = object : TextureRegistry {}
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { replies.add(result) }
        override fun notImplemented() { replies.add("notImplemented") }
    }

    /**
     * Clearing first matters because the bridge and channel live statically on the plugin class
     * and would otherwise carry over between tests.
     */
    @Before
    fun attach() {
        DalnolioFlutterPlugin.bridge = null
        DalnolioFlutterPlugin.channel = null
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger, textures))
        plugin.onAttachedToActivity { activity }
    }

    private fun call(method: String, vararg args: Pair<String, Any?>) =
        messenger.send("dalnolio_sdk_channel_name", MethodCall(method, hashMapOf(*args)), result)

    /**
     * Versions 3.1 and 1.2 should reappear in the SDK options as frameworkVersion and
     * pluginVersion.
     */
    private fun setup(vararg options: Pair<String, String>) =
        call("setup", "ApplicationKey" to "key", "DalnolioOptions" to hashMapOf(*options), "PlatformVersion" to "3.1", "PluginVersion" to "1.2")

    /**
     * The cast to the SDK's events callback type throws unless setup has given the bridge a
     * callback.
     */
    private val events get() = DalnolioFlutterPlugin.bridge.callback as Pendo.EventsCallback

    @Test
    fun lifecycleKeepsChannelAcrossConfigChangesAndClearsItOnDetach() {
        val bridge = DalnolioFlutterPlugin.bridge
        val channel = DalnolioFlutterPlugin.channel
        // Attaching to the engine should give the bridge this channel and the engine's registry.
        assertSame(channel, bridge.channel)
        assertSame(textures, bridge.textureRegistry)
        // A config-change detach and reattach keep the channel and take the reattached activity.
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges { activity }
        assertSame(channel, DalnolioFlutterPlugin.channel)
        assertSame(activity, plugin.activity)
        assertTrue(call("endSession"))
        // A full detach should clear the channel and the registry, after which send finds no
        // handler.
        plugin.onDetachedFromActivity()
        assertNull(DalnolioFlutterPlugin.channel)
        assertNull(bridge.channel)
        assertNull(bridge.textureRegistry)
        assertFalse(call("endSession"))
        // A new plugin attached only to an activity makes no channel and keeps the existing
        // bridge.
        DalnolioFlutterPlugin().onAttachedToActivity { activity }
        assertNull(DalnolioFlutterPlugin.channel)
        assertSame(bridge, DalnolioFlutterPlugin.bridge)
    }

    @Test
    fun setupPassesKeyOptionsAndBridgeToTheSdk() {
        setup("environmentName" to "prod", "IntegrationType" to "Observable")
        val options = Pendo.options!!
        assertEquals("key", Pendo.appKey)
        assertSame(activity, Pendo.activity)
        assertEquals("prod", options.environmentName)
        assertEquals(Pendo.DalnolioOptions.Framework.FLUTTER, options.additionalOptions["framework"])
        assertEquals(FrameworkType.FLUTTER_OBSERVABLE, options.additionalOptions["frameworkType"])
        assertSame(DalnolioFlutterPlugin.bridge, options.additionalOptions["flutterBridge"])
        assertEquals("3.1", options.additionalOptions["frameworkVersion"])
        assertEquals("1.2", options.additionalOptions["pluginVersion"])
        // A whitespace-only name should become null, and lower-case observable is not matched, so
        // the type falls back to TRACK.
        setup("environmentName" to " ", "IntegrationType" to "observable")
        assertNull(Pendo.options!!.environmentName)
        assertEquals(FrameworkType.TRACK, Pendo.options!!.additionalOptions["frameworkType"])
        // Shows that a setup without ApplicationKey sets no key, though it still replies null.
        Pendo.appKey = null
        call("setup", "PluginVersion" to "1.2")
        assertNull(Pendo.appKey)
        assertEquals(listOf(null, null, null), replies)
    }

    @Test
    fun setDebugModeTakesTheBooleanAndIgnoresAMissingOne() {
        call("setDebugMode", "IsDebugEnabled" to true)
        // A missing IsDebugEnabled leaves the earlier true in place.
        call("setDebugMode")
        assertTrue(Pendo.debugMode)
        call("setDebugMode", "IsDebugEnabled" to false)
        assertFalse(Pendo.debugMode)
    }

    @Test
    fun sessionIdsAndDataReachTheSdkAndRepliesAnswerFromIt() {
        call("startSession", "VisitorID" to "v1", "AccountID" to "a1", "VisitorData" to hashMapOf("age" to 2), "AccountData" to hashMapOf("plan" to "free"))
        assertEquals(listOf(mapOf("age" to 2), mapOf("plan" to "free")), listOf(Pendo.visitorData, Pendo.accountData))
        call("setVisitorData", "VisitorData" to hashMapOf("age" to 3))
        call("setAccountData", "AccountData" to hashMapOf("plan" to "pro"))
        call("getVisitorId")
        call("getAccountId")
        call("getDeviceId")
        // The setters reply null; the getters answer from the SDK.
        assertEquals(listOf(null, null, null, "v1", "a1", Pendo.getDeviceId()), replies)
        assertEquals(mapOf("age" to 3), Pendo.visitorData)
        assertEquals(mapOf("plan" to "pro"), Pendo.accountData)
        // After endSession the visitor id should reply null.
        call("endSession")
        call("getVisitorId")
        assertNull(replies.last())
    }

    @Test
    fun trackDropsBlankAndMissingNames() {
        Pendo.tracked.clear()
        call("track", "EventName" to "buy", "EventProperties" to hashMapOf("n" to 1))
        // Blank and missing names are not tracked, yet each call still gets a reply.
        call("track", "EventName" to "  ")
        call("track")
        assertEquals(listOf("buy" to mapOf("n" to 1)), Pendo.tracked)
        assertEquals(3, replies.size)
    }

    @Test
    fun screenAndActionEventsReachTheSdkCallback() {
        // Screens should be recorded as retroactiveScreenId paired with the whole argument map;
        // the other events record their map alone.
        setup()
        val screen = hashMapOf<String, Any?>("retroactiveScreenData" to hashMapOf("retroactiveScreenId" to "s1"))
        messenger.send("dalnolio_sdk_channel_name", MethodCall("screenChanged", screen), result)
        messenger.send("dalnolio_sdk_channel_name", MethodCall("screenContentChanged", screen), result)
        call("screenDataForCaptureReady", "tree" to 1)
        call("sendAction", "tap" to 2)
        call("sendLogToBE", "log" to 3)
        assertEquals(listOf("s1" to screen), events.screens)
        assertEquals(listOf("s1" to screen), events.changedScreens)
        assertEquals(listOf(mapOf("tree" to 1)), events.capturedScreens)
        assertEquals(listOf(mapOf("tap" to 2)), events.clicks)
        assertEquals(listOf(mapOf("log" to 3)), events.logs)
    }

    @Test
    fun screenEventsWithoutBridgeOrCallbackAreOnlyAcknowledged() {
        // Without a callback, and then without a bridge, calls should still be answered with null.
        DalnolioFlutterPlugin.bridge.callback = null
        call("screenChanged", "retroactiveScreenData" to hashMapOf("retroactiveScreenId" to "s1"))
        DalnolioFlutterPlugin.bridge = null
        call("sendAction", "tap" to 2)
        assertEquals(listOf(null, null), replies)
    }

    @Test
    fun guidesAreDismissedPausedAndResumed() {
        // Reset by hand so that each true comes from the call just made.
        Pendo.guidesDismissed = false
        call("pauseGuides", "DismissGuides" to false)
        assertTrue(Pendo.guidesPaused)
        assertFalse(Pendo.guidesDismissed)
        call("resumeGuides")
        assertFalse(Pendo.guidesPaused)
        call("pauseGuides", "DismissGuides" to true)
        assertTrue(Pendo.guidesDismissed)
        Pendo.guidesDismissed = false
        call("dismissVisibleGuides")
        assertTrue(Pendo.guidesDismissed)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // Answered through notImplemented, which is recorded as that string.
        call("fly")
        assertEquals(listOf("notImplemented"), replies)
    }
}
