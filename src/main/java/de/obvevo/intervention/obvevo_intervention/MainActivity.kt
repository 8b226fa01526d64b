/*
 * Hosts the Flutter UI and passes two native features to it. Alarm taps arrive as intent extras in
 * onCreate or onNewIntent, and handleAlarmIntent turns them into a string payload. That payload
 * waits in pendingAlarm until configureFlutterEngine creates the method channel, and it is then
 * sent through dispatchAlarmTap. For app updates, installFromCachedApkPath stores a path in
 * pendingApkPath, checkPendingInstall validates it and calls startApkInstall, and that method
 * schedules the system installer on mainHandler; onResume calls checkPendingInstall again while a
 * path is still stored. Companion helpers read a package's first signing certificate and
 * hex-encode a SHA-256 digest.
 */
package de.obvevo.intervention.obvevo_intervention

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.FileProvider
import app.firestore.callback.TaskCallbacks
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import obvevo.alarm.AlarmVolumePlugin

class MainActivity : FlutterActivity() {

    // ── MethodChannel für Alarm-Tap ────────────────────────────────────
    // Reicht die IDs an die Flutter-Seite weiter.
    @JvmField
    var channel: MethodChannel? = null
    /**
     * Holds at most one undelivered tap; a newer tap that arrives before the channel exists
     * replaces the older one.
     */
    @JvmField
    var pendingAlarm: LinkedHashMap<String, String>? = null
    /**
     * Calls reach this channel only if the Dart side uses the same channel name.
     */
    @JvmField
    val channelName = "app.obvevo.de/alarm"

    // ── APK-Update ─────────────────────────────────────────────────────
    // Pfad einer APK, deren Installation noch aussteht.
    @JvmField
    var pendingApkPath: String? = null

    /**
     * Both the delayed installer launch and the delayed clearing of pendingApkPath are posted
     * here, so they run on the main thread.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    // ── Lebenszyklus-Abdeckung für den Alarm-Tap ────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // Der Tap des Start-Intents kommt vor dem Kanal an und wartet in pendingAlarm.
        handleAlarmIntent(intent)
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val ch = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
        ch.setMethodCallHandler(TaskCallbacks(this, 1))
        channel = ch
        // Ein Tap, der auf den Kanal gewartet hat, geht jetzt raus.
        pendingAlarm?.let { dispatchAlarmTap(it) }
        // Cleared after sending, so a later engine configuration does not send the same tap again.
        pendingAlarm = null
        flutterEngine.plugins.add(AlarmVolumePlugin())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent, whose alarm extras handleAlarmIntent
        // then removes.
        setIntent(intent)
        handleAlarmIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Eine ausstehende APK-Installation anstoßen.
        checkPendingInstall()
    }

    /**
     * Extrahiert Alarm-Tap-Argumente aus den Intent-Extras.
     */
    fun handleAlarmIntent(intent: Intent?) {
        if (intent == null) return
        // Missing extras become empty strings and are trimmed; a missing set-status reads as 0.
        val c = intent.getStringExtra("campus_alarm_company_id").orEmpty().trim()
        val e = intent.getStringExtra("campus_alarm_einsatz_id").orEmpty().trim()
        val s = intent.getIntExtra("campus_alarm_set_status", 0)
        // Both IDs are required. If either is blank, nothing is removed or sent, and the extras
        // stay on the intent.
        if (c.isEmpty() || e.isEmpty()) return

        // Die Intent-Extras löschen, damit derselbe Tap nicht doppelt
        // dispatcht wird.
        intent.removeExtra("campus_alarm_company_id")
        intent.removeExtra("campus_alarm_einsatz_id")
        intent.removeExtra("campus_alarm_accepted")
        intent.removeExtra("campus_alarm_set_status")

        val payload = linkedMapOf<String, String>("companyId" to c, "einsatzId" to e)
        // setStatus is added only when positive and as a string: s = 0 gives two keys, while s = 2
        // adds "setStatus" to "2".
        if (s > 0) payload["setStatus"] = s.toString()

        val ch = channel
        if (ch == null) {
            Log.d("NordwachtCampus.MainActivity", "Alarm-Tap zwischengespeichert")
            pendingAlarm = payload
            return
        }
        dispatchAlarmTap(payload)
    }

    fun dispatchAlarmTap(args: Map<String, String>) {
        try {
            // The result callback is null, so any reply or error from Dart is ignored. Only
            // exceptions thrown synchronously here reach the catch, which logs them.
            channel?.invokeMethod("onAlarmBannerTap", args, null)
            val c = args["companyId"]
            val e = args["einsatzId"]
            Log.d("NordwachtCampus.MainActivity", "Alarm-Tap an Flutter: c=$c e=$e")
        } catch (e: Exception) {
            Log.e("NordwachtCampus.MainActivity", "Alarm-Tap-Dispatch: ${e.message}")
        }
    }

