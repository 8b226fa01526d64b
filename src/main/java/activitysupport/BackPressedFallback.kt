package activitysupport

/** Rückfall des Back-Dispatchers; Art 0 führt das eigene Zurück des Activity aus. */
class BackPressedFallback(
    @JvmField val activity: BaseActivity,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        if (kind == 0) {
            activity.superOnBackPressed()
        }
    }
}
