/*
 * Robolectric tests for TaskHandler. Its constructors take many unrelated argument sets, usually
 * led by an integer that differs per scenario. Each test builds one handler with small
 * collaborator objects, calls a single method and checks the side effects recorded by those
 * objects. Tests that schedule delayed work advance the shadowed main looper themselves, so a
 * retry fires only when that time is idled. Nothing is shared between tests except the Robolectric
 * application.
 */
package app.handlers

import android.app.*
import android.content.Intent
import android.graphics.*
import android.os.*
import android.view.Surface
import descriptors.*
import erasure.ErasureAttributes
import extensions.ConstructorLoader
import http.HttpMethod.*
import http.Request
import io.sentry.*
import io.sentry.clientreport.d_2.*
import location.*
import notifications.NotificationOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import tasks.*
import types.*
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.coroutines.*

class TestExtractor : extractor.Extractor

@RunWith(RobolectricTestRunner::class)
class TaskHandlerTest {
    @Test
    fun triggerFailureOutcomes() {
        // Both frontends report into this one list, so registration counts add up across the whole
        // test instead of restarting per frontend.
        val registered = ArrayList<TriggerUri>()
        // The frontend's service carries exactly the flags given. Every trigger passed to the
        // registration callback is appended to registered.
        fun frontend(vararg flags: String) = MeasurementFrontend(MeasurementService("app", flags.toSet())) { t, _ -> registered.add(t) }
        val trigger = TriggerUri("uri", 7, 99L)
        val off = frontend()
        off.getPendingTriggers().add(trigger)
        // The flagless baseline: one failure gives exactly one registration and one log entry.
        TaskHandler(0, off, trigger).onFailure(Exception())
        assertEquals(listOf(1, 1), listOf(registered.size, off.getLog().entries.size))
        val on = frontend(Flags.RETRY_TRIGGERS, Flags.CLASSIFY_TRIGGER_ERRORS)
        // Sets the retry delay, reports the failure and idles the main looper for waitMs (9000 ms
        // by default). It then returns the delay, the pending-trigger count and the total
        // registrations.
        fun fail(delay: Int, error: Throwable, waitMs: Long = 9000): List<Int> {
            on.retryDelaySeconds = delay
            TaskHandler(0, on, trigger).onFailure(error)
            shadowOf(Looper.getMainLooper()).idleFor(waitMs, MILLISECONDS)
            return listOf(on.retryDelaySeconds, on.getPendingTriggers().size, registered.size)
        }
        // A background IllegalStateException sets the delay back to 1 and leaves the trigger
        // pending with no new registration. It also sets backgroundRestricted.
        assertEquals(listOf(1, 1, 1), fail(8, IllegalStateException("Background")))
        assertTrue(on.backgroundRestricted)
        // Clearing first means the next pending count reflects only the following failure.
        on.getPendingTriggers().clear()
        // With delay 4, after 3999 ms the delay has doubled to 8 and nothing has been
        // re-registered yet, so the retry is not due before 4000 ms.
        assertEquals(listOf(8, 1, 1), fail(4, Exception(), 3999))
        // One more millisecond reaches 4000 ms. The retry registers the trigger again (total 2)
        // and empties the pending list.
        shadowOf(Looper.getMainLooper()).idleFor(1, MILLISECONDS)
        assertEquals(listOf(0, 2), listOf(on.getPendingTriggers().size, registered.size))
        // With delay 64, nothing is re-registered within the 9 s wait and the delay is back to 1.
        assertEquals(listOf(1, 1, 2), fail(64, Exception()))
        // A SecurityException registers the trigger (total 3) and leaves nothing pending.
        assertEquals(listOf(1, 0, 3), fail(4, SecurityException("denied")))
        // The source value 99 is stored under the trigger's id 7.
        assertEquals(99L, on.getStorage().readTriggerSources()[7])
        // A handler built from the integer alone throws on onFailure.
        assertThrows(IllegalStateException::class.java) { TaskHandler(5).onFailure(Exception()) }
    }

    @Test
    fun releasesResolvesAndFinishes() {
        var released = false
        // Overriding release lets the test see the call without checking native state.
        val texture = object : SurfaceTexture(0) { override fun release() { released = true } }
        val surface = Surface(texture)
        // One onSuccess call must release the texture and invalidate the surface.
        TaskHandler(2, texture, surface).onSuccess(null)
        assertTrue(released && !surface.isValid)
        // The engine sums the frame's pixels, so resolve must yield 1+2+3 = 6.
        val detector = detector.DetectorTask(detector.DetectorEngine { it.pixels.sum() })
        assertEquals(6, TaskHandler(3, image.FrameInput(byteArrayOf(1, 2, 3)), detector).resolve(Task()))
        val source = TaskCompletionSource()
        // finish must complete the source's task without an exception.
        TaskHandler(4, source, null).finish()
        assertTrue(source.task.isComplete && source.task.exception == null)
    }

