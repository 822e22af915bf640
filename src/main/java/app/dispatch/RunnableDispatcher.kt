package app.dispatch

import analytics.AnalyticsHost
import backendimpl.DecoratingBackend
import callback.ScheduleCallback
import collect.FixedList
import collect.FixedListBuilder
import completion.CompletionSource
import config.SessionConfig
import emoji.DefaultConfigFactory
import emoji.LoadCallback
import events.EventDispatcher
import executors.SequentialExecutor
import fontmetadata.ExecutorLoadCallback
import fontmetadata.FontMetadataLoader
import fontmetadata.MetadataLoader
import lambdas.RecorderTask
import lazyinit.LazyHolder
import lifecycle.PendingOperation
import listeners.ParameterListener
import loading.LoadData
import media.Period
import observers.ObserverRegistry
import persistence.EventStore
import pipeline.FrameEntry
import pipeline.PluginHost
import pipeline.ViewState
import playback.PlayerImpl
import reasons.StatusReason
import scheduling.DefaultScheduler
import scheduling.ScheduleSection
import session.SessionController
import session.SessionSnapshot
import source.MediaPeriodId
import source.SourceEventListener
import startup.FirstDrawCallback
import status.Status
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
import androidx.fragment.app.q0_2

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

    constructor(
        scheduler: DefaultScheduler,
        context: TransportContext,
        callback: ScheduleCallback,
        event: TransportEvent
    ) : this(scheduler, context, event, 3) {
        scheduleCallback = callback
    }

    /**
     * The options argument is not retained; this builds the case 20 task from window, callback and
     * draw callback.
     */
    constructor(
        window: Window,
        callback: Window.Callback,
        drawCallback: FirstDrawCallback,
        options: io.sentry.android.core.B_2
    ) : this(window, callback, drawCallback, 20)

    /**
     * Each case casts the three fields to the types it expects; a caseId that does not match how
     * the fields were supplied fails with ClassCastException here.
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
            1 -> {
                val activity = target as PermissionsActivity
                val permissions = firstArg as Array<String>
                val grantResults = secondArg as IntArray
                PermissionsActivity.a(activity, permissions, grantResults)
            }
            2 -> {
                val compat = target as EmojiLoaderTask
                val sink = firstArg as LoadCallback
                val executor = secondArg as ThreadPoolExecutor
                try {
                    val config = DefaultConfigFactory.create(compat.context)
                    // A null config is turned into an exception so it takes the same failure path
                    // as a loader error.
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val loader = config.metadataLoader as FontMetadataLoader
                    // The executor is assigned while holding loader.lock, so the write is ordered
                    // with other code that takes the same lock.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    (config.metadataLoader as MetadataLoader).load(ExecutorLoadCallback(sink, executor))
                } catch (t: Throwable) {
                    // Every throwable, including the missing-provider case, is reported to the
                    // sink and the executor is shut down; on success the executor stays running
                    // and is handed on with the load callback.
                    sink.onFailed(t)
                    executor.shutdown()
                }
            }
            3 -> {
                val backend = target as DefaultScheduler
                val request = firstArg as TransportContext
                val event = secondArg as TransportEvent
                val transportName = request.backendName
                val logger = DefaultScheduler.LOGGER
                // Any Exception from lookup, decoration or the critical section is logged, handed to
                // the schedule callback and swallowed, so this task never throws an Exception to its
                // executor; Errors still propagate.
                try {
                    val registered = backend.backendRegistry.get(transportName)
                    if (registered == null) {
                        val message = "Transport backend '$transportName' is not registered"
                        logger.warning(message)
                        scheduleCallback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        val decorated = (registered as DecoratingBackend).decorate(event)
                        val listener = backend.guard as EventStore
                        // The decorated event, not the raw one, is what gets scheduled inside the
                        // store's critical section.
                        listener.runCriticalSection(ScheduleSection(backend, request, decorated, 0))
                        scheduleCallback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    scheduleCallback?.onSchedule(e)
                }
            }
            4 -> {
                val controller = target as SessionController
                // Exactly one of the two runnables runs: the first when the controller is closed,
                // the second otherwise.
                if (controller.closed) {
                    (firstArg as Runnable).run()
                } else {
                    (secondArg as Runnable).run()
                }
            }
            5 -> {
                val config = firstArg as SessionConfig
                val completer = secondArg as androidx.concurrent.futures.k_2
                val impl = target as SessionController
                // The completer is resolved with null on success; only a RuntimeException
                // completes it with a failure, so any other throwable escapes and leaves it
                // unresolved.
                try {
                    impl.configurator.configure(config)
                    completer.a(null)
                } catch (e: RuntimeException) {
                    completer.b(e)
                }
            }
            6 -> {
                val channel = target as ObserverRegistry
                val message = firstArg as SessionSnapshot
                val callback = secondArg as Map.Entry<*, *>
                channel.notifyObserver(message, callback)
            }
            7 -> {
                val args = firstArg as PendingOperation
                val flutterApi = secondArg as androidx.concurrent.futures.k_2
                // The wrapped operation runs on the target executor rather than on the thread
                // running this task.
                val task = TaskRunnable(15, args, flutterApi)
                val context = target as SequentialExecutor
                context.execute(task)
            }
            8 -> {
                val group = target as ViewGroup
                val fragment = secondArg as androidx.fragment.app.f_2
                val view = firstArg as View
                // Ending the view transition first lets the group finish removing the view before
                // the fragment callback runs.
                group.endViewTransition(view)
                fragment.c.a.c(fragment)
            }
            9 -> {
                val sharedState = secondArg as n_2
                val inFragment = (target as C0_2).c
                val outFragment = (firstArg as C0_2).c
                val transitionImpl = q0_2.a
                if (sharedState.o) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            10 -> {
                val service = target as ParameterListener
                val key = firstArg as String
                val handler = secondArg as ConfigContainer
                ConfigGetParameterHandler.a(service, key, handler)
            }
            11 -> {
                val entry = target as Map.Entry<*, *>
                val tier = firstArg as LifecycleMonitoringState
                val description = secondArg as String
                LifecycleMonitorAndroid.c(entry, tier, description)
            }
            12 -> {
                val controller = target as OfflineController
                val token = firstArg as String
                val progress = secondArg as StylePackLoadProgress
                OfflineController.j(controller, token, progress)
            }
            13 -> {
                val controller = target as TileStoreController
                val regionId = firstArg as String
                val progress = secondArg as TileRegionEstimateProgress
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
                val fn = firstArg as Runnable
                val callback = secondArg as ApplicationService
                ApplicationService.a(service, fn, callback)
            }
            16 -> {
                val wrapper = target as AnalyticsHost
                // The builder is built once; the tracker keeps its own copy of the resulting list.
                val fragments = (firstArg as FixedListBuilder).build()
                val mainActivity = wrapper.collector
                val player = mainActivity.player!!
                val typedBox = mainActivity.queueTracker
                typedBox.queue = FixedList.copyOf(fragments)
                // With an empty list the playing and reading periods keep their previous values;
                // only the queue is replaced.
                if (!fragments.isEmpty()) {
                    typedBox.playingPeriod = fragments[0] as MediaPeriodId?
                    typedBox.readingPeriod = secondArg as MediaPeriodId
                }
                // The current period is recomputed only when unset, and it uses the queue and
                // playing period assigned just above.
                if ((typedBox.currentPeriod as MediaPeriodId?) == null) {
                    typedBox.currentPeriod = MediaPeriodQueueTracker.findCurrentPeriod(
                        player,
                        typedBox.queue as FixedList?,
                        typedBox.playingPeriod as MediaPeriodId?,
                        typedBox.period as Period?
                    )
                }
                // Timelines are refreshed last so they see the new queue and periods.
                typedBox.updateTimelines((player as PlayerImpl).getTimeline())
            }
            17 -> {
                val responder = target as KeyEmbedderResponder
                val pair = firstArg as KeyboardMap.KeyPair
                val event = secondArg as KeyEvent
                KeyEmbedderResponder.a(responder, pair, event)
            }
            18 -> {
                val plugin = target as FlutterFirebaseCorePlugin
                val app = firstArg as FirebaseApp
                val fn = secondArg as CompletionSource
                FlutterFirebaseCorePlugin.j(plugin, app, fn)
            }
            19 -> {
                val plugin = target as FirebaseRemoteConfigPlugin
                val app = firstArg as FirebaseApp
                val fn = secondArg as CompletionSource
                FirebaseRemoteConfigPlugin.b(plugin, app, fn)
            }
            20 -> {
                val window = target as Window
                val root = window.peekDecorView()
                // peekDecorView returns null until the decor view exists; in that case neither the
                // window callback nor the draw listener is installed.
                if (root != null) {
                    window.setCallback(firstArg as Window.Callback)
                    val profiler = secondArg as FirstDrawCallback
                    val decorView = root
                    val listener = io.sentry.android.core.internal.util.f_2(decorView, profiler)
                    decorView.viewTreeObserver.addOnDrawListener(listener)
                }
            }
            21 -> {
                val bitmap = target as Bitmap
                val recorder = firstArg as io.sentry.android.replay.u_2
                val provider = secondArg as io.sentry.android.replay.viewhierarchy.f_2
                // Canvas(Bitmap) requires a mutable bitmap; an immutable target makes this throw
                // before any drawing or recycling happens.
                val canvas = Canvas(bitmap)
                canvas.setMatrix((recorder.z0 as LazyHolder).value as Matrix)
                provider.c(RecorderTask(
                    recorder,
                    bitmap,
                    canvas,
                    6
                ))
                // The copy is taken before the source bitmap is recycled, because the recorder
                // keeps the immutable ARGB_8888 copy and the source is unusable after the recycle
                // call below.
                val newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                recorder.X.p(newBitmap)
                // The previously held bitmap is recycled only after the new copy exists, so the
                // recorder's field never points at a recycled bitmap once this step finishes.
                recorder.C0?.recycle()
                recorder.C0 = newBitmap
                // The flag is cleared only after the new bitmap is stored and the old one
                // recycled.
                recorder.A0.set(false)
                // Recycling the source here means the Bitmap passed as target must not be drawn or
                // read by anyone after this task runs.
                bitmap.recycle()
            }
            22 -> {
                val runnable = target as Runnable
                val logger = firstArg as SentryOptions
                val tag = secondArg as String
                // Catching Throwable means even an Error from the task is only logged with its tag
                // and never reaches the running thread.
                try {
                    runnable.run()
                } catch (t: Throwable) {
                    logger.logger.e(SentryLevel.ERROR, "Failed to execute task $tag", t)
                }
            }
            23 -> {
                val finder = target as io.sentry.android.replay.util.c_2
                val snapshot = firstArg as G0_2
                val callbacks = secondArg as io.sentry.android.replay.k_2
                val writer = StringWriter()
                finder.s.serializer.serialize(snapshot, BufferedWriter(writer))
                callbacks.n(finder.f, writer.toString())
            }
            24 -> {
                val cache = target as io.sentry.cache.g_2
                // Without a supplied trace context, one is built from the message's trace and span
                // ids; either way the result is written under the same "trace.json" name.
                val zip = firstArg as J1_2?
                if (zip == null) {
                    val message = secondArg as I0
                    val q = message.q
                    val context = J1_2(q.traceId as io.sentry.protocol.t_2, q.spanId as L1, "default", null, null)
                    context.x0 = "auto"
                    cache.j(context, "trace.json")
                } else {
                    cache.j(zip, "trace.json")
                }
            }
            25 -> {
                val recorder = target as SentryFlutterReplayRecorder
                val path = firstArg as String
                val options = secondArg as io.sentry.android.replay.v_2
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
                val observer = (target as PluginHost).bridge
                val path = firstArg as String
                val body = observer.s as ViewState
                // The path is stored before the renderer update so the update sees it.
                body.path = path
                val sender = secondArg as FrameEntry
                val sameIndexPool = sender.getItem()
                val gc = body.renderer
                // The registry entry is written at the sender's index and the renderer marked
                // dirty only when an item is present; update() runs in both cases.
                sameIndexPool?.let { sibling ->
                    val previousPool = gc.host
                    val config = sender.getIndex()
                    previousPool.registry.items.put(config, sibling)
                    gc.dirty = true
                }
                gc.update()
            }
            else -> {
                // Any caseId outside 0 to 27 lands here and is treated as a load-data event for
                // the dispatcher's window and period.
                val appHandler = target as EventDispatcher
                val windowIndex = appHandler.windowIndex
                val transform = firstArg
                val appScope = secondArg as LoadData
                (transform as SourceEventListener).onLoadData(windowIndex, appHandler.periodId, appScope)
            }
        }
    }
}
