// Stand-in for the Flutter engine's method channel: BinaryMessenger, MethodChannel, MethodCall.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)
}

// The engine's messenger: keeps each channel's handler and delivers a call by channel name.
class DartMessenger : BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    // Returns false when no handler listens on the channel.
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result): Boolean {
        val handler = handlers[channel] ?: return false
        // Calls skip the engine's codec, and an exception from the handler propagates here rather
        // than becoming an error reply as in the engine.
        handler.onMethodCall(call, result)
        return true
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)
}
