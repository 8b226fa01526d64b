package X

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/** Lifecycle des Activity; [a] meldet einen Beobachter an. */
class ObserverRegistry(owner: LifecycleOwner) : LifecycleRegistry(owner) {
    fun a(observer: LifecycleObserver) = addObserver(observer)
}
