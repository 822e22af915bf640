// Stand-in for the map gesture detectors (minified y6).
package y6

// g: enabled, q: in progress, r: interrupted.
open class h_2 {
    @JvmField var g = true
    @JvmField var q = false
    @JvmField var r = false
}

class c_2 : h_2()

class i_2 : h_2()
