/*
 * Receives the outcome of a metadata load: the loaded value, or a throwable that may be null.
 */
package emoji

abstract class LoadCallback {
    abstract fun onLoaded(metadata: Any)

    abstract fun onFailed(throwable: Throwable?)
}
