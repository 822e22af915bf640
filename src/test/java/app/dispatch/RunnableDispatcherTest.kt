package app.dispatch

import analytics.AnalyticsHost
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.graphics.*
import android.hardware.camera2.CameraCaptureSession
import android.view.*
import android.widget.FrameLayout
import androidx.concurrent.futures.k_2
import androidx.fragment.app.*
import backendimpl.DecoratingBackend
import collect.FixedListBuilder
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.mapbox.common.*
import com.mapbox.maps.StylePackLoadProgress
import com.mapbox.maps.mapbox_maps.offline.*
import com.onesignal.core.activities.PermissionsActivity
import com.onesignal.core.internal.application.impl.ApplicationService
import completion.CompletionSource
import emoji.DefaultConfigFactory
import emoji.LoadCallback
import events.EventDispatcher
import executors.SequentialExecutor
import io.flutter.embedding.android.*
import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin
import io.sentry.*
import io.sentry.android.replay.u_2
import io.sentry.android.replay.v_2
import io.sentry.android.replay.viewhierarchy.f_2 as Node
import io.sentry.protocol.SentryId
import lazyinit.LazyHolder
import loading.LoadData
import media.Period
import observers.ObserverRegistry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import persistence.EventStore
import pipeline.*
import playback.PlayerImpl
import reasons.StatusReason
import scheduling.DefaultScheduler
import session.*
import source.*
import status.Status
import tracking.MediaPeriodQueueTracker
import transport.*
import java.io.File
import java.util.concurrent.*
import java.util.logging.Handler
import java.util.logging.LogRecord

