/*
 * Static helpers that flag an alarm activity to show over the lock screen and to turn the screen
 * on, and that build a class loader which searches the given dex path before its parent.
 */
package app.alarm;

import dalvik.system.DelegateLastClassLoader;

import de.obvevo.intervention.obvevo_intervention.CampusAlarmActivity;

public abstract class AlarmWindowUtil {
    public static void showWhenLocked(CampusAlarmActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(CampusAlarmActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static DelegateLastClassLoader createClassLoader(ClassLoader parentClassLoader, String dexPath) {
        return new DelegateLastClassLoader(dexPath, parentClassLoader);
    }

    public static void reset() {
    }
}
