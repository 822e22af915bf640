/*
 * Robolectric tests for AppAdapter, whose constructor overloads each build a different helper: a
 * JSON writer, a keystore key unwrapper, gesture toggles, flow collection, asset reading, caches
 * and database lookups. Most tests construct one adapter, call one method and assert on the output
 * or on small collaborator objects. The shared logger records levels from only one of its three
 * overloads, so the debug-meta test can check exactly which failures were reported.
 */
package app.support

import android.content.ContextWrapper
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import androidx.work.impl.WorkDatabase_Impl
import com.google.android.gms.location.LocationRequest
import device.AndroidKeyStoreProvider
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.io.StringWriter
import java.security.KeyFactory
import java.security.KeyStore
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.RSAPublicKeySpec
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import kotlin.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Receives levels only from the overload that takes the throwable first; the other two
     * overloads discard their calls.
     */
    private val logged = ArrayList<SentryLevel>()
    private val logger = object : ILogger {
        override fun l(level: SentryLevel, message: String, vararg args: Any?) {}
        override fun e(level: SentryLevel, message: String, throwable: Throwable?) {}
        override fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) { logged += level }
    }

    @Test
    fun jsonWriter() {
        val out = StringWriter()
        val json = AppAdapter(5, out)
        json.k().n("s").c("a\"").n("l").a(7).n("d").b(.5).n("t").e(true).n("n")
        json.writeNull().n("g").g(2).n("m").m(null).n("o").l(logger, mapOf("k" to 1)).f()
        // The embedded quote is escaped and 0.5 is written without trailing zeros. The nested map
        // becomes a nested object.
        assertEquals("""{"s":"a\"","l":7,"d":0.5,"t":true,"n":null,"g":2,"m":null,"o":{"k":1}}""", out.toString())
        val strict = AppAdapter(5, StringWriter())
        // By default, NaN doubles and floats are rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { strict.b(Double.NaN) }
        assertThrows(IllegalArgumentException::class.java) { strict.g(Float.NaN) }
        // With d(true) applied first, NaN is written as the bare token NaN.
        assertEquals("NaN", StringWriter().also { AppAdapter(5, it).apply { d(true) }.b(Double.NaN) }.toString())
        strict.k().n("a")
        // After a name has been written, a second name with no value between them throws
        // IllegalStateException. A null name throws NullPointerException.
        assertThrows(IllegalStateException::class.java) { strict.n("b") }
        assertThrows(NullPointerException::class.java) { strict.n(null) }
    }

    @Test
    fun secureStorageKey() {
        // Must run before AppAdapter(context), because the key is created in and read from the
        // "AndroidKeyStore" keystore.
        AndroidKeyStoreProvider.install()
        // A non-default locale lets the test check, on the following lines, that constructing the
        // storage leaves the default locale as it found it.
        Locale.setDefault(Locale.FRANCE)
        val storage = AppAdapter(context)
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val key = store.getKey("app.main.FlutterSecureStoragePluginKey", null) as RSAPrivateCrtKey
        // A second construction must reuse the existing key, which the assertSame after it
        // verifies.
        AppAdapter(context)
        assertSame(key, store.getKey(storage.keyAlias, null))
        assertEquals(Locale.FRANCE, Locale.getDefault())
        // Rebuilds the public half from the private CRT key's modulus and public exponent so the
        // test can wrap a key that only the stored private key can unwrap.
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(key.modulus, key.publicExponent))
        val aes = SecretKeySpec(ByteArray(16), "AES")
        val wrapped = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.WRAP_MODE, publicKey) }.wrap(aes)
        assertEquals(aes, storage.unwrapKey(wrapped))
        // A missing alias fails with a message naming that alias.
        val missing = assertThrows(Exception::class.java) { AppAdapter("none", context).unwrapKey(wrapped) }
        assertEquals("No key found under alias: none", missing.message)
    }

    @Test
    fun gestureSuspendAndRestore() {
        val manager = W.f_2()
        val gestures = AppAdapter(manager, LinkedHashMap<f7.a_2, Boolean>())
        manager.e.q = true
        gestures.suspendGesture(f7.a_2.SCALE)
        gestures.suspendGesture(f7.a_2.MOVE)
        // After suspending SCALE and then MOVE, both g flags are false and manager.e.r is true.
        assertEquals(listOf(false, false, true), listOf(manager.e.g, manager.h.g, manager.e.r))
        gestures.restoreGesture(f7.a_2.SCALE)
        // Restoring SCALE twice sets only manager.e.g back to true. MOVE stays suspended, and the
        // repeat call has no further effect.
        gestures.restoreGesture(f7.a_2.SCALE)
        assertEquals(listOf(true, false), listOf(manager.e.g, manager.h.g))
        manager.e.g = false
        gestures.suspendGesture(f7.a_2.SCALE)
        manager.e.r = false
        gestures.restoreGesture(f7.a_2.SCALE)
        // Even when manager.e.g was already false at suspend time, restoring SCALE sets
        // manager.e.r back to true.
        assertTrue(manager.e.r)
    }

    @Test
    fun messengerChainedOnlyWithMessenger() {
        val messenger = W3.c_2()
        val adapter = AppAdapter(messenger, Bundle().apply { putString("k", "v") })
        val reply = Bundle().apply { putBoolean("google.messenger", true) }
        // With "google.messenger" set in the reply, the result is a new object whose bundle
        // carries the adapter's k=v.
        val chained = adapter.H(E4.k_2(true, reply)) as E4.k_2
        assertEquals("v", (chained.getResult() as Bundle).getString("k"))
        assertNotSame(messenger.replies.single(), chained)
        val other = E4.k_2(true, Bundle())
        // Without that flag, H returns the same object unchanged.
        assertSame(other, adapter.H(other))
    }

    @Test
    fun collectRunsStartThenUpstream() {
        val seen = ArrayList<Any?>()
        val start: suspend ac.j_2.() -> Unit = { emit("start") }
        suspend { AppAdapter(start, ac.Q_2(1, 2)).collect { seen += it } }
            .startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
        // The start block emits before any upstream value.
        assertEquals(listOf("start", 1, 2), seen)
    }

    @Test
    fun debugMetaFromAssets() {
        assertEquals("", AppAdapter(context, logger).i()!!.single().getProperty("io.sentry.ProguardUuids"))
        val noAssets = object : ContextWrapper(context) {
            override fun getApplicationContext() = this
            override fun getAssets() = Resources.getSystem().assets
        }
        // The system assets hold no matching file, so i() returns null.
        assertNull(AppAdapter(noAssets, logger).i())
        val closedAssets = object : ContextWrapper(context) {
            override fun getApplicationContext() = this
            override fun getAssets() = android.content.res.AssetManager().apply { close() }
        }
        assertNull(AppAdapter(closedAssets, logger).i())
        // The missing-file case and the closed-manager case each log once, at INFO and then at
        // ERROR.
        assertEquals(listOf(SentryLevel.INFO, SentryLevel.ERROR), logged)
    }

    @Test
    fun locationUpdatesRequested() {
        val (key, request, listener) = Triple(D1.c_2(), LocationRequest(), E4.l())
        val client = o4.v_2()
        AppAdapter(key, request).m0(client, listener)
        // The client must record the request and the listener under the given key.
        assertEquals(request to listener, client.requests[key])
    }

    @Test
    fun manifestFilteredByStreamKeys() {
        val parser = A1.t_2 { _, input -> r1.a_2(input.reader().readLines()) }
        fun parse(keys: List<String>?) = (AppAdapter(parser, keys).o(Uri.EMPTY, e1.j_2("a\nb".byteInputStream())) as r1.a_2).streamKeys
        // With null keys both parsed lines are kept. With ["b"] only "b" remains.
        assertEquals(listOf(listOf("a", "b"), listOf("b")), listOf(parse(null), parse(listOf("b"))))
    }

    @Test
    fun captionTracks() {
        val init = listOf(byteArrayOf(1))
        fun format(id: String?, mimeType: String) = Z0.r_2(Z0.q_2().apply { a = id; l = mimeType; e = 1; d = "en"; E = 2; o = init })
        val output = E1.q_2()
        val captions = AppAdapter(listOf(format(null, "application/cea-608"), format("cc", "application/cea-708")))
        captions.createTracks(output, k2.E_2("1/", 1, 1))
        // The format without an id receives one derived from the generator, "1/1". The format with
        // an id keeps "cc". Tracks are listed in insertion order.
        assertEquals(listOf("1/1", "cc"), output.tracks.values.map { it.format!!.a })
        // Fields e, d, F and p must carry the source format's values 1, "en", 2 and the init list.
        assertEquals(listOf(1, "en", 2, init), output.tracks.values.last().format!!.run { listOf(e, d, F, p) })
        val vtt = AppAdapter(listOf(format(null, "text/vtt")))
        // A text/vtt format is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { vtt.createTracks(output, k2.E_2("", 1, 1)) }
    }

    @Test
    fun runObservesDataSource() {
        val loaded = s7.c_2()
        val event = q7.c_2()
        AppAdapter().run(loaded, event)
        // Exactly one observer is registered, and it holds the given event.
        assertSame(event, loaded.observers.single().event)
    }

    @Test
    fun valueComputedOncePerClass() {
        var calls = 0
        val cache = AppAdapter(object : kotlin.jvm.internal.Lambda<Any?>(1), (Class<*>) -> Any? {
            override fun invoke(type: Class<*>) = type.simpleName + calls++
        })
        val types = listOf(String::class.java, String::class.java, Integer::class.java)
        // The lambda runs once per class. The second String lookup returns the cached "String0",
        // and Integer then gets counter value 1.
        assertEquals(listOf("String0", "String0", "Integer1"), types.map { cache.getOrCreateValue(it) })
    }

    @Test
    fun imageReaderChecks() {
        val reader = G.a0_2(2)
        val images = AppAdapter(reader, null)
        reader.s = 1
        assertEquals(1, images.availableImages())
        reader.s = 2
        // Once reader.s reaches 2, acquireImage throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { images.acquireImage() }
        // An adapter with no reader throws on availableImages.
        assertThrows(IllegalStateException::class.java) { AppAdapter().availableImages() }
    }

    @Test
    fun stableIdPerClassName() {
        val ids = AppAdapter(3)
        val names = listOf(String::class.java, Integer::class.java, String::class.java)
        // Ids follow first-seen order: String gets 0 and Integer gets 1. String asked again keeps
        // 0.
        assertEquals(listOf(0, 1, 0), names.map { ids.getId(Ma.d_2(it)) })
    }

    @Test
    fun workTagsFromDatabase() {
        val tags = AppAdapter(WorkDatabase_Impl(context), null)
        // Rows are inserted straight into the worktag table of the same database file that
        // WorkDatabase_Impl opens.
        context.openOrCreateDatabase("androidx.work.workdb", 0, null)
            .execSQL("INSERT INTO worktag VALUES ('t1', 'w'), ('t2', 'w'), ('t3', 'v')")
        val found = ArrayList<Set<String?>>()
        // The lookup runs on a separate thread, and join() makes both results visible before the
        // assertion. A null id matches no row.
        thread { found += listOf("w", null).map { tags.getTagsForWorkSpecId(it).toSet() } }.join()
        assertEquals(listOf(setOf("t1", "t2"), emptySet()), found)
    }

    @Test
    fun wrapListSharesEmpty() {
        // An empty input returns the shared Kb.J_2.A instance instead of a new wrapper.
        assertSame(Kb.J_2.A, AppAdapter.wrapList(emptyList<Any>()))
        assertEquals(listOf(1), AppAdapter.wrapList(listOf(1)).items)
    }
}
