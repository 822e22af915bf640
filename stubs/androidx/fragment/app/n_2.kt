// Stand-in for AndroidX fragment's minified shared transition state: o picks the outgoing side.
package androidx.fragment.app

class n_2(@JvmField val o: Boolean)
