// Stand-in for Mapbox's app lifecycle states.
package com.mapbox.common

enum class LifecycleMonitoringState { STARTED, RESUMED, PAUSED, STOPPED }
