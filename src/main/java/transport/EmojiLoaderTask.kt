/*
 * Holds the context that an emoji loading task uses.
 */
package transport

import android.content.Context

class EmojiLoaderTask(@JvmField val context: Context)
