// Stand-in for the error-reporting SDK's lifecycle watcher: a(hint, end) keeps the last session-end request.
package io.sentry.android.core

class p_2 {
    @JvmField var hint: Any? = null
    @JvmField var ended = false

    fun a(hint: Any?, end: Boolean) {
        this.hint = hint
        ended = end
    }
}
