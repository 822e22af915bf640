// Stand-in for AndroidX fragment's minified transition info: the fragment it belongs to.
package androidx.fragment.app

class C0_2(@JvmField val c: Fragment)
