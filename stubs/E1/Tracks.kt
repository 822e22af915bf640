// Stand-in for the media player's extractor output and track output (minified E1).
package E1

import Z0.r_2

// Answers one track output per id.
open class q_2 {
    @JvmField val tracks = LinkedHashMap<Int, I_2>()

    fun x(id: Int, type: Int): I_2 = tracks.getOrPut(id) { I_2(id, type) }
}

class I_2(@JvmField val id: Int, @JvmField val type: Int) {
    @JvmField var format: r_2? = null
}
