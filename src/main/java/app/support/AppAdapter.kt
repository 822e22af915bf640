/*
 * Bundles several unrelated helpers into one class that keeps two untyped fields, target and
 * store, whose meaning depends on which constructor built the instance. Each method casts these
 * fields to the types it needs, so it only works on an instance built by the matching constructor;
 * a mismatch fails with ClassCastException. The roles are: writing JSON-style values through a
 * wrapped Writer, generating an RSA key in the Android Keystore and using it to unwrap AES keys,
 * suspending and restoring gesture detectors, and caching values or ids. It also reads Sentry
 * debug-meta properties from assets, queries work tags and builds closed-caption tracks.
 */
package app.support

import D0.M_2

import E1.I_2

import G.a0_2

import Kb.J_2

import Z0.G_2

import ac.Q_2

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl

import bc.x_2

import com.google.android.gms.location.LocationRequest
import com.mapbox.common.Cancelable

import i1.H_2

import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.vendor.gson.stream.c_2
import io.sentry.x0_2

import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Writer
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.AlgorithmParameterSpec
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.security.auth.x500.X500Principal

import kotlin.coroutines.coroutineContext

import k2.E_2

import o4.v_2

import p4.m0_2

class AppAdapter : E4.b_2, ac.i_2, x0_2, io.sentry.internal.debugmeta.a_2, Y3.n_2, A1.t_2, t7.i_2 {
    /**
     * Set by the constructor to a wrapped writer, key alias, context, lambda, map, list or
     * delegate; every method casts it without checking.
     */
    var target: Any? = null
    /**
     * Holds the second value for the chosen mode, such as a context, logger, cache map, saved
     * gesture flags or the track array.
     */
    var store: Any? = null

    constructor(target: Any?, store: Any?) {
        this.target = target
        this.store = store
    }

    /**
     * Writer mode: target wraps the Writer and receives every value method's output, and store
     * holds the object built from maxDepth that l() passes values to.
     */
    constructor(maxDepth: Int, writer: Writer) {
        this.target = c_2(writer)
        this.store = H_2(maxDepth)
    }

    /**
     * Cache mode for getOrCreateValue: target is the compute function and store the concurrent map
     * of results.
     */
    constructor(invokable: Function1<*, *>) {
        this.target = invokable as kotlin.jvm.internal.Lambda<*>
        this.store = ConcurrentHashMap<Any, Any>()
    }

    /**
     * Only kind 3 sets the fields, for getId: target maps names to ids and store is an
     * AtomicInteger starting at 0.
     */
    constructor(kind: Int) {
        when (kind) {
            3 -> {
                this.target = ConcurrentHashMap<Any, Any>()
                this.store = AtomicInteger(0)
            }

            else -> {
                HashSet<Any>()
            }
        }
    }

    /**
     * Mode for i(): if getApplicationContext returns null, the given context is kept instead;
     * store is the logger used for every failure message.
     */
    constructor(context: Context, logger: ILogger?) {
        this.target = context.getApplicationContext() ?: context
        this.store = logger
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    constructor(context: Context) {
        // Must be assigned before keyAlias is read, because keyAlias derives the alias from the
        // context in store.
        this.store = context

        // Create the key if it doesn't exist yet.
        val alias = keyAlias
        // buildKeySpec reads the alias back from target, so this assignment must come before key
        // generation.
        this.target = alias
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)

        // The pair is generated only when the alias has no entry, so later constructions reuse the
        // existing key.
        if (keyStore.getKey(alias, null) == null) {
            // Generate the key pair under the English locale, then restore the previous one.
            val previousLocale = Locale.getDefault()

            try {
                setLocale(Locale.ENGLISH)

                val start = Calendar.getInstance()
                val end = Calendar.getInstance()
                // The certificate runs from now to 25 years later; a key made in year N expires in
                // year N+25.
                end.add(Calendar.YEAR, 25)

                val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                generator.initialize(buildKeySpec(start, end))
                // The pair stays in the keystore under the alias; the returned object is not kept,
                // and unwrapKey later fetches the private key by alias.
                generator.generateKeyPair()
            } finally {
                // Runs even if generation throws, which restores the locale captured before the
                // try.
                setLocale(previousLocale)
            }
        }
    }

