/*
 * Connects two Flutter method channels to Android services. It raises or restores the alarm volume
 * through AlarmVolumeBoost, posts a silent notification whose full-screen intent opens the alarm
 * activity, and starts or stops a campus alarm foreground service that it finds by class name.
 * Both channels use the same handler, so every method name is accepted on either channel. The
 * application context stored at attach is the only shared state, and a call that arrives while it
 * is null fails with NO_CONTEXT. Caught failures go back to Dart as error codes or as false.
 */
package obvevo.alarm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import audio.AlarmVolumeBoost
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter-Methoden-Kanäle `obvevo_alarm_volume` und `obvevo_alarm_native`.
 *
 * Methoden:
 * - `beginBoost` — Systemlautstärke hochsetzen
 * - `endBoost`   — Lautstärke wiederherstellen
 * - `showAlarmFullScreen` — Vollbild-AlarmActivity per Benachrichtigung anzeigen
 * - `showCampusAlarmNotification` — Campus-Vordergrund-Dienst starten
 * - `stopCampusAlarmNotification` — Campus-Vordergrund-Dienst stoppen
 */
class AlarmVolumePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * The volume and native channels are kept so that detach can unregister their handlers.
     */
    private var volumeChannel: MethodChannel? = null
    private var nativeChannel: MethodChannel? = null
    /**
     * Holds the application context rather than an activity context, so it stays valid across
     * activities. It is null before attach and after detach.
     */
    private var context: Context? = null

    /**
     * Points both channel names at this same handler on the engine's messenger. All routing
     * happens in onMethodCall by method name, whichever channel the call came from.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        val messenger = binding.binaryMessenger
        volumeChannel = MethodChannel(messenger, "obvevo_alarm_volume")
            .also { it.setMethodCallHandler(this) }
        nativeChannel = MethodChannel(messenger, "obvevo_alarm_native")
            .also { it.setMethodCallHandler(this) }
    }

    /**
     * Removes the handlers before dropping the references, so the engine stops sending calls to
     * this instance. Clearing the context makes any late call fail fast with NO_CONTEXT.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        volumeChannel?.setMethodCallHandler(null)
        volumeChannel = null
        nativeChannel?.setMethodCallHandler(null)
        nativeChannel = null
        context = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The context is checked before dispatch, so even an unknown method gets NO_CONTEXT
        // instead of notImplemented while the plugin is detached.
        val ctx = context ?: run { result.error("NO_CONTEXT", null, null); return }
        when (call.method) {
            "beginBoost", "endBoost" -> {
                // The safe cast gives null instead of throwing if the service is missing or of the
                // wrong type, and that case is reported as NO_AUDIO.
                val audio = ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                if (audio == null) { result.error("NO_AUDIO", null, null); return }
                // Both methods share the AudioManager lookup. The separate codes BOOST_FAIL and
                // RESTORE_FAIL tell Dart which direction failed.
                if (call.method == "beginBoost") {
                    try { AlarmVolumeBoost.begin(audio); result.success(null) }
                    catch (e: Exception) { result.error("BOOST_FAIL", e.message, null) }
                } else {
                    try { AlarmVolumeBoost.end(audio); result.success(null) }
                    catch (e: Exception) { result.error("RESTORE_FAIL", e.message, null) }
                }
            }

            "showAlarmFullScreen" -> {
                // Missing arguments fall back to defaults. Strings are trimmed, and an empty
                // result counts as absent; for example, a companyId of "  " becomes "" and its
                // extra is left out below.
                val title           = call.argument<String>("title")     ?: "Einsatzalarm"
                val message         = call.argument<String>("message")   ?: "Einsatz eingegangen"
                // This value is both the PendingIntent request code and the notification id. Two
                // calls with id 7 therefore share one PendingIntent, with its extras replaced, and
                // the second notification replaces the first.
                val notificationId  = call.argument<Int>("notificationId") ?: 0
                val rawSound        = call.argument<String>("rawSound")?.trim().orEmpty()
                val nfsAlarm        = call.argument<Boolean>("nfsAlarm") ?: false
                val companyId       = call.argument<String>("companyId")?.trim().orEmpty()
                val einsatzId       = call.argument<String>("einsatzId")?.trim().orEmpty()
                @Suppress("UNUSED_VARIABLE")
                val channelId       = call.argument<String>("channelId")?.trim().orEmpty()

                try {
                    // ── 1. Intent und PendingIntent für die Vollbild-Activity ────────
                    val activityIntent = Intent().apply {
                        // Targets the activity explicitly by this package and a fixed class-name
                        // string.
                        setClassName(ctx.packageName, "app.obvevo.de.AlarmActivity")
                        putExtra("title", title)
                        putExtra("message", message)
                        putExtra("notificationId", notificationId)
                        // Optional extras are only added when present, so the activity sees the
                        // key as missing rather than as an empty string or false.
                        if (rawSound.isNotEmpty()) putExtra("rawSound", rawSound)
                        if (nfsAlarm) putExtra("nfsAlarm", true)
                        if (companyId.isNotEmpty()) putExtra("nfs_alarm_company_id", companyId)
                        if (einsatzId.isNotEmpty()) putExtra("nfs_alarm_einsatz_id", einsatzId)
                        // NEW_TASK is needed because the start comes from the application context,
                        // not from an activity. CLEAR_TOP brings back a running instance of the
                        // activity in its task and removes the activities above it.
                        addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                    }
                    // FLAG_IMMUTABLE fixes the intent's contents against changes by the receiver.
                    // FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with
                    // the same request code.
                    val activityPi = android.app.PendingIntent.getActivity(
                        ctx, notificationId, activityIntent,
                        android.app.PendingIntent.FLAG_IMMUTABLE or
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    // ── 2. Notification mit fullScreenIntent (für gesperrten Bildschirm) ───
                    // Wir nutzen einen eigenen stillen Alarm-Channel
                    // (`rett_alarm_native_silent_v1`), damit diese Benachrichtigung nicht klingelt.
                    ensureSilentFullScreenChannel(ctx)
                    // getIdentifier returns 0 when no such drawable exists, and the app icon is
                    // then used so the notification still gets a valid small icon.
                    val smallIconId = ctx.resources.getIdentifier(
                        "ic_alarm_bell", "drawable", ctx.packageName
                    )
                    val effectiveSmallIcon =
                        if (smallIconId != 0) smallIconId else ctx.applicationInfo.icon
                    // The builder must use the same channel id that ensureSilentFullScreenChannel
                    // just created. Below API 26 the id is ignored and PRIORITY_MAX applies
                    // instead.
                    val builder = NotificationCompat.Builder(ctx, ALARM_NATIVE_SILENT_FSI_CHANNEL_ID)
                        .setSmallIcon(effectiveSmallIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(activityPi)
                        .setFullScreenIntent(activityPi, true)
                        .setAutoCancel(true)

                    // ── Prüfen ob User gerade im App ist ──────────────────────────────────
                    // Wenn Screen interactive UND keyguard nicht locked UND App im Vordergrund
                    // → User ist im App. In diesem Fall KEINE Notification zeigen.
                    val pm = ctx.getSystemService(android.content.Context.POWER_SERVICE)
                        as? android.os.PowerManager
                    val km = ctx.getSystemService(android.content.Context.KEYGUARD_SERVICE)
                        as? android.app.KeyguardManager
                    val isScreenOn = pm?.isInteractive ?: false
                    val isLocked = km?.isKeyguardLocked ?: false
                    // On an unlocked screen another app may be in front, so the app's own process
                    // must be in the foreground as well.
                    val isAppInFront = ActivityManager.RunningAppProcessInfo()
                        .also { ActivityManager.getMyMemoryState(it) }
                        .importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    // A screen that is on and unlocked, with the app in front, counts as the user
                    // being in the app, so nothing is posted. If a system service is missing, its
                    // check falls back to false, and the notification is still posted.
                    val skipFullScreenWhenInForeground = isScreenOn && !isLocked && isAppInFront

                    // Posting only happens when the app-in-use test is false. In that case the
                    // activity is not launched from here at all.
                    val notifManager = NotificationManagerCompat.from(ctx)
                    if (!skipFullScreenWhenInForeground) {
                        try {
                            // Any existing notification with this id is removed first, so the new
                            // one is posted fresh rather than as an update. A failing cancel is
                            // ignored and does not stop the notify.
                            notifManager.cancel(notificationId)
                        } catch (_: Exception) {}
                        notifManager.notify(null, notificationId, builder.build())
                    }

                    // Reports true even when posting was skipped because the user is in the app.
                    // Dart cannot tell from this result whether a notification appeared.
                    result.success(true)
                } catch (e: Exception) {
                    Log.e(
                        "ObveVo.AlarmVolumePlugin",
                        "showAlarmFullScreen error type=${e.javaClass.simpleName} msg=${e.message}",
                        e
                    )
                    // Any exception while building the intent or posting ends here. The stack
                    // trace is logged and the message is returned under ALARM_ERROR.
                    result.error("ALARM_ERROR", e.message, null)
                }
            }

            "stopCampusAlarmNotification" -> {
                // Here pm is the package name string, not the PowerManager used above. The service
                // class is derived from it; for package a.b the class is
                // a.b.CampusAlarmForegroundService.
                val pm = ctx.packageName
                val className = "$pm.CampusAlarmForegroundService"
                try {
                    // The reflective lookup only checks that the class exists. If it is absent,
                    // stopping is a no-op that reports false rather than an error.
                    Class.forName(className)
                } catch (e: ClassNotFoundException) {
                    result.success(false)
                    return
                }
                try {
                    val intent = Intent().apply { setClassName(pm, className) }
                    // The action string is how the service tells a stop request apart from the
                    // START request sent by showCampusAlarmNotification.
                    intent.action = "de.obvevo.campus.alarm.STOP"
                    ctx.startService(intent)
                    result.success(true)
                } catch (e: Exception) {
                    // Failures are only logged as warnings and reported as false, the same as a
                    // missing service.
                    Log.w("ObveVo.AlarmVolumePlugin", "stopCampusAlarmNotification: ${e.message}")
                    result.success(false)
                }
            }

            // Native Campus-Alarm-Benachrichtigung über den Vordergrund-Dienst starten.
            "showCampusAlarmNotification" -> {
                // Unlike stop, a missing service here is reported as the error NO_CAMPUS_ALARM
                // rather than false.
                val pm = ctx.packageName
                val serviceClass = "$pm.CampusAlarmForegroundService"
                try {
                    Class.forName(serviceClass)
                } catch (e: ClassNotFoundException) {
                    // CampusAlarmForegroundService nicht vorhanden → Fehler melden
                    result.error("NO_CAMPUS_ALARM", "CampusAlarmForegroundService nicht in dieser App", null)
                    return
                }
                // Every extra is always set. Missing or whitespace-only strings become "", so the
                // service cannot tell absence apart from an empty value. The default title and
                // message differ from those of showAlarmFullScreen.
                val svcIntent = Intent().apply { setClassName(pm, serviceClass) }.apply {
                    action = "de.obvevo.campus.alarm.START"
                    putExtra("notificationId",    call.argument<Int>("notificationId")   ?: 0)
                    putExtra("title",             call.argument<String>("title")          ?: "Alarmierung")
                    putExtra("message",           call.argument<String>("message")        ?: "Neuer Einsatz")
                    putExtra("einsatzIndikation", call.argument<String>("einsatzIndikation")?.trim() ?: "")
                    putExtra("notfallort",        call.argument<String>("notfallort")     ?.trim() ?: "")
                    putExtra("companyId",         call.argument<String>("companyId")      ?.trim() ?: "")
                    putExtra("einsatzId",         call.argument<String>("einsatzId")      ?.trim() ?: "")
                    putExtra("rawSound",          call.argument<String>("rawSound")       ?.trim() ?: "")
                    putExtra("soundFileUri",      call.argument<String>("soundFileUri")   ?.trim() ?: "")
                    putExtra("channelId",         call.argument<String>("channelId")      ?.trim() ?: "")
                }
                try {
                    // From API 26 on, a service started while the app may be in the background
                    // must go through startForegroundService. The platform then expects the
                    // service to call startForeground shortly after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ctx.startForegroundService(svcIntent)
                    } else {
                        ctx.startService(svcIntent)
                    }
                    result.success(true)
                } catch (e: Exception) {
                    // Start failures are logged with their stack and returned as
                    // CAMPUS_ALARM_ERROR.
                    Log.e("ObveVo.AlarmVolumePlugin", "showCampusAlarmNotification: ${e.message}", e)
                    result.error("CAMPUS_ALARM_ERROR", e.message, null)
                }
            }

            else -> result.notImplemented()
        }
    }

    companion object {
        /** Stiller Alarm-Kanal für die fullScreenIntent-Benachrichtigung. */
        private const val ALARM_NATIVE_SILENT_FSI_CHANNEL_ID = "rett_alarm_native_silent_v1"

        /**
         * Legt den stillen Vollbild-Kanal an, falls er noch nicht existiert.
         * Fehler werden nur protokolliert.
         */
        @JvmStatic
        fun ensureSilentFullScreenChannel(ctx: android.content.Context) {
            // Notification channels exist only from API 26, so older versions return at once.
            // Every failure, including a missing NotificationManager, is only logged.
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
                val nm = ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE)
                    as android.app.NotificationManager
                // An existing channel is left unchanged, so any sound or importance settings the
                // user changed on it are kept.
                if (nm.getNotificationChannel(ALARM_NATIVE_SILENT_FSI_CHANNEL_ID) != null) return
                // IMPORTANCE_HIGH allows heads-up and full-screen display. The settings below
                // remove sound, vibration, lights and badge, so the alarm sound has to come from
                // elsewhere.
                val channel = NotificationChannel(
                    ALARM_NATIVE_SILENT_FSI_CHANNEL_ID,
                    "Einsatzalarme (Vollbild lokal)",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    // Public visibility shows the full title and message on the lock screen.
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    setSound(null, null)
                    enableVibration(false)
                    enableLights(false)
                    setShowBadge(false)
                }
                nm.createNotificationChannel(channel)
            } catch (e: Exception) {
                Log.w("ObveVo.AlarmVolumePlugin", "ensureSilentFullScreenChannel: ${e.message}")
            }
        }
    }
}
