/*
 * Delivers a session snapshot to one observer on the executor paired with it.
 */
package observers

import session.SessionSnapshot
import java.util.concurrent.Executor

// Notifies an observer entry (observer to its executor) on that executor.
class ObserverRegistry {
    fun interface Observer {
        fun onUpdate(snapshot: SessionSnapshot)
    }

    /**
     * The value must be an Executor and the key an Observer. A bad value fails here with
     * ClassCastException, but a bad key fails only later, on the executor.
     */
    fun notifyObserver(snapshot: SessionSnapshot, entry: Map.Entry<*, *>) =
        (entry.value as Executor).execute { (entry.key as Observer).onUpdate(snapshot) }
}
