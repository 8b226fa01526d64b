/*
 * Activity base that keeps its own LifecycleRegistry, fed with the activity's events by
 * ReportFragment. It also holds a saved-state registry, a ViewModelStore passed on across
 * configuration changes, and helpers built lazily from DeferredInitializer cases 1 to 4. Order
 * matters: the saved-state controller attaches during construction, restores in onCreate before
 * super.onCreate, and saves after super.onSaveInstanceState. Back presses and fully-drawn reports
 * go through the lazy dispatcher and reporter, and each content change hands the decor view to the
 * draw deferrer.
 */
package activitysupport

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Basis-Activity mit Lifecycle, gespeichertem Zustand, ViewModels, Back-Dispatcher und
 * Meldung "vollständig gezeichnet".
 */
open class BaseActivity : Activity(), SavedStateRegistryOwner, ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    @JvmField val lifecycleRegistry = LifecycleRegistry(this)
    /** Hält den Context vom Erzeugen bis zum Zerstören. */
    @JvmField val contextHolder = ContextHolder()
    @JvmField val drawDeferrer = DrawDeferrer(this)
    /** Der Reporter für "vollständig gezeichnet" ([FullyDrawnReporter]). */
    @JvmField val fullyDrawnReporter = lazy(DeferredInitializer(this, 1))
    /** Objekte, die das Activity bei Bedarf erzeugt und einträgt (DeferredInitializer Fall 2). */
    @JvmField val registeredObjects = ArrayList<Any>()
    private val registeredObject = lazy(DeferredInitializer(this, 2))
    private val factory = lazy(DeferredInitializer(this, 3))
    private val dispatcher = lazy(DeferredInitializer(this, 4))
    private val savedState = SavedStateRegistryController.create(this)
    /**
     * Set only in onCreate, so reading viewModelStore any earlier throws.
     */
    private lateinit var store: ViewModelStore

    /**
     * This block follows every property initializer, so the registry and the controller already
     * exist. performAttach needs the lifecycle still INITIALIZED, which holds during construction.
     */
    init {
        lifecycleRegistry.addObserver(LifecycleCallbacks(this, 0))
        lifecycleRegistry.addObserver(LifecycleCallbacks(this, 1))
        savedState.performAttach()
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val savedStateRegistry: SavedStateRegistry get() = savedState.savedStateRegistry
    override val viewModelStore: ViewModelStore get() = store
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = factory.value as ViewModelProvider.Factory

    /**
     * Hands the store to the next instance, which picks it up in onCreate through
     * lastNonConfigurationInstance.
     */
    override fun onRetainNonConfigurationInstance(): Any? = store

    override fun onCreate(savedInstanceState: Bundle?) {
        contextHolder.context = this
        // Der ViewModel-Speicher überlebt eine Konfigurationsänderung.
        store = lastNonConfigurationInstance as? ViewModelStore ?: ViewModelStore()
        savedState.performRestore(savedInstanceState)
        super.onCreate(savedInstanceState)
        // Meldet die Lifecycle-Ereignisse des Activity an lifecycleRegistry.
        ReportFragment.injectIfNeededIn(this)
        // Reading the value forces the lazy, so the case-2 object is built during onCreate instead
        // of on first use.
        registeredObject.value
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        savedState.performSave(outState)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        drawDeferrer.registerDrawListener(window.decorView)
    }

    override fun reportFullyDrawn() {
        super.reportFullyDrawn()
        (fullyDrawnReporter.value as FullyDrawnReporter).fullyDrawnReported()
    }

    /**
     * Routes to the lazy dispatcher; superOnBackPressed lets the dispatcher's fallback reach the
     * platform's default back handling without re-entering this override.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        (dispatcher.value as OnBackPressedDispatcher).onBackPressed()
    }

    /** Das Zurück des Activity selbst, wenn kein anderer Rückruf es übernimmt. */
    fun superOnBackPressed() {
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }
}
