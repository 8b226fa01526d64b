package activitysupport

import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import app.alarm.BackCallbackHelper

/** Back-Dispatcher des Activity; ohne eigene Rückrufe läuft [fallback]. */
class OnBackPressedDispatcher(@JvmField val fallback: Runnable) {
    fun onBackPressed() {
        fallback.run()
    }

    /** Meldet ab API 33 einen Rückruf beim Back-Dispatcher der Plattform an. */
    fun setOnBackInvokedDispatcher(invoker: OnBackInvokedDispatcher) {
        BackCallbackHelper.registerBackCallback(invoker, InvokeDispatcher(this, 0)() as OnBackInvokedCallback)
    }
}
