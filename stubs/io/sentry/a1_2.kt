// Stand-in for the error-reporting SDK's envelope item (minified a1_2): header a and a JSON payload.
package io.sentry

import com.google.gson.Gson
import io.sentry.clientreport.b_2

class a1_2(@JvmField val a: Header, private val data: String) {
    class Header(@JvmField val A: g1_2)

    // A transaction's payload: its spans.
    class Transaction(@JvmField val H0: List<Any?>)

    fun c(serializer: Gson): b_2? = serializer.fromJson(data, b_2::class.java)

    fun f(serializer: Gson): Transaction? = serializer.fromJson(data, Transaction::class.java)

    companion object {
        @JvmStatic
        fun a(serializer: Gson, clientReport: b_2) = a1_2(Header(g1_2.ClientReport), serializer.toJson(clientReport))
    }
}