    @Test
    fun patSectionAddsPmtReaders() {
        val pat = byteArrayOf(0, -80, 0, 1, 0, 0, 0, 0, 0, 0, -32, 16, 0, 1, -31, 0, 0, 2, -31, 1)
        // Builds an extractor in the given mode and feeds each section to the reader at key 0. It
        // returns remainingPmtCount followed by every reader key in index order.
        fun keys(mode: Int, vararg sections: ByteArray) = ts.TsExtractor(mode).apply {
            sections.forEach { readers.get(0).consume(media.ParsableByteArray(it)) }
        }.let { listOf(it.remainingPmtCount) + (0 until it.readers.size()).map(it.readers::keyAt) }
        // Mode 0 with the full section gives a count of 2 and readers at 0x100 and 0x101 only; key
        // 0 is no longer present.
        assertEquals(listOf(2, 0x100, 0x101), keys(0, pat))
        // Mode 2 with a one-byte section and two 16-byte prefixes gives a count of 1. Reader 0
        // stays and only 0x100 is added, even though the prefix arrives twice.
        assertEquals(listOf(1, 0, 0x100), keys(2, byteArrayOf(1), pat.copyOf(16), pat.copyOf(16)))
    }

    @Test
    fun collectsThroughTransform() {
        val out = ArrayList<Any?>()
        // Running sum: the first value sees a null sum, so 0+1 = 1, then 1+2 = 3.
        val handler = TaskHandler(6, flow.Transform { sum, value -> (sum as Int? ?: 0) + value as Int }, flowsource.SourceFlow { emit(1); emit(2) })
        // The assertion right after depends on collection finishing before startCoroutine returns.
        // getOrThrow rethrows any failure into the test.
        suspend { handler.collect { out.add(it) } }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
        assertEquals(listOf(1, 3), out)
    }

    @Test
    fun clientReportsCountLosses() {
        val options = SentryOptions(io.sentry.android.core.AndroidLogger())
        val recorder = TaskHandler(options)
        recorder.d(QUEUE_OVERFLOW, h_2.Error)
        val transaction = a1_2(a1_2.Header(g1_2.Transaction), "{H0:[1,2]}")
        recorder.t(BEFORE_SEND, f1_2(W0_2(), listOf(transaction, a1_2(a1_2.Header(g1_2.Session), "{}"))))
        val envelope = f1_2(W0_2(), emptyList())
        fun counts(sent: f1_2) = sent.s.single().c(options.serializer)!!.s.associate { "${it.f}/${it.s}" to it.A }
        // The two expected maps are built from the same sent result, so the later comparison
        // checks that the counts are reproduced exactly.
        val sent = recorder.k(envelope)
        val expected = counts(sent)
        assertEquals(mapOf("queue_overflow/error" to 1L, "before_send/span" to 3L, "before_send/transaction" to 1L,
            "before_send/session" to 1L), expected)
        // A second call with nothing recorded in between must return the very same envelope
        // object.
        assertSame(envelope, recorder.k(envelope))
        // Handing the sent item back under QUEUE_OVERFLOW must make the next result carry the same
        // counts as before.
        recorder.m(QUEUE_OVERFLOW, sent.s.single())
        assertEquals(expected, counts(recorder.k(envelope)))
    }

