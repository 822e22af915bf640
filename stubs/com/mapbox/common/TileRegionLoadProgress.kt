// Stand-in for Mapbox's tile region load progress.
package com.mapbox.common

class TileRegionLoadProgress(@JvmField val completedResourceCount: Long, @JvmField val requiredResourceCount: Long)
