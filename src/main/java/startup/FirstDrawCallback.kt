/*
 * A single-method callback for a first draw, usable as a lambda.
 */
package startup

fun interface FirstDrawCallback {
    fun onFirstDraw()
}
