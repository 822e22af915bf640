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
import io.sentry.vendor.gson.stream.c_2
import java.io.StringWriter
import java.security.KeyFactory
import java.security.KeyStore
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.RSAPublicKeySpec
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val logged = ArrayList<SentryLevel>()
    private val logger = object : ILogger {
        override fun l(level: SentryLevel, message: String, vararg args: Any?) { logged.add(level) }
        override fun e(level: SentryLevel, message: String, throwable: Throwable?) { logged.add(level) }
        override fun d(level: SentryLevel, throwable: Throwable?, message: String, vararg args: Any?) { logged.add(level) }
    }

    @Test
    fun jsonWriterWritesValidJson() {
        val out = StringWriter()
        val writer = AppAdapter(5, out)
        writer.k().n("s").c("a\"b").n("l").a(7).n("d").b(1.5).n("t").e(true).n("n")
        writer.writeNull().n("g").g(2).n("m").m(null).n("o").l(logger, mapOf("k" to 1)).f()
        assertEquals("""{"s":"a\"b","l":7,"d":1.5,"t":true,"n":null,"g":2,"m":null,"o":{"k":1}}""", out.toString())
    }

    @Test
    fun jsonWriterRejectsBadInput() {
        val writer = AppAdapter(5, StringWriter())
        assertThrows(IllegalArgumentException::class.java) { writer.b(Double.NaN) }
        assertThrows(IllegalArgumentException::class.java) { writer.g(Float.POSITIVE_INFINITY) }
        val out = StringWriter()
        AppAdapter(5, out).apply { d(true) }.b(Double.NaN)
        assertEquals("NaN", out.toString())
        writer.k().n("a")
        assertThrows(IllegalStateException::class.java) { writer.n("b") }
        assertThrows(NullPointerException::class.java) { writer.n(null) }
        (writer.target as c_2).A = 0
        assertThrows(IllegalStateException::class.java) { AppAdapter(writer.target, null).n("c") }
    }

    @Test
    fun secureStorageKeyIsMadeOnceAndUnwraps() {
        AndroidKeyStoreProvider.install()
        Locale.setDefault(Locale.FRANCE)
        val storage = AppAdapter(context)
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val privateKey = keyStore.getKey(storage.keyAlias, null) as RSAPrivateCrtKey
        AppAdapter(context)
        assertSame(privateKey, keyStore.getKey("app.main.FlutterSecureStoragePluginKey", null))
        assertEquals(Locale.FRANCE, Locale.getDefault())
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(privateKey.modulus, privateKey.publicExponent))
        val aes = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        val wrapped = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.WRAP_MODE, publicKey) }.wrap(aes)
        assertEquals(aes, storage.unwrapKey(wrapped))
        val missing = assertThrows(Exception::class.java) { AppAdapter("none", context).unwrapKey(wrapped) }
        assertEquals("No key found under alias: none", missing.message)
    }

    @Test
    fun gestureSuspendAndRestore() {
        val manager = W.f_2()
        val gestures = AppAdapter(manager, LinkedHashMap<f7.a_2, Boolean>())
        manager.e.q = true
        gestures.suspendGesture(f7.a_2.SCALE)
        assertEquals(listOf(false, true, true), listOf(manager.e.g, manager.h.g, manager.e.r))
        gestures.restoreGesture(f7.a_2.SCALE)
        gestures.suspendGesture(f7.a_2.MOVE)
        gestures.restoreGesture(f7.a_2.SCALE)
        assertEquals(listOf(true, false), listOf(manager.e.g, manager.h.g))
    }

    @Test
    fun messengerCallChainedOnlyWithMessenger() {
        val messenger = W3.c_2()
        val request = Bundle().apply { putString("k", "v") }
        val adapter = AppAdapter(messenger, request)
        val reply = Bundle().apply { putBoolean("google.messenger", true) }
        val chained = adapter.H(E4.k_2(true, reply)) as E4.k_2
        assertEquals("v", (chained.getResult() as Bundle).getString("k"))
        assertSame(request, messenger.sent.single())
        val other = E4.k_2(true, Bundle())
        assertSame(other, adapter.H(other))
    }

    @Test
    fun collectRunsStartActionThenUpstream() {
        val seen = ArrayList<Any?>()
        val start: suspend ac.j_2.() -> Unit = { emit("start") }
        suspend { AppAdapter(start, ac.Q_2(1, 2)).collect { seen.add(it) } }
            .startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
        assertEquals(listOf("start", 1, 2), seen)
    }

    @Test
    fun debugMetaFromAssets() {
        assertTrue(AppAdapter(context, logger).i()!!.single().containsKey("io.sentry.ProguardUuids"))
        val noAssets = object : ContextWrapper(context) {
            override fun getApplicationContext() = this
            override fun getAssets() = Resources.getSystem().assets
        }
        assertNull(AppAdapter(noAssets, logger).i())
        assertEquals(listOf(SentryLevel.INFO), logged)
    }

    @Test
    fun locationUpdatesRequested() {
        val key = D1.c_2()
        val request = LocationRequest()
        val client = o4.v_2()
        val listener = E4.l()
        AppAdapter(key, request).m0(client, listener)
        assertEquals(Pair(request, listener), client.requests[key])
    }

    @Test
    fun manifestFilteredByStreamKeys() {
        val parser = A1.t_2 { _, input -> r1.a_2(input.reader().readLines()) }
        val all = AppAdapter(parser, null).o(Uri.EMPTY, e1.j_2("a\nb".byteInputStream())) as r1.a_2
        val some = AppAdapter(parser, listOf("b")).o(Uri.EMPTY, e1.j_2("a\nb".byteInputStream())) as r1.a_2
        assertEquals(listOf(listOf("a", "b"), listOf("b")), listOf(all.streamKeys, some.streamKeys))
    }

    @Test
    fun captionTracksCreated() {
        val plain = Z0.q_2().apply { l = "application/cea-608"; d = "en" }
        val named = Z0.q_2().apply { a = "cc"; l = "application/cea-708" }
        val output = E1.q_2()
        AppAdapter(listOf(Z0.r_2(plain), Z0.r_2(named))).createTracks(output, k2.E_2("1/", 1, 1))
        val formats = output.tracks.values.map { it.format!! }
        assertEquals(listOf("1/1", "cc"), formats.map { it.a })
        assertEquals(listOf("en", null), formats.map { it.d })
        val vtt = Z0.r_2(Z0.q_2().apply { l = "text/vtt" })
        assertThrows(IllegalArgumentException::class.java) { AppAdapter(listOf(vtt)).createTracks(output, k2.E_2("", 1, 1)) }
    }

    @Test
    fun runObservesDataSource() {
        val loaded = s7.c_2()
        val event = q7.c_2()
        AppAdapter().run(loaded, event)
        assertSame(event, loaded.observers.single().event)
    }

    @Test
    fun valueComputedOncePerClass() {
        var calls = 0
        val compute = object : kotlin.jvm.internal.t_2(), (Class<*>) -> Any? {
            override fun invoke(type: Class<*>): Any? = type.simpleName + calls++
        }
        val cache = AppAdapter(compute)
        assertEquals("String0", cache.getOrCreateValue(String::class.java))
        assertEquals("String0", cache.getOrCreateValue(String::class.java))
        assertEquals("Integer1", cache.getOrCreateValue(Integer::class.java))
    }

    @Test
    fun imageReaderChecks() {
        val reader = G.a0_2(2)
        val images = AppAdapter(reader, null)
        reader.s = 1
        assertEquals(1, images.availableImages())
        assertThrows(NullPointerException::class.java) { images.acquireImage() }
        reader.s = 2
        assertThrows(IllegalStateException::class.java) { images.acquireImage() }
        assertThrows(IllegalStateException::class.java) { AppAdapter().availableImages() }
    }

    @Test
    fun stableIdPerClassName() {
        val ids = AppAdapter(3)
        val first = ids.getId(Ma.d_2(String::class.java))
        assertNotEquals(first, ids.getId(Ma.d_2(Integer::class.java)))
        assertEquals(first, ids.getId(Ma.d_2(String::class.java)))
    }

    @Test
    fun workTagsFromDatabase() {
        val tags = AppAdapter(WorkDatabase_Impl(context), null)
        context.openOrCreateDatabase("androidx.work.workdb", 0, null)
            .execSQL("INSERT INTO worktag VALUES ('t1', 'w'), ('t2', 'w'), ('t3', 'v')")
        val found = ArrayList<List<String?>>()
        thread { found += listOf(tags.getTagsForWorkSpecId("w"), tags.getTagsForWorkSpecId(null)) }.join()
        assertEquals(listOf(setOf("t1", "t2"), emptySet()), found.map { it.toSet() })
        assertThrows(IllegalStateException::class.java) { tags.getTagsForWorkSpecId("w") }
    }

    @Test
    fun wrapListSharesEmpty() {
        assertSame(Kb.J_2.A, AppAdapter.wrapList(emptyList<Any>()))
        assertEquals(listOf(1), AppAdapter.wrapList(listOf(1)).items)
    }
}
