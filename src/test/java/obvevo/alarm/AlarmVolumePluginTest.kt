/*
 * Robolectric tests that drive the app's native alarm code through the method channels of a
 * MainActivity's Flutter engine, then check the outcome on shadowed Android services. send picks
 * the channel from the method name, posts the call and returns the next service intent the call
 * started. alarm and run together start CampusAlarmForegroundService with that intent, as the app
 * would. The assertions read the alarm stream volume, the posted notifications, the channel sound
 * and the activities started. The messenger is built lazily, so a test creates its MainActivity
 * only when it first sends.
 */
package obvevo.alarm

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.media.AudioManager.STREAM_ALARM
import android.media.RingtoneManager
import android.os.Looper
import android.os.Process
import android.widget.TextView
import de.obvevo.intervention.obvevo_intervention.CampusAlarmActivity
import de.obvevo.intervention.obvevo_intervention.CampusAlarmForegroundService
import de.obvevo.intervention.obvevo_intervention.MainActivity
import de.obvevo.intervention.obvevo_intervention.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNotificationManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlarmVolumePluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)!!
    private val audio = app.getSystemService(AudioManager::class.java)!!
    private val max = audio.getStreamMaxVolume(STREAM_ALARM)
    private val messenger by lazy {
        Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor.binaryMessenger
    }

    /**
     * Methods ending in Boost go to the volume channel and all others to the native channel. The
     * reply is dropped. The result is the next started service intent, or null when the call
     * started none.
     */
    private fun send(method: String, args: Any? = emptyMap<String, Any>()): Intent? {
        messenger.send(if (method.endsWith("Boost")) "obvevo_alarm_volume" else "obvevo_alarm_native", method, args)
        return shadowOf(app).nextStartedService
    }

    /**
     * notfallort is sent padded with spaces, and a later test expects the alarm screen to show it
     * trimmed.
     */
    private fun alarm(id: Int, extra: Map<String, Any> = emptyMap()) =
        send("showCampusAlarmNotification", mapOf("notificationId" to id, "notfallort" to " Ort ") + extra)!!

    /**
     * Delivers the intent as start id 1. Later calls on the same controller pass ids 2 and 3.
     */
    private fun run(intent: Intent) =
        Robolectric.buildService(CampusAlarmForegroundService::class.java, intent).create().startCommand(0, 1)

    private fun sound() = nm.getNotificationChannel("intervention_alarm_fs_v3").sound.toString()

    private fun volume() = audio.getStreamVolume(STREAM_ALARM)

    @Test
    fun boostRaisesAlarmStreamToMaxAndRestoresTheFirstVolume() {
        // Starting from 2 keeps the restored volume distinct from the maximum.
        audio.setStreamVolume(STREAM_ALARM, 2, 0)
        send("beginBoost")
        send("beginBoost") // keeps the volume found first
        assertEquals(max, volume())
        send("endBoost")
        assertEquals(2, volume())
    }

    @Test
    fun fullScreenNotificationOpensAlarmScreenWithCallDataButNotWhileUserIsInApp() {
        val args = mapOf("title" to "Alarm", "message" to "Brand", "notificationId" to 7, "companyId" to " c1 ", "einsatzId" to "e1")
        send("showAlarmFullScreen", args)
        // On the first call the keyguard is unlocked and the process has not been marked cached,
        // so nothing is posted.
        assertEquals(0, shadowOf(nm).size())
        // Unlocked, but the user is in another app: the alarm must still be posted.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            RunningAppProcessInfo().apply { pid = Process.myPid(); importance = RunningAppProcessInfo.IMPORTANCE_CACHED }))
        send("showAlarmFullScreen", args)
        assertEquals(1, shadowOf(nm).size())
        // The keyguard is now locked while the process stays cached. The third post reuses id 7,
        // so getNotification(7) returns this last one.
        shadowOf(app.getSystemService(KeyguardManager::class.java)!!).setKeyguardLocked(true)
        send("showAlarmFullScreen", args)
        val notification = shadowOf(nm).getNotification(7)
        assertEquals("rett_alarm_native_silent_v1", notification.channelId)
        val intent = shadowOf(notification.fullScreenIntent).savedIntent
        // targetActivity is set only for an activity-alias, so this checks that the intent names
        // an alias whose target is CampusAlarmActivity.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.targetActivity
        assertEquals(CampusAlarmActivity::class.java.name, target)
        val screen = Robolectric.buildActivity(CampusAlarmActivity::class.java, intent).setup().get()
        // companyId arrives as " c1 " and must come out trimmed.
        assertEquals("c1:e1:7", "${screen.companyId}:${screen.einsatzId}:${screen.notificationId}")
        assertEquals("Brand", screen.findViewById<TextView>(R.id.alarm_message)!!.text.toString())
    }

    @Test
    fun campusAlarmRunsInForegroundWithBoostAndOpensAlarmScreen() {
        // With notification id 0, the service shows no foreground notification and starts no alarm
        // screen.
        assertNull(shadowOf(run(alarm(0)).get()).lastForegroundNotification)
        assertNull(shadowOf(app).nextStartedActivity)

        // With a valid id and a rawSound, the service goes foreground on the full-screen channel,
        // sets the channel sound and boosts the alarm stream to max.
        val service = run(alarm(5, mapOf("rawSound" to "einsatz_notfallseelsorge")))
        assertEquals("intervention_alarm_fs_v3", shadowOf(service.get()).lastForegroundNotification.channelId)
        assertEquals("android.resource://${app.packageName}/2131558400", sound())
        assertEquals(max, volume())
        val screen = Robolectric.buildActivity(CampusAlarmActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Ort", screen.findViewById<TextView>(R.id.alarm_notfallort)!!.text.toString())

        // A second alarm on the same running service replaces notification 5 with 6.
        service.withIntent(alarm(6)).startCommand(0, 2)
        assertNull(shadowOf(nm).getNotification(5))
        assertNotNull(shadowOf(nm).getNotification(6))
        service.destroy()
    }

    @Test
    fun channelSoundPrefersFileUriThenRawSoundThenDefaultAlarm() {
        // When both are given, the file URI wins over rawSound.
        run(alarm(3, mapOf("soundFileUri" to "file:///a.wav", "rawSound" to "einsatz_notfallseelsorge"))).destroy()
        assertEquals("file:///a.wav", sound())
        // The reset lets the second run's channel sound be checked on its own.
        ShadowNotificationManager.reset()
        // An unknown raw name falls back to the default alarm ringtone.
        run(alarm(3, mapOf("rawSound" to "unbekannt"))).destroy()
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), sound())
    }

    @Test
    fun stopIsIgnoredRightAfterStartThenEndsBoostAndNotification() {
        audio.setStreamVolume(STREAM_ALARM, 3, 0)
        val service = run(alarm(5))
        // A stop right after start is ignored: the service keeps running, and both notification 5
        // and the boost stay.
        service.withIntent(send("stopCampusAlarmNotification")).startCommand(0, 2)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        assertNotNull(shadowOf(nm).getNotification(5))
        assertEquals(max, volume())

        // Advances the main looper 1300 ms so that the second stop comes after the window in which
        // stops are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        service.withIntent(send("stopCampusAlarmNotification")).startCommand(0, 3)
        assertNull(shadowOf(nm).getNotification(5))
        // The stop restores the volume set before the alarm, 3.
        assertEquals(3, volume())
    }
}
