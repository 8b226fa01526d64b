// Stand-in for the Flutter embedding's FlutterActivity (io.flutter.embedding.android), which no registry serves.
package io.flutter.embedding.android

import D4.j
import activitysupport.LifecycleCallbacks
import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry

    // Started-Zustand der Einbettung: c ist true zwischen onStart und onStop.
    @JvmField
    val started = j()

    var flutterEngine: FlutterEngine? = null
        private set

    init {
        registry.addObserver(LifecycleCallbacks(started, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        flutterEngine = FlutterEngine(this).also { configureFlutterEngine(it) }
    }

    /**
     * Empty here, whereas Flutter's FlutterActivity registers the generated plugins in this method
     * by default.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    /**
     * Unlike Flutter's, this stub does not destroy the engine it created.
     */
    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
