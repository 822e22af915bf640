// Stand-in for the media player's format, format builder and MIME helper (minified Z0).
package Z0

// Fields: a id, m/l sample MIME type, e selection flags, d language, F/E accessibility
// channel, p/o initialization data.
class r_2(builder: q_2) {
    @JvmField val a: String? = builder.a
    @JvmField val m: String? = builder.l
    @JvmField val e: Int = builder.e
    @JvmField val d: String? = builder.d
    @JvmField val F: Int = builder.E
    @JvmField val p: List<ByteArray>? = builder.o
}

class q_2 {
    @JvmField var a: String? = null
    @JvmField var l: String? = null
    @JvmField var e = 0
    @JvmField var d: String? = null
    @JvmField var E = -1
    @JvmField var o: List<ByteArray>? = null
}

object G_2 {
    // Normalizes a MIME type.
    @JvmStatic
    fun l(mimeType: String?): String? = mimeType?.trim()?.lowercase()
}
