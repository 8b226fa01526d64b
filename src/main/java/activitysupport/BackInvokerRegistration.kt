package activitysupport

/** Runnable; Art 1 meldet den Back-Dispatcher auf dem Main-Thread am Lifecycle an. */
class BackInvokerRegistration(
    @JvmField val kind: Int,
    @JvmField val activity: BaseActivity,
    @JvmField val dispatcher: OnBackPressedDispatcher,
) : Runnable {
    override fun run() {
        if (kind == 1) {
            activity.lifecycleRegistry.addObserver(BackInvokerObserver(dispatcher, activity))
        }
    }
}
