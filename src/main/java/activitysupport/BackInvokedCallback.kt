package activitysupport

import android.window.OnBackInvokedCallback

/** Rückruf für den Back-Dispatcher der Plattform (API 33+), gibt das Zurück an [dispatcher]. */
class BackInvokedCallback(@JvmField val dispatcher: OnBackPressedDispatcher) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        dispatcher.onBackPressed()
    }
}
