/*
 * Tests CampusAlarmActivity's swipe to acknowledge by sending touch events to the slider. A short
 * swipe is rejected. A full swipe stores the acknowledgement once, cancels notification 9, starts
 * a service with the STOP action and opens MainActivity. On a locked device MainActivity waits for
 * the keyguard to be dismissed, and a new alarm is taken in only after that request ends.
 */
package de.obvevo.intervention.obvevo_intervention

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CampusAlarmActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("FlutterSharedPreferences", 0)
    private val key = "flutter.obvevo_intervention_quittierte_einsaetze"
    private val nm = app.getSystemService(NotificationManager::class.java)!!

    /**
     * Every alarm uses notification id 9 and company c1, so only the einsatz id tells them apart.
     */
    private fun alarm(einsatzId: String) =
        CampusAlarmActivity.createIntent(app, 9, "Alarm", "Brand", "c1", einsatzId, "Ind", "Ort")

    /**
     * Idling before the gesture lets posted work run first, and the 300 ms afterwards let the
     * reaction to the release finish. The events go from x = 10 to 10 + dx at y = 20, all with one
     * event time.
     */
    private fun swipe(activity: CampusAlarmActivity, dx: Float): ViewGroup {
        val slider = activity.findViewById<ViewGroup>(R.id.alarm_slider)!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 10f + dx, MotionEvent.ACTION_UP to 10f + dx)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20f, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return slider
    }

    @Test
    fun swipePastThresholdAcknowledgesOnceAndOpensMainActivity() {
        nm.notify(9, Notification())
        val activity = Robolectric.buildActivity(CampusAlarmActivity::class.java, alarm("e1")).setup().visible().get()
        // 20 px is short of the threshold, so nothing is acknowledged and the thumb, child 1, is
        // back at translationX 0.
        val slider = swipe(activity, 20f)
        assertFalse(activity.quittiert)
        assertEquals(0f, slider.getChildAt(1).translationX)

        // The second full swipe must not add a second entry or a second start.
        swipe(activity, 1000f)
        swipe(activity, 1000f)
        assertEquals("[\"c1:e1\"]", prefs.getString(key, null))
        assertNull(shadowOf(nm).getNotification(9))
        assertEquals("de.obvevo.campus.alarm.STOP", shadowOf(app).nextStartedService.action)
        val main = shadowOf(app).nextStartedActivity
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(activity.isFinishing)
        // Building MainActivity from the started intent delivers onAlarmBannerTap to Dart.
        val dart = Robolectric.buildActivity(MainActivity::class.java, main).setup().get().flutterEngine!!.dartExecutor
        assertTrue(dart.binaryMessenger.invoked.any { it.second.method == "onAlarmBannerTap" })
    }

    @Test
    fun lockedDeviceOpensMainActivityAfterDismissAndCancelLetsNextAlarmIn() {
        // Alarm e1 is acknowledged in advance.
        prefs.edit().putString(key, "[\"c1:e1\"]").commit()
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java)!!)
        keyguard.setKeyguardLocked(true)
        val controller = Robolectric.buildActivity(CampusAlarmActivity::class.java, alarm("e1")).setup().visible()
        val activity = controller.get()
        swipe(activity, 1000f)
        // On a locked device the swipe stores nothing new and starts no activity while the dismiss
        // request is pending.
        assertEquals("[\"c1:e1\"]", prefs.getString(key, null))
        assertNull(shadowOf(app).nextStartedActivity)
        // A new alarm that arrives while the dismiss is pending is ignored.
        controller.newIntent(alarm("e2"))
        assertEquals("e1", activity.einsatzId)

        keyguard.setKeyguardLocked(true) // Entsperren abgebrochen
        // Once the request is cancelled, the next alarm is taken in.
        controller.newIntent(alarm("e2"))
        assertEquals("e2", activity.einsatzId)
        swipe(activity, 1000f)
        // Unlocking completes the dismiss, and only then is MainActivity started.
        keyguard.setKeyguardLocked(false)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
