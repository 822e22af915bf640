// Stand-in for the error-reporting SDK's envelope item (minified a1_2): header a and a JSON payload.
package io.sentry

import io.sentry.clientreport.b_2
import java.io.StringReader
import java.io.StringWriter

class a1_2(@JvmField val a: Header, private val data: String) {
    class Header(@JvmField val A: g1_2)

    // A transaction's payload: its spans.
    class Transaction(@JvmField val H0: List<Any?>)

    fun c(serializer: JsonSerializer): b_2? = serializer.c(StringReader(data), b_2::class.java)

    fun f(serializer: JsonSerializer): Transaction? = serializer.c(StringReader(data), Transaction::class.java)

    companion object {
        @JvmStatic
        fun a(serializer: JsonSerializer, clientReport: b_2) =
            a1_2(Header(g1_2.ClientReport), StringWriter().also { serializer.serialize(clientReport, it) }.toString())
    }
}
