/*
 * Sets a checkable icon's state for an autocomplete field and keeps a popupDirty flag for callers.
 */
package textfield

import android.widget.AutoCompleteTextView
import android.widget.Checkable

// Keeps a dropdown's icon checked while its popup shows.
class DropdownIconDelegate(@JvmField val autoComplete: AutoCompleteTextView, private val icon: Checkable) {
    @JvmField var popupDirty = false

    fun setChecked(checked: Boolean) {
        icon.isChecked = checked
    }
}