    /**
     * Startet die Installation des gepufferten APK-Pfads, wenn einer da ist,
     * und liefert den Status zurück.
     */
    fun checkPendingInstall(): Map<String, Any?> {
        val path = pendingApkPath.orEmpty().trim()
        // A null or blank path means there is nothing to install.
        if (path.isEmpty()) return mapOf("ok" to false, "reason" to "nothing_pending")
        val file = File(path)
        if (!file.exists()) {
            // The path is cleared when the file is gone, so later onResume calls stop retrying it.
            pendingApkPath = null
            return mapOf("ok" to false, "reason" to "missing")
        }
        val result = startApkInstall(file)
        // The path is cleared only on success and only after 3000 ms, so a call within that window
        // starts the install again. After a failure the path stays set, and the next onResume
        // retries.
        if (result["ok"] == true) {
            mainHandler.postDelayed(Runnable {
                pendingApkPath = null
            }, 3000)
        }
        return result
    }

    /**
     * Merkt den Pfad einer APK aus dem Cache vor und stößt ihre Installation an
     * (launchCachedApkInstall); die Antwort ist die von checkPendingInstall.
     */
    fun installFromCachedApkPath(path: String, result: MethodChannel.Result) {
        pendingApkPath = path
        // The reply is the status map from checkPendingInstall, for example ok=false with
        // reason=missing when the file does not exist.
        result.success(checkPendingInstall())
    }

    /**
     * Öffnet den Installer für eine vorhandene APK (installApk). Eine Datei außerhalb der
     * FileProvider-Pfade wird als Fehler beantwortet.
     */
    fun openInstaller(file: File, result: MethodChannel.Result) {
        try {
            // An exception from startApkInstall, such as FileProvider rejecting a file outside its
            // configured paths, is answered as an "INSTALL" error.
            result.success(startApkInstall(file))
        } catch (e: Exception) {
            result.error("INSTALL", e.message, null)
        }
    }

    /**
     * Verwirft alte Installer-Sessions und plant den ACTION_VIEW-Install-Dialog
     * für die APK ein.
     */
    fun startApkInstall(file: File): Map<String, Any?> {
        // ── Stage-Session-Aufräumen ───────────────────────────────────
        try {
            // Every installer session owned by this app is abandoned. Errors on a single session
            // are ignored; if listing the sessions fails, the error is logged and the install
            // continues.
            val installer = packageManager.packageInstaller
            for (info in installer.mySessions) {
                try {
                    installer.abandonSession(info.sessionId)
                    Log.i("NordwachtIntervention", "Alte Installer-Session ${info.sessionId} verworfen")
                } catch (_: Exception) {}
            }
        } catch (e: Exception) {
            Log.w("NordwachtIntervention", "abandonStaleInstallSessions: ${e.message}")
        }

        // FileProvider resolves the URI only if this authority matches a provider declared for the
        // app.
        val authority = "$packageName.fileProvider"
        val uri = FileProvider.getUriForFile(this, authority, file)

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // resolveActivity returns null when no app can handle the intent, and then nothing is
        // scheduled.
        if (intent.resolveActivity(packageManager) == null) {
            Log.w("NordwachtIntervention", "Kein Handler für APK-Install-Intent")
            return mapOf("ok" to false, "reason" to "no_handler")
        }

        return try {
            // ok=true only means the launch was scheduled 400 ms ahead. An exception thrown later
            // by startActivity happens outside this try.
            mainHandler.postDelayed(Runnable { this.startActivity(intent) }, 400)
            mapOf("ok" to true, "via" to "action_view_scheduled")
        } catch (e: Exception) {
            Log.w("NordwachtIntervention", "ACTION_VIEW Install fehlgeschlagen", e)
            mapOf("ok" to false, "reason" to "install_failed")
        }
    }


    companion object {
        /**
         * Holt die Bytes des ersten Signers eines [PackageInfo], unabhängig vom API-Level.
         */
        @JvmStatic
        fun firstSignerBytes(info: PackageInfo): ByteArray? {
            // On API 28 and above the code reads signingInfo, using the first APK signer or else
            // the first entry of the certificate history. Older levels read the deprecated
            // signatures array. Each path returns null when nothing is found.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val sig = info.signingInfo ?: return null
                val apkSigners = sig.apkContentsSigners
                if (apkSigners != null && apkSigners.isNotEmpty()) {
                    apkSigners.first().toByteArray()
                } else {
                    // Rotierter Zertifikats-Verlauf-Fallback.
                    val history = sig.signingCertificateHistory
                    if (history != null && history.isNotEmpty()) {
                        history[0].toByteArray()
                    } else null
                }
            } else {
                @Suppress("DEPRECATION")
                val packages = info.signatures
                if (packages != null && packages.isNotEmpty()) {
                    packages[0].toByteArray()
                } else null
            }
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun sha256Hex(bytes: ByteArray): String {
            val md = MessageDigest.getInstance("SHA-256")
            val d = md.digest(bytes)
            // Each byte becomes two lowercase hex digits, so byte -1 gives "ff" and a SHA-256
            // digest gives 64 characters.
            return d.joinToString("") { "%02x".format(it) }
        }
    }
}
