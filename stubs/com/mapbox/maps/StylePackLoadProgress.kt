// Stand-in for Mapbox's style pack load progress.
package com.mapbox.maps

class StylePackLoadProgress(@JvmField val completedResourceCount: Long, @JvmField val requiredResourceCount: Long)
