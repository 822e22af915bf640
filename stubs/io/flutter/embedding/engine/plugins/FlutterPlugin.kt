// Stand-in for the Flutter engine's plugin interface and the binding it hands to a plugin.
package io.flutter.embedding.engine.plugins

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.TextureRegistry

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(private val messenger: BinaryMessenger, private val textureRegistry: TextureRegistry) {
        fun getBinaryMessenger(): BinaryMessenger = messenger
        fun getTextureRegistry(): TextureRegistry = textureRegistry
    }
}
