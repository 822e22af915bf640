/*
 * Keeps a handler, a list of pending runnables and two closeable resources; release closes
 * whichever resource it is handed.
 */
package app.tasks

import android.os.Handler

// Holds the handler that updates are posted on, the pending updates and the two resources they use until released.
class DelayedUpdater(@JvmField val handler: Handler, @JvmField val first: AutoCloseable?, @JvmField val second: AutoCloseable?) {
    @JvmField val pending = ArrayList<Runnable>()

    fun release(resource: AutoCloseable?) {
        // A null resource is skipped. A non-null one is closed on every call, so releasing it
        // twice closes it twice.
        resource?.close()
    }
}
