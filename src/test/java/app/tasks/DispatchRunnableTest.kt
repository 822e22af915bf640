/*
 * Robolectric tests for DispatchRunnable, which takes a target and an integer kind and, when run,
 * performs an action chosen by that kind on the target. The actions include releasing resources,
 * unregistering callbacks, restoring a saved replay, capturing a screenshot, delegating work and
 * removing views. The run helper builds and runs the dispatcher synchronously, then returns the
 * target so assertions can read its state right away. Several tests advance the shadowed main
 * looper so that posted work has finished before they assert.
 */
package app.tasks

import analytics.*
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.*
import android.os.*
import android.view.View
import android.widget.*
import androidx.work.*
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import channels.ChannelHandler
import com.mapbox.maps.plugin.scalebar.ScaleBarImpl
import connectivity.*
import display.FrameScheduler
import frames.FrameMetricsCallback
import io.flutter.plugin.common.*
import io.flutter.plugin.platform.*
import io.flutter.plugins.webviewflutter.*
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.android.replay.*
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.*
import java.util.concurrent.Executor
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import pl.leancode.patrol.PatrolServer
import playback.*
import screenshot.CaptureTask
import sdk.pendo.io.*
import sdk.pendo.io.actions.*
import sdk.pendo.io.views.custom.*
import sdk.pendo.io.views.listener.*
import sync.CountdownGate
import textfield.*
import workimpl.*

class Logs : ILogger {
    // Every overload appends "LEVEL message", so tests split on the first space to read either the
    // level or the first word of the message.
    val lines = ArrayList<String>()
    override fun l(level: SentryLevel, message: String, vararg args: Any?) { lines += "$level $message" }
    override fun e(level: SentryLevel, message: String, throwable: Throwable?) { lines += "$level $message" }
    override fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) { lines += "$level $message" }
}

