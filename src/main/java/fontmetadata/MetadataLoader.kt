/*
 * Starts a load whose outcome arrives through the callback instead of as a return value.
 */
package fontmetadata

import emoji.LoadCallback

interface MetadataLoader {
    fun load(callback: LoadCallback)
}
