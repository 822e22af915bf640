// Stand-in for the map SDK's scale bar view.
package com.mapbox.maps.plugin.scalebar

import android.content.Context
import android.view.View

/**
 * Draws nothing, unlike Mapbox's scale bar.
 */
class ScaleBarImpl(context: Context) : View(context)
