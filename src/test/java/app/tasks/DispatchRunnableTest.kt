package app.tasks

import analytics.AnalyticsListener
import analytics.EventCollector
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import channels.ChannelHandler
import com.mapbox.maps.plugin.scalebar.ScaleBarImpl
import connectivity.Connectivity
import connectivity.ConnectivityReceiver
import display.FrameScheduler
import frames.FrameMetricsCallback
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.webviewflutter.InstanceManager
import io.sentry.G0_2
import io.sentry.Hub
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.NetworkBreadcrumbsIntegration
import io.sentry.android.core.d_2
import io.sentry.android.replay.A_2
import io.sentry.android.replay.RecorderHandler
import io.sentry.android.replay.ReplayIntegration
import io.sentry.android.replay.u_2
import io.sentry.android.replay.v_2
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowNetworkCapabilities
import playback.PlaybackCoordinator
import playback.PlaybackMonitor
import playback.PlaybackSession
import playback.PlaybackState
import screenshot.CaptureTask
import sdk.pendo.io.Pendo
import sdk.pendo.io.PendoInternal
import sync.CountdownGate
import textfield.ClearTextIconDelegate
import textfield.DropdownIconDelegate
import workimpl.WorkManagerHandle
import workimpl.WorkSpec

class Logs : ILogger {
    val lines = ArrayList<String>()
    override fun l(level: SentryLevel, message: String, vararg args: Any?) { lines += "$level $message" }
    override fun e(level: SentryLevel, message: String, throwable: Throwable?) { lines += "$level $message" }
    override fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) { lines += "$level $message" }
}

class DoneWorker(c: Context, p: WorkerParameters) : ListenableWorker(c, p) {
    override fun startWork() = SettableFuture<Any?>().apply { set("done") }
}

