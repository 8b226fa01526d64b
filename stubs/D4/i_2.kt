// Stand-in for the Flutter embedding's reply to a method call (what the Dart side receives), which no
// registry serves.
package D4

import io.flutter.plugin.common.MethodChannel

class i_2 : MethodChannel.Result {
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
