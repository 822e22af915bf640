// Stand-in for the Flutter engine's keyboard map: a physical key and its logical key.
package io.flutter.embedding.android

class KeyboardMap {
    class KeyPair(@JvmField val physicalKey: Long, @JvmField val logicalKey: Long)
}
