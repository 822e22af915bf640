// Stand-in for the error-reporting SDK's task that stops frame-metrics collection: its collector and recorder.
package io.sentry.android.core

import android.app.Activity
import android.view.Window
import java.lang.ref.WeakReference

class d_2(@JvmField val a: Collector) {
    class Collector(@JvmField val recorder: Recorder)

    class Recorder(@JvmField val listener: Window.OnFrameMetricsAvailableListener) {
        @JvmField val activities: MutableList<WeakReference<Activity>> = ArrayList()
    }
}
