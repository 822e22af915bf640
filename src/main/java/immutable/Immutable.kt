/*
 * copyOf copies the items into a new list and wraps it read-only, so later changes to the source
 * do not show.
 */
package immutable

import java.util.Collections

class ItemCollection : ArrayList<Any?>()

object ImmutableLists {
    @JvmStatic
    fun copyOf(items: Collection<*>): List<Any?> = Collections.unmodifiableList(ArrayList(items))
}
