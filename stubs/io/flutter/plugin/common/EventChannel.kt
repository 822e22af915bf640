// Stand-in for the Flutter engine's event channel sink.
package io.flutter.plugin.common

class EventChannel {
    interface EventSink {
        fun success(event: Any?)
    }
}
