// Stand-in for the minified precondition helper g_2: state checks.
package t0

object g_2 {
    @JvmStatic
    fun h(expression: Boolean, message: String) {
        if (!expression) throw IllegalStateException(message)
    }
}
