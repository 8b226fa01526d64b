/*
 * Lifecycle observer that, on the activity's ON_CREATE, passes the activity's platform
 * OnBackInvokedDispatcher to the app's back dispatcher, which registers a callback there.
 */
package activitysupport

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Gibt [dispatcher] bei ON_CREATE den Back-Dispatcher der Plattform (API 33+). */
class BackInvokerObserver(
    @JvmField val dispatcher: OnBackPressedDispatcher,
    @JvmField val activity: BaseActivity,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Registration happens on create only; every other event does nothing.
        if (event == Lifecycle.Event.ON_CREATE) {
            dispatcher.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher)
        }
    }
}