class ThrowingWorker(c: Context, p: WorkerParameters) : ListenableWorker(c, p) {
    override fun startWork(): SettableFuture<Any?> = throw IllegalStateException()
}

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()
    private val logs = Logs()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)!!

    private fun run(target: Any?, kind: Int) = DispatchRunnable(target, kind).run()

    @Test
    fun releasesUpdaterAndPlayerAndTimesOutPlayback() {
        var closed = 0
        val updater = DelayedUpdater(Handler(Looper.getMainLooper()), { closed++ }, { closed++ })
        var posted = false
        updater.handler.post { posted = true }
        updater.pending.add {}
        run(updater, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, true, 2), listOf(posted, updater.pending.isEmpty(), closed))

        val collector = EventCollector()
        val heard = ArrayList<Int>()
        collector.listeners.items.add(object : AnalyticsListener {
            override fun onPlayerReleased(eventId: Int, eventTime: Long) { heard += eventId }
        })
        run(collector, 1)
        assertEquals(listOf(1028), heard)
        assertTrue(collector.listeners.items.isEmpty())

        val state = PlaybackState()
        val monitor = PlaybackMonitor(PlaybackSession(state))
        val coordinator = PlaybackCoordinator(monitor)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299_999))
        run(coordinator, 11)
        run(monitor, 2)
        assertFalse(state.timedOut)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        run(coordinator, 11)
        run(monitor, 2)
        assertEquals(listOf(true, 0L), listOf(state.timedOut, monitor.elapsedMs))
    }

    @Test
    fun stampsTrackerAndStopsFrameMetrics() {
        val tracker = io.sentry.android.core.a_2().apply { x0.set(true) }
        DispatchRunnable(tracker, null).run()
        assertEquals(listOf(false, SystemClock.uptimeMillis()), listOf(tracker.x0.get(), tracker.w0))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val callback = FrameMetricsCallback {}
        activity.window.addOnFrameMetricsAvailableListener(callback, Handler(Looper.getMainLooper()))
        val recorder = d_2.Recorder(callback)
        recorder.activities += listOf(WeakReference(activity), WeakReference<Activity>(null))
        run(d_2(d_2.Collector(recorder)), 6)
        assertEquals(null, recorder.activities.single().get())
    }

    @Test
    fun removesNetworkCallbackAndLogsFailure() {
        val integration = NetworkBreadcrumbsIntegration(app, logs)
        val callback = ConnectivityManager.NetworkCallback()
        connectivity.registerDefaultNetworkCallback(callback)
        integration.f0 = callback
        run(integration, 8)
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        assertEquals(listOf("DEBUG NetworkBreadcrumbsIntegration removed."), logs.lines)
        assertEquals(null, integration.f0)

        shadowOf(connectivity).setStrictUnregistration(true)
        integration.f0 = ConnectivityManager.NetworkCallback()
        run(integration, 8)
        assertEquals("WARNING unregisterNetworkCallback failed", logs.lines[1])
        assertEquals(null, integration.f0)
    }

    @Test
    fun restoresPreviousReplayOrDeletesIt() {
        val cache = File(app.cacheDir, "sentry").apply { deleteRecursively() }
        val id = "0123456789abcdef0123456789abcdef"
        File(cache, ".scope-cache").mkdirs()
        File(cache, ".scope-cache/replay.json").writeText("\"$id\"")
        File(cache, ".scope-cache/breadcrumbs.json").writeText("[{\"timestamp\":5000}]")
        val folder = File(cache, "replay_$id").apply { mkdirs() }
        File(folder, "10000.jpg").writeText("b")
        File(folder, "4000.jpg").writeText("a")
        val segment = File(folder, ".ongoing_segment")
        segment.writeText("config.height=20\nconfig.width=10\nconfig.frame-rate=2\nconfig.bit-rate=9\nsegment.id=3\n" +
            "segment.timestamp=1970-01-01T00:00:04Z\nreplay.type=SESSION\nreplay.recording={\"s\":[{\"timestamp\":4500}]}\n")
        val options = SentryOptions(logs).apply { cacheDirPath = cache.path }
        val hub = Hub()
        val integration = ReplayIntegration(options, hub)
        run(integration, 9)
        val (event, hint) = hub.replays.single()
        assertEquals(listOf(3, 2, id, "ab"), listOf(event.segmentId, event.frameCount, integration.restoredReplayId, event.video.readText()))
        assertEquals(listOf(4500L, 5000L), (hint.f as G0_2).s!!.map { it.timestamp })

        segment.appendText("segment.id=-1\n")
        run(integration, 9)
        assertEquals(listOf(false, ""), listOf(folder.exists(), integration.restoredReplayId))
    }

    @Test
    fun capturesScreenshotOrRepeatsOrSkips() {
        val frames = ArrayList<Bitmap>()
        val posted = ArrayList<Runnable>()
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long) = posted.add(msg.callback)
        }
        val recorder = u_2(SentryOptions(logs), v_2(30, 40, 1f, 1f, 1, 1), RecorderHandler(handler)) { frames += it }
        recorder.B0.set(false)
        run(A_2(recorder), 10)
        recorder.B0.set(true)
        recorder.A0.set(false)
        recorder.C0 = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        run(A_2(recorder), 10)
        assertNotSame(recorder.C0, frames.single())
        recorder.A0.set(true)
        recorder.Z = WeakReference(View(app))
        run(A_2(recorder), 10)
        assertEquals(listOf("DEBUG ScreenshotRecorder is paused, not capturing screenshot",
            "DEBUG Content hasn't changed, repeating last known frame",
            "DEBUG Root view is invalid, not capturing screenshot"), logs.lines)

        // The capture is handed to RunnableDispatcher case 21, which the captured task runs.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        recorder.Z = WeakReference(activity.window.decorView)
        run(A_2(recorder), 10)
        val task = posted.single() as CaptureTask
        assertEquals(listOf(30, 40), listOf(task.bitmap.width, task.bitmap.height))
        assertSame(activity.window, task.window)
    }

    @Test
    fun delegatesTrackedWorkWhenConstraintsAreMet() {
        fun worker(className: String?, stored: Boolean = true, unmet: Boolean = false): Any? {
            val id = UUID.randomUUID()
            val data = Data(mapOf("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME" to className))
            val worker = ConstraintTrackingWorker(app, WorkerParameters(id, data, Executor(Runnable::run), WorkerFactory()))
            if (stored) WorkManagerHandle.getInstance(app).database.workSpecStore().insert(WorkSpec(id.toString(), true))
            worker.A = unmet
            return worker.startWork().value?.javaClass?.simpleName ?: "none"
        }
        val done = DoneWorker::class.java.name
        val throwing = ThrowingWorker::class.java.name
        assertEquals(listOf("FailureResult", "FailureResult", "FailureResult", "String", "FailureResult", "RetryResult"),
            listOf(worker(null), worker("x.Missing"), worker(done, stored = false), worker(done),
                worker(throwing), worker(throwing, unmet = true)))
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("RetryResult", worker(done))
    }

    @Test
    fun updatesTextFieldIcons() {
        val icon = View(app).apply { alpha = 0f; visibility = View.GONE }
        run(ClearTextIconDelegate(icon), 13)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(View.VISIBLE, 1f), listOf(icon.visibility, icon.alpha))

        val checkBox = CheckBox(app)
        val field = object : AutoCompleteTextView(app) {
            override fun isPopupShowing() = true
        }
        val dropdown = DropdownIconDelegate(field, checkBox)
        run(dropdown, 14)
        assertEquals(listOf(true, true), listOf(checkBox.isChecked, dropdown.popupDirty))
    }

    @Test
    fun countsDownGate() {
        val gate = CountdownGate(2)
        run(gate, 16)
        assertFalse(gate.completed)
        run(gate, 16)
        assertTrue(gate.completed)
        run(gate, 16)
        assertTrue(gate.failure is IllegalStateException)
        gate.closed = true
        run(gate, 16)
        assertEquals(-1L, gate.remaining)
    }

    @Test
    fun sendsNetworkTypes() {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val sent = ArrayList<Any?>()
        val sink = object : EventChannel.EventSink {
            override fun success(event: Any?) { sent += event }
        }
        run(ConnectivityReceiver(Connectivity(connectivity), sink), 25)
        assertEquals(listOf(listOf("wifi")), sent)
    }

    @Test
    fun handsOnToEngineAndSdkStandIns() {
        val parent = FrameLayout(app)
        val first = View(app).also(parent::addView)
        parent.addView(View(app))
        run(first, 22)
        assertSame(first, parent.getChildAt(1))
        val controller = PlatformViewsController().apply { views[1] = first }
        run(controller, 3)
        assertEquals(listOf(1, 0), listOf(parent.childCount, controller.views.size))
        run(parent, 20)
        assertEquals(0, parent.childCount)

        val manager = InstanceManager()
        manager.weakInstances[7L] = WeakReference<Any>(Any()).apply { clear() }
        run(manager, 4)
        assertEquals(listOf(7L), manager.finalizedIds)

        val options = Pendo.DalnolioOptions.Builder().build()
        run(options, 19)
        assertSame(options, PendoInternal.options)

        var flushed = false
        run(FrameScheduler().apply { pending.add { flushed = true } }, 26)
        assertTrue(flushed)

        val scaleBar = ScaleBarImpl(app).apply { layout(0, 0, 1, 1) }
        run(scaleBar, 15)
        assertTrue(scaleBar.isLayoutRequested)

        val thread = HandlerThread("t").apply { start() }
        run(thread, 18)
        thread.join(1000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun repliesAndFreesChannelAndKeepsThrow() {
        var notImplemented = false
        run(object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun notImplemented() { notImplemented = true }
        }, 28)
        assertTrue(notImplemented)
        val handler = ChannelHandler().apply { busy = true }
        run(handler, -1)
        assertFalse(handler.busy)

        assertThrows(NullPointerException::class.java) { DispatchRunnable(null as support.InvalidationSource?, arrayOf("t")).run() }
        assertThrows(ClassCastException::class.java) { run(arrayOf(1), 27) }
    }
}
