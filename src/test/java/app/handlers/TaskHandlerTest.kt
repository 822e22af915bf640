package app.handlers

import android.app.*
import android.content.Intent
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.*
import android.view.Surface
import com.google.gson.Gson
import descriptors.*
import detector.*
import erasure.ErasureAttributes
import extensions.ConstructorLoader
import flow.*
import flowsource.SourceFlow
import http.HttpMethod.*
import http.Request
import io.sentry.*
import io.sentry.clientreport.d_2
import location.*
import notifications.NotificationOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import tasks.*
import ts.TsExtractor
import types.*
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.coroutines.*

class TestExtractor : extractor.Extractor

@RunWith(RobolectricTestRunner::class)
class TaskHandlerTest {
    @Test
    fun triggerFailureOutcomes() {
        val registered = ArrayList<TriggerUri>()
        fun frontend(vararg flags: String) = MeasurementFrontend(MeasurementService("app", flags.toSet())) { t, _ -> registered.add(t) }
        val trigger = TriggerUri("uri", 7, 99L)
        val off = frontend()
        off.getPendingTriggers().add(TriggerUri("next", 8, 1L))
        TaskHandler(0, off, trigger).onFailure(Exception())
        assertEquals("next", registered.removeAt(0).uri)
        assertTrue(off.getLog().entries[0].startsWith("registerTriggerAsync failed with throwable"))

        val on = frontend(Flags.RETRY_TRIGGERS, Flags.CLASSIFY_TRIGGER_ERRORS)
        on.retryDelaySeconds = 8
        TaskHandler(0, on, trigger).onFailure(IllegalStateException("Background"))
        assertEquals(listOf(1, true, 1), listOf(on.retryDelaySeconds, on.backgroundRestricted, on.getPendingTriggers().size))
        on.getPendingTriggers().clear()
        TaskHandler(0, on, trigger).onFailure(Exception("io"))
        assertEquals(2, on.retryDelaySeconds)
        shadowOf(Looper.getMainLooper()).idleFor(1, SECONDS)
        assertEquals(listOf(trigger), registered)
        on.retryDelaySeconds = 64
        TaskHandler(0, on, trigger).onFailure(Exception("io"))
        shadowOf(Looper.getMainLooper()).idleFor(100, SECONDS)
        assertEquals(listOf(1, 1), listOf(on.retryDelaySeconds, on.getPendingTriggers().size))

        TaskHandler(0, on, trigger).onFailure(SecurityException("denied"))
        assertEquals(99L, on.getStorage().readTriggerSources()[7])
        assertTrue(on.getPendingTriggers().isEmpty())
        assertThrows(IllegalStateException::class.java) { TaskHandler(5).onFailure(Exception()) }
    }

    @Test
    fun releasesSurfaceResolvesAndFinishes() {
        var released = false
        val texture = object : SurfaceTexture(0) {
            override fun release() {
                released = true
            }
        }
        val surface = Surface(texture)
        TaskHandler(2, texture, surface).onSuccess(null)
        assertFalse(surface.isValid)
        assertTrue(released)
        val detector = DetectorTask(DetectorEngine { it.pixels.sum() })
        assertEquals(6, TaskHandler(3, image.FrameInput(byteArrayOf(1, 2, 3)), detector).resolve(Task()))
        val source = TaskCompletionSource()
        TaskHandler(4, source, null).finish()
        assertTrue(source.task.isComplete)
    }

    @Test
    fun patSectionAddsPmtReaders() {
        val pat = byteArrayOf(0, -80, 0, 1, 0, 0, 0, 0, 0, 0, -32, 16, 0, 1, -31, 0, 0, 2, -31, 1, 0, 1, -31, 0)
        fun keys(mode: Int, vararg sections: ByteArray) = TsExtractor(mode).apply {
            sections.forEach { readers.get(0).consume(media.ParsableByteArray(it)) }
        }.let { listOf(it.remainingPmtCount) + (0 until it.readers.size()).map(it.readers::keyAt) }
        assertEquals(listOf(2, 0x100, 0x101), keys(0, pat))
        assertEquals(listOf(1, 0, 0x100), keys(2, byteArrayOf(1, -128, 0, 0, 0, 0, 0, 0, 0, 3, -31, 0), pat.copyOf(16), pat.copyOf(16)))
    }

