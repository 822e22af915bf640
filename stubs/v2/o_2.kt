// Stand-in for the database library's query with bound arguments (minified o_2).
package v2

class o_2(@JvmField val sql: String, argumentCount: Int) {
    @JvmField val arguments = arrayOfNulls<String>(argumentCount)

    // Binds SQL NULL at a 1-based index.
    fun E(index: Int) {
        arguments[index - 1] = null
    }

    fun i(index: Int, value: String) {
        arguments[index - 1] = value
    }

    // Releases the query: its bound values are cleared.
    fun m() {
        arguments.fill(null)
    }

    companion object {
        @JvmStatic
        fun d(argumentCount: Int, sql: String): o_2 = o_2(sql, argumentCount)
    }
}
