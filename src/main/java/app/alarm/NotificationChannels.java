/*
 * Static helpers around notification channels. They look up and delete channels by fixed ids,
 * create channels with fixed ids, display names and importance, and set a channel's description,
 * lock-screen visibility, badge and vibration. None of these helpers registers a channel with
 * NotificationManager, so callers must create, configure and then register it themselves. Several
 * delete helpers remove ids that differ only by a version suffix from ids created here, such as
 * chat_messages and chat_messages_v2 against chat_messages_v3.
 */
package app.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.ColorSpace;

public abstract class NotificationChannels {
    /**
     * Returns null when no channel with this id exists on the device, so callers must check before
     * using it.
     */
    public static NotificationChannel getInterventionAlarmChannel(NotificationManager manager) {
        return manager.getNotificationChannel("intervention_alarm_fs_v3");
    }

    /**
     * Removes the same id that getInterventionAlarmChannel looks up, so that lookup returns null
     * afterwards until the channel is created again.
     */
    public static void deleteInterventionAlarmV3Channel(NotificationManager manager) {
        manager.deleteNotificationChannel("intervention_alarm_fs_v3");
    }

    public static void deleteInterventionAlarmV2Channel(NotificationManager manager) {
        manager.deleteNotificationChannel("intervention_alarm_fs_v2");
    }

    public static void deleteFileChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("rett_alarm_file_einsatz_notfallseelsorge");
    }

    public static void deleteFileEmergencyCareChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("rett_alarm_file_einsatz_fuer_die_notfallseelsorge");
    }

    public static void deleteCampusAlarmChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("campus_alarm_fs_v1");
    }

    public static void deleteEmergencyCareChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("rett_alarm_w6_einsatz_fuer_die_notfallseelsorge");
    }

    public static void deleteSchoolParamedicChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("rett_alarm_w6_einsatz_schulsanitter");
    }

    /**
     * Not tied to any channel; returns the platform's shared sRGB color space instance.
     */
    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    /**
     * Vibration has to be set before the channel is registered, because the system ignores most
     * behaviour changes an app makes to a channel after creation.
     */
    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void deleteDutyRosterChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("dienstplan_meldungen_v1");
    }

    public static void deleteChatMessagesV2Channel(NotificationManager manager) {
        manager.deleteNotificationChannel("chat_messages_v2");
    }

    public static void deleteChatMessagesChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("chat_messages");
    }

    public static NotificationChannel createAlarmMessagesChannel() {
        // IMPORTANCE_HIGH allows heads-up display and sound.
        return new NotificationChannel("alarm_messages_v2", "Alarmierungen", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Uses the same high importance as the alarm channel, so chat notifications can also appear
     * heads-up; its id is distinct from the two chat ids deleted above.
     */
    public static NotificationChannel createChatMessagesChannel() {
        return new NotificationChannel("chat_messages_v3", "Chat-Nachrichten", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * The _v2 id is a separate channel from the dienstplan_meldungen_v1 id that
     * deleteDutyRosterChannel removes.
     */
    public static NotificationChannel createDutyRosterChannel() {
        return new NotificationChannel("dienstplan_meldungen_v2", "Dienstplan-Meldungen", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createChatSilentChannel() {
        // IMPORTANCE_DEFAULT: sound, but no heads-up display.
        return new NotificationChannel("chat_messages_silent_v1", "Chat (stumm)", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * The caller chooses the id and name. If the id is already registered, registering it again
     * keeps the existing importance and behaviour.
     */
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Unlike importance, a description can still be changed after the channel has been registered,
     * so these setters are effective at any time.
     */
    public static void setAvailabilityChannelDescription(NotificationChannel channel) {
        channel.setDescription("Verfügbarkeitsmeldungen (Mitteilungston, keine Alarmierung)");
    }

    public static void setAlarmChannelDescription(NotificationChannel channel) {
        channel.setDescription("Alarmierungen für Einsätze");
    }

    public static void setChatChannelDescription(NotificationChannel channel) {
        channel.setDescription("Neue Chat-Nachrichten (Mitteilungston, keine Alarmierung)");
    }

    public static void setBadgeHintDescription(NotificationChannel channel) {
        channel.setDescription("Badge-Hinweis für stummgeschaltete Chats (kein Ton)");
    }

    public static void setPrivateLockscreenVisibility(NotificationChannel channel) {
        // VISIBILITY_PRIVATE: the lock screen shows the notification but hides its content.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    /**
     * Allows the launcher to show a badge for this channel's notifications.
     */
    public static void setShowBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }
}
