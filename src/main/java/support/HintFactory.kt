/*
 * Wraps a value of any type, possibly null, in a new Hint.
 */
package support

import io.sentry.Hint

object HintFactory {
    @JvmStatic
    fun createHint(type: Any?) = Hint(type)
}
