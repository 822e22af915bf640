// Stand-in for the error-reporting SDK's envelope (minified f1_2): header f and items s.
package io.sentry

class f1_2(@JvmField val f: W0_2, @JvmField val s: Iterable<a1_2>)
