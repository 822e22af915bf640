/*
 * Serves the emoji font from a content provider. load runs on the executor set beforehand, asks
 * the provider's authority for row ids, and reads the first row's content whole into a ByteBuffer.
 * A missing row, a null cursor or stream, and any other error are all passed to onFailed.
 */
package fontmetadata

import android.content.ContentUris
import android.content.Context
import android.content.pm.ProviderInfo
import android.net.Uri
import android.provider.BaseColumns
import emoji.LoadCallback
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.util.concurrent.Executor

// Loads the emoji font from the given font provider on its executor: the file of the first row
// that the provider's authority answers with, read whole.
class FontMetadataLoader(private val context: Context, private val provider: ProviderInfo) : MetadataLoader {
    @JvmField val lock = Any()
    /**
     * Must be set before load is called; otherwise load throws NullPointerException on the calling
     * thread.
     */
    @JvmField var executor: Executor? = null

    override fun load(callback: LoadCallback) {
        // The executor is read under the lock, so a value set on another thread is seen, and the
        // lock is released before execute.
        val executor = synchronized(lock) { executor!! }
        executor.execute {
            try {
                val resolver = context.contentResolver
                val uri = Uri.parse("content://${provider.authority}")
                val id = resolver.query(uri, arrayOf(BaseColumns._ID), null, null, null)!!.use { cursor ->
                    if (!cursor.moveToFirst()) throw FileNotFoundException("No font served by $uri")
                    cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))
                }
                val bytes = resolver.openInputStream(ContentUris.withAppendedId(uri, id))!!.use { it.readBytes() }
                callback.onLoaded(ByteBuffer.wrap(bytes))
            } catch (t: Throwable) {
                callback.onFailed(t)
            }
        }
    }
}
