// Stand-in for Flutter's platform channels, which can't be had here: the messenger keeps each
// channel's handler under the channel's name, where the host (the Dart side) finds it. No codec.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = mutableMapOf<String, Any?>()
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        // Stores the handler itself, and stores null too; Flutter wraps the handler, and null
        // unregisters it.
        messenger.handlers[name] = handler
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Lacks Flutter's notImplemented method.
     */
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setStreamHandler(handler: StreamHandler?) {
        messenger.handlers[name] = handler
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    interface EventSink
}
