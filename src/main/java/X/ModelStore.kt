package X

import androidx.lifecycle.ViewModelStore

/** ViewModel-Speicher des Activity; [a] räumt alle ViewModels ab. */
class ModelStore : ViewModelStore() {
    fun a() = clear()
}
