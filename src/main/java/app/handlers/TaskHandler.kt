/*
 * Holds one of several unrelated jobs in a single object: the `kind` number records which
 * constructor ran, and that constructor decides what the two untyped slots `primary` and
 * `secondary` hold. The jobs include Sentry lost-event counting and client-report attachment,
 * MPEG-TS program association table parsing, upper-bound erasure for type parameters, HTTP route
 * building, a foreground location notification, reading indexed property lists, and lazy loading
 * of an extractor constructor. Each method casts the slots to the types its own constructor
 * stored. A method is therefore only usable on an instance built by the matching constructor; a
 * mismatched call throws at the cast. Only `onFailure` checks `kind` itself.
 */
package app.handlers

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.SurfaceTexture
import android.os.Parcel
import android.util.SparseArray
import android.view.Surface

import com.google.android.gms.common.api.internal.StatusCallback

import io.sentry.SentryLevel
import io.sentry.SentryOptions

import java.lang.reflect.Constructor
import java.net.MalformedURLException
import java.net.URI
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

import api.ListenerHolder
import api.RemoteCall
import client.BaseClient
import client.Checks
import common.Handlers
import common.PropertyKeys
import common.StarProjections
import compat.NotificationBuilder
import compat.NotificationManagerHelper
import descriptors.ClassDescriptor
import descriptors.TypeParameterDescriptor
import detector.DetectorTask
import erasure.ErasureAttributes
import errors.ErrorType
import exceptions.NoBranchException
import extensions.ConstructorLoader
import extractor.Extractor
import extractor.ExtractorOutput
import extractor.ParsableBitArray
import flow.Flow
import flow.FlowCollector
import flow.ForwardingCollector
import flow.Transform
import flowsource.SourceFlow
import functions.ErasureComputation
import futures.FutureCallback
import http.HttpMethod
import http.PathLambdas
import http.RoutePath
import image.FrameInput
import immutable.ImmutableLists
import immutable.ItemCollection
import lambdas.DefaultTypeProvider
import location.ActivityRecognitionClient
import location.ActivityRecognitionService
import location.ListenerRegistration
import location.Parcels
import media.ParsableByteArray
import media.TimestampAdjuster
import notifications.NotificationOptions
import parsing.PropertyException
import pmt.PmtReader
import reports.CountStorage
import res.Descriptor
import routing.MethodFilter
import routing.PathMatcher
import routing.Router
import storage.MemoizedFunction
import storage.StorageManager
import support.DateUtils
import support.Require
import tasks.CompletionForwarder
import tasks.Task
import tasks.TaskCompletionSource
import tasks.TaskContinuation
import transitions.ActivityTransitionRequest
import ts.SectionReader
import ts.SectionReaderWrapper
import ts.TrackIdGenerator
import ts.TsExtractor
import types.ErasureRequest
import types.FlexibleType
import types.KotlinType
import types.SimpleType
import types.StarProjection
import types.TypeFactory
import types.TypeProjection
import types.TypeSubstitutor
import types.TypeUtils
import types.UnwrappedType
import types.Variance

/**
 * Implements many callback interfaces at once, but each instance only answers the ones that match
 * the slot contents its constructor set up.
 */
