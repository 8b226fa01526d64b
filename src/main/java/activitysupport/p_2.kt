package activitysupport

import android.window.OnBackInvokedCallback

/** Rückruf für den Back-Dispatcher der Plattform (API 33+), gibt das Zurück an [dispatcher]. */
class p_2(@JvmField val dispatcher: r_2) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        dispatcher.onBackPressed()
    }
}
