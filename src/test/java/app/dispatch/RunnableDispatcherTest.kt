/*
 * Drives RunnableDispatcher through its numbered cases under Robolectric. Each test builds
 * targets, runs one dispatch and checks the side effects collected in seen. Most assertions
 * compare whole ordered lists, so order matters. JUnit makes a new instance per test, so seen
 * starts empty each time. The four-argument dispatcher form, without a case number, is used for
 * transport scheduling and window callbacks.
 */
package app.dispatch

import analytics.*
import android.app.Activity
import android.content.*
import android.content.pm.*
import android.database.MatrixCursor
import android.graphics.*
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.hardware.camera2.CameraCaptureSession
import android.view.*
import android.widget.*
import androidx.concurrent.futures.k_2
import androidx.fragment.app.*
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import backendimpl.*
import collect.*
import com.google.firebase.*
import com.google.firebase.remoteconfig.internal.*
import com.mapbox.common.*
import com.mapbox.maps.*
import com.mapbox.maps.mapbox_maps.offline.*
import com.onesignal.core.activities.*
import com.onesignal.core.internal.application.impl.*
import emoji.*
import events.*
import io.flutter.embedding.android.*
import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.core.*
import io.flutter.plugins.firebase.firebaseremoteconfig.*
import io.sentry.*
import io.sentry.android.replay.*
import io.sentry.android.replay.util.c_2
import io.sentry.android.replay.viewhierarchy.f_2 as Node
import io.sentry.protocol.*
import lifecycle.*
import loading.*
import media.*
import observers.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode
import persistence.*
import pipeline.*
import playback.*
import scheduling.*
import session.*
import source.*
import startup.*
import tasks.TaskCompletionSource
import transport.*
import java.io.File
import java.util.concurrent.*
import java.util.logging.*

@RunWith(RobolectricTestRunner::class)
class RunnableDispatcherTest {
    private val context = RuntimeEnvironment.getApplication()
    private val seen = ArrayList<Any?>()
    // Dispatches one case on the calling thread, with the target, two arguments and the case
    // number.
    private fun go(target: Any?, first: Any?, second: Any?, case: Int) = RunnableDispatcher(target, first, second, case).run()
    // Only the e method records anything, adding level, message and throwable message, so each
    // logged failure shows up as three entries.
    private val options = SentryOptions(object : ILogger {
        override fun l(level: SentryLevel, message: String, vararg args: Any?) {}
        override fun e(level: SentryLevel, message: String, throwable: Throwable?) { seen.addAll(listOf(level, message, throwable!!.message)) }
        override fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {}
    })

