/*
 * Animates the alpha of a clear-text icon.
 */
package textfield

import android.animation.ObjectAnimator
import android.view.View

// Fades a text field's clear-text icon in or out.
class ClearTextIconDelegate(@JvmField val icon: View) {
    fun animateIcon(show: Boolean) {
        // The icon is made visible before it fades in; fading out only lowers alpha over 150 ms
        // and leaves visibility as it was.
        if (show) icon.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(icon, View.ALPHA, if (show) 1f else 0f).setDuration(150).start()
    }
}
