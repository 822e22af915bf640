/*
 * Runs one of 29 numbered actions, or a fallback, on a single untyped target, so one Runnable
 * class can carry many small tasks. run reads kind and calls the matching private method, and each
 * method first casts target to the type its action needs, so a target that does not match its kind
 * throws ClassCastException at that cast. Each instance holds only target and kind, both fixed at
 * construction. The longer actions restore an earlier session replay from cache files, capture or
 * repeat a screenshot, and start a delegate worker only once its constraints are met.
 */
package app.tasks

import android.app.Activity
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.work.impl.workers.ConstraintTrackingWorker

import com.mapbox.maps.plugin.scalebar.ScaleBarImpl

import analytics.EventCollector
import analytics.ListenerCall
import analytics.Marker

import channels.ChannelHandler

import connectivity.ConnectivityReceiver

import delegation.DelegateCompletion
import delegation.DelegationLog

import display.FrameScheduler

import frames.FrameMetricsCallback

import futures.CancelledState

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.webviewflutter.InstanceManager
import io.sentry.G0_2
import io.sentry.SentryLevel
import io.sentry.android.core.NetworkBreadcrumbsIntegration
import io.sentry.android.replay.ReplayIntegration
import io.sentry.android.replay.k_2
import io.sentry.android.replay.v_2
import io.sentry.protocol.SentryId
import io.sentry.x1_2

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.StringReader
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedList

import netutil.CapabilityMapper

import ordering.EntryComparator

import pl.leancode.patrol.PatrolServer

import playback.PlaybackCoordinator
import playback.PlaybackMonitor
import playback.PlaybackState

import screenshot.CaptureTask

import sdk.pendo.io.Pendo
import sdk.pendo.io.PendoInternal
import sdk.pendo.io.actions.GuideTapOnManager
import sdk.pendo.io.actions.ToolTipVisualGuide
import sdk.pendo.io.h9.t0_2
import sdk.pendo.io.views.custom.PendoFloatingVisualGuideView
import sdk.pendo.io.views.listener.FloatingListenerButton

import support.DateFormats
import support.FileDeletion
import support.HintFactory
import support.InvalidationSource
import support.ListFactory
import support.WindowLookup

import sync.CountdownGate

import textfield.ClearTextIconDelegate
import textfield.DropdownIconDelegate

import workcore.ConstraintsTracker
import workcore.FailureResult
import workcore.RetryResult
import workcore.WorkLogger

import workdata.ConstraintTrackers

import workimpl.WorkManagerHandle

/**
 * target is held as Any?, and kind picks the action in run. Both are JvmField, so Java callers
 * read them as plain fields.
 */
