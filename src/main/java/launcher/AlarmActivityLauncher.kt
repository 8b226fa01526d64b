/*
 * Starts the alarm screen from any context. The intent and its extras come from
 * CampusAlarmActivity.createIntent, and the new-task flag is added only when the context is not an
 * activity.
 */
package launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import de.obvevo.intervention.obvevo_intervention.CampusAlarmActivity

/**
 * Startet den Alarm-Bildschirm aus einem beliebigen Context.
 */
object AlarmActivityLauncher {
    @JvmStatic
    fun launch(
        context: Context,
        notificationId: Int,
        title: String,
        message: String,
        companyId: String,
        einsatzId: String,
        einsatzIndikation: String,
        notfallort: String,
    ) {
        // createIntent sets all extras, so this path and the activity agree on the keys.
        val intent = CampusAlarmActivity.createIntent(
            context, notificationId, title, message, companyId, einsatzId, einsatzIndikation, notfallort
        )
        // Außerhalb einer Activity braucht startActivity eine neue Task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
