package collect

/**
 * Collects items in order, nulls included. Each build copies them into a new FixedList, so the
 * builder can keep adding afterwards.
 */
class FixedListBuilder {
    private val items = ArrayList<Any?>()

    fun add(item: Any?) = apply { items.add(item) }

    fun build() = FixedList.copyOf(items)
}
