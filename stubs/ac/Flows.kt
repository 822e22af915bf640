// Stand-in for the coroutines flow API (minified ac): flow, collector, a flow of given values.
package ac

interface i_2 {
    suspend fun collect(collector: j_2)
}

fun interface j_2 {
    suspend fun emit(value: Any?)
}

class Q_2(private vararg val values: Any?) : i_2 {
    override suspend fun collect(collector: j_2) {
        for (value in values) collector.emit(value)
    }
}
