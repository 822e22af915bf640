package fontmetadata

import android.content.Context
import android.content.pm.ProviderInfo
import emoji.LoadCallback
import java.util.concurrent.Executor

// Loads the emoji font metadata from the given font provider on its executor.
class FontMetadataLoader(private val context: Context, private val provider: ProviderInfo) : MetadataLoader {
    @JvmField val lock = Any()
    @JvmField var executor: Executor? = null

    override fun load(callback: LoadCallback) {
        val executor = synchronized(lock) { executor!! }
        executor.execute {
            try {
                callback.onLoaded(context.packageManager.getApplicationInfo(provider.packageName, 0))
            } catch (t: Throwable) {
                callback.onFailed(t)
            }
        }
    }
}
