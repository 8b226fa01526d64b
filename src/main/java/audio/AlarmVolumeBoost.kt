package audio

import android.media.AudioManager

/**
 * Hebt den Alarm-Stream auf Maximum und stellt danach die vorherige Lautstärke wieder her.
 */
object AlarmVolumeBoost {
    /** Lautstärke vor dem Boost; null = kein Boost aktiv. */
    private var savedVolume: Int? = null

    @JvmStatic
    fun begin(audio: AudioManager) {
        // Ein zweites begin behält den ursprünglich gemerkten Wert.
        if (savedVolume == null) savedVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM)
        audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0)
    }

    @JvmStatic
    fun end(audio: AudioManager) {
        val volume = savedVolume ?: return
        audio.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0)
        savedVolume = null
    }
}
