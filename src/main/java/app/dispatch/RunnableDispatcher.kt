/*
 * Packs one deferred action into a single Runnable. The primary constructor stores a receiver, two
 * arguments and a case number. run() switches on that number, casts the three stored values to the
 * types that case expects and passes them to the matching call. The two secondary constructors set
 * the case number themselves (3 for event scheduling, 20 for window draw hooks), and the
 * scheduling one also keeps a callback that only case 3 reads. caseId is fixed per instance, and
 * the stored values must fit that case's casts or run() throws; any number outside 0 to 27 falls
 * through to the load-event branch.
 */
package app.dispatch

import analytics.AnalyticsHost
import backendimpl.DecoratingBackend
import callback.ScheduleCallback
import collect.FixedList
import collect.FixedListBuilder
import config.SessionConfig
import emoji.DefaultConfigFactory
import emoji.LoadCallback
import events.EventDispatcher
import executors.SequentialExecutor
import fontmetadata.ExecutorLoadCallback
import fontmetadata.FontMetadataLoader
import lambdas.RecorderTask
import lifecycle.PendingOperation
import listeners.ParameterListener
import loading.LoadData
import observers.ObserverRegistry
import persistence.EventStore
import pipeline.FrameEntry
import pipeline.PluginHost
import pipeline.ViewState
import reasons.StatusReason
import scheduling.DefaultScheduler
import scheduling.ScheduleSection
import session.SessionController
import session.SessionSnapshot
import source.MediaPeriodId
import source.SourceEventListener
import startup.FirstDrawCallback
import status.Status
import tasks.TaskCompletionSource
import tasks.TaskRunnable
import tracking.MediaPeriodQueueTracker
import transport.EmojiLoaderTask
import transport.TransportContext
import transport.TransportEvent

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.hardware.camera2.CameraCaptureSession
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.C0_2
import androidx.fragment.app.n_2

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleMonitoringState
import com.mapbox.common.TileRegionEstimateProgress
import com.mapbox.common.TileRegionLoadProgress
import com.mapbox.maps.StylePackLoadProgress
import com.mapbox.maps.mapbox_maps.offline.OfflineController
import com.mapbox.maps.mapbox_maps.offline.TileStoreController
import com.onesignal.core.activities.PermissionsActivity
import com.onesignal.core.internal.application.impl.ApplicationService

import io.flutter.embedding.android.KeyEmbedderResponder
import io.flutter.embedding.android.KeyboardMap
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.firebaseremoteconfig.FirebaseRemoteConfigPlugin
import io.sentry.G0_2
import io.sentry.I0
import io.sentry.J1_2
import io.sentry.L1
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.flutter.SentryFlutterReplayRecorder
import io.sentry.protocol.SentryId

import java.io.BufferedWriter
import java.io.StringWriter
import java.util.concurrent.ThreadPoolExecutor

