package activitysupport

import X.x_2
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.SavedStateViewModelFactory
import com.google.firebase.storage.B_2
import activitysupport.b_2
import activitysupport.d_2
import activitysupport.l_2
import activitysupport.r_2
import p1.a_2

/**
 * Lazily created objects of the activity [x_2]; [caseId] selects which one
 * is built.
 */
class DeferredInitializer(
    @JvmField val activity: x_2,
    @JvmField val caseId: Int,
) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (caseId) {
            // Case 0 has no object to return, so it yields Unit.
            0 -> {
                activity.reportFullyDrawn()
                Unit
            }
            1 -> {
                val a = activity
                // Case 1 hands l_2 a case-0 initializer bound to the same activity.
                l_2(a.f_2, DeferredInitializer(a, 0))
            }
            2 -> {
                val created = a_2()
                activity.b().a().c.b(created)
                // The same instance that was registered is returned.
                created
            }
            3 -> {
                val a = activity
                SavedStateViewModelFactory(
                    a.application,
                    a,
                    a.intent?.extras,
                )
            }
            else -> {
                val a = activity
                val dispatcher = r_2(b_2(a, 0))
                // From API 33 on, register on the main thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Off the main thread the registration is posted, so it may happen after the
                    // dispatcher is returned. Below API 33 nothing is registered.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Handler(Looper.getMainLooper()).post(
                            B_2(1, a, dispatcher),
                        )
                    } else {
                        a.a_3.a(d_2(dispatcher, a))
                    }
                }
                dispatcher
            }
        }
    }
}
