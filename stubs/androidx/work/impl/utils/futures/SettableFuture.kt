// Stand-in for WorkManager's settable future: keeps its first value and then runs its listeners.
package androidx.work.impl.utils.futures

import java.util.concurrent.Executor

class SettableFuture<V> {
    @JvmField var value: Any? = null
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    fun set(result: V): Boolean {
        synchronized(this) {
            // Null counts as unset here; the library's future completes with null too.
            if (value != null) return false
            value = result
        }
        listeners.forEach { it.second.execute(it.first) }
        return true
    }

    fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) {
            if (value == null) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }
}
