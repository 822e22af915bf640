/*
 * Wraps one item in a read-only list of one element.
 */
package support

object ListFactory {
    @JvmStatic
    fun <T> single(item: T) = listOf(item)
}
