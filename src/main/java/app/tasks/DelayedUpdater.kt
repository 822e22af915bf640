package app.tasks

import android.os.Handler

// Posts updates on a handler and holds the two resources they use until released.
class DelayedUpdater(@JvmField val handler: Handler, @JvmField val first: AutoCloseable?, @JvmField val second: AutoCloseable?) {
    @JvmField val pending = ArrayList<Runnable>()

    fun release(resource: AutoCloseable?) {
        resource?.close()
    }
}
