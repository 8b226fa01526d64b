package activitysupport

import android.content.Context

/** Der Context des Activity, solange es lebt. */
class ContextHolder {
    @JvmField @Volatile var context: Context? = null
}
