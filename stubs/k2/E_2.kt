// Stand-in for the media player's track id generator (minified E_2).
package k2

// a: generates the next id; b: checks one was generated; d: track id; e: format id.
class E_2(private val prefix: String, private val firstId: Int, private val increment: Int) {
    @JvmField var d = Int.MIN_VALUE
    @JvmField var e: String? = null

    fun a() {
        d = if (d == Int.MIN_VALUE) firstId else d + increment
        e = prefix + d
    }

    fun b() {
        check(d != Int.MIN_VALUE) { "generateNewId() must be called before retrieving ids." }
    }
}