@RunWith(RobolectricTestRunner::class)
class RunnableDispatcherTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val seen = ArrayList<Any?>()
    private fun go(target: Any?, first: Any?, second: Any?, case: Int) = RunnableDispatcher(target, first, second, case).run()

    @Test
    fun surfacePreparedReachesTheStateCallback() {
        val session = Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl") as CameraCaptureSession
        val surface = Surface(SurfaceTexture(1))
        go(SessionCallbackWrapper(object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {}
            override fun onConfigureFailed(s: CameraCaptureSession) {}
            override fun onSurfacePrepared(s: CameraCaptureSession, f: Surface) { seen.addAll(listOf(s, f)) }
        }), session, surface, 0)
        assertEquals(listOf(session, surface), seen)
    }

    @Test
    fun permissionResultsReachTheActivity() {
        val activity = PermissionsActivity()
        go(activity, arrayOf("a", "b"), intArrayOf(0, -1), 1)
        assertEquals(mapOf("a" to 0, "b" to -1), activity.results)
    }

    @Test
    fun emojiFontLoadFailsWithoutProviderAndLoadsWithOne() {
        val sink = object : LoadCallback() {
            override fun onLoaded(metadata: Any) { seen += metadata }
            override fun onFailed(throwable: Throwable?) { seen += throwable!!.message }
        }
        var executor = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        go(EmojiLoaderTask(context), sink, executor, 2)
        assertEquals(listOf("EmojiCompat font provider not available on this device."), seen)
        assertTrue(executor.isShutdown)

        seen.clear()
        val provider = ComponentName("fonts.provider", "fonts.provider.Fonts")
        shadowOf(context.packageManager).addProviderIfNotPresent(provider)
        shadowOf(context.packageManager).addIntentFilterForProvider(provider, IntentFilter(DefaultConfigFactory.ACTION_LOAD_EMOJI_FONT))
        executor = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        go(EmojiLoaderTask(context), sink, executor, 2)
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals("fonts.provider", (seen.single() as android.content.pm.ApplicationInfo).packageName)
    }

    @Test
    fun transportScheduleStoresDecoratedEventOrLogs() {
        val warnings = ArrayList<String>()
        DefaultScheduler.LOGGER.addHandler(object : Handler() {
            override fun publish(r: LogRecord) { warnings += r.message }
            override fun flush() {}
            override fun close() {}
        })
        val store = EventStore()
        val scheduler = DefaultScheduler(mapOf("cct" to DecoratingBackend(mapOf("sdk" to "1"))), store)
        val cct = TransportContext("cct")
        RunnableDispatcher(scheduler, cct, object : callback.ScheduleCallback {}, TransportEvent("e", mapOf("a" to "b"))).run()
        assertEquals(listOf(TransportEvent("e", mapOf("a" to "b", "sdk" to "1"))), store.events[cct])

        go(scheduler, TransportContext("x"), TransportEvent("f", mapOf()), 3)
        val broken = object : HashMap<String, DecoratingBackend>() {
            override fun get(key: String): DecoratingBackend? = throw IllegalStateException("broken")
        }
        go(DefaultScheduler(broken, store), cct, TransportEvent("g", mapOf()), 3)
        assertEquals(listOf("Transport backend 'x' is not registered", "Error scheduling event broken"), warnings)
        assertEquals(setOf(cct), store.events.keys)
    }

    @Test
    fun sessionRunsOneRunnableAndConfigures() {
        val controller = SessionController { throw IllegalStateException("bad config") }
        controller.closed = true
        go(controller, Runnable { seen += 1 }, Runnable { seen += 2 }, 4)
        controller.closed = false
        go(controller, Runnable { seen += 1 }, Runnable { seen += 2 }, 4)
        assertEquals(listOf(1, 2), seen)

        val failed = k_2()
        go(controller, config.SessionConfig(), failed, 5)
        assertEquals("bad config", failed.failure!!.message)
        val done = k_2()
        go(SessionController { seen += it }, config.SessionConfig(), done, 5)
        assertTrue(done.done && done.failure == null && seen.size == 3)
    }

    @Test
    fun observerGetsSnapshotOnItsExecutor() {
        val snapshot = SessionSnapshot()
        go(ObserverRegistry(), snapshot, mapOf(ObserverRegistry.Observer { seen += it } to Executor { seen += "on executor"; it.run() }).entries.first(), 6)
        assertEquals(listOf("on executor", snapshot), seen)
    }

    @Test
    fun pendingOperationCompletesThroughSequentialExecutor() {
        val executor = SequentialExecutor { seen += "queued"; it.run() }
        val ok = k_2()
        go(executor, lifecycle.PendingOperation { 42 }, ok, 7)
        val failed = k_2()
        go(executor, lifecycle.PendingOperation { throw IllegalStateException("no") }, failed, 7)
        assertEquals(42, ok.value)
        assertEquals("no", failed.failure!!.message)
        assertEquals(listOf("queued", "queued"), seen)
    }

    @Test
    fun viewTransitionEndsThenEffectCompletes() {
        val group = FrameLayout(context)
        val view = View(context)
        group.addView(view)
        group.startViewTransition(view)
        group.removeView(view)
        val operation = f_2.Operation()
        val info = f_2(f_2.Info(operation))
        operation.effects += info
        go(group, view, info, 8)
        assertTrue(operation.completed)
    }

    @Test
    fun sharedStatePicksWhichEnterCallbackIsRead() {
        class Recorded(val name: String) : Fragment() {
            override fun getEnterTransitionCallback() = super.getEnterTransitionCallback().also { seen += name }
        }
        val inInfo = C0_2(Recorded("in"))
        val outInfo = C0_2(Recorded("out"))
        go(inInfo, outInfo, n_2(true), 9)
        go(inInfo, outInfo, n_2(false), 9)
        assertEquals(listOf("out", "in"), seen)
    }

    @Test
    fun parameterAndLifecycleStateAreDelivered() {
        go(listeners.ParameterListener { key, value -> seen += key to value }, "color", ConfigContainer(mapOf("color" to "red", "size" to "2")), 10)
        val observer = LifecycleMonitorAndroid.Observer { state, text -> seen += state to text }
        go(mapOf(7 to observer).entries.first(), LifecycleMonitoringState.RESUMED, "resumed", 11)
        assertEquals(listOf("color" to "red", LifecycleMonitoringState.RESUMED to "resumed"), seen)
    }

    @Test
    fun offlineProgressIsSentOn() {
        val sink = object : EventChannel.EventSink { override fun success(event: Any?) { seen += event } }
        val tiles = TileStoreController(mapOf("region" to sink))
        go(OfflineController(mapOf("pack" to sink)), "pack", StylePackLoadProgress(1, 4), 12)
        go(tiles, "region", TileRegionEstimateProgress(2, 5), 13)
        go(tiles, "region", TileRegionLoadProgress(3, 6), 14)
        go(tiles, "other", TileRegionLoadProgress(3, 6), 14)
        assertEquals((1L..3L).map { mapOf("completedResourceCount" to it, "requiredResourceCount" to it + 3) }, seen)
    }

    @Test
    fun applicationServiceRunsTheTask() {
        val service = ApplicationService()
        go(service, Runnable { seen += "ran" }, service, 15)
        assertEquals(listOf("ran"), seen)
    }

    @Test
    fun mediaPeriodQueueIsUpdated() {
        val (a, b, c) = listOf("a", "b", "c").map { MediaPeriodId(it) }
        val tracker = MediaPeriodQueueTracker()
        val host = AnalyticsHost(AnalyticsHost.Collector(PlayerImpl(listOf(Period("a"), Period("b")), 1), tracker))
        go(host, FixedListBuilder().add(a).add(b), c, 16)
        assertEquals(listOf(a, b), tracker.queue)
        assertEquals(listOf(a, c, b), listOf(tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod))
        assertEquals(mapOf(a to Period("a"), b to Period("b")), tracker.timelines)

        go(host, FixedListBuilder(), a, 16)
        assertEquals(listOf(a, c, b), listOf(tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod))
        assertTrue(tracker.queue.isEmpty())
    }

    @Test
    fun keyPressedStateFollowsEvent() {
        val responder = KeyEmbedderResponder()
        val pair = KeyboardMap.KeyPair(0x70004, 0x61)
        go(responder, pair, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), 17)
        assertEquals(mapOf(0x70004L to 0x61L), responder.pressingRecords)
        go(responder, pair, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), 17)
        assertTrue(responder.pressingRecords.isEmpty())
    }

    @Test
    fun firebasePluginsCompleteWithAppData() {
        val app = FirebaseApp("main", mapOf("projectId" to "p"))
        val core = CompletionSource()
        go(FlutterFirebaseCorePlugin(), app, core, 18)
        assertEquals(mapOf("name" to "main", "options" to mapOf("projectId" to "p")), core.result)
        val remote = CompletionSource()
        go(FirebaseRemoteConfigPlugin(mapOf("main" to ConfigContainer(mapOf("k" to "v")))), app, remote, 19)
        assertEquals(mapOf("parameters" to mapOf("k" to "v")), remote.result)
    }

    @Test
    fun windowCallbackAndFirstDrawInstalledOnlyWithDecor() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        val callback = object : Window.Callback by window.callback {}
        RunnableDispatcher(window, callback, startup.FirstDrawCallback { seen += "drawn" }, io.sentry.android.core.B_2()).run()
        window.decorView.viewTreeObserver.dispatchOnDraw()
        window.decorView.viewTreeObserver.dispatchOnDraw()
        assertSame(callback, window.callback)
        assertEquals(listOf("drawn"), seen)

        val bare = Robolectric.buildActivity(Activity::class.java).get().window
        go(bare, callback, startup.FirstDrawCallback { seen += "drawn" }, 20)
        assertNotSame(callback, bare.callback)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun screenshotFrameIsMaskedAndKept() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val recorder = u_2({ seen += it }, LazyHolder { Matrix() })
        val old = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        recorder.C0 = old
        recorder.A0.set(true)
        go(bitmap, recorder, Node(Rect(0, 0, 4, 4), false, listOf(Node(Rect(0, 0, 2, 2), true))), 21)
        val kept = recorder.C0!!
        assertEquals(listOf(kept), seen)
        assertEquals(listOf(Color.BLACK, Color.WHITE), listOf(kept.getPixel(0, 0), kept.getPixel(3, 3)))
        assertFalse(kept.isMutable || recorder.A0.get())
        assertTrue(old.isRecycled && bitmap.isRecycled)
    }

    @Test
    fun failingTaskIsLoggedWithItsTag() {
        val options = SentryOptions()
        options.logger = object : ILogger {
            override fun l(level: SentryLevel, message: String, vararg args: Any?) {}
            override fun e(level: SentryLevel, message: String, throwable: Throwable?) { seen.addAll(listOf(level, message, throwable!!.message)) }
            override fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {}
        }
        go(Runnable { throw OutOfMemoryError("full") }, options, "upload", 22)
        assertEquals(listOf(SentryLevel.ERROR, "Failed to execute task upload", "full"), seen)
    }

    @Test
    fun replaySnapshotIsSerializedToCallbacks() {
        val options = SentryOptions()
        val cache = io.sentry.android.replay.k_2(options, SentryId("r1"), v_2(2, 3, 1f, 1f, 1, 1000))
        go(io.sentry.android.replay.util.c_2(options, "segment"), G0_2(5, listOf("tap")), cache, 23)
        assertEquals(mapOf("segment" to """{"segmentId":5,"payload":["tap"]}"""), cache.segmentValues)
    }

    @Test
    fun traceContextIsWrittenToCache() {
        val dir = File(context.cacheDir, "scope")
        val cache = io.sentry.cache.g_2(dir)
        go(cache, null, I0(I0.Trace(SentryId("t1"), L1("s1"))), 24)
        assertEquals("""{"traceId":{"value":"t1"},"spanId":{"value":"s1"},"op":"default","x0":"auto"}""", File(dir, "trace.json").readText())
        go(cache, J1_2(SentryId("t2"), L1("s2"), "http", null, true), null, 24)
        assertTrue(File(dir, "trace.json").readText().contains(""""op":"http","sampled":true"""))
    }

    @Test
    fun replayRecorderStartsAtPath() {
        val recorder = io.sentry.flutter.SentryFlutterReplayRecorder()
        val config = v_2(2, 3, 1f, 1f, 1, 1000)
        val path = File(context.cacheDir, "replay").path
        go(recorder, path, config, 25)
        assertTrue(recorder.cacheDir!!.isDirectory && recorder.config === config)
    }

    @Test
    fun statusCaseCastsThenThrows() {
        assertThrows(NullPointerException::class.java) { go(Status(), Status(), StatusReason(), 26) }
        assertThrows(ClassCastException::class.java) { go(Status(), StatusReason(), StatusReason(), 26) }
    }

    @Test
    fun viewStatePathAndRegistryUpdate() {
        val state = ViewState(ViewState.Renderer(PluginHost(PluginHost.Bridge(null))))
        val host = PluginHost(PluginHost.Bridge(state))
        state.renderer.host.registry.items[0] = "first"
        go(host, "/a", FrameEntry(null, 2), 27)
        assertEquals(listOf("/a", listOf("first")), listOf(state.path, state.renderer.frame))
        go(host, "/b", FrameEntry("item", 2), 27)
        assertEquals(listOf("/b", listOf("first", "item")), listOf(state.path, state.renderer.frame))
        assertFalse(state.renderer.dirty)
    }

    @Test
    fun otherCasesAreLoadDataEvents() {
        val period = MediaPeriodId("p")
        val data = LoadData()
        val listener = object : SourceEventListener {
            override fun onLoadData(windowIndex: Int, periodId: MediaPeriodId?, loadData: LoadData) { seen.addAll(listOf(windowIndex, periodId, loadData)) }
        }
        go(EventDispatcher(3, period), listener, data, 99)
        assertEquals(listOf(3, period, data), seen)
    }
}
