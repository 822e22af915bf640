// Stand-in for Mapbox's tile region estimate progress.
package com.mapbox.common

class TileRegionEstimateProgress(@JvmField val completedResourceCount: Long, @JvmField val requiredResourceCount: Long)
