// Stand-in for the error-reporting SDK's 32-hex-digit id.
package io.sentry.protocol

class SentryId(id: String) {
    /**
     * Any string is accepted here, dashes dropped and lowercased, while the SDK's SentryId throws
     * when it is neither 32 nor 36 characters long.
     */
    private val value = id.replace("-", "").lowercase()

    override fun equals(other: Any?) = other is SentryId && other.value == value

    override fun hashCode() = value.hashCode()

    override fun toString() = value

    companion object {
        @JvmField val EMPTY_ID = SentryId("0".repeat(32))
    }
}