    // Case 0 calls the wrapped callback's onSurfacePrepared with the session and the surface, in
    // that order.
    @Test
    fun surfacePreparedReachesStateCallback() {
        val session = org.robolectric.shadow.api.Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl")
        val surface = Surface(SurfaceTexture(1))
        go(SessionCallbackWrapper(object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {}
            override fun onConfigureFailed(s: CameraCaptureSession) {}
            override fun onSurfacePrepared(s: CameraCaptureSession, f: Surface) { seen.addAll(listOf(s, f)) }
        }), session, surface, 0)
        assertEquals(listOf(session, surface), seen)
    }

    // Case 1 stores grant codes by permission name, so "a" maps to 0 and "b" to -1. Case 15 runs
    // the Runnable passed as its first argument.
    @Test
    fun permissionResultsAndServiceTask() {
        val activity = PermissionsActivity()
        go(activity, arrayOf("a", "b"), intArrayOf(0, -1), 1)
        go(ApplicationService(), Runnable { seen += "ran" }, ApplicationService(), 15)
        assertEquals(listOf(mapOf("a" to 0, "b" to -1), "ran"), listOf(activity.results) + seen)
    }

    // Serves one row with id 7 and opens the file named by the URI's last segment, so id 7 reads
    // the file "7" written below.
    class FontProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(7)) }
        override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    // With no provider registered, the load fails with the provider message. Once a provider
    // answers the load-font intent, the bytes 1, 2, 3 arrive. awaitTermination must return true,
    // so case 2 has to shut the executor down within five seconds.
    @Test
    fun emojiFontLoadFailsWithoutProviderAndLoadsWithOne() {
        val sink = object : LoadCallback() {
            override fun onLoaded(metadata: Any) { seen.add((metadata as java.nio.ByteBuffer).array().toList()) }
            override fun onFailed(throwable: Throwable?) { seen += throwable!!.message }
        }
        File(context.filesDir, "7").writeBytes(byteArrayOf(1, 2, 3))
        Robolectric.buildContentProvider(FontProvider::class.java).create("fonts.auth")
        for (installed in listOf(false, true)) {
            if (installed) Shadows.shadowOf(context.packageManager).run {
                addOrUpdateProvider(ProviderInfo().apply { packageName = "fonts"; name = "fonts.Provider"; authority = "fonts.auth" })
                addIntentFilterForProvider(ComponentName("fonts", "fonts.Provider"), IntentFilter(DefaultConfigFactory.ACTION_LOAD_EMOJI_FONT))
            }
            val executor = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
            go(EmojiLoaderTask(context), sink, executor, 2)
            assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        }
        assertEquals(listOf("EmojiCompat font provider not available on this device.", listOf<Byte>(1, 2, 3)), seen)
    }

    // Backend "cct" adds sdk=1 to the event's metadata and stores it, and the callback receives
    // null. The unregistered "x" produces the unknown-backend message twice. A map whose get
    // throws produces the scheduling-error message and then "broken". Only the first event reaches
    // the store.
    @Test
    fun transportScheduleStoresDecoratedEventOrLogs() {
        DefaultScheduler.LOGGER.addHandler(object : StreamHandler() { override fun publish(r: LogRecord) { seen += r.message } })
        val store = EventStore()
        val cct = TransportContext("cct")
        val scheduler = DefaultScheduler(mapOf("cct" to DecoratingBackend(mapOf("sdk" to "1"))), store)
        val callback = object : callback.ScheduleCallback { override fun onSchedule(error: Exception?) { seen += error?.message } }
        RunnableDispatcher(scheduler, cct, callback, TransportEvent("e", mapOf())).run()
        RunnableDispatcher(scheduler, TransportContext("x"), callback, TransportEvent("f", mapOf())).run()
        val broken = object : HashMap<String, DecoratingBackend>() {
            override fun get(key: String): DecoratingBackend? = throw IllegalStateException("broken")
        }
        RunnableDispatcher(DefaultScheduler(broken, store), cct, callback, TransportEvent("g", mapOf())).run()
        assertEquals(mapOf(cct to listOf(TransportEvent("e", mapOf("sdk" to "1")))), store.events)
        val unknown = "Transport backend 'x' is not registered"
        assertEquals(listOf(null, unknown, unknown, "Error scheduling event broken", "broken"), seen)
    }

    // Case 4 runs the first Runnable when the controller is closed and the second when it is open,
    // giving 1 then 2. Case 5 fails its completer with the configurator's exception, or marks it
    // done once configuring succeeds.
    @Test
    fun sessionRunsOneRunnableAndConfigures() {
        val controller = SessionController { throw IllegalStateException("bad") }
        for (closed in listOf(true, false)) {
            controller.closed = closed
            go(controller, Runnable { seen += 1 }, Runnable { seen += 2 }, 4)
        }
        val failed = k_2()
        val done = k_2()
        go(controller, config.SessionConfig(), failed, 5)
        go(SessionController { seen += 3 }, config.SessionConfig(), done, 5)
        assertEquals(listOf(1, 2, 3, "bad", true), seen + failed.failure!!.message + done.done)
    }

    // Cases 6 and 7 run through their executors, so each executor's marker comes before the work:
    // 0 before the snapshot, and 1 before 42 reaches the completer's value.
    @Test
    fun observerAndPendingOperationRunOnTheirExecutors() {
        val snapshot = SessionSnapshot()
        go(ObserverRegistry(), snapshot, mapOf(ObserverRegistry.Observer(seen::add) to Executor { seen += 0; it.run() }).entries.first(), 6)
        val completer = k_2()
        go(executors.SequentialExecutor { seen += 1; it.run() }, PendingOperation { 42 }, completer, 7)
        assertEquals(listOf(0, snapshot, 1, 42), seen + completer.value)
    }

    // Case 8 completes the operation its effect belongs to. In case 9, true reads the second
    // fragment's enter transition callback and false reads the first, giving "out" then "in".
    @Test
    fun fragmentTransitionCallbacks() {
        val operation = f_2.Operation()
        val info = f_2(f_2.Info(operation))
        operation.effects += info
        go(FrameLayout(context), View(context), info, 8)
        assertTrue(operation.completed)
        class Recorded(val name: String) : Fragment() {
            override fun getEnterTransitionCallback() = super.getEnterTransitionCallback().also { seen += name }
        }
        for (out in listOf(true, false)) go(C0_2(Recorded("in")), C0_2(Recorded("out")), n_2(out), 9)
        assertEquals(listOf("out", "in"), seen)
    }

    // Case 10 sends only the named key's value, so size is never sent. Cases 12 to 14 turn
    // progress counts into maps, from (1, 4) through (3, 6), and send each to the sink registered
    // under its id.
    @Test
    fun parameterLifecycleAndOfflineProgressAreSentOn() {
        go(listeners.ParameterListener { key, value -> seen += key to value }, "color", ConfigContainer(mapOf("color" to "red", "size" to "2")), 10)
        go(mapOf(7 to LifecycleMonitorAndroid.Observer { state, text -> seen += state to text }).entries.first(), LifecycleMonitoringState.RESUMED, "up", 11)
        val sink = object : EventChannel.EventSink { override fun success(event: Any?) { seen += event } }
        val tiles = TileStoreController(mapOf("region" to sink))
        go(OfflineController(mapOf("pack" to sink)), "pack", StylePackLoadProgress(1, 4), 12)
        go(tiles, "region", TileRegionEstimateProgress(2, 5), 13)
        go(tiles, "region", TileRegionLoadProgress(3, 6), 14)
        val progress = (1L..3L).map { mapOf("completedResourceCount" to it, "requiredResourceCount" to it + 3) }
        assertEquals(listOf("color" to "red", LifecycleMonitoringState.RESUMED to "up") + progress, seen)
    }

    // Case 16 replaces the queue. With the player at index 1 of timeline [a, b], the current
    // period becomes b, and c, which is in no timeline, gets no Period. With an empty queue, the
    // current period falls back to the playing period b.
    @Test
    fun mediaPeriodQueueIsUpdated() {
        val (a, b, c) = listOf("a", "b", "c").map { MediaPeriodId(it) }
        val tracker = tracking.MediaPeriodQueueTracker()
        val host = AnalyticsHost(AnalyticsHost.Collector(PlayerImpl(listOf(Period("a"), Period("b")), 1), tracker))
        go(host, FixedListBuilder().add(a).add(b), c, 16)
        assertEquals(listOf(listOf(a, b), mapOf(a to Period("a"), b to Period("b")), b), listOf(tracker.queue, tracker.timelines, tracker.currentPeriod))
        tracker.currentPeriod = null
        tracker.playingPeriod = b
        go(host, FixedListBuilder(), a, 16)
        assertEquals(listOf(listOf<Any>(), b, c, b), listOf(tracker.queue, tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod))
    }

    // Case 17 records a key-down as physical 4 pressing logical 97, both stored as Long.
    @Test
    fun keyPressedStateFollowsEvent() {
        val responder = KeyEmbedderResponder()
        go(responder, KeyboardMap.KeyPair(4, 97), KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), 17)
        assertEquals(mapOf(4L to 97L), responder.pressingRecords)
    }

    // Case 18 answers with the app's name and options. Case 19 answers with the parameters of the
    // container registered under that name.
    @Test
    fun firebasePluginsCompleteWithAppData() {
        val app = FirebaseApp("main", mapOf("projectId" to "p"))
        val core = TaskCompletionSource()
        val remote = TaskCompletionSource()
        go(FlutterFirebaseCorePlugin(), app, core, 18)
        go(FirebaseRemoteConfigPlugin(mapOf("main" to ConfigContainer(mapOf("k" to "v")))), app, remote, 19)
        assertEquals(mapOf("name" to "main", "options" to app.options), core.task.result)
        assertEquals(mapOf("parameters" to mapOf("k" to "v")), remote.task.result)
    }

    // An activity that was set up has a decor view, so the callback is installed and the
    // first-draw callback fires once over two draws. An activity that was never set up keeps its
    // own window callback.
    @Test
    fun windowCallbackAndFirstDrawInstalledOnlyWithDecor() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        val callback = object : Window.Callback by window.callback {}
        RunnableDispatcher(window, callback, FirstDrawCallback { seen += "drawn" }, io.sentry.android.core.B_2()).run()
        repeat(2) { window.decorView.viewTreeObserver.dispatchOnDraw() }
        assertEquals(listOf(callback, "drawn"), listOf(window.callback) + seen)
        val bare = Robolectric.buildActivity(Activity::class.java).get().window
        go(bare, callback, FirstDrawCallback {}, 20)
        assertNotSame(callback, bare.callback)
    }

    // Case 21 runs on a white 4x4 frame with one child node flagged true. The kept frame is black
    // at (0, 0), white at (1, 1), immutable, and passed to the callback. The old kept frame and
    // the input bitmap are both recycled, and A0 is cleared.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun screenshotFrameIsMaskedAndKept() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val recorder = u_2(options, v_2(4, 4, .5f, .5f, 1, 1), RecorderHandler(android.os.Handler(context.mainLooper)), seen::add)
        val old = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        recorder.C0 = old
        recorder.A0.set(true)
        go(bitmap, recorder, Node(Rect(0, 0, 4, 4), false, listOf(Node(Rect(0, 0, 2, 2), true))), 21)
        val kept = recorder.C0!!
        assertEquals(listOf(kept, Color.BLACK, Color.WHITE), seen + kept.getPixel(0, 0) + kept.getPixel(1, 1))
        assertTrue(!kept.isMutable && !recorder.A0.get() && old.isRecycled && bitmap.isRecycled)
    }

    // An Error is caught as well as an Exception, and logged at ERROR with the task's tag in the
    // message.
    @Test
    fun failingTaskIsLoggedWithItsTag() {
        go(Runnable { throw OutOfMemoryError("full") }, options, "upload", 22)
        assertEquals(listOf(SentryLevel.ERROR, "Failed to execute task upload", "full"), seen)
    }

    // Case 23 stores the events as JSON under the segment key. Case 25 creates the cache directory
    // and keeps the same config instance.
    @Test
    fun replaySnapshotSerializedAndRecorderStarted() {
        val config = v_2(2, 3, 1f, 1f, 1, 1000)
        val cache = io.sentry.android.replay.k_2(options, SentryId("r1"), config)
        go(c_2(options, "segment"), G0_2(listOf(RecordedEvent(5, "tap"))), cache, 23)
        assertEquals(mapOf("segment" to """{"s":[{"timestamp":5,"data":"tap"}]}"""), cache.segmentValues)
        val recorder = io.sentry.flutter.SentryFlutterReplayRecorder()
        go(recorder, File(context.cacheDir, "replay").path, config, 25)
        assertTrue(recorder.cacheDir!!.isDirectory && recorder.config === config)
    }

    // Case 24 writes the trace context to scope/trace.json from the trace wrapper. It then writes
    // again from the second argument form, after which the file contains the trace id t2.
    @Test
    fun traceContextIsWrittenToCache() {
        val file = File(context.cacheDir, "scope/trace.json")
        val cache = io.sentry.cache.g_2(file.parentFile!!)
        go(cache, null, I0(I0.Trace(SentryId("t1"), L1("s1"))), 24)
        assertEquals("""{"traceId":{"value":"t1"},"spanId":{"value":"s1"},"op":"default","x0":"auto"}""", file.readText())
        go(cache, J1_2(SentryId("t2"), L1("s2"), "http", null, true), null, 24)
        assertTrue(file.readText().contains("t2"))
    }

    // Case 26 needs a Status as the argument after the target: a StatusReason there throws
    // ClassCastException, and a Status with these arguments ends in NullPointerException.
    @Test
    fun statusCaseCastsThenThrows() {
        assertThrows(NullPointerException::class.java) { go(status.Status(), status.Status(), reasons.StatusReason(), 26) }
        assertThrows(ClassCastException::class.java) { go(status.Status(), reasons.StatusReason(), null, 26) }
    }

    // Case 27 reaches the ViewState through the host's bridge, sets its path, and rebuilds the
    // frame from the registry of the renderer's own host. A non-null item is stored at its index
    // first; a null item adds nothing.
    @Test
    fun viewStatePathAndRegistryUpdate() {
        val state = ViewState(ViewState.Renderer(PluginHost(PluginHost.Bridge(null))))
        val host = PluginHost(PluginHost.Bridge(state))
        state.renderer.host.registry.items[0] = "first"
        go(host, "/a", FrameEntry(null, 2), 27)
        assertEquals(listOf("/a", listOf("first")), listOf(state.path, state.renderer.frame))
        go(host, "/b", FrameEntry("item", 2), 27)
        assertEquals(listOf("/b", listOf("first", "item"), false), listOf(state.path, state.renderer.frame, state.renderer.dirty))
    }

    // An unlisted case such as 99 delivers load data with the dispatcher's window index 3 and its
    // period id.
    @Test
    fun otherCasesAreLoadDataEvents() {
        val period = MediaPeriodId("p")
        val data = LoadData()
        go(EventDispatcher(3, period), object : SourceEventListener {
            override fun onLoadData(windowIndex: Int, periodId: MediaPeriodId?, loadData: LoadData) { seen.addAll(listOf(windowIndex, periodId, loadData)) }
        }, data, 99)
        assertEquals(listOf(3, period, data), seen)
    }
}
