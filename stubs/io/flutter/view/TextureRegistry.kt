// Stand-in for the Flutter engine's texture registry, only handed around by the plugin.
package io.flutter.view

interface TextureRegistry
