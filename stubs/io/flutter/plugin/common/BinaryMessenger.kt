// Stand-in for the Flutter embedding's BinaryMessenger, which no registry serves. It plays the Dart side:
// send() hands a method call to the handler of a channel, invoked keeps what native code invokes.
package io.flutter.plugin.common

class BinaryMessenger {
    @JvmField
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    @JvmField
    val invoked = mutableListOf<Pair<String, MethodCall>>()

    fun send(channel: String, method: String, arguments: Any?): Reply {
        val reply = Reply()
        // Ohne Handler antwortet die Dart-Seite wie Flutter mit "nicht implementiert".
        val handler = handlers[channel] ?: return reply.also { it.notImplemented() }
        handler.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }

    /** Die Antwort, die die Dart-Seite auf einen Methodenaufruf erhält. */
    class Reply : MethodChannel.Result {
        @JvmField var done = false
        @JvmField var value: Any? = null
        @JvmField var errorCode: String? = null
        @JvmField var errorMessage: String? = null
        @JvmField var notImplemented = false

        override fun success(result: Any?) {
            value = result
            done = true
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            this.errorCode = errorCode
            this.errorMessage = errorMessage
            done = true
        }

        override fun notImplemented() {
            notImplemented = true
            done = true
        }
    }
}
