// Stand-in for the Firebase core Flutter plugin: j completes the source with the app's data.
package io.flutter.plugins.firebase.core

import com.google.firebase.FirebaseApp
import tasks.TaskCompletionSource

class FlutterFirebaseCorePlugin {
    companion object {
        @JvmStatic
        fun j(plugin: FlutterFirebaseCorePlugin, app: FirebaseApp, source: TaskCompletionSource) =
            source.setResult(mapOf("name" to app.name, "options" to app.options))
    }
}