public class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Stores the tracker as target under kind 5, so stampTracker can cast it back; the marker is not
     * kept.
     */
    constructor(tracker: io.sentry.android.core.a_2?, marker: Marker?) : this(tracker, 5)

    /**
     * Stores tables as target under kind 27, which run routes to failInvalidation; the client is
     * not kept.
     */
    constructor(client: InvalidationSource?, tables: Array<String>?) : this(tables, 27)

    override fun run() {
        // Any kind outside 0 to 28, negative values included, falls through to
        // releaseChannelHandler.
        when (kind) {
            0 -> releaseDelayedUpdater()
            1 -> sendPlayerReleased()
            2 -> checkPlaybackTimeout()
            3 -> callPlatformViewsController()
            4 -> callInstanceManager()
            5 -> stampTracker()
            6 -> stopFrameMetrics()
            7 -> callLifecycleWatcher()
            8 -> removeNetworkCallback()
            9 -> restorePreviousReplay()
            10 -> captureScreenshot()
            11 -> updatePlayback()
            12 -> delegateWhenConstraintsMet()
            13 -> showClearTextIcon()
            14 -> syncDropdownChecked()
            15 -> requestScaleBarLayout()
            16 -> countDownGate()
            17 -> callPatrolServer()
            18 -> quitHandlerThread()
            19 -> callPendoInternal()
            20 -> callGuideTapOnManager()
            21 -> callToolTipVisualGuide()
            22 -> callViewHelper()
            23 -> callFloatingGuideView()
            24 -> callFloatingListenerButton()
            25 -> sendNetworkTypes()
            26 -> flushFrames()
            27 -> failInvalidation()
            28 -> replyNotImplemented()
            else -> releaseChannelHandler()
        }
    }

    private fun releaseDelayedUpdater() {
        target as DelayedUpdater
        // Passing null removes every callback and message on the handler. Clearing the queue and
        // pending before the two release calls keeps queued work from running against released
        // objects.
        target.handler.removeCallbacksAndMessages(null)
        target.pending.clear()
        target.release(target.first)
        target.release(target.second)
    }

    private fun sendPlayerReleased() {
        target as EventCollector
        // Event 1028 is sent with the current event time before the listeners are released, so the
        // listeners still receive it.
        target.sendEvent(target.currentEventTime(), 1028, ListenerCall(27))
        target.listeners.release()
    }

    private fun checkPlaybackTimeout() {
        target as PlaybackMonitor
        // Once elapsedMs reaches 300000, the owning PlaybackState is marked timed out and the
        // counter restarts from zero. For example, 299999 changes nothing, while 300000 sets
        // timedOut and resets elapsedMs. The cast of session.owner throws if the owner is any
        // other type.
        if (target.elapsedMs >= 300000L) {
            (target.session.owner as PlaybackState).timedOut = true
            target.elapsedMs = 0L
        }
    }

    private fun callPlatformViewsController() {
        target as PlatformViewsController
        PlatformViewsController.c(target)
    }

    private fun callInstanceManager() {
        target as InstanceManager
        InstanceManager.a(target)
    }

    private fun stampTracker() {
        target as io.sentry.android.core.a_2
        // uptimeMillis is monotonic, so later differences against w0 are not shifted by wall-clock
        // changes.
        target.w0 = SystemClock.uptimeMillis()
        target.x0.set(false)
    }

    private fun stopFrameMetrics() {
        target as io.sentry.android.core.d_2
        val recorder = target.a.recorder
        val activities = recorder.activities as ArrayList<*>
        // Walks from the end, so removeAt(i) does not shift the indexes still to visit. Only
        // entries whose activity is still reachable are unregistered and removed; cleared
        // references stay in the list.
        for (i in activities.size - 1 downTo 0) {
            val reference = activities.get(i) as WeakReference<*>
            val activity = reference.get() as Activity?
            if (reference.get() != null) {
                activity!!.window.removeOnFrameMetricsAvailableListener(recorder.listener as FrameMetricsCallback)
                activities.removeAt(i)
            }
        }
    }

    private fun callLifecycleWatcher() {
        target as io.sentry.android.core.p_2
        target.a(null, true)
    }

    private fun removeNetworkCallback() {
        target as NetworkBreadcrumbsIntegration
        // Holding the lock on X serialises this with other users of f0. A repeated run finds f0
        // null and only assigns null again.
        synchronized(target.X) {
            if (target.f0 != null) {
                val context = target.f
                val logger = target.A
                val networkCallback = target.f0
                val connectivityManager = ConstraintTrackers.connectivityManager(context, logger)
                // With no ConnectivityManager the callback is not unregistered, but the debug line
                // is still logged and f0 is still cleared.
                if (connectivityManager != null) {
                    try {
                        connectivityManager.unregisterNetworkCallback(networkCallback)
                    }
                    catch (e: Throwable) {
                        // An unregister failure is logged as a warning and does not stop f0 from
                        // being cleared.
                        logger.e(SentryLevel.WARNING, "unregisterNetworkCallback failed", e)
                    }
                }
                target.A.l(SentryLevel.DEBUG, "NetworkBreadcrumbsIntegration removed.")
            }
            target.f0 = null
        }
    }

    // Restores the unfinished segment of the previous replay from disk and captures it.
    private fun restorePreviousReplay() {
        target as ReplayIntegration
        // The previous replay id comes from replay.json in the scope cache. A missing id or
        // SentryId.EMPTY_ID ends the run by calling d with an empty string.
        val previousReplayId = io.sentry.cache.a_2.b(target.A, ".scope-cache", "replay.json", String::class.java, null) as String?
        if (previousReplayId == null) {
            target.d("")
            return
        }
        val replayId = SentryId(previousReplayId)
        if (replayId == SentryId.EMPTY_ID) {
            target.d("")
            return
        }
        val options = target.A
        val cacheDirPath = options.cacheDirPath
        val replayDir: File?
        if (cacheDirPath != null && cacheDirPath.length != 0) {
            replayDir = File(cacheDirPath, "replay_$replayId")
            replayDir.mkdirs()
        } else {
            options.logger.l(SentryLevel.WARNING, "SentryOptions.cacheDirPath is not set, session replay is no-op")
            replayDir = null
        }
        val ongoingSegment = File(replayDir, ".ongoing_segment")
        val lastSegment: io.sentry.android.replay.f_2?
        if (!ongoingSegment.exists()) {
            options.logger.l(SentryLevel.DEBUG, "No ongoing segment found for replay: %s", replayId)
            FileDeletion.deleteRecursively(replayDir)
            lastSegment = null
        } else {
            // Each line of the segment file is a key=value pair; a line without "=" is skipped
            val values = LinkedHashMap<String, String>()
            BufferedReader(InputStreamReader(FileInputStream(ongoingSegment), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { reader ->
                for (line in reader.lineSequence()) {
                    // With limit 2, any later '=' stays in the value: "a=b=c" gives key a and
                    // value b=c. A line "abc" yields one part, so getOrNull(1) is null and
                    // continue skips the line. A repeated key keeps its last value.
                    val parts = line.split("=", limit = 2)
                    values[parts[0]] = parts.getOrNull(1) ?: continue
                }
            }
            // A number that is missing or not an integer becomes null, which sends the segment to
            // the delete branch below.
            val height = values["config.height"]?.toIntOrNull()
            val width = values["config.width"]?.toIntOrNull()
            val frameRate = values["config.frame-rate"]?.toIntOrNull()
            val bitRate = values["config.bit-rate"]?.toIntOrNull()
            val segmentId = values["segment.id"]?.toIntOrNull()
            // A missing key or any parse failure gives null here instead of aborting the restore.
            val timestamp: Date? = try {
                DateFormats.parseIso(values["segment.timestamp"] ?: "")
            } catch (e: Throwable) {
                null
            }
            val type: x1_2? = try {
                x1_2.valueOf(values["replay.type"] ?: "")
            } catch (e: Throwable) {
                null
            }
            // Every value must be present and segment.id must not be -1. Otherwise the replay
            // directory is deleted and lastSegment stays null.
            if (height != null && width != null && frameRate != null && bitRate != null && segmentId != null &&
                segmentId != -1 && timestamp != null && type != null
            ) {
                val config = v_2(width, height, 1.0f, 1.0f, frameRate, bitRate)
                val replayCacheProvider = k_2(options, replayId, config)
                val cacheDir = replayCacheProvider.m()
                if (cacheDir != null) {
                    // The array that listFiles returns is discarded; the cached frames are read
                    // from w0 on the next line.
                    cacheDir.listFiles(io.sentry.l(replayCacheProvider, 1))
                }
                val cachedFrames = replayCacheProvider.w0
                if (!cachedFrames.isEmpty()) {
                    if (cachedFrames.size > 1) {
                        // The frames are sorted with EntryComparator(13) before first() and last()
                        // are read below.
                        cachedFrames.sortWith(EntryComparator(13))
                    }
                    val sessionType = x1_2.SESSION
                    // A SESSION replay keeps its stored segment id and timestamp, while any other
                    // type restarts at index 0.
                    val segmentIndex = if (type == sessionType) segmentId else 0
                    // Non-session replays start at their oldest cached frame
                    val segmentTimestamp = if (type != sessionType) {
                        DateFormats.fromMillis(cachedFrames.first().b)
                    } else timestamp
                    // duration runs from the segment start to the last frame's time, plus one
                    // frame interval. For example, a start of 10000, a last frame at 14000 and
                    // frameRate 4 give 14000 - 10000 + 250 = 4250. 1000 / frameRate is integer
                    // division, so it truncates, and a frameRate of 0 would throw
                    // ArithmeticException.
                    val duration = cachedFrames.last().b - segmentTimestamp.time + 1000 / frameRate
                    val recording = values["replay.recording"]
                    val recordedEvents: List<Any?>
                    if (recording != null) {
                        // The stored recording is parsed as G0_2. A null result or a null s gives
                        // no events; otherwise the events are copied into a LinkedList and then
                        // sorted with EntryComparator(14).
                        val parsed = options.serializer.c(StringReader(recording), G0_2::class.java)
                        recordedEvents = if (parsed?.s != null) LinkedList(parsed.s) else emptyList()
                    } else {
                        recordedEvents = emptyList()
                    }
                    val ongoingSegmentScreen = values["replay.screen-at-start"]
                    val sortedEvents = recordedEvents.sortedWith(EntryComparator(14))
                    lastSegment = io.sentry.android.replay.f_2(config, replayCacheProvider, segmentTimestamp, segmentIndex, duration, type, ongoingSegmentScreen, sortedEvents)
                } else {
                    options.logger.l(SentryLevel.DEBUG, "No frames found for replay: %s, deleting the replay", replayId)
                    FileDeletion.deleteRecursively(replayDir)
                    lastSegment = null
                }
            } else {
                options.logger.l(SentryLevel.DEBUG, "Incorrect segment values found for replay: %s, deleting the replay", replayId)
                FileDeletion.deleteRecursively(replayDir)
                lastSegment = null
            }
        }
        // Every branch above that fails leaves lastSegment null, so d gets an empty string and
        // nothing is captured.
        if (lastSegment == null) {
            target.d("")
            return
        }
        // Breadcrumbs from breadcrumbs.json are passed on only when the cached value is a List;
        // any other value becomes null.
        val cacheEntryOrNull = io.sentry.cache.a_2.b(target.A, ".scope-cache", "breadcrumbs.json", List::class.java, io.sentry.c_2(0))
        val cachedBreadcrumbs = cacheEntryOrNull as? List<*>
        val eventRecorder = target.X
        val recorderOptions = target.A
        val captureConfig = lastSegment.a
        val events = LinkedList(lastSegment.h)
        val replaySegment = io.sentry.android.replay.capture.i_2.a(eventRecorder, recorderOptions, lastSegment.e, lastSegment.c, replayId, lastSegment.d, captureConfig.b, captureConfig.a, lastSegment.f, lastSegment.b, captureConfig.e, lastSegment.g, cachedBreadcrumbs, events)
        // Only a j_2 result is sent. Its b goes into the hint and its a goes to a0, and nothing is
        // sent when X is null. In every case where capture was attempted, d then receives the
        // previous id.
        if (replaySegment is io.sentry.android.replay.capture.j_2) {
            val hint = HintFactory.createHint(io.sentry.android.replay.n_2())
            val replayRecorder = target.X
            if (replayRecorder != null) {
                hint.f = replaySegment.b
                replayRecorder.a0(replaySegment.a, hint)
            }
        }
        target.d(previousReplayId)
    }

    private fun captureScreenshot() {
        target as io.sentry.android.replay.A_2
        val recorder = target.Z
        if (recorder == null) {
            return
        }
        val capturing = recorder.B0.get()
        val options = recorder.s
        // When B0 is false the recorder counts as paused, and nothing is captured or repeated.
        if (!capturing) {
            options.logger.l(SentryLevel.DEBUG, "ScreenshotRecorder is paused, not capturing screenshot")
            return
        }
        // When A0 is false and the last bitmap is still usable, a copy of it is sent in place of a
        // new capture, so C0 itself is never handed out.
        if (!recorder.A0.get()) {
            val lastScreenshot = recorder.C0
            if (lastScreenshot != null && !lastScreenshot.isRecycled) {
                options.logger.l(SentryLevel.DEBUG, "Content hasn't changed, repeating last known frame")
                val screenshot = recorder.C0
                if (screenshot != null) {
                    val integration = recorder.X
                    val copy = screenshot.copy(Bitmap.Config.ARGB_8888, false)
                    integration.p(copy)
                }
                return
            }
        }
        val view = recorder.Z?.get()
        // The root view must have a nonzero size and be shown. The capture then runs later on the
        // handler of A, using a fresh ARGB_8888 bitmap sized from config a by b.
        if (view != null && view.width > 0 && view.height > 0 && view.isShown) {
            val window = WindowLookup.findWindow(view)
            if (window == null) {
                options.logger.l(SentryLevel.DEBUG, "Window is invalid, not capturing screenshot")
            } else {
                val config = recorder.f
                val bitmap = Bitmap.createBitmap(config.a, config.b, Bitmap.Config.ARGB_8888)
                val task = CaptureTask(recorder, window, bitmap, view, 8)
                recorder.A.handler.post(task)
            }
        } else {
            options.logger.l(SentryLevel.DEBUG, "Root view is invalid, not capturing screenshot")
        }
    }

    private fun updatePlayback() {
        target as PlaybackCoordinator
        target.update()
    }

    private fun delegateWhenConstraintsMet() {
        target as ConstraintTrackingWorker
        // A result that is already cancelled stops delegation before any delegate is created.
        if (target.X.value is CancelledState) {
            return
        }
        val workerClassName = target.inputData.b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
        val logger = WorkLogger.get()
        // A missing or empty class name fails the work. A factory that returns null fails it the
        // same way, but that case is logged at debug level.
        if (workerClassName == null || workerClassName.length == 0) {
            logger.error(DelegationLog.TAG, "No worker to delegate to.")
            target.X.set(FailureResult())
            return
        }
        val delegate = target.workerFactory.a(target.applicationContext, workerClassName, target.f)
        // Y is assigned before the null check, so it holds the delegate or null either way.
        target.Y = delegate
        if (delegate == null) {
            logger.debug(DelegationLog.TAG, "No worker to delegate to.")
            target.X.set(FailureResult())
            return
        }
        val workManager = WorkManagerHandle.getInstance(target.applicationContext)
        // The work spec is looked up by this worker's id; if none is found the work fails.
        val workSpec = workManager.database.workSpecStore().findWorkSpec(target.id.toString())
        if (workSpec == null) {
            target.X.set(FailureResult())
            return
        }
        val tracker = ConstraintsTracker(workManager.trackers, target)
        // The tracker is given a single-element list holding only this spec, so the check below
        // covers only this worker's constraints.
        tracker.replace(ListFactory.single(workSpec))
        if (tracker.areAllConstraintsMet(target.id.toString())) {
            logger.debug(DelegationLog.TAG, "Constraints met for delegate $workerClassName")
            try {
                val future = target.Y!!.startWork()
                // The delegate's completion is handled by DelegateCompletion on the background
                // executor.
                future.addListener(DelegateCompletion(0, target, future), target.backgroundExecutor)
            }
            catch (t: Throwable) {
                val tag = DelegationLog.TAG
                val message = "Delegated worker $workerClassName threw exception in startWork."
                // The stack trace is logged only at debug verbosity or finer.
                if (logger.level <= Log.DEBUG) {
                    Log.d(tag, message, t)
                }
                // Under lock s, the flag A decides how a startWork exception ends: true requests a
                // retry, false fails the work.
                synchronized(target.s) {
                    if (target.A) {
                        logger.debug(tag, "Constraints were unmet, Retrying.")
                        target.X.set(RetryResult())
                    } else {
                        target.X.set(FailureResult())
                    }
                }
            }
        } else {
            logger.debug(DelegationLog.TAG, "Constraints not met for delegate " + workerClassName + ". Requesting retry.")
            // Unmet constraints request a retry rather than failing the work.
            target.X.set(RetryResult())
        }
    }

    private fun showClearTextIcon() {
        target as ClearTextIconDelegate
        target.animateIcon(true)
    }

    private fun syncDropdownChecked() {
        target as DropdownIconDelegate
        val showing = target.autoComplete.isPopupShowing()
        // The checked state and popupDirty both mirror whether the popup is showing at the moment
        // this runs.
        target.setChecked(showing)
        target.popupDirty = showing
    }

    private fun requestScaleBarLayout() {
        target as ScaleBarImpl
        target.requestLayout()
    }

    private fun countDownGate() {
        target as CountdownGate
        val lock = target.lock
        // Each run subtracts one from remaining under the lock unless the gate is closed. For
        // example, 1 becomes 0 and complete() is called; a further run makes it -1 and stores an
        // IllegalStateException in failure instead. A result still above zero does nothing more.
        // The inner synchronized on the same lock is re-entrant, so it does not block.
        synchronized(lock) {
            if (!target.closed) {
                val remaining = --target.remaining
                if (remaining <= 0L) {
                    if (remaining < 0L) {
                        val error = IllegalStateException()
                        synchronized(target.lock) {
                            target.failure = error
                        }
                    } else {
                        target.complete()
                    }
                }
            }
        }
    }

    private fun callPatrolServer() {
        PatrolServer.a(target as PatrolServer)
    }

    private fun quitHandlerThread() {
        target as HandlerThread
        // HandlerThread.quit stops the looper and drops messages still pending in its queue
        // without delivering them.
        target.quit()
    }

    private fun callPendoInternal() {
        target as Pendo.DalnolioOptions
        PendoInternal.f(target)
    }

    private fun callGuideTapOnManager() {
        target as ViewGroup
        GuideTapOnManager.a(target)
    }

    private fun callToolTipVisualGuide() {
        target as ToolTipVisualGuide
        ToolTipVisualGuide.f(target)
    }

    private fun callViewHelper() {
        target as View
        t0_2.r(target)
    }

    private fun callFloatingGuideView() {
        target as PendoFloatingVisualGuideView
        PendoFloatingVisualGuideView.c(target)
    }

    private fun callFloatingListenerButton() {
        target as FloatingListenerButton
        FloatingListenerButton.a(target)
    }

    private fun sendNetworkTypes() {
        target as ConnectivityReceiver
        val eventSink = target.sink
        val connectivityManager = target.connectivity.manager as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())
        // The capabilities of the active network are mapped by CapabilityMapper and sent to the
        // sink as a success event.
        eventSink.success(CapabilityMapper.toTypes(networkCapabilities))
    }

    private fun flushFrames() {
        target as FrameScheduler
        target.flush()
    }

    private fun failInvalidation() {
        target as Array<String>
        // No invalidation client is bound on this path, so the callback always fails.
        throw NullPointerException()
    }

    private fun replyNotImplemented() {
        target as MethodChannel.Result
        // notImplemented tells the caller of the method channel that this method has no
        // implementation.
        target.notImplemented()
    }

    private fun releaseChannelHandler() {
        target as ChannelHandler
        // Only the busy flag is cleared; no other state of the handler is touched.
        target.busy = false
    }
}
