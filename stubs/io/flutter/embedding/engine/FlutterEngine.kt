// Stand-in for the Flutter embedding's FlutterEngine (io.flutter.embedding.engine), which no registry serves.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry

class FlutterEngine(context: Context) {
    @JvmField
    val dartExecutor = DartExecutor()

    @JvmField
    val plugins = PluginRegistry(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger)
    )
}
