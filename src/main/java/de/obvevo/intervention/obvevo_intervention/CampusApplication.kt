/*
 * Sets up notification channels when the process starts on Android 8.0 and later, before any
 * component posts. It first removes a series of channels through NotificationChannels helpers. It
 * then creates the alarm, chat, silent chat and duty roster channels with their sound, vibration
 * and lock-screen settings. Finally it adds one alarm channel for each entry of
 * ResourceIds.resourceIds, with that raw resource as its sound. A repeat create does not change an
 * existing channel's sound or vibration, so those settings take effect only for channels that do
 * not exist yet.
 */
package de.obvevo.intervention.obvevo_intervention

import app.alarm.NotificationChannels
import app.alarm.ResourceIds
import android.app.Application
import android.app.NotificationManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

class CampusApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Pairs of key and raw resource id, read as destructured entries in the loop below.
        val alarmSounds = ResourceIds.resourceIds
        val sdk = Build.VERSION.SDK_INT
        // Veraltete Kanäle entfernen, Standard- und WAV-Alarmkanäle anlegen.
        if (sdk >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java)
            if (notificationManager != null) {
                // The removals run before any create, so a channel replaced under a new id is gone
                // by the time its successor is created.
                NotificationChannels.deleteFileChannel(notificationManager)
                NotificationChannels.deleteFileEmergencyCareChannel(notificationManager)
                NotificationChannels.deleteEmergencyCareChannel(notificationManager)
                NotificationChannels.deleteSchoolParamedicChannel(notificationManager)
                NotificationChannels.deleteCampusAlarmChannel(notificationManager)
                NotificationChannels.deleteInterventionAlarmV2Channel(notificationManager)

                val alarmAttrs = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                // Falls back to the settings default alarm URI when no default alarm tone is
                // reported.
                val alarmUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    ?: Settings.System.DEFAULT_ALARM_ALERT_URI
                val alarmChannel = NotificationChannels.createAlarmMessagesChannel()
                NotificationChannels.setAlarmChannelDescription(alarmChannel)
                NotificationChannels.enableVibration(alarmChannel)
                // USAGE_ALARM attributes make the channel sound play as an alarm rather than as a
                // notification.
                alarmChannel.setSound(alarmUri, alarmAttrs)
                alarmChannel.setBypassDnd(true)
                if (sdk >= Build.VERSION_CODES.Q) {
                    alarmChannel.setAllowBubbles(false)
                }
                notificationManager.createNotificationChannel(alarmChannel)

                NotificationChannels.deleteChatMessagesV2Channel(notificationManager)
                NotificationChannels.deleteChatMessagesChannel(notificationManager)

                val notificationAttrs = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                // Chat and duty roster share this tone, which falls back to the default ringtone
                // when no notification tone is set.
                val notificationUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                val messageChannel = NotificationChannels.createChatMessagesChannel()
                NotificationChannels.setChatChannelDescription(messageChannel)
                NotificationChannels.enableVibration(messageChannel)
                messageChannel.setSound(notificationUri, notificationAttrs)
                NotificationChannels.setPrivateLockscreenVisibility(messageChannel)
                notificationManager.createNotificationChannel(messageChannel)

                val silentChannel = NotificationChannels.createChatSilentChannel()
                NotificationChannels.setBadgeHintDescription(silentChannel)
                // Null sound and disabled vibration make this channel silent; it only carries
                // badges and lock-screen content.
                silentChannel.setSound(null, null)
                silentChannel.enableVibration(false)
                NotificationChannels.setShowBadge(silentChannel)
                NotificationChannels.setPrivateLockscreenVisibility(silentChannel)
                notificationManager.createNotificationChannel(silentChannel)

                // This delete runs before the create below; how the two relate depends on the ids
                // the helpers use.
                NotificationChannels.deleteDutyRosterChannel(notificationManager)

                val infoChannel = NotificationChannels.createDutyRosterChannel()
                NotificationChannels.setAvailabilityChannelDescription(infoChannel)
                NotificationChannels.enableVibration(infoChannel)
                infoChannel.setSound(notificationUri, notificationAttrs)
                NotificationChannels.setPrivateLockscreenVisibility(infoChannel)
                notificationManager.createNotificationChannel(infoChannel)

                // Each key gets the channel id rett_alarm_w6_<key> and the name "Alarm: <key>".
                // Example: key "a" with resource id 123 yields a sound URI ending in /123. A
                // failure on one key is logged and the loop continues with the next.
                for ((key, resId) in alarmSounds) {
                    try {
                        val channelId = "rett_alarm_w6_$key"
                        val uri = Uri.parse("android.resource://$packageName/$resId")
                        val channel = NotificationChannels.createChannel(channelId, "Alarm: $key")
                        channel.setDescription("Einsatzalarm ($key)")
                        NotificationChannels.enableVibration(channel)
                        channel.setSound(uri, alarmAttrs)
                        channel.setBypassDnd(true)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            channel.setAllowBubbles(false)
                        }
                        notificationManager.createNotificationChannel(channel)
                    } catch (e: Exception) {
                        Log.w("ObveVoIntervention", "Alarm-Kanal '$key' übersprungen: ${e.message}")
                    }
                }
                // Logged even when some keys were skipped above.
                Log.i("ObveVoIntervention", "NotificationChannelSetup: Standard- und WAV-Kanäle erstellt")
            }
        }
    }
}