    @Test
    fun collectsThroughTransform() {
        val out = ArrayList<Any?>()
        val handler = TaskHandler(6, Transform { sum, value -> (sum as Int? ?: 0) + value as Int }, SourceFlow { emit(1); emit(2); emit(3) })
        val collector = object : FlowCollector {
            override suspend fun emit(value: Any?) {
                out.add(value)
            }
        }
        suspend { handler.collect(collector) }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
        assertEquals(listOf(1, 3, 6), out)
    }

    @Test
    fun clientReportsCountLosses() {
        val logger = object : ILogger {
            override fun l(level: SentryLevel, message: String, vararg args: Any?) {}
            override fun e(level: SentryLevel, message: String, throwable: Throwable?) {}
            override fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) {}
        }
        val gson = Gson()
        val recorder = TaskHandler(w1_2(logger, gson))
        recorder.d(d_2.QUEUE_OVERFLOW, h_2.Error)
        recorder.l(d_2.NETWORK_ERROR, h_2.Attachment, 3)
        val transaction = a1_2(a1_2.Header(g1_2.Transaction), gson.toJson(a1_2.Transaction(listOf(1, 2, 3))))
        recorder.t(d_2.BEFORE_SEND, f1_2(W0_2(), listOf(transaction, a1_2(a1_2.Header(g1_2.Session), "{}"))))
        val envelope = f1_2(W0_2(), emptyList())
        val sent = recorder.k(envelope)
        val expected = mapOf("queue_overflow/error" to 1L, "network_error/attachment" to 3L, "before_send/span" to 4L,
            "before_send/transaction" to 1L, "before_send/session" to 1L)
        fun counts(report: f1_2) = report.s.single().c(gson)!!.s.associate { "${it.f}/${it.s}" to it.A }
        assertEquals(expected, counts(sent))
        assertSame(envelope, recorder.k(envelope))
        recorder.m(d_2.QUEUE_OVERFLOW, sent.s.single())
        assertEquals(expected, counts(recorder.k(envelope)))
        assertEquals(h_2.MetricBucket, TaskHandler.categoryFor(g1_2.Statsd))
    }

    @Test
    fun requestsActivityUpdates() {
        val intent = PendingIntent.getBroadcast(getApplication(), 0, Intent("updates"), PendingIntent.FLAG_IMMUTABLE)
        var callback: IBinder? = null
        val read = ArrayList<Any?>()
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService")
                read.addAll(listOf(code, data.readInt(), data.createIntArray()!!.toList(), data.readInt(), PendingIntent.CREATOR.createFromParcel(data)))
                callback = data.readStrongBinder()
                reply!!.writeNoException()
                return true
            }
        }
        val client = ActivityRecognitionClient(ActivityRecognitionService(remote))
        val source = TaskCompletionSource()
        TaskHandler(8, intent, transitions.ActivityTransitionRequest(intArrayOf(7))).requestActivityUpdates(client, source)
        assertEquals(listOf(72, 1, listOf(7), 1, intent), read)
        callback!!.transact(1, Parcel.obtain().apply { writeInt(0); setDataPosition(0) }, null, 0)
        assertTrue(source.task.isComplete && source.task.exception == null)
        assertThrows(NullPointerException::class.java) { TaskHandler(8, intent, null).requestActivityUpdates(client, source) }
    }

    @Test
    fun readsListAndListener() {
        assertEquals(listOf("x", "y"), TaskHandler(linkedMapOf("a.size" to "2", "a.0" to "x", "a.1" to "y"), "a").readList())
        assertThrows(parsing.PropertyException::class.java) { TaskHandler(linkedMapOf("a.0" to "x"), "a").readList() }
        val holder = api.ListenerHolder()
        assertSame(holder, TaskHandler(9, null, holder).getListener())
        assertThrows(IllegalStateException::class.java) { TaskHandler(9).rejectCallback(holder) }
    }

    @Test
    fun erasesTypeParameterBounds() {
        fun type(name: String, vararg arguments: KotlinType, parameters: List<TypeParameterDescriptor> = emptyList()) =
            SimpleType(ClassDescriptor(name, parameters).typeConstructor, arguments.map { TypeProjection(it) })
        val number = type("Number")
        val list = listOf(TypeParameterDescriptor("E", 0, listOf(type("Any"))))
        val u = TypeParameterDescriptor("U", 0, listOf(number))
        val t = TypeParameterDescriptor("T", 1, listOf(type("List", u.defaultType, parameters = list)))
        val handler = TaskHandler(com.google.android.libraries.vision.visionkit.pipeline.alt.b_2())
        val none = ErasureAttributes(null, null)
        assertEquals("List<Number>", handler.expandTypeParameter(t, none).toString())
        val strings = type("List", type("String"), parameters = list)
        val flexible = TypeParameterDescriptor("V", 0, listOf(FlexibleType(strings, strings)))
        assertEquals("(List<*>..List<*>)", handler.expandTypeParameter(flexible, none).toString())
        assertEquals("List<*>", handler.expandTypeParameter(t, ErasureAttributes(setOf(t), strings)).toString())
        assertTrue(handler.expandTypeParameter(t, ErasureAttributes(setOf(t), null)) is errors.ErrorType)
    }

    @Test
    fun routesByPathAndMethod() {
        val router = TaskHandler("/users/", GET).route { request: Request -> request.path }
        assertEquals(listOf("users/", null, null), listOf(Request(GET, "users/"), Request(POST, "/users"), Request(GET, "/x")).map(router))
        val nested = TaskHandler("/api", GET).route(router)
        assertEquals(listOf("/api/users", null), listOf(Request(GET, "/api/users"), Request(GET, "/users")).map(nested))
    }

    @Test
    fun postsNotificationOnlyWhenAsked() {
        val options = NotificationOptions(NotificationOptions.Icon("icon", "drawable"), "Title", "Text", true, Color.RED)
        val handler = TaskHandler(getApplication(), options)
        val manager = shadowOf(getApplication().getSystemService(NotificationManager::class.java))
        assertEquals(0, manager.size())
        handler.updateNotification(options, true)
        val notification = manager.getNotification(75415)
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf(Color.RED, 2), listOf(notification.color, notification.flags and 2))
    }

    @Test
    fun createsExtensionExtractor() {
        assertTrue(TaskHandler(ConstructorLoader(TestExtractor::class.java.name)).createExtractor() is TestExtractor)
        val missing = TaskHandler(ConstructorLoader("absent.Extractor"))
        assertNull(missing.createExtractor() ?: missing.createExtractor())
    }

    @Test
    fun composesServerUrl() {
        assertEquals("o1.example", (TaskHandler("https://key@o1.example/api/1/", HashMap<String, String>()).primary as java.net.URL).host)
        val missing = assertThrows(IllegalArgumentException::class.java) { TaskHandler(null as String?, HashMap<String, String>()) }
        assertEquals("url is required", missing.message)
        assertThrows(IllegalArgumentException::class.java) { TaskHandler("unknown://host", HashMap<String, String>()) }
    }

    @Test
    fun copiesItemsAndResets() {
        val items = immutable.ItemCollection().apply { add("a") }
        val handler = TaskHandler(res.Descriptor(), items)
        items.add("b")
        assertEquals(listOf("a"), handler.secondary)
        handler.reset()
        assertEquals(listOf(null, null), listOf(handler.primary, handler.secondary))
    }
}
