/*
 * Tests that the application's onCreate sets up the notification channels. It deletes the listed
 * legacy ids, keeps a channel outside that list, and gives the alarm, chat, silent chat,
 * dienstplan and per-sound alarm channels their names, descriptions, audio usage, sound, vibration
 * and Do Not Disturb settings.
 */
package de.obvevo.intervention.obvevo_intervention

import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CampusApplicationTest {
    @Test
    fun startCreatesTheChannelsAndDeletesTheLegacyOnes() {
        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // A second start must leave a channel that the service owns and delete what was left over.
        nm.createNotificationChannel(NotificationChannel("intervention_alarm_fs_v3", "x", 5))
        val legacy = listOf(
            "rett_alarm_file_einsatz_notfallseelsorge", "rett_alarm_file_einsatz_fuer_die_notfallseelsorge",
            "rett_alarm_w6_einsatz_fuer_die_notfallseelsorge", "rett_alarm_w6_einsatz_schulsanitter",
            "campus_alarm_fs_v1", "intervention_alarm_fs_v2", "chat_messages_v2", "chat_messages",
            "dienstplan_meldungen_v1",
        )
        legacy.forEach { nm.createNotificationChannel(NotificationChannel(it, it, 3)) }
        // This runs on the already created application, so the setup meets channels that already
        // exist.
        app.onCreate()

        // The id is the assertion message, naming any channel that survived.
        legacy.forEach { assertNull(it, nm.getNotificationChannel(it)) }
        assertTrue(nm.getNotificationChannel("intervention_alarm_fs_v3") != null)

        val alarm = nm.getNotificationChannel("alarm_messages_v2")
        assertEquals("Alarmierungen" to "Alarmierungen für Einsätze", alarm.name to alarm.description)
        assertEquals(AudioAttributes.USAGE_ALARM, alarm.audioAttributes.usage)
        // Alarm notifications bypass Do Not Disturb and vibrate.
        assertTrue(alarm.canBypassDnd() && alarm.shouldVibrate())

        val chat = nm.getNotificationChannel("chat_messages_v3")
        assertEquals("Chat-Nachrichten", chat.name)
        assertEquals(AudioAttributes.USAGE_NOTIFICATION, chat.audioAttributes.usage)
        // 0 is the platform's private lock-screen visibility.
        assertEquals(0, chat.lockscreenVisibility)

        val silent = nm.getNotificationChannel("chat_messages_silent_v1")
        assertEquals("Badge-Hinweis für stummgeschaltete Chats (kein Ton)", silent.description)
        // The silent chat channel has no sound and no vibration, but it still shows a badge at
        // default importance.
        assertNull(silent.sound)
        assertFalse(silent.shouldVibrate())
        assertTrue(silent.canShowBadge())
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, silent.importance)

        val info = nm.getNotificationChannel("dienstplan_meldungen_v2")
        assertEquals("Verfügbarkeitsmeldungen (Mitteilungston, keine Alarmierung)", info.description)

        // Per-sound alarm channels are named after their raw resource and play it through an
        // android.resource URI built from its numeric id.
        val wav = nm.getNotificationChannel("rett_alarm_w6_einsatz_notfallseelsorge")
        assertEquals("Alarm: einsatz_notfallseelsorge", wav.name)
        assertEquals("android.resource://${app.packageName}/2131558400", wav.sound.toString())
        // Ties the id literal above to the generated R.raw id, so a shift in resource ids fails
        // here.
        assertEquals(R.raw.einsatz_notfallseelsorge, 2131558400)
        assertTrue(wav.canBypassDnd())
    }
}
