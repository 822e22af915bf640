// Stand-in for the error-reporting SDK's minified span id.
package io.sentry

class L1(private val value: String) {
    override fun toString() = value
}
