package de.obvevo.intervention.obvevo_intervention

import activitysupport.BaseActivity
import activitysupport.InvokeDispatcher
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import app.alarm.AlarmWindowUtil

/**
 * Vollbild-Alarm, auch über dem Sperrbildschirm; Wischen quittiert den Einsatz.
 */
class CampusAlarmActivity : BaseActivity() {

    @JvmField
    var quittiert = false
    @JvmField
    var companyId = ""
    @JvmField
    var einsatzId = ""
    @JvmField
    var notificationId = 0
    /** Gesetzt, solange das Entsperren läuft; KeyguardDismissListener löscht es bei Abbruch. */
    @JvmField
    var ignoreNewIntent = false

    companion object {
        /** Extras wie bei showAlarmFullScreen, damit der Alias dieselben Daten liefert. */
        @JvmStatic
        fun createIntent(
            context: Context,
            notificationId: Int,
            title: String,
            message: String,
            companyId: String,
            einsatzId: String,
            einsatzIndikation: String,
            notfallort: String,
        ): Intent = Intent(context, CampusAlarmActivity::class.java)
            .putExtra("title", title)
            .putExtra("message", message)
            .putExtra("notificationId", notificationId)
            .putExtra("nfs_alarm_company_id", companyId)
            .putExtra("nfs_alarm_einsatz_id", einsatzId)
            .putExtra("einsatzIndikation", einsatzIndikation)
            .putExtra("notfallort", notfallort)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            AlarmWindowUtil.showWhenLocked(this)
            AlarmWindowUtil.turnScreenOn(this)
        }
        showAlarm(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Während das Entsperren läuft, wird ein neuer Alarm ignoriert.
        if (ignoreNewIntent) return
        setIntent(intent)
        showAlarm(intent)
    }

    // Baut den Bildschirm für den Alarm neu auf, mit frischem Slider.
    private fun showAlarm(intent: Intent) {
        setContentView(R.layout.campus_alarm_activity)
        quittiert = false
        notificationId = intent.getIntExtra("notificationId", 0)
        companyId = intent.getStringExtra("nfs_alarm_company_id").orEmpty()
        einsatzId = intent.getStringExtra("nfs_alarm_einsatz_id").orEmpty()
        findViewById<TextView>(R.id.alarm_title)!!.text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.alarm_message)!!.text = intent.getStringExtra("message")
        findViewById<TextView>(R.id.alarm_einsatz_indikation)!!.text = intent.getStringExtra("einsatzIndikation")
        findViewById<TextView>(R.id.alarm_notfallort)!!.text = intent.getStringExtra("notfallort")
        findViewById<CampusAlarmSwipeAcceptView>(R.id.alarm_slider)!!.onAccepted = {
            // Bei gesperrtem Gerät wartet die Quittierung auf das Entsperren.
            ignoreNewIntent = true
            InvokeDispatcher(this, 1)()
        }
    }

    /** Öffnet MainActivity mit dem vorbereiteten Intent und schließt den Alarm-Bildschirm. */
    fun launchMainActivity(intent: Intent) {
        startActivity(intent)
        finish()
    }
}