class TaskHandler : Flow, TaskContinuation,
    io.sentry.clientreport.f_2, SectionReader,
    RemoteCall,
    ListenerRegistration, FutureCallback {
    /**
     * Fixed at construction: 1 extractor loader, 2 route, 3 erasure, 4 property list, 10 URL, 11
     * client report, 12 PAT reader, 17 descriptor list, 19 notification. `onFailure` only handles
     * kind 0, which no constructor here sets.
     */
    @JvmField
    val kind: Int
    /**
     * Its meaning depends on `kind`. It is public and mutable, and `reset` clears it along with
     * `secondary`.
     */
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * The parameter order is secondary before primary, the reverse of the overload below. Swapping
     * the arguments puts each value in the other slot.
     */
    constructor(kind: Int, secondary: Any?, primary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * The Boolean is not stored. Its only effect is to select this overload, which takes primary
     * first.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?,
        third: Boolean
    ) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Sets up erasure: `primary` is a lazily built error type used as the fallback in
     * `getDefaultType`. `secondary` is a memoized function that `expandTypeParameter` calls with
     * an `ErasureRequest`.
     */
    constructor(config: com.google.android.libraries.vision.visionkit.pipeline.alt.b_2) {
        this.kind = 3
        // The string is only a label for the storage manager that owns the memoized results.
        val storageManager = StorageManager("Type parameter upper bound erasure results")
        this.primary = lazy(DefaultTypeProvider(this, 18))
        this.secondary = storageManager.createMemoizedFunction(ErasureComputation(this, 9))
    }

    /**
     * A null url fails in `Require.nonNull` before parsing. `URI.create` rejects bad syntax with
     * IllegalArgumentException, and a MalformedURLException from `toURL` is rewrapped as the same
     * exception type, so callers see one failure type.
     */
    constructor(url: String?, headers: HashMap<*, *>?) {
        this.kind = 10
        Require.nonNull(url, "url is required")
        try {
            this.primary = URI.create(url).toURL()
        } catch (e: MalformedURLException) {
            throw IllegalArgumentException("Failed to compose the Sentry's server URL.", e)
        }
        this.secondary = headers
    }

    /**
     * Stores the raw path and method for `route`. The path is not trimmed until `route` runs.
     */
    constructor(path: String?, method: HttpMethod) {
        this.kind = 2
        this.primary = path
        this.secondary = method
    }

    /**
     * The CountStorage in `primary` holds the per-(reason, category) counters that
     * `incrementCount` updates and `k` drains. The options supply the logger and serializer.
     */
    constructor(options: SentryOptions) {
        this.kind = 11
        this.secondary = options
        this.primary = CountStorage(13, 0.toByte())
    }

    /**
     * The two slots must be set before `updateNotification` runs, because it casts both. It is
     * called with notify false, so constructing only prepares the builder and posts nothing.
     */
    constructor(context: Context, options: NotificationOptions) {
        this.kind = 19
        this.primary = context
        val builder = NotificationBuilder(context, "geolocator_channel_01")
        builder.priority = Notification.PRIORITY_HIGH
        this.secondary = builder
        updateNotification(options, false)
    }

    /**
     * Pairs a descriptor with a list built from the given items. No method here reads this pair.
     */
    constructor(entry: Descriptor, items: ItemCollection) {
        this.kind = 17
        this.primary = entry
        this.secondary = ImmutableLists.copyOf(items)
    }

    /**
     * `primary` is the flat property map and `secondary` the key prefix that `readList` looks up.
     */
    constructor(map: LinkedHashMap<String, *>, path: String) {
        this.kind = 4
        this.primary = map
        this.secondary = path
    }

    /**
     * The 4-byte bit buffer is reused for every program entry in `parsePacket`, so each entry must
     * be read before the next overwrites it.
     */
    constructor(extractor: TsExtractor) {
        this.kind = 12
        this.secondary = extractor
        this.primary = ParsableBitArray(ByteArray(4), 4)
    }

    /**
     * The flag starts false. `createExtractor` sets it once the class cannot be found, and also
     * uses it as its lock object.
     */
    constructor(loader: ConstructorLoader) {
        this.kind = 1
        this.primary = loader
        this.secondary = AtomicBoolean(false)
    }

    /**
     * Runs the detector's engine on the stored frame and returns the unwrapped result. The task
     * argument is ignored.
     */
    override fun resolve(taskRef: Task): Any? {
        val detector = this.primary as DetectorTask
        val frame = this.secondary as FrameInput
        val result = detector.engine.run(frame, false)
        return result.value.unwrap()
    }

    /**
     * Only kind 0 expects failures. For any other kind a failure means the future was not supposed
     * to fail, so it is rethrown wrapped in IllegalStateException.
     */
    override fun onFailure(throwable: Throwable) {
        when (kind) {
            0 -> {
                val frontend = secondary as MeasurementFrontend
                frontend.prepare()
                frontend.registrationInProgress = false
                val service = frontend.service as MeasurementService
                // With retries disabled, the failed trigger is dropped without being requeued: the
                // next one is started and the cause is logged as an error.
                if (!service.config.isEnabled(null, Flags.RETRY_TRIGGERS)) {
                    frontend.registerNextTrigger()
                    frontend.getLog().error.logCause(throwable, "registerTriggerAsync failed with throwable")
                } else {
                    val outcome: Int
                    // Classifies the failure. 1 is retriable: an IllegalStateException, a message
                    // containing "garbage collected", or a class named
                    // ServiceUnavailableException. 3 is a SecurityException whose message does not
                    // end in READ_DEVICE_CONFIG. 2 covers everything else, including a null
                    // message and the case where classification is disabled.
                    if (service.config.isEnabled(null, Flags.CLASSIFY_TRIGGER_ERRORS)) {
                        val message = throwable.message
                        // Reset on every classified failure, so the background-restricted flag
                        // only reflects the latest throwable.
                        frontend.backgroundRestricted = false
                        if (message != null) {
                            if (throwable is IllegalStateException || message.contains("garbage collected")
                                || throwable.javaClass.simpleName == "ServiceUnavailableException") {
                                if (message.contains("Background")) {
                                    frontend.backgroundRestricted = true
                                }
                                outcome = 1
                            } else if (throwable is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                                outcome = 3
                            } else {
                                outcome = 2
                            }
                        } else {
                            outcome = 2
                        }
                    } else {
                        outcome = 2
                    }
                    // Maps outcome 1, 2 and 3 to step 0, 1 and 2. Step 0 requeues the trigger with
                    // the delay reset, step 1 requeues with exponential backoff, and step 2 drops
                    // the URI.
                    val step = outcome - 1
                    val trigger = primary as TriggerUri
                    if (step != 0) {
                        if (step != 1) {
                            if (step == 2) {
                                val log = frontend.getLog()
                                val appId = MeasurementLog.wrap(service.getIdentity().getAppId())
                                log.error.log("registerTriggerAsync failed. Dropping URI. App ID, Throwable", appId, throwable)
                                // When a trigger is dropped, its timestamp is stored under its
                                // source in the persisted sparse array, overwriting any earlier
                                // entry for that source.
                                val sources: SparseArray<Long> = frontend.getStorage().readTriggerSources()
                                val timestamp = trigger.timestamp
                                sources.put(trigger.source, timestamp)
                                frontend.getStorage().writeTriggerSources(sources)
                                // Resets the backoff and moves on to the next trigger, so one
                                // dropped URI does not stall the queue.
                                frontend.retryDelaySeconds = 1
                                frontend.registerNextTrigger()
                            }
                        } else {
                            // The trigger is requeued in both backoff branches. The branches
                            // differ only in whether a timed retry is scheduled.
                            frontend.getPendingTriggers().add(trigger)
                            // Traced from 1, the delay gives scheduled retries after 1, 2, 4, 8,
                            // 16 and 32 seconds. The doubling after the 32-second retry reaches
                            // 64, so the next failure resets it to 1 and schedules nothing.
                            if (frontend.retryDelaySeconds > 32) {
                                frontend.retryDelaySeconds = 1
                                val log = frontend.getLog()
                                val appId = MeasurementLog.wrap(service.getIdentity().getAppId())
                                val cause = MeasurementLog.wrap(throwable.toString())
                                log.warn.log("registerTriggerAsync failed. May try later. App ID, throwable", appId, cause)
                            } else {
                                val log = frontend.getLog()
                                val appId = MeasurementLog.wrap(service.getIdentity().getAppId())
                                val delay = MeasurementLog.wrap(frontend.retryDelaySeconds.toString())
                                val cause = MeasurementLog.wrap(throwable.toString())
                                log.warn.log("registerTriggerAsync failed. App ID, delay in seconds, throwable", appId, delay,
                                    cause)
                                val delaySeconds = frontend.retryDelaySeconds
                                // The retry task is created once and reused for every later
                                // schedule.
                                if (frontend.retryTask == null) {
                                    frontend.retryTask = TriggerRetryTask(frontend, service, 0)
                                }
                                // Converts seconds to milliseconds, e.g. 8 → 8000 ms, then doubles
                                // the delay for the next failure.
                                frontend.retryTask.schedule((delaySeconds * 1000).toLong())
                                frontend.retryDelaySeconds = frontend.retryDelaySeconds shl 1
                            }
                        }
                    } else {
                        val log = frontend.getLog()
                        val appId = MeasurementLog.wrap(service.getIdentity().getAppId())
                        val cause = MeasurementLog.wrap(throwable.toString())
                        log.warn.log("registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
                            appId, cause)
                        // A retriable error restarts the backoff at 1 second and leaves the
                        // trigger pending without scheduling a retry.
                        frontend.retryDelaySeconds = 1
                        frontend.getPendingTriggers().add(trigger)
                    }
                }
                return
            }
            else -> throw IllegalStateException("Future should never fail. Did it get completed by GC?", throwable)
        }
    }

    /**
     * Completes the stored TaskCompletionSource with a null result.
     */
    override fun finish() {
        (secondary as TaskCompletionSource).setResult(null)
    }

    /**
     * Parses an MPEG-TS program association section. Any section whose table id is not 0 is
     * ignored.
     */
    override fun parsePacket(data: ParsableByteArray) {
        if (data.readUnsignedByte() != 0) {
            return
        }
        // Requires the section syntax indicator, the top bit of the second byte.
        if ((data.readUnsignedByte() and 0x80) == 0) {
            return
        }
        // Skips the rest of the header: the low length byte, transport stream id, version byte,
        // and section and last-section numbers.
        data.skipBytes(6)
        // Each program entry is 4 bytes, so any remaining partial group is not read.
        val programCount = data.bytesLeft() / 4
        val extractor = secondary as TsExtractor
        for (offset in 0 until programCount) {
            val bits = primary as ParsableBitArray
            data.readBytes(0, 4, bits.data)
            bits.setPosition(0)
            // Each entry is a 16-bit program number, 3 skipped bits and a 13-bit PID. For example,
            // bytes 00 01 E1 00 give program 1 and PID 256.
            val programNumber = bits.readBits(16)
            bits.skipBits(3)
            // Program number 0 carries a network PID rather than a PMT, so its 13 bits are skipped
            // without registering a reader.
            if (programNumber == 0) {
                bits.skipBits(13)
            } else {
                val pid = bits.readBits(13)
                // A PMT reader is registered only if none exists for that PID, so repeated
                // sections do not create duplicates or inflate the pending-PMT count.
                if (extractor.readers.get(pid) == null) {
                    extractor.readers.put(pid, SectionReaderWrapper(PmtReader(extractor, pid)))
                    extractor.remainingPmtCount++
                }
            }
        }
        // In every mode except 2, the reader under PID 0, the PAT's own PID, is removed after one
        // table.
        if (extractor.mode != 2) {
            extractor.readers.remove(0)
        }
    }

    /**
     * A fresh state holder is created on each collection, so separate collectors never share
     * transform state.
     */
    override suspend fun collect(collector: FlowCollector) {
        val state = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
        val forwarding = ForwardingCollector(state, collector, secondary as Transform)
        (primary as SourceFlow).collect(forwarding)
    }

    /**
     * Records a single lost event by delegating to `l` with a count of 1.
     */
    override fun d(reason: io.sentry.clientreport.d_2, category: io.sentry.h_2) {
        l(reason, category, 1L)
    }

    /**
     * Intentionally empty: this object ignores the callback.
     */
    override fun onCallback(
        timestampAdjuster: TimestampAdjuster,
        output: ExtractorOutput,
        idGenerator: TrackIdGenerator
    ) {
    }

    /**
     * After this, any method that casts a slot to a non-nullable type will throw.
     */
    fun reset() {
        primary = null
        secondary = null
    }

    /**
     * Prefers the attributes' default type with every argument replaced by a star. It falls back
     * to the lazily created error type only when there is no default or the replacement yields
     * null.
     */
    fun getDefaultType(attr: ErasureAttributes): UnwrappedType {
        val defaultType = attr.defaultType
        if (defaultType != null) {
            val type = StarProjections.replaceArgumentsWithStars(defaultType)
            if (type != null) return type
        }
        return (primary as Lazy<*>).value as ErrorType
    }

    /**
     * Delegates to the memoized function from the erasure constructor. Results are keyed by the
     * (parameter, attributes) request.
     */
    fun expandTypeParameter(typeParameter: TypeParameterDescriptor, typeAttr: ErasureAttributes): KotlinType {
        val request = ErasureRequest(typeParameter, typeAttr)
        return (secondary as MemoizedFunction).invoke(request) as KotlinType
    }

    /**
     * Returns null once the extension class is known to be absent. Any other loading error is
     * rethrown as a RuntimeException, and instantiation errors become IllegalStateException.
     */
    fun createExtractor(vararg args: Any?): Extractor? {
        val extensionAbsent = secondary as AtomicBoolean
        var constructor: Constructor<*>? = null
        // Loading happens under the flag's lock, so at most one thread at a time tries to load.
        // The constructor is not cached and is loaded again on each call while the flag is false.
        synchronized(extensionAbsent) {
            if (!extensionAbsent.get()) {
                try {
                    constructor = (primary as ConstructorLoader).loadConstructor()
                } catch (e: ClassNotFoundException) {
                    extensionAbsent.set(true)
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            }
        }
        if (constructor == null) {
            return null
        }
        // Instantiation runs outside the lock, so concurrent calls can build extractors in
        // parallel.
        try {
            return constructor!!.newInstance(*args) as Extractor
        } catch (e: Exception) {
            throw IllegalStateException(
                "Unexpected error creating extractor",
                e
            )
        }
    }

    /**
     * Drains every counter and, if any was positive, returns a new envelope that has the same `f`
     * value, the original items, and a client-report item. Otherwise the input envelope is
     * returned unchanged.
     */
    override fun k(envelope: io.sentry.f1_2): io.sentry.f1_2 {
        val options = secondary as SentryOptions
        val date: Date = DateUtils.getCurrentDateTime()
        val storage = primary as CountStorage
        val discardedEvents = ArrayList<io.sentry.clientreport.e_2>()
        val counts = storage.counts.get()
        for (entry in counts.entries) {
            // `getAndSet(0)` reads and clears each counter at once, so each lost event goes into
            // at most one report. With counters of 3 and 0, one entry with count 3 is built and
            // both counters end at 0.
            val count = entry.value.getAndSet(0L)
            if (count > 0L) {
                discardedEvents.add(
                    io.sentry.clientreport.e_2(
                        entry.key.a,
                        entry.key.b,
                        count
                    )
                )
            }
        }
        val clientReport: io.sentry.clientreport.b_2?
        if (discardedEvents.isEmpty()) {
            clientReport = null
        } else {
            clientReport = io.sentry.clientreport.b_2(date, discardedEvents)
        }
        // A null report means nothing was lost since the last drain, so the envelope is not
        // rebuilt.
        if (clientReport == null) {
            return envelope
        }
        try {
            options.logger.l(
                SentryLevel.DEBUG,
                "Attaching client report to envelope."
            )
            val items = ArrayList<io.sentry.a1_2>()
            for (item in envelope.s as Collection<*>) {
                items.add(item as io.sentry.a1_2)
            }
            val serializer = options.serializer
            val clientReportItem = io.sentry.a1_2.a(serializer, clientReport)
            items.add(clientReportItem)
            return io.sentry.f1_2(envelope.f, items)
        } catch (e: Throwable) {
            options.logger.d(
                SentryLevel.ERROR,
                e,
                "Unable to attach client report to envelope."
            )
            return envelope
        }
    }

    /**
     * Adds `count` to the matching counter. Failures are logged instead of propagated, so
     * recording a loss cannot break the caller.
     */
    override fun l(reason: io.sentry.clientreport.d_2,
        category: io.sentry.h_2,
        count: Long
    ) {
        try {
            incrementCount(reason.reason, category.category, count)
        } catch (e: Throwable) {
            (secondary as SentryOptions).logger.d(SentryLevel.ERROR, e, "Unable to record lost event.")
        }
    }

    /**
     * Records one dropped envelope item. A null item is ignored.
     */
    override fun m(reason: io.sentry.clientreport.d_2,
        envelopeItem: io.sentry.a1_2?
    ) {
        val options = secondary as SentryOptions
        if (envelopeItem == null) {
            return
        }
        try {
            val itemType = envelopeItem.a.A
            // A dropped client report's counts are merged back into the live counters so they can
            // be sent in a later report.
            if (io.sentry.g1_2.ClientReport == itemType) {
                try {
                    restoreCounts(envelopeItem.c(options.serializer))
                } catch (e: Exception) {
                    options.logger.l(
                        SentryLevel.ERROR,
                        "Unable to restore counts from previous client report."
                    )
                }
            } else {
                // Transactions also add the size of `event.H0` plus one under the Span category.
                // With a size of 4, Span rises by 5 and Transaction by 1.
                val category = categoryFor(itemType)
                if (category == io.sentry.h_2.Transaction) {
                    val event = envelopeItem.f(options.serializer)
                    if (event != null) {
                        val spans = event.H0
                        incrementCount(reason.reason, io.sentry.h_2.Span.category, spans.size + 1L)
                    }
                }
                incrementCount(reason.reason, category.category, 1L)
            }
        } catch (e: Throwable) {
            options.logger.d(
                SentryLevel.ERROR,
                e,
                "Unable to record lost envelope item."
            )
        }
    }

    /**
     * Both the request and the PendingIntent must be non-null. The parcel is written as request,
     * PendingIntent, then the callback binder, and the receiving side reads it in that same order.
     */
    override fun requestActivityUpdates(client: Any?, completion: Any?) {
        val source = completion as TaskCompletionSource
        val baseClient: BaseClient = client as ActivityRecognitionClient
        val forwarder = CompletionForwarder(source)
        val activityTransitionRequest = primary as ActivityTransitionRequest?
        Checks.notNull(activityTransitionRequest, "activityTransitionRequest must be specified.")
        val pendingIntent = secondary as PendingIntent?
        Checks.notNull(pendingIntent, "PendingIntent must be specified.")
        // The callback forwards the call's status to the given completion source through the
        // forwarder.
        val callback = StatusCallback(forwarder)
        val service: com.google.android.gms.internal.measurement.D_2 =
            baseClient.getService() as ActivityRecognitionService
        val parcel: Parcel = service.f2()
        Parcels.write(parcel, activityTransitionRequest)
        Parcels.write(parcel, pendingIntent)
        parcel.writeStrongBinder(callback)
        service.j2(parcel, 72)
    }

    /**
     * Reads a list stored as a size key plus one key per index, each built with
     * `PropertyKeys.join` from the stored path. A size of "2" reads the entries at indices 0 and
     * 1.
     */
    @Throws(PropertyException::class)
    fun readList(): ArrayList<String> {
        val path = secondary as String
        val sizeKey = PropertyKeys.join(path, "size")
        val properties = primary as LinkedHashMap<String, *>
        val size = properties[sizeKey] as String?
        if (size == null) {
            val message = "Property ${path}.size not found."
            throw PropertyException(message, null)
        }
        return (0 until size.toInt()).mapTo(ArrayList<String>()) { index ->
            properties[PropertyKeys.join(path, index.toString())]!! as String
        }
    }

    /**
     * This object never accepts a listener callback here, so any call throws.
     */
    override fun rejectCallback(holder: ListenerHolder) {
        throw IllegalStateException()
    }

    /**
     * Releases the Surface before the SurfaceTexture it was made from. The result value is
     * ignored.
     */
    override fun onSuccess(result: Any?) {
        (primary as Surface).release()
        (secondary as SurfaceTexture).release()
    }

    /**
     * Only pairs already present in the storage are counted, so an unknown reason and category
     * pair is silently dropped. `count` is dereferenced only when a counter exists.
     */
    fun incrementCount(reason: String?, category: String?, count: Long?) {
        val key = io.sentry.clientreport.c_2(reason, category)
        val counts = (primary as CountStorage).counts.get()
        val counter = counts[key]
        if (counter != null) {
            counter.addAndGet(count!!)
        }
    }

    /**
     * Adds each discarded event's quantity back through `incrementCount`. Only pairs the storage
     * already knows are restored.
     */
    fun restoreCounts(clientReport: io.sentry.clientreport.b_2?) {
        if (clientReport == null) {
            return
        }
        for (discardedEvent in clientReport.s as ArrayList<io.sentry.clientreport.e_2>) {
            val reason = discardedEvent.f
            val quantity = discardedEvent.A
            incrementCount(reason, discardedEvent.s, quantity)
        }
    }

    /**
     * Returns an empty set when there is no bound, or when the first bound is neither a class nor
     * a type parameter.
     */
    fun eraseUpperBounds(substitutor: TypeSubstitutor, upperBounds: List<*>, attr: ErasureAttributes): Set<KotlinType> =
        buildSet {
            val iterator = upperBounds.iterator()
            // Only the first upper bound takes part in the erasure.
            if (iterator.hasNext()) {
                val upperBound = iterator.next() as KotlinType
                val declaration = upperBound.typeConstructor().declarationDescriptor()
                // For a class bound, an argument is kept only if it exists, its parameter has not
                // been visited, and the substitutor has a substitution for its type. Otherwise it
                // becomes a star. For `Map<K, V>` where only K's type has a substitution, the
                // result is `Map<K, *>`.
                if (declaration is ClassDescriptor) {
                    val visited = attr.visitedTypeParameters
                    val unwrapped = upperBound.unwrap()
                    val erased: UnwrappedType
                    // Flexible types have their lower and upper bounds rewritten separately and
                    // then recombined. Arguments for both are taken from the original bound, by
                    // parameter index.
                    if (unwrapped is FlexibleType) {
                        var lower = unwrapped.lowerBound
                        if (!lower.typeConstructor().getParameters().isEmpty() &&
                            lower.typeConstructor().declarationDescriptor() != null
                        ) {
                            val parameters = lower.typeConstructor().getParameters()
                            val arguments = parameters.map { parameter ->
                                var argument = upperBound.arguments().getOrNull(parameter.index()) as TypeProjection?
                                val isVisited = visited != null && visited.contains(parameter)
                                if (argument == null || isVisited ||
                                    substitutor.substitution().get(argument.type()) == null
                                ) {
                                    argument = StarProjection(parameter)
                                }
                                argument
                            }
                            // Rewriting is skipped when a bound has no parameters or no
                            // declaration, and that bound is kept as is.
                            lower = TypeUtils.replaceArguments(lower, arguments, null, 2)
                        }
                        var upper = unwrapped.upperBound
                        if (!upper.typeConstructor().getParameters().isEmpty() &&
                            upper.typeConstructor().declarationDescriptor() != null
                        ) {
                            val parameters = upper.typeConstructor().getParameters()
                            val arguments = parameters.map { parameter ->
                                var argument = upperBound.arguments().getOrNull(parameter.index()) as TypeProjection?
                                val isVisited = visited != null && visited.contains(parameter)
                                if (argument == null || isVisited ||
                                    substitutor.substitution().get(argument.type()) == null
                                ) {
                                    argument = StarProjection(parameter)
                                }
                                argument
                            }
                            upper = TypeUtils.replaceArguments(upper, arguments, null, 2)
                        }
                        erased = TypeFactory.flexibleType(lower, upper)
                    } else {
                        // Any unwrapped type is either flexible or simple. Anything else is
                        // treated as an impossible branch.
                        if (unwrapped !is SimpleType) {
                            throw NoBranchException(0)
                        }
                        if (!unwrapped.typeConstructor().getParameters().isEmpty() &&
                            unwrapped.typeConstructor().declarationDescriptor() != null
                        ) {
                            val parameters = unwrapped.typeConstructor().getParameters()
                            val arguments = parameters.map { parameter ->
                                var argument = upperBound.arguments().getOrNull(parameter.index()) as TypeProjection?
                                val isVisited = visited != null && visited.contains(parameter)
                                if (argument == null || isVisited ||
                                    substitutor.substitution().get(argument.type()) == null
                                ) {
                                    argument = StarProjection(parameter)
                                }
                                argument
                            }
                            erased = TypeUtils.replaceArguments(unwrapped, arguments, null, 2)
                        } else {
                            erased = unwrapped
                        }
                    }
                    // Enhancement from the original type is carried onto the erased one before the
                    // result is substituted in the out position.
                    add(substitutor.safeSubstitute(TypeUtils.inheritEnhancement(erased, unwrapped), Variance.OUT_VARIANCE))
                } else if (declaration is TypeParameterDescriptor) {
                    val visited = attr.visitedTypeParameters
                    if (visited != null && visited.contains(declaration)) {
                        add(getDefaultType(attr))
                    } else {
                        val bounds = declaration.getUpperBounds()
                        addAll(eraseUpperBounds(substitutor, bounds, attr))
                    }
                }
            }
        }

    /**
     * If the function is already a Router, it is copied with its handler prefixed by the path and
     * wrapped so the method filter runs first. Otherwise a new Router is built that filters by
     * method and then matches the trimmed path.
     */
    fun route(function: Function1<*, *>): Router {
        val isRouter = function is Router
        val path = primary as String?
        val method = secondary as HttpMethod
        val result: Router
        if (isRouter) {
            val router = function as Router
            result = Router.copy(router, Handlers.then(MethodFilter(method), Router.copy(router, router.handler.prefixed(path))))
        } else {
            val filter = MethodFilter(method)
            val slashes = RoutePath.SLASHES
            // The regex splits the path into optional leading slashes, a lazy middle and optional
            // trailing slashes, and `PathLambdas.TRIM` builds the replacement from those groups.
            // This branch requires a non-null path.
            val trimmed = Regex("^(/+)?(.*?)(/+)?$").replace(path!!, PathLambdas.TRIM)
            val routePath = RoutePath(trimmed)
            val handler = Handlers.then(filter, PathMatcher(routePath, function))
            result = Router(handler)
        }
        return result
    }

    /**
     * Records every item of a dropped envelope through `m`, which catches its own errors. The
     * outer catch covers failures while iterating or casting the items. A null envelope is
     * ignored.
     */
    override fun t(
        reason: io.sentry.clientreport.d_2,
        envelope: io.sentry.f1_2?
    ) {
        if (envelope == null) {
            return
        }
        try {
            for (item in envelope.s as Collection<*>) {
                m(reason, item as io.sentry.a1_2?)
            }
        } catch (e: Throwable) {
            (secondary as SentryOptions).logger.d(SentryLevel.ERROR, e, "Unable to record lost envelope.")
        }
    }

    /**
     * Refreshes the stored builder from the options and posts it only when notify is true.
     */
    fun updateNotification(options: NotificationOptions, notify: Boolean) {
        val icon = options.icon
        val iconName = icon.name
        val context = primary as Context
        val resources: Resources = context.resources
        val packageName = context.packageName
        var identifier = resources.getIdentifier(iconName, icon.type, packageName)
        // A missing icon resource falls back to the app's launcher icon.
        if (identifier == 0) {
            identifier = resources.getIdentifier("ic_launcher", "mipmap", packageName)
        }
        val builder = secondary as NotificationBuilder
        // Title and text pass through `limitLength` before being set.
        builder.contentTitle = NotificationBuilder.limitLength(options.title)
        builder.notification.icon = identifier
        builder.contentText = NotificationBuilder.limitLength(options.text)
        // Tapping the notification opens the app's launch intent, if one exists. Otherwise the
        // content intent is cleared to null.
        val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var pendingIntent: PendingIntent? = null
        if (launchIntent != null) {
            launchIntent.setPackage(null)
            // NEW_TASK is needed to start an activity from a non-activity context, and
            // RESET_TASK_IF_NEEDED brings an existing task forward.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            // FLAG_IMMUTABLE meets the mutability requirement of newer Android versions.
            // FLAG_UPDATE_CURRENT updates an existing PendingIntent with request code 0 instead of
            // creating another.
            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        builder.contentIntent = pendingIntent
        // Sets or clears the ongoing flag on each update, so a false option removes it.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, options.ongoing)
        val color = options.color
        // A null color leaves any previously set color in place.
        if (color != null) {
            builder.color = color
        }
        if (notify) {
            // A fixed notification id means each update replaces the same notification rather than
            // adding a new one.
            NotificationManagerHelper(context).notify(75415, builder.build())
        }
    }

    /**
     * Returns the holder stored in `primary`, or null if none was stored.
     */
    override fun getListener(): ListenerHolder? {
        return this.primary as ListenerHolder?
    }

    companion object {
        /**
         * Maps an envelope item type to the category its losses are counted under. Event maps to
         * Error, UserFeedback to UserReport, Statsd to MetricBucket and CheckIn to Monitor. Null
         * or any type not listed maps to Default.
         */
        @JvmStatic
        fun categoryFor(itemType: io.sentry.g1_2?): io.sentry.h_2 {
            if (io.sentry.g1_2.Event == itemType) {
                return io.sentry.h_2.Error
            }
            if (io.sentry.g1_2.Session == itemType) {
                return io.sentry.h_2.Session
            }
            if (io.sentry.g1_2.Transaction == itemType) {
                return io.sentry.h_2.Transaction
            }
            if (io.sentry.g1_2.UserFeedback == itemType) {
                return io.sentry.h_2.UserReport
            }
            if (io.sentry.g1_2.Profile == itemType) {
                return io.sentry.h_2.Profile
            }
            if (io.sentry.g1_2.Statsd == itemType) {
                return io.sentry.h_2.MetricBucket
            }
            if (io.sentry.g1_2.Attachment == itemType) {
                return io.sentry.h_2.Attachment
            }
            if (io.sentry.g1_2.CheckIn == itemType) {
                return io.sentry.h_2.Monitor
            }
            return io.sentry.h_2.Default
        }
    }
}
