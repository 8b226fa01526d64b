/*
 * Runs an alarm as a foreground service. A start intent with a non-zero notificationId makes
 * onStartCommand do the following in order: ensure a maximum-importance alarm channel exists,
 * begin the volume boost, post an ongoing alarm notification through startForeground, fire its
 * full-screen PendingIntent, and launch the alarm activity directly. A STOP intent, sent by
 * stopAlarm, releases the alarm and stops the service, unless it arrives within 1200 ms of the
 * last start. The fields notificationId, startTimeMillis and boostActive carry state between
 * starts. They let a new alarm replace an older one, let an early STOP be discarded, and keep
 * AlarmVolumeBoost begin and end paired across releaseAlarm and onDestroy.
 */
package de.obvevo.intervention.obvevo_intervention

import app.alarm.NotificationChannels
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import audio.AlarmVolumeBoost
import launcher.AlarmActivityLauncher

/**
 * Foreground-Service für Intervention-Alarm.
 * - Alarm-Kanal mit Ton
 * - Benachrichtigung mit Full-Screen-Intent
 */
class CampusAlarmForegroundService : Service() {

    /**
     * Id passed to startForeground for the current alarm; NO_NOTIFICATION_ID means none is shown.
     * It is replaced on each accepted start and reset only when a STOP releases the alarm.
     */
    private var notificationId = NO_NOTIFICATION_ID
    /**
     * Uptime in ms of the last accepted start, compared against incoming STOP requests. Uptime is
     * used so wall-clock changes cannot move the window.
     */
    private var startTimeMillis = 0L
    /**
     * True between a begin call and its matching end, so repeated starts do not begin the boost
     * twice and releaseAlarm ends it only once.
     */
    private var boostActive = false

    companion object {
        /** Ungültige Benachrichtigungs-ID (kein Alarm aktiv). */
        const val NO_NOTIFICATION_ID = 0

        /** Schickt dem Dienst die STOP-Aktion. */
        @JvmStatic
        fun stopAlarm(context: Context) {
            val intent = Intent(context, CampusAlarmForegroundService::class.java)
            intent.action = "de.obvevo.campus.alarm.STOP"
            // startService routes the action to onStartCommand. If the service was not running, it
            // is created with startTimeMillis 0, so the delta is the whole uptime and the STOP is
            // processed rather than ignored.
            context.startService(intent)
        }
    }

