package X

import activitysupport.DeferredInitializer
import activitysupport.DrawDeferrer
import activitysupport.LifecycleCallbacks
import activitysupport.l_2
import activitysupport.r_2
import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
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
open class x_2 : Activity(), SavedStateRegistryOwner, ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    @JvmField val a_3 = ObserverRegistry(this)
    /** Hält den Context vom Erzeugen bis zum Zerstören. */
    @JvmField val b = ContextHolder()
    @JvmField val f_2 = DrawDeferrer(this)
    /** Der Reporter für "vollständig gezeichnet" (l_2). */
    @JvmField val v = LazyValue(DeferredInitializer(this, 1))
    private val objects = ObjectRegistry()
    private val objectLazy = LazyValue(DeferredInitializer(this, 2))
    private val factory = LazyValue(DeferredInitializer(this, 3))
    private val dispatcher = LazyValue(DeferredInitializer(this, 4))
    private val savedState = SavedStateRegistryController.create(this)
    private lateinit var store: ModelStore

    init {
        a_3.a(LifecycleCallbacks(this, 0))
        a_3.a(LifecycleCallbacks(this, 1))
        savedState.performAttach()
    }

    override val lifecycle: Lifecycle get() = a_3
    override val savedStateRegistry: SavedStateRegistry get() = savedState.savedStateRegistry
    override val viewModelStore: ViewModelStore get() = i()
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = factory.a() as ViewModelProvider.Factory

    fun b(): ObjectRegistry = objects

    fun i(): ModelStore = store

    override fun onRetainNonConfigurationInstance(): Any? = store

    override fun onCreate(savedInstanceState: Bundle?) {
        b.a = this
        // Der ViewModel-Speicher überlebt eine Konfigurationsänderung.
        store = lastNonConfigurationInstance as? ModelStore ?: ModelStore()
        savedState.performRestore(savedInstanceState)
        super.onCreate(savedInstanceState)
        // Meldet die Lifecycle-Ereignisse des Activity an a_3.
        ReportFragment.injectIfNeededIn(this)
        objectLazy.a()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        savedState.performSave(outState)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        f_2.registerDrawListener(window.decorView)
    }

    override fun reportFullyDrawn() {
        super.reportFullyDrawn()
        (v.a() as l_2).a()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        (dispatcher.a() as r_2).onBackPressed()
    }

    /** Das Zurück des Activity selbst, wenn kein anderer Rückruf es übernimmt. */
    fun superOnBackPressed() {
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }
}
