/*
 * Keeps one atomic counter for each pairing of every d_2 value with every h_2 value. The map is
 * built once, the first time get is called.
 */
package reports

import io.sentry.clientreport.c_2
import io.sentry.clientreport.d_2
import io.sentry.h_2
import java.util.concurrent.atomic.AtomicLong

class CountStorage(kind: Int, flag: Byte) {
    @JvmField
    val counts = Counts()

    // Every discard reason and data category pair, each starting at zero.
    class Counts {
        // Built under lazy's default synchronization; with 3 d_2 values and 4 h_2 values it would
        // hold 12 counters, each starting at zero.
        private val map: Map<c_2, AtomicLong> by lazy {
            d_2.values().flatMap { reason -> h_2.values().map { c_2(reason.reason, it.category) to AtomicLong() } }.toMap()
        }

        fun get() = map
    }
}
