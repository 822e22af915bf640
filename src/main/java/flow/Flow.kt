/*
 * A minimal flow contract in which a Flow pushes values into a FlowCollector. ForwardingCollector
 * sits between the two, folds each value into shared state, and passes the new state on.
 */
package flow

import kotlin.jvm.internal.Ref

interface Flow {
    suspend fun collect(collector: FlowCollector)
}

fun interface FlowCollector {
    suspend fun emit(value: Any?)
}

fun interface Transform {
    suspend fun apply(state: Any?, value: Any?): Any?
}

// Each value goes through the transform with the state kept so far; the result is the new state and
// goes downstream.
class ForwardingCollector(private val state: Ref.ObjectRef<Any?>, private val downstream: FlowCollector, private val transform: Transform) :
    FlowCollector {
    override suspend fun emit(value: Any?) {
        // With a summing transform and state 0, emitting 2 then 3 sends 2 then 5 downstream. The
        // state lives in the ObjectRef, so whoever created that ref sees it change.
        state.element = transform.apply(state.element, value)
        downstream.emit(state.element)
    }
}