    /**
     * Closed-caption mode: target is the format list and store an array of nulls of the same size,
     * which createTracks fills.
     */
    constructor(list: List<*>) : this(
        list,
        arrayOfNulls<I_2>(
            list.size
        )
    ) {
    }

    constructor()

    /**
     * Uses the same n() call that c, g and m make for a null value.
     */
    fun writeNull(): x0_2 {
        (this.target as c_2).n()
        return this
    }

    fun acquireImage() {
        m0_2.a()
        t0.g_2.h(
            availableImages() > 0,
            "Too many acquire images. Close image to be able to process next."
        )
        throw NullPointerException()
    }

    /**
     * Reverses suspendGesture by removing the saved g value and writing it back. If nothing was
     * saved, the method returns and the detector is untouched. Ordinal 1 selects e and every other
     * ordinal selects h, matching suspendGesture.
     */
    fun restoreGesture(gesture: f7.a_2) {
        val info = (this.store as LinkedHashMap<f7.a_2, Boolean>).remove(gesture) ?: return // ignore if no info exists

        val gesturesManager = this.target as W.f_2
        val detector: y6.h_2 = when (gesture.ordinal) {
            1 -> gesturesManager.e as y6.i_2
            else -> gesturesManager.h as y6.c_2
        }
        detector.g = info
        // A restored false value with q set also sets r, the same step suspendGesture takes when
        // it clears g.
        if (!info && detector.q) {
            detector.r = true
        }
    }

    /**
     * Saves the detector's current g under the gesture, then sets g to false. Suspending twice
     * before a restore overwrites the saved value with false, so restoreGesture then leaves g
     * false.
     */
    fun suspendGesture(gesture: f7.a_2) {
        val gesturesManager = this.target as W.f_2
        val detector: y6.h_2 = when (gesture.ordinal) {
            1 -> gesturesManager.e as y6.i_2
            else -> gesturesManager.h as y6.c_2
        }
        (this.store as LinkedHashMap<f7.a_2, Boolean>).put(
            gesture,
            detector.g
        ) // remember prev state for restoring
        detector.g = false
        if (detector.q) {
            detector.r = true
        }
    }

    /**
     * Needs a Context in store, so only instances from the key-storage constructor can call it; it
     * changes the JVM default locale and the resources' Configuration object.
     */
    fun setLocale(locale: Locale?) {
        Locale.setDefault(locale)

        val appContext = this.store as Context
        val config = appContext.getResources().getConfiguration()
        config.setLocale(locale)
        appContext.createConfigurationContext(config)
    }

    /**
     * Fetches the private key stored under the alias in target and uses it to unwrap an AES secret
     * key. It throws if the alias has no entry or the entry is not a PrivateKey.
     */
    @Throws(Exception::class)
    fun unwrapKey(wrappedKey: ByteArray?): Key {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)

        val alias = this.target as String?
        val key = keyStore.getKey(alias, null)
            ?: throw Exception(
                E7.a_2.n(
                    "No key found under alias: ",
                    alias
                )
            )

        if (key !is PrivateKey) {
            throw Exception("Not an instance of a PrivateKey")
        }

