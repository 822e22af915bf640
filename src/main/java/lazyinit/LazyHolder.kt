/*
 * The initializer runs at most once; lazy's default mode synchronizes the first read across
 * threads.
 */
package lazyinit

// Computes its value on first read and keeps it.
class LazyHolder(initializer: () -> Any?) {
    val value by lazy(initializer)
}
