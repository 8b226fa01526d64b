package activitysupport

import X.x_2

/** Rückfall des Back-Dispatchers; Art 0 führt das eigene Zurück des Activity aus. */
class b_2(
    @JvmField val activity: x_2,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        if (kind == 0) {
            activity.superOnBackPressed()
        }
    }
}
