// Stand-in for the error-reporting SDK's client report key (minified c_2): reason a and category b.
package io.sentry.clientreport

data class c_2(@JvmField val a: String?, @JvmField val b: String?)
