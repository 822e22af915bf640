/*
 * Holds an item, possibly null, and its index, both fixed at construction.
 */
package pipeline

class FrameEntry(private val item: Any?, private val index: Int) {
    fun getItem() = item

    fun getIndex() = index
}
