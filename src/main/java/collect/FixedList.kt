/*
 * Wraps an array in a read-only AbstractList; copyOf reuses an existing FixedList and copies
 * anything else.
 */
package collect

// A list that cannot be changed after it is made.
class FixedList private constructor(private val items: Array<Any?>) : AbstractList<Any?>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]

    companion object {
        @JvmStatic
        fun copyOf(items: Collection<Any?>) = items as? FixedList ?: FixedList(items.toTypedArray())
    }
}
