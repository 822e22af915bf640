package textfield

import android.view.View

// Fades a text field's clear-text icon in or out.
class ClearTextIconDelegate(@JvmField val icon: View) {
    fun animateIcon(show: Boolean) {
        if (show) icon.visibility = View.VISIBLE
        icon.animate().alpha(if (show) 1f else 0f).setDuration(150)
    }
}
