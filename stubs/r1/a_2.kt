// Stand-in for the media player's filterable manifest (minified a_2).
package r1

class a_2(@JvmField val streamKeys: List<Any?>) {
    // A copy that keeps only the given stream keys.
    fun a(keys: List<*>): a_2 = a_2(streamKeys.filter { it in keys })
}
