// Stand-in for the Flutter engine's event channel: the sink that carries events to the Dart side.
package io.flutter.plugin.common

class EventChannel {
    interface EventSink {
        fun success(event: Any?)
    }
}
