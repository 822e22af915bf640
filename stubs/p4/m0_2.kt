// Stand-in for the minified thread helper m0_2: main-thread check.
package p4

import android.os.Looper

object m0_2 {
    @JvmStatic
    fun a() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }
}