    @Test
    fun requestsActivityUpdates() {
        // Creating a PendingIntent on recent API levels requires FLAG_IMMUTABLE or FLAG_MUTABLE.
        val intent = PendingIntent.getBroadcast(getApplication(), 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        val read = ArrayList<Any?>()
        // enforceInterface throws if the interface token differs. The reads must follow the exact
        // order in which the client writes the parcel.
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService")
                read.addAll(listOf(code, data.readInt(), data.createIntArray()!![0], data.readInt(), PendingIntent.CREATOR.createFromParcel(data), data.readStrongBinder()))
                return true
            }
        }
        val client = ActivityRecognitionClient(ActivityRecognitionService(remote))
        TaskHandler(8, intent, transitions.ActivityTransitionRequest(intArrayOf(7))).requestActivityUpdates(client, TaskCompletionSource())
        // The expected values are code 72, then 1, then 7 (the request's first transition), then
        // 1, then the intent itself.
        assertEquals(listOf(72, 1, 7, 1, intent), read.take(5))
        assertTrue(read[5] is Binder)
        // A null transition request throws NullPointerException before any transaction is
        // recorded.
        assertThrows(NullPointerException::class.java) { TaskHandler(8, intent, null).requestActivityUpdates(client, TaskCompletionSource()) }
    }

    @Test
    fun readsListAndListener() {
        // readList takes the count from "a.size" and then reads "a.0" through "a.1".
        assertEquals(listOf("x", "y"), TaskHandler(linkedMapOf("a.size" to "2", "a.0" to "x", "a.1" to "y"), "a").readList())
        // With no "a.size" key, readList throws PropertyException rather than returning an empty
        // list.
        assertThrows(parsing.PropertyException::class.java) { TaskHandler(linkedMapOf("a.0" to "x"), "a").readList() }
        val holder = api.ListenerHolder()
        assertSame(holder, TaskHandler(9, null, holder).getListener())
        // A handler built from the integer alone cannot reject a callback.
        assertThrows(IllegalStateException::class.java) { TaskHandler(9).rejectCallback(holder) }
    }

    @Test
    fun erasesTypeParameterBounds() {
        val element = listOf(TypeParameterDescriptor("E", 0, emptyList()))
        // Classes built with arguments get the single parameter E, so the projection count
        // matches; classes built without arguments get no parameters.
        fun type(name: String, vararg arguments: KotlinType) =
            SimpleType(ClassDescriptor(name, if (arguments.isEmpty()) emptyList() else element).typeConstructor, arguments.map { TypeProjection(it) })
        val u = TypeParameterDescriptor("U", 0, listOf(type("Number")))
        val t = TypeParameterDescriptor("T", 1, listOf(type("List", u.defaultType)))
        val strings = type("List", type("String"))
        val v = TypeParameterDescriptor("V", 0, listOf(FlexibleType(strings, strings)))
        val handler = TaskHandler(com.google.android.libraries.vision.visionkit.pipeline.alt.b_2())
        // Each pair supplies the visited set, and the default type is always strings. Unvisited T
        // expands through U's bound to List<Number>, and V's flexible bound stays flexible. The
        // two visited cases yield List<*>.
        val erased = listOf(t to null, v to null, t to setOf(t), TypeParameterDescriptor("W", 2, listOf(u.defaultType)) to setOf(u)).map { (parameter, visited) ->
            handler.expandTypeParameter(parameter, ErasureAttributes(visited, strings)).toString()
        }
        assertEquals(listOf("List<Number>", "(List<*>..List<*>)", "List<*>", "List<*>"), erased)
    }

    @Test
    fun routesByPathAndMethod() {
        // The route returns the request's path when it matches. "users/" with GET matches, POST
        // "/users" is rejected and GET "/" is rejected.
        val router = TaskHandler("/users/", GET).route { request: Request -> request.path }
        assertEquals(listOf("users/", null, null), listOf(Request(GET, "users/"), Request(POST, "/users"), Request(GET, "/")).map(router))
        val nested = TaskHandler("/api", GET).route(router)
        // The nested route gives the inner router the full, unchanged path "/api/users". A path
        // without the "/api" prefix yields null.
        assertEquals(listOf("/api/users", null), listOf(Request(GET, "/api/users"), Request(GET, "/users")).map(nested))
    }

    @Test
    fun postsNotificationOnlyWhenAsked() {
        val options = NotificationOptions(NotificationOptions.Icon("icon", "drawable"), "Title", "Text", true, Color.RED)
        val handler = TaskHandler(getApplication(), options)
        val manager = shadowOf(getApplication().getSystemService(NotificationManager::class.java))
        // Nothing is posted at construction, only when updateNotification is called with true.
        assertEquals(0, manager.size())
        handler.updateNotification(options, true)
        val notification = manager.getNotification(75415)
        val launcher = getApplication().resources.getIdentifier("ic_launcher", "mipmap", "app.main")
        assertTrue(launcher != 0)
        // FLAG_ONGOING_EVENT is bit 2. The small icon is expected to be the app's launcher mipmap,
        // not anything named in the options.
        assertEquals(listOf("Title", Color.RED, 2, launcher), listOf(notification.extras.getString(Notification.EXTRA_TITLE), notification.color, notification.flags and 2, notification.icon))
    }

    @Test
    fun createsExtractorAndComposesUrl() {
        // ConstructorLoader instantiates the named class through its no-argument constructor,
        // which is why TestExtractor is declared with none.
        assertTrue(TaskHandler(ConstructorLoader(TestExtractor::class.java.name)).createExtractor() is TestExtractor)
        val missing = TaskHandler(ConstructorLoader("absent.Extractor"))
        assertNull(missing.createExtractor())
        // An unknown class gives null and sets the AtomicBoolean held in secondary.
        assertTrue((missing.secondary as java.util.concurrent.atomic.AtomicBoolean).get())
        val headers = HashMap<String, String>()
        // The user-info part is dropped from the host, and the same headers map comes back as
        // secondary.
        val url = TaskHandler("https://key@o1.example/api/1/", headers)
        assertEquals(listOf("o1.example", headers), listOf((url.primary as java.net.URL).host, url.secondary))
        assertEquals("url is required", assertThrows(IllegalArgumentException::class.java) { TaskHandler(null as String?, headers) }.message)
        // An unrecognised scheme is rejected with IllegalArgumentException as well.
        assertThrows(IllegalArgumentException::class.java) { TaskHandler("unknown://host", headers) }
    }

    @Test
    fun copiesItemsAndResets() {
        val items = immutable.ItemCollection().apply { add("a") }
        val handler = TaskHandler(res.Descriptor(), items)
        // Adding after construction must not show up in secondary, so the handler holds its own
        // copy.
        items.add("b")
        assertEquals(listOf("a"), handler.secondary)
        // reset clears both primary and secondary to null.
        handler.reset()
        assertEquals(listOf(null, null), listOf(handler.primary, handler.secondary))
    }
}
