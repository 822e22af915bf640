// Stand-in for the Mapbox Flutter plugin's tile store controller: g and q send tile region progress to the Dart side.
package com.mapbox.maps.mapbox_maps.offline

import com.mapbox.common.TileRegionEstimateProgress
import com.mapbox.common.TileRegionLoadProgress
import io.flutter.plugin.common.EventChannel

class TileStoreController(@JvmField val progressSinks: Map<String, EventChannel.EventSink>) {
    private fun send(id: String, completed: Long, required: Long) =
        progressSinks[id]?.success(mapOf("completedResourceCount" to completed, "requiredResourceCount" to required))

    companion object {
        @JvmStatic
        fun g(controller: TileStoreController, id: String, progress: TileRegionEstimateProgress) =
            controller.send(id, progress.completedResourceCount, progress.requiredResourceCount)

        @JvmStatic
        fun q(controller: TileStoreController, id: String, progress: TileRegionLoadProgress) =
            controller.send(id, progress.completedResourceCount, progress.requiredResourceCount)
    }
}
