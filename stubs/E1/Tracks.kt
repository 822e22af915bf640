// Stand-in for the media player's extractor output and track output (minified E1).
package E1

import Z0.r_2

// Answers one track output per id.
class q_2 {
    @JvmField val tracks = LinkedHashMap<Int, I_2>()

    fun x(id: Int, type: Int): I_2 = tracks.getOrPut(id) { I_2() }
}

class I_2 {
    @JvmField var format: r_2? = null
}
