// Stand-in for the error-reporting SDK's vendored JSON stream writer (minified c_2).
package io.sentry.vendor.gson.stream

import java.io.Writer

// Scopes on the stack: 1 empty array, 2 nonempty array, 3 empty object, 4 dangling name,
// 5 nonempty object, 6 empty document, 7 nonempty document.
class c_2(@JvmField val f: Writer) {
    @JvmField var s = IntArray(32)
    @JvmField var A = 0
    @JvmField var Z = false
    @JvmField var f0: String? = null

    init {
        s[A++] = 6
    }

    private fun peek(): Int {
        check(A != 0) { "JsonWriter is closed." }
        return s[A - 1]
    }

    // Writes the pending name, if any, before its value.
    fun u() {
        val name = f0 ?: return
        val context = peek()
        if (context == 5) {
            f.write(','.code)
        } else {
            check(context == 3) { "Nesting problem." }
        }
        s[A - 1] = 4
        r(name)
        f0 = null
    }

    // Writes the separator that the next value needs and moves the scope on.
    fun a() {
        when (peek()) {
            7 -> check(Z) { "JSON must have only one top-level value." }
            6 -> s[A - 1] = 7
            1 -> s[A - 1] = 2
            2 -> f.write(','.code)
            4 -> {
                f.write(':'.code)
                s[A - 1] = 5
            }
            else -> throw IllegalStateException("Nesting problem.")
        }
    }

    fun r(value: String) {
        f.write('"'.code)
        for (ch in value) {
            when {
                ch == '"' || ch == '\\' -> f.write("\\" + ch)
                ch == '\n' -> f.write("\\n")
                ch == '\r' -> f.write("\\r")
                ch == '\t' -> f.write("\\t")
                ch < ' ' || ch == '\u2028' || ch == '\u2029' -> f.write(String.format("\\u%04x", ch.code))
                else -> f.write(ch.code)
            }
        }
        f.write('"'.code)
    }

    /**
     * Always writes the pending name and then null, while Gson's writer drops a pending name and
     * writes nothing when serializing nulls is off.
     */
    fun n() {
        u()
        a()
        f.write("null")
    }

    fun c(empty: Int, nonempty: Int, bracket: Char) {
        val context = peek()
        check(context == nonempty || context == empty) { "Nesting problem." }
        check(f0 == null) { "Dangling name: $f0" }
        A--
        f.write(bracket.code)
    }
}
