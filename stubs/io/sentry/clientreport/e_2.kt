// Stand-in for the error-reporting SDK's discarded event (minified e_2): reason f, category s, quantity A.
package io.sentry.clientreport

class e_2(@JvmField val f: String?, @JvmField val s: String?, @JvmField val A: Long)
