package activitysupport

import D4.j
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle observer whose behaviour is selected by [kind].
 */
class LifecycleCallbacks(
    /** The observed object: a [BaseActivity] for kinds 0 and 1, a [j] otherwise. */
    @JvmField val target: Any,
    /** 0 = cancel pending input events on stop, 1 = activity cleanup on destroy, otherwise = start/stop flag of [j]. */
    @JvmField val kind: Int,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                // Flushes pending input events on the activity's root view
                // when the activity stops.
                if (event == Lifecycle.Event.ON_STOP) {
                    val a = target as BaseActivity
                    // A missing window or decor view makes this a no-op.
                    a.window?.peekDecorView()?.cancelPendingInputEvents()
                }
            }
            1 -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    val a = target as BaseActivity
                    // Cleared on every destroy, including configuration changes.
                    a.contextHolder.context = null
                    // Skipped during a configuration change, so the ViewModel store survives
                    // recreation.
                    if (!a.isChangingConfigurations) {
                        a.viewModelStore.clear()
                    }
                    // Removes the draw deferrer's callbacks from the decor view.
                    val deferrer = a.drawDeferrer
                    val activity = deferrer.activity
                    // Both the posted removal and the draw listener are detached so neither fires
                    // after destroy.
                    activity.window.decorView.removeCallbacks(deferrer)
                    activity.window.decorView.viewTreeObserver.removeOnDrawListener(deferrer)
                }
            }
            else -> {
                // c is true only between ON_START and ON_STOP. Other events leave it unchanged.
                if (event == Lifecycle.Event.ON_START) {
                    (target as j).c = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    (target as j).c = false
                }
            }
        }
    }
}
