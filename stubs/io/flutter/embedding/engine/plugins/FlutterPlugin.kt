// Stand-in for the Flutter embedding's FlutterPlugin interface, which no registry serves.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(
        @JvmField val applicationContext: Context,
        @JvmField val binaryMessenger: BinaryMessenger,
    )
}
