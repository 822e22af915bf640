// Stand-in for the device's Android key store: JCA providers "AndroidKeyStore" and "AndroidKeyStoreBCWorkaround" on the JDK's RSA.
package device

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.Cipher
import javax.crypto.CipherSpi

class AndroidKeyStoreProvider private constructor(name: String, vararg services: Pair<String, Class<*>>) :
    Provider(name, "1.0", "Android key store stand-in") {
    init {
        for ((type, implementation) in services) put(type, implementation.name)
    }

    // Key pairs kept on the device, by alias.
    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String?, password: CharArray?): Key? = keys[alias]?.private
        override fun engineContainsAlias(alias: String?) = keys.containsKey(alias)
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String?) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String?) {
            keys.remove(alias)
        }
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        /**
         * No certificate is kept, so this gives null, unlike the device's key store, which holds a
         * self-signed certificate for each generated pair.
         */
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        /**
         * Importing a key throws in this stub, unlike the device's key store, which accepts
         * imported keys.
         */
        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }

    // Generates an RSA key pair on the JDK and keeps it under the spec's alias.
    class RsaGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()

        override fun generateKeyPair(): KeyPair {
            val spec = checkNotNull(spec) { "Not initialized" }
            val generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign")
            // Only the spec's alias and size are used, and its purposes and paddings are not
            // enforced, unlike the device, where a key works only for what its spec allows.
            generator.initialize(if (spec.keySize > 0) spec.keySize else 2048)
            // The pair is an ordinary JDK key pair, so its private key gives its encoded bytes,
            // unlike the device's key store, whose private keys give none.
            val pair = generator.generateKeyPair()
            keys[spec.keystoreAlias] = pair
            return pair
        }
    }

    // RSA/ECB/PKCS1Padding on the JDK's cipher.
    class RsaCipher : CipherSpi() {
        private val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE")

        override fun engineSetMode(mode: String?) {}
        override fun engineSetPadding(padding: String?) {}
        override fun engineGetBlockSize() = cipher.blockSize
        override fun engineGetOutputSize(inputLen: Int) = cipher.getOutputSize(inputLen)
        override fun engineGetIV(): ByteArray? = cipher.iv
        override fun engineGetParameters(): AlgorithmParameters? = cipher.parameters
        override fun engineInit(opmode: Int, key: Key?, random: SecureRandom?) = cipher.init(opmode, key, random)
        override fun engineInit(opmode: Int, key: Key?, params: AlgorithmParameterSpec?, random: SecureRandom?) =
            cipher.init(opmode, key, params, random)
        override fun engineInit(opmode: Int, key: Key?, params: AlgorithmParameters?, random: SecureRandom?) =
            cipher.init(opmode, key, params, random)
        override fun engineUpdate(input: ByteArray?, offset: Int, length: Int): ByteArray? = cipher.update(input, offset, length)
        override fun engineUpdate(input: ByteArray?, offset: Int, length: Int, output: ByteArray?, outputOffset: Int) =
            cipher.update(input, offset, length, output, outputOffset)
        override fun engineDoFinal(input: ByteArray?, offset: Int, length: Int): ByteArray = cipher.doFinal(input, offset, length)
        override fun engineDoFinal(input: ByteArray?, offset: Int, length: Int, output: ByteArray?, outputOffset: Int) =
            cipher.doFinal(input, offset, length, output, outputOffset)
        override fun engineWrap(key: Key?): ByteArray = cipher.wrap(key)
        override fun engineUnwrap(wrappedKey: ByteArray?, algorithm: String?, type: Int): Key =
            cipher.unwrap(wrappedKey, algorithm, type)
    }

    companion object {
        private val keys = HashMap<String?, KeyPair>()

        // Installs both providers, as the device has them.
        @JvmStatic
        fun install() {
            Security.addProvider(
                AndroidKeyStoreProvider(
                    "AndroidKeyStore",
                    "KeyStore.AndroidKeyStore" to Store::class.java,
                    "KeyPairGenerator.RSA" to RsaGenerator::class.java
                )
            )
            Security.addProvider(
                AndroidKeyStoreProvider("AndroidKeyStoreBCWorkaround", "Cipher.RSA/ECB/PKCS1Padding" to RsaCipher::class.java)
            )
        }
    }
}
