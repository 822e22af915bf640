// Stand-in for the Firebase remote config Flutter plugin: b completes the source with the app's parameters.
package io.flutter.plugins.firebase.firebaseremoteconfig

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigContainer
import tasks.TaskCompletionSource

class FirebaseRemoteConfigPlugin(@JvmField val containers: Map<String, ConfigContainer>) {
    companion object {
        @JvmStatic
        fun b(plugin: FirebaseRemoteConfigPlugin, app: FirebaseApp, source: TaskCompletionSource) =
            source.setResult(mapOf("parameters" to plugin.containers[app.name]?.configs.orEmpty()))
    }
}
