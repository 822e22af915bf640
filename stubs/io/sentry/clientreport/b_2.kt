// Stand-in for the error-reporting SDK's client report (minified b_2): a time and its discarded events s.
package io.sentry.clientreport

import java.util.Date

class b_2(@JvmField val timestamp: Date, @JvmField val s: List<e_2>)
