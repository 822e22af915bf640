/*
 * Builds memoizing wrappers that cache a compute function's results per key in a concurrent map.
 */
package storage

import java.util.concurrent.ConcurrentHashMap

class StorageManager(debugText: String) {
    fun createMemoizedFunction(compute: (Any?) -> Any?) = MemoizedFunction(compute)
}

// Computes once per key and returns the stored value afterwards.
class MemoizedFunction(private val compute: (Any?) -> Any?) {
    private val values = ConcurrentHashMap<Any, Any>()

    /**
     * Two threads that miss on the same key may both compute; the later store wins.
     */
    fun invoke(key: Any?): Any? = values[key] ?: compute(key)!!.also { values[key!!] = it }
}