    /**
     * Started-only service; binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Only the boost is ended here; notificationId is left untouched, so the notification is
        // not cancelled by this call.
        releaseAlarm(cancelNotification = false)
        super.onDestroy()
    }

    /**
     * Safe to call repeatedly: the boost is ended only if it was begun, and the notification is
     * cancelled only when requested and an id is recorded. The id is then reset, so a second call
     * does nothing. A failing end call is logged and the flag is still cleared, so it is not
     * retried.
     */
    private fun releaseAlarm(cancelNotification: Boolean) {
        if (boostActive) {
            try {
                (getSystemService(AUDIO_SERVICE) as? AudioManager)?.let { AlarmVolumeBoost.end(it) }
            } catch (e: Exception) {
                Log.w("ObveVoIntervention.AlarmFGS", "endBoost: ${e.message}")
            }
            boostActive = false
        }
        if (cancelNotification && notificationId != NO_NOTIFICATION_ID) {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(notificationId)
            notificationId = NO_NOTIFICATION_ID
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "de.obvevo.campus.alarm.STOP") {
            // STOP kurz nach START stammt von einem veralteten Vor-Stopp bei Nachalarm und wird ignoriert.
            val deltaMs = SystemClock.uptimeMillis() - startTimeMillis
            // The range is inclusive. Example: start at uptime 50,000 and STOP at 50,900 gives
            // 900, which is ignored; STOP at 51,500 gives 1,500, which releases the alarm.
            if (deltaMs in 0..1200L) {
                Log.i(
                    "ObveVoIntervention.AlarmFGS",
                    "STOP ignoriert (${deltaMs}ms nach START – veraltetes Vor-Stopp bei Nachalarm)",
                )
                return START_NOT_STICKY
            }
            // Cancel before stopSelf, so the notification does not outlive the service state.
            // START_NOT_STICKY keeps the system from recreating the service after this stop.
            releaseAlarm(cancelNotification = true)
            stopSelf()
            return START_NOT_STICKY
        }

        // A null intent or an absent or zero extra all yield 0. That counts as invalid, and the
        // service stops without posting anything.
        val nId = intent?.getIntExtra("notificationId", NO_NOTIFICATION_ID) ?: NO_NOTIFICATION_ID
        if (nId == NO_NOTIFICATION_ID) {
            stopSelf()
            return START_NOT_STICKY
        }

        // After this check intent is smart-cast to non-null for the rest of the method.
        intent ?: run {
            stopSelf()
            return START_NOT_STICKY
        }

        // Alten Alarm mit anderer ID abbrechen.
        val previousId = notificationId
        // With the same id, nothing is cancelled; startForeground below updates the existing
        // notification in place.
        if (previousId != NO_NOTIFICATION_ID && previousId != nId) {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(previousId)
        }
        notificationId = nId
        // Every accepted start, including a repeat with the same id, reopens the 1200 ms window in
        // which STOP is ignored.
        startTimeMillis = SystemClock.uptimeMillis()

        // Blank or whitespace-only title and message fall back to fixed defaults; the other extras
        // stay empty strings.
        val title = intent.getStringExtra("title")?.trim().orEmpty().ifEmpty { "Alarmierung" }
        val message = intent.getStringExtra("message")?.trim().orEmpty().ifEmpty { "Neuer Einsatz" }
        val einsatzIndikation = intent.getStringExtra("einsatzIndikation")?.trim().orEmpty()
        val notfallort = intent.getStringExtra("notfallort")?.trim().orEmpty()
        val companyId = intent.getStringExtra("companyId")?.trim().orEmpty()
        val einsatzId = intent.getStringExtra("einsatzId")?.trim().orEmpty()
        val rawSound = intent.getStringExtra("rawSound")?.trim().orEmpty()
        val soundFileUri = intent.getStringExtra("soundFileUri")?.trim().orEmpty()

        // A channel's sound and importance are fixed once it is created, which is why the code
        // below deletes and recreates it rather than editing it.
        val channelId = "intervention_alarm_fs_v3"

        // Alarm-Kanal anlegen, falls er fehlt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NotificationManager::class.java)
            if (nm != null) {
                val existing = NotificationChannels.getInterventionAlarmChannel(nm)
                // A missing channel skips this step; only an existing channel below IMPORTANCE_MAX
                // is dropped.
                if (existing != null && existing.importance < NotificationManager.IMPORTANCE_MAX) {
                    // Kanal mit geringerer Wichtigkeit löschen, damit er unten neu angelegt wird.
                    NotificationChannels.deleteInterventionAlarmV3Channel(nm)
                }
                // Queried again after the possible deletion. The sound extras only matter when the
                // channel is created here, so later alarms asking for another sound keep the first
                // one.
                if (NotificationChannels.getInterventionAlarmChannel(nm) == null) {
                    val audioAttrs = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    var soundUri: Uri? = when {
                        soundFileUri.isNotEmpty() -> Uri.parse(soundFileUri)
                        rawSound.isNotEmpty() -> {
                            // getIdentifier returns 0 for an unknown name, which yields null and
                            // falls through to the default tone.
                            val resId = resources.getIdentifier(rawSound, "raw", packageName)
                            if (resId != 0) Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$resId") else null
                        }
                        else -> null
                    }
                    if (soundUri == null) {
                        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                            ?: Settings.System.DEFAULT_ALARM_ALERT_URI
                    }
                    val channel = NotificationChannel(
                        channelId,
                        getString(R.string.campus_alarm_channel_name),
                        NotificationManager.IMPORTANCE_MAX
                    ).apply {
                        setDescription(getString(R.string.campus_alarm_channel_description))
                        NotificationChannels.enableVibration(this)
                        setSound(soundUri, audioAttrs)
                        setBypassDnd(true)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            setAllowBubbles(false)
                        }
                    }
                    nm.createNotificationChannel(channel)
                }
            }
        }

        // Audio-Boost für den Alarm starten (wird in releaseAlarm beendet).
        if (!boostActive) {
            // The flag is set only when begin does not throw, so a failed attempt is retried on
            // the next start.
            try {
                (getSystemService(AUDIO_SERVICE) as? AudioManager)?.let { AlarmVolumeBoost.begin(it) }
                boostActive = true
            } catch (e: Exception) {
                Log.w("ObveVoIntervention.AlarmFGS", "beginBoost: ${e.message}")
            }
        }

        // Eigenes Alarm-Icon, sonst App-Icon
        val iconRes = resources.getIdentifier("ic_alarm_bell", "drawable", packageName).let { if (it == 0) applicationInfo.icon else it }

        // One intent serves both tap and full-screen; only the request codes of the two
        // PendingIntents differ.
        val openIntent = CampusAlarmActivity.createIntent(
            this,
            nId,
            title,
            message,
            companyId,
            einsatzId,
            einsatzIndikation,
            notfallort
        )
        // FLAG_UPDATE_CURRENT lets a later alarm with the same request code replace the extras of
        // the earlier PendingIntent. FLAG_IMMUTABLE satisfies the mutability flag that newer
        // Android versions require.
        val servicePendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pendingOpen = PendingIntent.getActivity(
            this,
            nId,
            openIntent,
            servicePendingIntentFlags
        )

        // The offset keeps this PendingIntent apart from the content one, which wraps an equal
        // intent. Example: id 5 uses request codes 5 and 15.
        val pendingFullScreen = PendingIntent.getActivity(
            this,
            nId + 10,
            openIntent,
            servicePendingIntentFlags
        )

        // Ton kommt über den Kanal.
        val builder = NotificationCompat.Builder(this, channelId).apply {
            setSmallIcon(iconRes)
            setContentTitle(title)
            setContentText(message)
            setStyle(NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title))
            // Priority applies on devices before Android 8.0, where channel importance does not
            // exist.
            setPriority(NotificationCompat.PRIORITY_MAX)
            setCategory(NotificationCompat.CATEGORY_ALARM)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            // Ongoing and not auto-cancelled, so the notification stays until a STOP cancels it.
            setOngoing(true)
            setAutoCancel(false)
            // Re-posting under the same id alerts again instead of updating silently.
            setOnlyAlertOnce(false)
            setContentIntent(pendingOpen)
            setFullScreenIntent(pendingFullScreen, true)
        }

        val notification = builder.build()
        // Must follow building the notification, which is also the source of the full-screen
        // intent below.
        startForeground(nId, notification)

        // Full-Screen-Intent auslösen (öffnet Alarm-Activity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() == true
        ) {
            // From Android 14 on, canUseFullScreenIntent may be false; then only the direct
            // activity launch below remains.
            notification.fullScreenIntent?.let { fsi ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        val options = android.app.ActivityOptions.makeBasic().apply {
                            // On Android 14 and later the sender must opt in to allow the
                            // PendingIntent to start an activity from the background.
                            pendingIntentBackgroundActivityStartMode =
                                android.app.ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                        }
                        fsi.send(options.toBundle())
                    } else {
                        fsi.send()
                    }
                    Log.i("ObveVoIntervention.AlarmFGS", "Full-Screen-Intent ausgelöst")
                } catch (e: Exception) {
                    Log.w("ObveVoIntervention.AlarmFGS", "Full-Screen-Intent send: ${e.message}")
                }
            }
        } else {
            Log.w("ObveVoIntervention.AlarmFGS", "Full-Screen-Intent nicht erlaubt – in Android-Einstellungen aktivieren")
        }

        // Alarm-Activity zusätzlich direkt starten
        AlarmActivityLauncher.launch(
            this,
            nId,
            title,
            message,
            companyId,
            einsatzId,
            einsatzIndikation,
            notfallort,
        )

        Log.i(
            "ObveVoIntervention.AlarmFGS",
            "Alarm-Banner aktiv (Kanal-Ton + Full-Screen): id=$nId einsatz=$einsatzId"
        )
        // If the process is killed, START_STICKY makes the system recreate the service with a null
        // intent. That intent hits the notificationId check above and stops the service.
        return START_STICKY
    }
}
