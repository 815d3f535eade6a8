// Stand-in for Flutter's method channels. BinaryMessenger is the Dart side's end: it keeps each
// channel's handler, lets a caller invoke a method on a channel as Dart would and see the answer,
// and records each invokeMethod that native code sends to Dart.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.received.add(BinaryMessenger.Message(name, method, arguments))
    }
}

class BinaryMessenger {
    data class Message(val channel: String, val method: String, val arguments: Any?)

    /** The answer that native code gave to one call from Dart. */
    class Reply : MethodChannel.Result {
        var answered = false
        var value: Any? = null
        var errorCode: String? = null

        override fun success(result: Any?) {
            answered = true
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            answered = true
            this.errorCode = errorCode
        }

        override fun notImplemented() {
            answered = true
        }
    }

    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()

    /** Every invokeMethod that native code sent to Dart, in order. */
    val received = mutableListOf<Message>()

    /** Calls [method] on [channel] as the Dart side would. */
    fun invoke(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }
}