        val cipher: Cipher = createRsaCipher()
        // algorithmSpec always returns null, so init receives no extra parameters here.
        cipher.init(Cipher.UNWRAP_MODE, key, this.algorithmSpec)
        return cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY)
    }

    /**
     * Only a successful task whose non-null Bundle result contains google.messenger is chained to
     * a new task from the messenger in target, using the Bundle in store. Failures and every other
     * result return the original task unchanged.
     */
    override fun H(task: E4.k_2): Any? {
        val messenger = this.target as W3.c_2

        if (task.isSuccessful()) {
            val result = task.getResult() as Bundle?
            if (result != null) {
                if (result.containsKey("google.messenger")) {
                    return messenger.a(this.store as Bundle?)
                        .onSuccessTask(W3.i_2.A, W3.e_2.X)
                }
            }
        }

        return task
    }

    /**
     * A Long is always finite, so unlike b and g there is no check; like the other value writers
     * it calls u() and then a() before writing.
     */
    override fun a(value: Long): x0_2 {
        val writer = this.target as c_2
        writer.u()
        writer.a()
        writer.f.write(value.toString())
        return this
    }

    /**
     * Unless Z is true, NaN and infinities throw before anything is written. For example, 1.5 is
     * written as 1.5, while Double.NaN throws.
     */
    override fun b(value: Double): x0_2 {
        val writer = this.target as c_2
        writer.u()
        if (!writer.Z && (value.isNaN() || value.isInfinite())) {
            throw IllegalArgumentException("Numeric values must be finite, but was " + value)
        }
        writer.a()
        writer.f.append(value.toString())
        return this
    }

    /**
     * A null string goes through n() rather than the value path; a non-null string is written by
     * r().
     */
    override fun c(value: String?): x0_2 {
        val writer = this.target as c_2
        if (value == null) {
            writer.n()
        } else {
            writer.u()
            writer.a()
            writer.r(value)
        }
        return this
    }

    override suspend fun collect(collector: ac.j_2) {
        // Run the start action on a safe collector, then collect the upstream flow.
        val safeCollector = x_2(collector, coroutineContext)
        // The finally block releases the wrapper even if the start action throws. The upstream in
        // store is then collected straight into the original collector, not the wrapper, so
        // start-action values come first.
        try {
            (this.target as suspend ac.j_2.() -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
        (this.store as Q_2).collect(collector)
    }

    /**
     * Z is the flag that b and g check before they reject non-finite numbers.
     */
    override fun d(lenient: Boolean) {
        val writer = this.target as c_2
        writer.Z = lenient
    }

    override fun e(value: Boolean): x0_2 {
        val writer = this.target as c_2
        writer.u()
        writer.a()
        writer.f.write(if (value) "true" else "false")
        return this
    }

    /**
     * Passes 3, the same value k() pushes when it opens an object, together with 5 and the closing
     * brace.
     */
    override fun f(): x0_2 {
        (this.target as c_2).c(3, 5, '}')
        return this
    }

    /**
     * Checks the text form, so any Number whose toString is -Infinity, Infinity or NaN is rejected
     * unless Z is true. For example, Float.POSITIVE_INFINITY prints Infinity and throws.
     */
    override fun g(number: Number?): x0_2 {
        val writer = this.target as c_2
        if (number == null) {
            writer.n()
        } else {
            writer.u()
            val text = number.toString()
            if (!writer.Z && (text == "-Infinity" || text == "Infinity" || text == "NaN")) {
                throw IllegalArgumentException("Numeric values must be finite, but was " + number)
            }
            writer.a()
            writer.f.append(text)
        }
        return this
    }

    /**
     * Appends a bare newline through the value path after the same u() and a() calls.
     */
    override fun h(): x0_2 {
        val writer = this.target as c_2
        writer.u()
        writer.a()
        writer.f.append("\n")
        return this
    }

    /**
     * Reads sentry-debug-meta.properties from assets into a one-element list. A missing file is
     * logged at INFO, and read errors or malformed content at ERROR. Each of these failures
     * returns null.
     */
    override fun i(): List<Properties>? {
        val logger = this.store as ILogger?
        val assets = (this.target as Context).getAssets()
        try {
            BufferedInputStream(
                assets.open("sentry-debug-meta.properties")
            ).use { propertiesStream ->
                val properties = Properties()
                properties.load(
                    propertiesStream
                )
                // use closes the stream before the list is returned.
                return Collections.singletonList(properties)
            }
        } catch (e: FileNotFoundException) {
            logger!!.d(
                SentryLevel.INFO,
                e,
                "%s file was not found.",
                "sentry-debug-meta.properties"
            )
        } catch (e: IOException) {
            logger!!.e(
                SentryLevel.ERROR, "Error getting Proguard UUIDs.",
                e
            )
        } catch (e: RuntimeException) {
            logger!!.d(
                SentryLevel.ERROR,
                e,
                "%s file is malformed.",
                "sentry-debug-meta.properties"
            )
        }
        return null
    }

    /**
     * Opens an object: it pushes 3 onto the s stack at index A, increments A and writes '{'.
     */
    override fun k(): x0_2 {
        val writer = this.target as c_2
        writer.u()
        writer.a()
        val size = writer.A
        val stack = writer.s
        // The stack doubles when full before the push; a full stack of 32 entries grows to 64.
        if (size == stack.size) {
            writer.s = Arrays.copyOf(stack, size * 2)
        }
        writer.s[writer.A++] = 3
        writer.f.write(123) // '{'
        return this
    }

    /**
     * Hands this adapter, the logger and the value to the object built from maxDepth in store.
     */
    override fun l(logger: ILogger?, value: Any?): x0_2 {
        val serializer = this.store as H_2
        serializer.P(this, logger, value)
        return this
    }

    override fun m(value: Boolean?): x0_2 {
        val writer = this.target as c_2
        if (value == null) {
            writer.n()
        } else {
            writer.u()
            writer.a()
            writer.f.write(if (value) "true" else "false")
        }
        return this
    }

    /**
     * Expects the two-value constructor to have stored the callback target and the
     * LocationRequest; it forwards both with the listener to the client's F.
     */
    override fun m0(client: Any?, callback: Any?) {
        val listener = callback as E4.l?
        val locationClient = client as v_2?

        locationClient!!.F(
            this.target as D1.c_2?,
            this.store as LocationRequest?,
            listener
        )
    }

    /**
     * Records a pending member name in f0. The checks run in order: a null name, a name already
     * pending, then A of 0, which the message reports as a closed writer.
     */
    override fun n(name: String?): x0_2 {
        val writer = this.target as c_2

        if (name == null) {
            throw NullPointerException("name == null")
        } else if (writer.f0 != null) {
            throw IllegalStateException()
        } else if (writer.A == 0) {
            throw IllegalStateException("JsonWriter is closed.")
        } else {
            writer.f0 = name
        }
        return this
    }

    /**
     * Delegates parsing to target; a non-empty list in store is applied through the result's a(),
     * while a null or empty list returns the result as is.
     */
    @Throws(IOException::class)
    override fun o(uri: Uri, input: e1.j_2): Any? {
        val result = (this.target as A1.t_2).o(uri, input) as r1.a_2

        val filter = this.store as List<*>?
        if (filter == null || filter.isEmpty()) {
            return result
        } else {
            return result.a(filter)
        }
    }

    /**
     * Built from the package name, so com.example.app becomes
     * com.example.app.FlutterSecureStoragePluginKey.
     */
    val keyAlias: String
        get() = (this.store as Context).getPackageName() + ".FlutterSecureStoragePluginKey"

    /**
     * For each format in target, creates a type-3 track on output and stores it at the same index
     * in store. The loop ends when the index reaches the array length, which the list constructor
     * set to the list size.
     */
    fun createTracks(output: E1.q_2, idGenerator: E_2) {
        var index = 0
        while (true) {
            val tracks = this.store as Array<I_2?>
            if (index >= tracks.size) {
                return
            }
            idGenerator.a()
            idGenerator.b()
            val track = output.x(idGenerator.d, 3)
            val format = (this.target as List<*>)[index] as Z0.r_2
            val mimeType = format.m
            // Only the cea-608 and cea-708 MIME types satisfy the condition passed here.
            c1.a_2.f(
                "application/cea-608" == mimeType || "application/cea-708" == mimeType,
                "Invalid closed caption MIME type provided: " + mimeType
            )
            var id = format.a
            // A format without an id gets idGenerator.e, after one more b() call.
            if (id == null) {
                idGenerator.b()
                id = idGenerator.e
            }
            val builder = Z0.q_2()
            builder.a = id
            builder.l = G_2.l(mimeType)
            builder.e = format.e
            builder.d = format.d
            builder.E = format.F
            builder.o = format.p
            com.mapbox.maps.mapbox_maps.pigeons.a_2.B(builder, track)
            tracks[index] = track
            index++
        }
    }

    /**
     * Returns the Cancelable from observeDataSource so the caller can stop the observer built from
     * this adapter and the event.
     */
    override fun run(dataLoadedContext: s7.c_2, event: q7.a_2?): Cancelable {
        return dataLoadedContext.observeDataSource(
            com.mapbox.maps.mapbox_maps.b_2(
                this,
                event as q7.c_2?, 1
            )
        )
    }

    /**
     * Computes outside any lock, so two threads can compute the same key at once. putIfAbsent
     * keeps the first stored value and both callers return it. A computed null cannot go into a
     * ConcurrentHashMap, so putIfAbsent throws.
     */
    fun getOrCreateValue(key: Class<*>): Any? {
        val map = this.store as ConcurrentHashMap<Class<*>?, Any?>
        var value = map.get(key)
        if (value == null) {
            val computedValue = (this.target as Function1<Class<*>?, Any?>).invoke(key)
            value = map.putIfAbsent(key, computedValue)
            if (value == null) value = computedValue
        }

        return value
    }

    /**
     * Always null; unwrapKey passes it to Cipher.init.
     */
    val algorithmSpec: AlgorithmParameterSpec?
        get() = null

    /**
     * Returns X.F() minus s, read while holding imageReader.f so that both values are taken under
     * the same lock.
     */
    fun availableImages(): Int {
        m0_2.a()
        t0.g_2.h(this.target != null, "The ImageReader is not initialized.")
        val imageReader = this.target as a0_2
        synchronized(imageReader.f) {
            return imageReader.X.F() - imageReader.s
        }
    }

    /**
     * An unlocked get answers names already cached. Only a miss takes the lock on ids and
     * rechecks, so through this method the factory runs at most once per name. A null from
     * kClass.h() throws.
     */
    fun getId(kClass: Ma.d_2): Int {
        val ids = this.target as ConcurrentHashMap<String, Int>
        val name = kClass.h()!!
        val factory = M_2(this, 13)
        val cached = ids.get(name)
        if (cached != null) {
            return cached
        }
        synchronized(ids) {
            var id = ids.get(name)
            if (id == null) {
                val created = factory.invoke(name)
                ids.putIfAbsent(name, (created as Number).toInt())
                id = created as Int
            }
            return id
        }
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class, NoSuchPaddingException::class)
    fun createRsaCipher(): Cipher {
        // The RSA/ECB/PKCS1Padding transformation must match the block mode and padding allowed by
        // buildKeySpec.
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround")
    }

    fun getTagsForWorkSpecId(workSpecId: String?): ArrayList<String?> {
        val query = v2.o_2.d(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        // A null id is bound with E(1) and any other id with i(1, id) before the query runs.
        if (workSpecId == null) {
            query.E(1)
        } else {
            query.i(1, workSpecId)
        }
        val database: WorkDatabase = this.target as WorkDatabase_Impl
        database.b()
        val cursor = database.m(query, null)
        try {
            val list = ArrayList<String?>(cursor.getCount())
            while (cursor.moveToNext()) {
                // A null tag column becomes a null entry rather than being skipped.
                list.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
            return list
        } finally {
            // The cursor and query are released even if reading throws.
            cursor.close()
            query.m()
        }
    }

    /**
     * The alias in target names both the key entry and the certificate subject; alias x gives
     * CN=x. The validity window is serial 1 with the given start and end.
     */
    fun buildKeySpec(start: Calendar, end: Calendar): KeyGenParameterSpec {
        val alias = this.target as String

        // ECB and PKCS1Padding must match the transformation that createRsaCipher asks for.
        return KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setCertificateSubject(X500Principal(E7.a_2.n("CN=", alias)))
            .setDigests("SHA-256")
            .setBlockModes("ECB")
            .setEncryptionPaddings("PKCS1Padding")
            .setCertificateSerialNumber(BigInteger.valueOf(1L))
            .setCertificateNotBefore(start.getTime())
            .setCertificateNotAfter(end.getTime())
            .build()
    }

    companion object {
        @JvmStatic
        fun wrapList(list: List<*>): J_2 {
            // An empty list returns the shared J_2.A instead of a new wrapper.
            return if (list.isEmpty()) J_2.A else J_2(list)
        }
    }
}