// Runs one of several deferred tasks; caseId selects the task and how the three arguments are used.
class RunnableDispatcher(
    @JvmField val target: Any?,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val caseId: Int
) : Runnable {

    // Told the outcome of case 3: null on success, else the failure.
    private var scheduleCallback: ScheduleCallback? = null

    /**
     * Builds a case-3 task. The event is stored as secondArg, not in the order the parameters are
     * given, and the callback goes into the private field because the primary constructor has no
     * slot for it.
     */
    constructor(
        scheduler: DefaultScheduler,
        context: TransportContext,
        callback: ScheduleCallback,
        event: TransportEvent
    ) : this(scheduler, context, event, 3) {
        // Set after the primary constructor has run. run() reads it with safe calls, so a case-3
        // task built through the primary constructor reports its outcome to nobody.
        scheduleCallback = callback
    }

    /**
     * Builds a case-20 task. The options parameter is accepted but not stored, so run() never sees
     * it.
     */
    constructor(
        window: Window,
        callback: Window.Callback,
        drawCallback: FirstDrawCallback,
        options: io.sentry.android.core.B_2
    ) : this(window, callback, drawCallback, 20)

    /**
     * Each branch casts with as, so a value of the wrong type is only caught here at run time, not
     * when the task is constructed.
     */
    override fun run() {
        when (caseId) {
            0 -> {
                SurfaceCallbacks.onSurfacePrepared(
                    (target as SessionCallbackWrapper).callback,
                    firstArg as CameraCaptureSession,
                    secondArg as Surface
                )
            }
            // Passes the activity, the permission names and the matching grant results unchanged
            // to the static helper on PermissionsActivity.
            1 -> {
                val activity = target as PermissionsActivity
                val permissions = firstArg as Array<String>
                val grantResults = secondArg as IntArray
                PermissionsActivity.a(activity, permissions, grantResults)
            }
            2 -> {
                val task = target as EmojiLoaderTask
                val sink = firstArg as LoadCallback
                val executor = secondArg as ThreadPoolExecutor
                try {
                    // A null config is turned into a RuntimeException that the catch below
                    // receives, so the sink hears of it through onFailed instead of the exception
                    // escaping the task.
                    val config = DefaultConfigFactory.create(task.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    // The cast assumes the config's loader is a FontMetadataLoader. Any other
                    // loader type throws here, and that failure also takes the catch path.
                    val loader = config.metadataLoader as FontMetadataLoader
                    // The executor is stored while holding loader.lock, and this happens before
                    // load() is started.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    config.metadataLoader.load(ExecutorLoadCallback(sink, executor))
                } catch (t: Throwable) {
                    // On any failure, such as a missing config, a failed cast or a throwing
                    // load(), the sink is told and the executor is shut down so it accepts no
                    // further tasks. On success the executor stays open and goes to
                    // ExecutorLoadCallback together with the sink.
                    sink.onFailed(t)
                    executor.shutdown()
                }
            }
            3 -> {
                val scheduler = target as DefaultScheduler
                val context = firstArg as TransportContext
                val event = secondArg as TransportEvent
                // The backend name is both the registry key and the text used in the warning
                // below.
                val transportName = context.backendName
                val logger = DefaultScheduler.LOGGER
                // Any Exception from lookup, decoration or the critical section is logged, handed to
                // the schedule callback and swallowed, so this task never throws an Exception to its
                // executor; Errors still propagate.
                try {
                    val registered = scheduler.backendRegistry.get(transportName)
                    // An unregistered name is not thrown. It is logged and reported to the
                    // callback as an IllegalArgumentException, and run() returns normally.
                    if (registered == null) {
                        val message = "Transport backend '$transportName' is not registered"
                        logger.warning(message)
                        scheduleCallback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // The event is decorated before the critical section starts, so
                        // ScheduleSection receives the decorated event along with the scheduler
                        // and context.
                        val decorated = (registered as DecoratingBackend).decorate(event)
                        val store = scheduler.guard as EventStore
                        store.runCriticalSection(ScheduleSection(scheduler, context, decorated, 0))
                        // Null is reported only after runCriticalSection returns. If the section
                        // throws, the catch reports that exception instead.
                        scheduleCallback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    scheduleCallback?.onSchedule(e)
                }
            }
            4 -> {
                // The closed flag is read when the task runs, not when it is built. Exactly one of
                // the two runnables is run, on the current thread.
                val controller = target as SessionController
                if (controller.closed) {
                    (firstArg as Runnable).run()
                } else {
                    (secondArg as Runnable).run()
                }
            }
            5 -> {
                val config = firstArg as SessionConfig
                val completer = secondArg as androidx.concurrent.futures.k_2
                val controller = target as SessionController
                // completer.a(null) is called when configure returns, and completer.b is called
                // with the exception when configure throws a RuntimeException. Any other Throwable
                // propagates, and neither completer method is called.
                try {
                    controller.configurator.configure(config)
                    completer.a(null)
                } catch (e: RuntimeException) {
                    completer.b(e)
                }
            }
            6 -> {
                // Hands the snapshot and one map entry to the registry's notifyObserver.
                val registry = target as ObserverRegistry
                val snapshot = firstArg as SessionSnapshot
                val entry = secondArg as Map.Entry<*, *>
                registry.notifyObserver(snapshot, entry)
            }
            7 -> {
                val operation = firstArg as PendingOperation
                val completer = secondArg as androidx.concurrent.futures.k_2
                // The operation and completer are not run inline. They are wrapped in a case-15
                // TaskRunnable and submitted to the sequential executor.
                val task = TaskRunnable(15, operation, completer)
                val executor = target as SequentialExecutor
                executor.execute(task)
            }
            8 -> {
                val group = target as ViewGroup
                val fragment = secondArg as androidx.fragment.app.f_2
                val view = firstArg as View
                // The view's transition on the group is ended first, and only then is the fragment
                // passed on through fragment.c.a.c.
                group.endViewTransition(view)
                fragment.c.a.c(fragment)
            }
            9 -> {
                val sharedState = secondArg as n_2
                val inFragment = (target as C0_2).c
                val outFragment = (firstArg as C0_2).c
                // sharedState.o decides whose enter-transition callback is read: the second C0_2's
                // fragment when true, the first's otherwise. The returned value is not used.
                if (sharedState.o) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            10 -> {
                val listener = target as ParameterListener
                val key = firstArg as String
                val container = secondArg as ConfigContainer
                // Passes the listener, the parameter key and the config container to the static
                // handler.
                ConfigGetParameterHandler.a(listener, key, container)
            }
            11 -> {
                val entry = target as Map.Entry<*, *>
                val state = firstArg as LifecycleMonitoringState
                val description = secondArg as String
                // Passes the map entry, the monitoring state and its description string to the
                // static helper.
                LifecycleMonitorAndroid.c(entry, state, description)
            }
            12 -> {
                val controller = target as OfflineController
                val token = firstArg as String
                val progress = secondArg as StylePackLoadProgress
                // Forwards the controller, the string token and the style pack progress to the
                // static helper.
                OfflineController.j(controller, token, progress)
            }
            13 -> {
                val controller = target as TileStoreController
                val regionId = firstArg as String
                val progress = secondArg as TileRegionEstimateProgress
                // Cases 13 and 14 share the same receiver and region id and differ only in the
                // progress type and the static method called.
                TileStoreController.g(controller, regionId, progress)
            }
            14 -> {
                val controller = target as TileStoreController
                val regionId = firstArg as String
                val progress = secondArg as TileRegionLoadProgress
                TileStoreController.q(controller, regionId, progress)
            }
            15 -> {
                val service = target as ApplicationService
                val runnable = firstArg as Runnable
                // Both the receiver and the third argument are cast to ApplicationService.
                val callback = secondArg as ApplicationService
                ApplicationService.a(service, runnable, callback)
            }
            16 -> {
                val host = target as AnalyticsHost
                // The builder is built on each run. The tracker's queue is then replaced by a copy
                // of the resulting list, not by the list itself.
                val periods = (firstArg as FixedListBuilder).build()
                val collector = host.collector
                // A collector without a player throws here, before the tracker is changed at all.
                val player = collector.player!!
                val tracker = collector.queueTracker
                tracker.queue = FixedList.copyOf(periods)
                // With an empty list, the playing and reading periods keep their earlier values
                // and secondArg is never read. With a list of three periods, the first one becomes
                // the playing period and secondArg becomes the reading period.
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = periods[0] as MediaPeriodId?
                    tracker.readingPeriod = secondArg as MediaPeriodId
                }
                // An existing current period is kept. It is only computed from the player, the new
                // queue, the playing period and period when it is still null.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = MediaPeriodQueueTracker.findCurrentPeriod(
                        player,
                        tracker.queue as FixedList?,
                        tracker.playingPeriod,
                        tracker.period
                    )
                }
                // The timelines are refreshed from the player's current timeline on every run,
                // whether or not the queue was empty.
                tracker.updateTimelines(player.getTimeline())
            }
            17 -> {
                val responder = target as KeyEmbedderResponder
                val pair = firstArg as KeyboardMap.KeyPair
                val event = secondArg as KeyEvent
                // Passes the responder, the key pair and the raw key event to the static helper.
                KeyEmbedderResponder.a(responder, pair, event)
            }
            18 -> {
                val plugin = target as FlutterFirebaseCorePlugin
                val app = firstArg as FirebaseApp
                val completion = secondArg as TaskCompletionSource
                // Cases 18 and 19 take the same plugin, FirebaseApp and TaskCompletionSource shape
                // and differ only in the plugin class and the static method.
                FlutterFirebaseCorePlugin.j(plugin, app, completion)
            }
            19 -> {
                val plugin = target as FirebaseRemoteConfigPlugin
                val app = firstArg as FirebaseApp
                val completion = secondArg as TaskCompletionSource
                FirebaseRemoteConfigPlugin.b(plugin, app, completion)
            }
            20 -> {
                val window = target as Window
                val decorView = window.peekDecorView()
                // peekDecorView returns null when the decor view has not been created yet. In that
                // case nothing is done: the window callback is not replaced and no draw listener
                // is added.
                if (decorView != null) {
                    window.setCallback(firstArg as Window.Callback)
                    val drawCallback = secondArg as FirstDrawCallback
                    // The listener wraps the decor view and the first-draw callback, and it is
                    // registered on that view's tree observer.
                    val listener = io.sentry.android.core.internal.util.f_2(decorView, drawCallback)
                    decorView.viewTreeObserver.addOnDrawListener(listener)
                }
            }
            21 -> {
                val bitmap = target as Bitmap
                val recorder = firstArg as io.sentry.android.replay.u_2
                val provider = secondArg as io.sentry.android.replay.viewhierarchy.f_2
                // The canvas draws into the captured bitmap using the recorder's current matrix.
                // It is handed to the provider inside a case-6 RecorderTask.
                val canvas = Canvas(bitmap)
                canvas.setMatrix(recorder.z0.value as Matrix)
                provider.c(RecorderTask(
                    recorder,
                    bitmap,
                    canvas,
                    6
                ))
                // An immutable ARGB_8888 copy is taken only after provider.c returns. The copy is
                // what the recorder keeps and passes on.
                val newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                recorder.X.p(newBitmap)
                // The previously held copy is recycled before it is replaced, so the recorder
                // holds only the latest one.
                recorder.C0?.recycle()
                recorder.C0 = newBitmap
                // A0 is cleared only after the new copy is in place.
                recorder.A0.set(false)
                // The source bitmap is recycled last, after the copy has been made from it.
                bitmap.recycle()
            }
            22 -> {
                val runnable = target as Runnable
                val options = firstArg as SentryOptions
                val tag = secondArg as String
                // Any Throwable from the wrapped runnable is logged at ERROR level with the tag
                // and then swallowed, so it never leaves this task.
                try {
                    runnable.run()
                } catch (t: Throwable) {
                    options.logger.e(SentryLevel.ERROR, "Failed to execute task $tag", t)
                }
            }
            23 -> {
                val task = target as io.sentry.android.replay.util.c_2
                val snapshot = firstArg as G0_2
                val callbacks = secondArg as io.sentry.android.replay.k_2
                // The snapshot is serialized into an in-memory StringWriter through a
                // BufferedWriter. The resulting text is passed with task.f to callbacks.n.
                val writer = StringWriter()
                task.s.serializer.serialize(snapshot, BufferedWriter(writer))
                callbacks.n(task.f, writer.toString())
            }
            24 -> {
                val cache = target as io.sentry.cache.g_2
                val traceContext = firstArg as J1_2?
                if (traceContext == null) {
                    val scope = secondArg as I0
                    val trace = scope.q
                    // The fallback context takes the trace and span ids from scope.q, with
                    // "default" as the third argument, and x0 is then set to "auto".
                    val context = J1_2(trace.traceId as SentryId, trace.spanId as L1, "default", null, null)
                    context.x0 = "auto"
                    cache.j(context, "trace.json")
                } else {
                    // A given context is written unchanged. Both branches write under the name
                    // "trace.json".
                    cache.j(traceContext, "trace.json")
                }
            }
            25 -> {
                val recorder = target as SentryFlutterReplayRecorder
                val path = firstArg as String
                val options = secondArg as io.sentry.android.replay.v_2
                // Passes the recorder, the path string and the replay options to the static
                // helper.
                SentryFlutterReplayRecorder.c(recorder, path, options)
            }
            26 -> {
                // Checks the captured arguments, then always fails.
                val previousStatus = target as Status
                val currentStatus = firstArg as Status
                val reason = secondArg as StatusReason
                throw NullPointerException()
            }
            27 -> {
                // The path is stored on the view state before the frame entry is read. This
                // happens whether or not the entry holds an item.
                val bridge = (target as PluginHost).bridge
                val path = firstArg as String
                val viewState = bridge.state as ViewState
                viewState.path = path
                val entry = secondArg as FrameEntry
                val item = entry.getItem()
                val renderer = viewState.renderer
                // The registry entry is written at the entry's index and the renderer marked
                // dirty only when an item is present; update() runs in both cases.
                item?.let { presentItem ->
                    val host = renderer.host
                    val index = entry.getIndex()
                    host.registry.items.put(index, presentItem)
                    renderer.dirty = true
                }
                renderer.update()
            }
            else -> {
                // Reached for any caseId outside 0 to 27, including negative values. The window
                // index and period id are read from the dispatcher at run time and passed with the
                // load data to the listener.
                val dispatcher = target as EventDispatcher
                val windowIndex = dispatcher.windowIndex
                val listener = firstArg as SourceEventListener
                val loadData = secondArg as LoadData
                listener.onLoadData(windowIndex, dispatcher.periodId, loadData)
            }
        }
    }
}
