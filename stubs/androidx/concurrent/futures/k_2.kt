// Stand-in for AndroidX's minified future completer: a sets the value, b sets the failure; the first wins.
package androidx.concurrent.futures

class k_2 {
    @JvmField var value: Any? = null
    @JvmField var failure: Throwable? = null
    @JvmField var done = false

    @Synchronized
    fun a(result: Any?): Boolean {
        if (done) return false
        value = result
        done = true
        return true
    }

    @Synchronized
    fun b(throwable: Throwable): Boolean {
        if (done) return false
        failure = throwable
        done = true
        return true
    }
}
