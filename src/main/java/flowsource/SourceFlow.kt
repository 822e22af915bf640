/*
 * A Flow made from a block; the block runs with the collector as its receiver, once per collect
 * call.
 */
package flowsource

import flow.Flow
import flow.FlowCollector

class SourceFlow(private val block: suspend FlowCollector.() -> Unit) : Flow {
    override suspend fun collect(collector: FlowCollector) = collector.block()
}
