// Stand-in for the minified immutable list wrapper J_2, with one shared empty instance.
package Kb

class J_2(@JvmField val items: List<*>) {
    companion object {
        @JvmField val A = J_2(emptyList<Any?>())
    }
}
