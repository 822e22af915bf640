/*
 * Asks the package manager for content providers that answer the load-emoji-font action, and
 * builds a config whose metadata loader reads from the first of them.
 */
package emoji

import android.content.Context
import android.content.Intent
import fontmetadata.FontMetadataLoader
import fontmetadata.MetadataLoader

// Builds the emoji config from the font provider installed on the device, or null when there is none.
object DefaultConfigFactory {
    const val ACTION_LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT"

    class Config(@JvmField val metadataLoader: MetadataLoader)

    @JvmStatic
    fun create(context: Context): Config? {
        /**
         * With several matches the first in the package manager's order wins; with none, create
         * returns null.
         */
        val provider = context.packageManager
            .queryIntentContentProviders(Intent(ACTION_LOAD_EMOJI_FONT), 0)
            .firstOrNull()?.providerInfo ?: return null
        /**
         * The loader only keeps the provider's info here; it queries the provider later, when load
         * runs.
         */
        return Config(FontMetadataLoader(context, provider))
    }
}
