// Stand-in for the minified lambda class M_2; kind 13 answers the next number of the adapter's counter.
package D0

import app.support.AppAdapter
import java.util.concurrent.atomic.AtomicInteger

class M_2(private val owner: Any?, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(param: Any?): Any? = when (kind) {
        13 -> ((owner as AppAdapter).store as AtomicInteger).getAndIncrement()
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
