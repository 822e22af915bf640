// Stand-in for AndroidX fragment's minified transition implementation; a is the platform one.
package androidx.fragment.app

open class q0_2 {
    companion object {
        @JvmField val a = q0_2()
    }
}
