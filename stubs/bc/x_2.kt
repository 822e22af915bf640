// Stand-in for the coroutines safe collector (minified x_2): passes values on until released.
package bc

import ac.j_2
import kotlin.coroutines.CoroutineContext

class x_2(private val collector: j_2, private val collectContext: CoroutineContext) : j_2 {
    private var released = false

    override suspend fun emit(value: Any?) {
        // Unlike kotlinx.coroutines, emits from another context pass.
        check(!released) { "Flow collector used after it was released in $collectContext" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