// Delegate worker: done, or throws in startWork when its input says so.
class TestWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    override fun startWork() = if (inputData.b("throw") != null) throw IllegalStateException() else SettableFuture<Any?>().apply { set("done") }
}

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()
    private val logs = Logs()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    private val main = Looper.getMainLooper()
    private val looper = shadowOf(main)

    /**
     * Runs immediately on the calling thread. Anything the action posts stays queued until the
     * test idles the looper.
     */
    private fun <T> run(target: T, kind: Int): T = target.also { DispatchRunnable(it, kind).run() }

    @Test
    fun releasesUpdaterAndPlayerAndTimesOutPlayback() {
        var closed = 0
        var posted = false
        // Both callbacks increment the same counter, so closed reaching 2 shows that both were
        // invoked.
        val updater = DelayedUpdater(Handler(main), { closed++ }, { closed++ })
        updater.handler.post { posted = true }
        updater.pending.add {}
        run(updater, 0)
        looper.idle()
        // The posted runnable was removed before the looper idled, pending was cleared and both
        // close callbacks ran.
        assertEquals(listOf(false, true, 2), listOf(posted, updater.pending.isEmpty(), closed))

        val heard = ArrayList<Int>()
        val collector = EventCollector()
        collector.listeners.items += object : AnalyticsListener {
            override fun onPlayerReleased(eventId: Int, eventTime: Long) { heard += eventId }
        }
        run(collector, 1)
        // The listener hears a single release with id 1028, and the listener set is emptied
        // afterwards.
        assertEquals(listOf(listOf(1028), true), listOf(heard, collector.listeners.items.isEmpty()))

        val state = PlaybackState()
        val monitor = PlaybackMonitor(PlaybackSession(state))
        val coordinator = PlaybackCoordinator(monitor)
        // After 299,999 ms the state has not timed out. One more millisecond, 300,000 ms in total,
        // flips it to true, and elapsedMs is reset to 0.
        val timedOut = listOf(299_999L, 1L).map {
            looper.idleFor(Duration.ofMillis(it))
            run(coordinator, 11)
            run(monitor, 2)
            state.timedOut
        }
        assertEquals(listOf(listOf(false, true), 0L), listOf(timedOut, monitor.elapsedMs))
    }

    @Test
    fun stampsTrackerAndStopsFrameMetrics() {
        val tracker = a_2().apply { x0.set(true) }
        DispatchRunnable(tracker, null).run()
        // Robolectric's clock does not advance unless idled, so uptimeMillis at assertion time
        // equals the value stamped during run.
        assertEquals(listOf(false, SystemClock.uptimeMillis()), listOf(tracker.x0.get(), tracker.w0))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recorder = d_2.Recorder(FrameMetricsCallback {})
        activity.window.addOnFrameMetricsAvailableListener(recorder.listener, Handler(main))
        // One live reference and one already cleared.
        recorder.activities += listOf(WeakReference(activity), WeakReference<Activity>(null))
        run(d_2(d_2.Collector(recorder)), 6)
        // The run drops the live activity's entry and keeps the cleared one.
        assertEquals(null, recorder.activities.single().get())
        // Removing the listener again throws, which proves the run already removed it from the
        // window.
        assertThrows(IllegalArgumentException::class.java) { activity.window.removeOnFrameMetricsAvailableListener(recorder.listener) }
    }

    @Test
    fun removesNetworkCallbackAndLogsFailure() {
        val integration = NetworkBreadcrumbsIntegration(app, logs)
        integration.f0 = ConnectivityManager.NetworkCallback().also(connectivity::registerDefaultNetworkCallback)
        run(integration, 8)
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
        // With strict unregistration, unregistering a callback that was never registered throws.
        // The second run must catch this and log a WARNING.
        shadowOf(connectivity).setStrictUnregistration(true)
        integration.f0 = ConnectivityManager.NetworkCallback()
        run(integration, 8)
        // The expected levels are DEBUG from the first run, then WARNING and DEBUG from the
        // second. f0 ends up null either way.
        assertEquals(listOf("DEBUG", "WARNING", "DEBUG", null), logs.lines.map { it.split(" ")[0] } + integration.f0)
    }

    @Test
    fun restoresPreviousReplayOrDeletesIt() {
        val cache = File(app.cacheDir, "sentry").apply { deleteRecursively() }
        // A 32-character hexadecimal replay id, used both as the folder suffix and as the JSON
        // value in replay.json.
        val id = "0a".repeat(16)
        val folder = File(cache, "replay_$id").apply { mkdirs() }
        File(cache, ".scope-cache").mkdirs()
        val replayJson = File(cache, ".scope-cache/replay.json").apply { writeText("\"$id\"") }
        File(cache, ".scope-cache/breadcrumbs.json").writeText("[{\"timestamp\":5000}]")
        File(folder, "10000.jpg").writeText("b")
        // Frames are named by timestamp. The video text "ab" shows they are ordered numerically,
        // 4000 before 10000, and not as strings.
        File(folder, "4000.jpg").writeText("a")
        val segment = File(folder, ".ongoing_segment")
        segment.writeText("config.height=20\nconfig.width=10\nconfig.frame-rate=2\nconfig.bit-rate=9\nsegment.id=3\n" +
            "segment.timestamp=1970-01-01T00:00:04Z\nreplay.type=SESSION\nreplay.recording={\"s\":[{\"timestamp\":4500}]}\n")
        val hub = Hub()
        val integration = run(ReplayIntegration(SentryOptions(logs).apply { cacheDirPath = cache.path }, hub), 9)
        val (event, hint) = hub.replays.single()
        // Segment 3 with 2 frames is restored. The recording's event at 4500 is followed by the
        // cached breadcrumb at 5000.
        assertEquals(listOf(3, 2, id, "ab", listOf(4500L, 5000L)), listOf(event.segmentId, event.frameCount,
            integration.restoredReplayId, event.video.readText(), (hint.f as G0_2).s!!.map { it.timestamp }))

        // Without replay.json nothing is restored and the id becomes empty.
        replayJson.delete()
        run(integration, 9)
        assertEquals("", integration.restoredReplayId)
        replayJson.writeText("\"$id\"")
        // The appended line overrides the earlier type. As a BUFFER replay the captured segment id
        // is 0.
        segment.appendText("replay.type=BUFFER\n")
        run(integration, 9)
        assertEquals(listOf(0, id), listOf(hub.replays.last().first.segmentId, integration.restoredReplayId))
        // An id of -1 plus a truncated final line makes the run delete the folder and leave no
        // restored id.
        segment.appendText("segment.id=-1\nsegment.t")
        run(integration, 9)
        assertEquals(listOf(false, ""), listOf(folder.exists(), integration.restoredReplayId))
    }

    @Test
    fun capturesScreenshotOrRepeatsOrSkips() {
        val frames = ArrayList<Bitmap>()
        val posted = ArrayList<Runnable>()
        val handler = object : Handler(main) {
            // Captures posted runnables instead of running them, so the capture task can be
            // inspected and run by hand.
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long) = posted.add(msg.callback)
        }
        val recorder = u_2(SentryOptions(logs), v_2(30, 40, 1f, 1f, 1, 1), RecorderHandler(handler)) { frames += it }
        recorder.B0.set(false)
        run(A_2(recorder), 10)
        recorder.B0.set(true)
        recorder.A0.set(false)
        recorder.C0 = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        run(A_2(recorder), 10)
        // The frame delivered is a different Bitmap object from the last stored bitmap.
        assertNotSame(recorder.C0, frames.single())
        recorder.A0.set(true)
        recorder.Z = WeakReference(View(app))
        run(A_2(recorder), 10)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        recorder.Z = WeakReference(android.app.Dialog(activity).apply { setContentView(View(app)); show() }.window!!.decorView)
        looper.idle()
        run(A_2(recorder), 10)
        // Each of the four runs that returned early logged once. These are the second words of
        // those four lines.
        assertEquals(listOf("ScreenshotRecorder", "Content", "Root", "Window"), logs.lines.map { it.split(" ")[1] })

        val window = activity.window
        recorder.Z = WeakReference(window.decorView)
        run(A_2(recorder), 10)
        val task = posted.single() as CaptureTask
        // The capture bitmap takes its 30×40 size from the v_2 arguments and is bound to the
        // activity's window.
        assertEquals(listOf(30, 40, window), listOf(task.bitmap.width, task.bitmap.height, task.window))
        task.run()
        // Running the task delivers the stored bitmap, recycles the capture bitmap and clears A0.
        assertTrue(frames.last() === recorder.C0 && task.bitmap.isRecycled && !recorder.A0.get())
    }

    @Test
    fun delegatesTrackedWorkWhenConstraintsAreMet() {
        // Builds a ConstraintTrackingWorker whose input names the delegate class and optionally
        // asks it to throw. It returns the simple class name of the startWork result.
        fun result(className: String?, stored: Boolean = true, unmet: Boolean = false, fail: String? = null): String {
            val id = UUID.randomUUID()
            val data = Data(mapOf(ConstraintTrackingWorker::class.java.name + ".ARGUMENT_CLASS_NAME" to className, "throw" to fail))
            val worker = ConstraintTrackingWorker(app, WorkerParameters(id, data, Executor(Runnable::run), WorkerFactory()))
            if (stored) WorkManagerHandle.getInstance(app).database.workSpecStore().insert(WorkSpec(id.toString(), true))
            worker.A = unmet
            return worker.startWork().value!!.javaClass.simpleName
        }
        val name = TestWorker::class.java.name
        // A null class, an unknown class and a missing WorkSpec all fail. A working delegate
        // passes its "done" String through, a throwing one fails, and unmet constraints retry
        // without starting the throwing delegate.
        assertEquals(listOf("FailureResult", "FailureResult", "FailureResult", "String", "FailureResult", "RetryResult"),
            listOf(result(null), result("x.Missing"), result(name, stored = false), result(name),
                result(name, fail = "y"), result(name, unmet = true, fail = "y")))
        // With no active network, even a working delegate yields a retry.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("RetryResult", result(name))
    }

    @Test
    fun updatesTextFieldIcons() {
        val icon = run(ClearTextIconDelegate(View(app).apply { alpha = 0f; visibility = View.GONE }), 13).icon
        // The icon starts hidden and transparent. After 1 s of idling it is visible at full alpha.
        looper.idleFor(Duration.ofSeconds(1))
        val checkBox = CheckBox(app)
        var showing = true
        val dropdown = DropdownIconDelegate(object : AutoCompleteTextView(app) {
            override fun isPopupShowing() = showing
        }, checkBox)
        // A showing popup checks the box and marks popupDirty. A hidden popup clears both.
        val states = listOf(true, false).map { showing = it; run(dropdown, 14); checkBox.isChecked to dropdown.popupDirty }
        assertEquals(listOf(View.VISIBLE, 1f, listOf(true to true, false to false)), listOf(icon.visibility, icon.alpha, states))
    }

    @Test
    fun countsDownGate() {
        val gate = CountdownGate(2)
        // With a count of 2, the first run is incomplete and the second completes. A third run
        // records an IllegalStateException as the failure.
        val states = (1..3).map { run(gate, 16).completed to (gate.failure is IllegalStateException) }
        assertEquals(listOf(false to false, true to false, true to true), states)
        gate.closed = true
        // A closed gate reports -1 remaining.
        assertEquals(-1L, run(gate, 16).remaining)
    }

    @Test
    fun sendsNetworkTypes() {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val sent = ArrayList<Any?>()
        run(ConnectivityReceiver(Connectivity(connectivity), object : EventChannel.EventSink {
            override fun success(event: Any?) { sent += event }
        }), 25)
        // Wi-Fi and cellular transports are sent in a single event as "wifi" and "mobile".
        assertEquals(listOf(listOf("wifi", "mobile")), sent)
    }

    @Test
    fun handsOnToEngineAndSdkStandIns() {
        val parent = FrameLayout(app)
        val first = View(app).also(parent::addView)
        parent.addView(View(app))
        run(first, 22)
        // Kind 22 moves the view to the end of its parent.
        assertSame(first, parent.getChildAt(1))
        val controller = run(PlatformViewsController().apply { views[1] = first }, 3)
        val floating = run(PendoFloatingVisualGuideView(app).also(parent::addView), 23)
        assertEquals(listOf(1, 0, null), listOf(parent.childCount, controller.views.size, floating.parent))
        // Kind 20 removes every child of the parent.
        assertEquals(0, run(parent, 20).childCount)

        val manager = InstanceManager()
        // A cleared weak reference, so id 7 is reported as finalized.
        manager.weakInstances[7L] = WeakReference<Any>(Any()).apply { clear() }
        var flushed = false
        run(FrameScheduler().apply { pending.add { flushed = true } }, 26)
        val thread = run(HandlerThread("t").apply { start() }, 18)
        thread.join(1000)
        // Kind 18 quits the thread's looper, which lets join() return before the timeout with the
        // thread no longer alive.
        assertEquals(listOf(listOf(7L), true, false), listOf(run(manager, 4).finalizedIds, flushed, thread.isAlive))

        val options = Pendo.DalnolioOptions.Builder().build()
        assertEquals(listOf(false, false, true, View.VISIBLE, true, options), listOf(
            run(PatrolServer().apply { running = true }, 17).running,
            run(ToolTipVisualGuide(), 21).shown,
            run(p_2(), 7).ended,
            run(FloatingListenerButton(app).apply { visibility = View.GONE }, 24).visibility,
            run(ScaleBarImpl(app).apply { layout(0, 0, 1, 1) }, 15).isLayoutRequested,
            run(options, 19).let { PendoInternal.options }))
    }

    @Test
    fun repliesAndFreesChannelAndKeepsThrow() {
        var notImplemented = false
        run(object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun notImplemented() { notImplemented = true }
        }, 28)
        // The result receives notImplemented, and kind -1 clears the handler's busy flag.
        assertEquals(listOf(true, false), listOf(notImplemented, run(ChannelHandler().apply { busy = true }, -1).busy))
        // A null target throws NullPointerException when run.
        assertThrows(NullPointerException::class.java) { DispatchRunnable(null as support.InvalidationSource?, arrayOf("t")).run() }
        // An Int array given kind 27 fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { run(arrayOf(1), 27) }
    }
}
