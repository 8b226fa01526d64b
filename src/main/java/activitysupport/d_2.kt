package activitysupport

import X.x_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Gibt [dispatcher] bei ON_CREATE den Back-Dispatcher der Plattform (API 33+). */
class d_2(
    @JvmField val dispatcher: r_2,
    @JvmField val activity: x_2,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            dispatcher.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher)
        }
    }
}
