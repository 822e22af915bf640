// Stand-in for Mapbox's lifecycle monitor: c delivers a state to an observer entry (id to observer).
package com.mapbox.common

class LifecycleMonitorAndroid {
    fun interface Observer {
        fun onLifecycleStateChanged(state: LifecycleMonitoringState, description: String)
    }

    companion object {
        @JvmStatic
        fun c(entry: Map.Entry<*, *>, state: LifecycleMonitoringState, description: String) =
            (entry.value as Observer).onLifecycleStateChanged(state, description)
    }
}
