// Stand-in for the map SDK's cancelable handle.
package com.mapbox.common

fun interface Cancelable {
    fun cancel()
}
