// Stand-in for the minified string helper a_2: joins two strings.
package E7

object a_2 {
    @JvmStatic
    fun n(first: String?, second: String?): String = first + second
}
