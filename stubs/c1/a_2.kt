// Stand-in for the minified precondition helper a_2: argument checks.
package c1

object a_2 {
    @JvmStatic
    fun f(expression: Boolean, message: String) {
        if (!expression) throw IllegalArgumentException(message)
    }
}
