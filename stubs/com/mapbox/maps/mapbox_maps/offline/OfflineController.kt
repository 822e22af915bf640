// Stand-in for the Mapbox Flutter plugin's offline controller: j sends style pack progress to the Dart side.
package com.mapbox.maps.mapbox_maps.offline

import com.mapbox.maps.StylePackLoadProgress
import io.flutter.plugin.common.EventChannel

class OfflineController(@JvmField val progressSinks: Map<String, EventChannel.EventSink>) {
    companion object {
        @JvmStatic
        fun j(controller: OfflineController, id: String, progress: StylePackLoadProgress) =
            controller.progressSinks[id]?.success(
                mapOf("completedResourceCount" to progress.completedResourceCount, "requiredResourceCount" to progress.requiredResourceCount)
            )
    }
}
