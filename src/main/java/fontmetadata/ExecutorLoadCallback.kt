/*
 * Decorates a load callback so that the executor that did the loading is shut down once either
 * outcome arrives.
 */
package fontmetadata

import emoji.LoadCallback
import java.util.concurrent.ThreadPoolExecutor

// Passes the result on to the sink, then shuts the loading executor down.
class ExecutorLoadCallback(private val sink: LoadCallback, private val executor: ThreadPoolExecutor) : LoadCallback() {
    override fun onLoaded(metadata: Any) {
        try {
            sink.onLoaded(metadata)
        } finally {
            // Shutdown sits in finally, so it happens even when the sink throws; that exception
            // still propagates afterwards.
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            sink.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
