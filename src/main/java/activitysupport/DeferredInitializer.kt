/*
 * Each call builds or runs the item that caseId selects for the bound activity, so one instance
 * per case can be stored and invoked when its value is first needed. Case 1 wraps a case-0
 * instance. Any caseId other than 0 to 3 creates a back-press dispatcher and links it to the
 * activity's lifecycle.
 */
package activitysupport

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.SavedStateViewModelFactory
import p1.a_2

/**
 * Lazily created objects of the activity [BaseActivity]; [caseId] selects which one
 * is built.
 */
class DeferredInitializer(
    @JvmField val activity: BaseActivity,
    @JvmField val caseId: Int,
) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (caseId) {
            0 -> {
                activity.reportFullyDrawn()
                // Case 0 returns Unit, because the function must return a value; the only effect
                // is the reportFullyDrawn call.
                Unit
            }
            1 -> {
                val a = activity
                // Case 1 hands FullyDrawnReporter a case-0 initializer bound to the same activity.
                FullyDrawnReporter(a.drawDeferrer, DeferredInitializer(a, 0))
            }
            2 -> {
                val created = a_2()
                // The new object is added to registeredObjects before it is returned, so the
                // activity also keeps a reference to it.
                activity.registeredObjects.add(created)
                created
            }
            3 -> {
                val a = activity
                // The activity is passed as the saved-state owner. The extras are null when the
                // activity has no intent or the intent has no extras.
                SavedStateViewModelFactory(
                    a.application,
                    a,
                    a.intent?.extras,
                )
            }
            else -> {
                val a = activity
                val dispatcher = OnBackPressedDispatcher(BackPressedFallback(a, 0))
                // From API 33 on, register on the main thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Off the main thread, registration is posted to the main looper instead of
                    // touching lifecycleRegistry directly. Below API 33, nothing is registered and
                    // only the dispatcher is returned.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper()).post(
                            BackInvokerRegistration(1, a, dispatcher),
                        )
                    } else {
                        a.lifecycleRegistry.addObserver(BackInvokerObserver(dispatcher, a))
                    }
                }
                dispatcher
            }
        }
    }
}
