// Stand-in for the error-reporting SDK's client report recorder interface (minified f_2).
package io.sentry.clientreport

import io.sentry.a1_2
import io.sentry.f1_2
import io.sentry.h_2

interface f_2 {
    fun d(reason: d_2, category: h_2)
    fun k(envelope: f1_2): f1_2
    fun l(reason: d_2, category: h_2, count: Long)
    fun m(reason: d_2, envelopeItem: a1_2?)
    fun t(reason: d_2, envelope: f1_2?)
}
