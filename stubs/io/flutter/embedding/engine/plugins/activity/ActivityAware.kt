// Stand-in for the Flutter engine's activity lifecycle interfaces for plugins.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}

fun interface ActivityPluginBinding {
    fun getActivity(): Activity
}
