// Stand-in for the Flutter embedding's BinaryMessenger, which no registry serves. It plays the Dart side:
// send() hands a method call to the handler of a channel, invoked keeps what native code invokes.
package io.flutter.plugin.common

import D4.i_2

class BinaryMessenger {
    @JvmField
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    @JvmField
    val invoked = mutableListOf<Pair<String, MethodCall>>()

    fun send(channel: String, method: String, arguments: Any?): i_2 {
        val reply = i_2()
        // Ohne Handler antwortet die Dart-Seite wie Flutter mit "nicht implementiert".
        val handler = handlers[channel] ?: return reply.also { it.notImplemented() }
        handler.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }
}
