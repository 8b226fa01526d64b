/*
 * Keyguard dismiss callback tied to one alarm activity and one intent. When the lock screen is
 * dismissed, it launches the main activity with the stored intent. When dismissal is cancelled, it
 * only resets the activity's ignoreNewIntent field to false.
 */
package app.alarm;

import android.app.KeyguardManager.KeyguardDismissCallback;
import android.content.Intent;

import de.obvevo.intervention.obvevo_intervention.CampusAlarmActivity;

public final class KeyguardDismissListener extends KeyguardDismissCallback {
    public final CampusAlarmActivity activity;
    public final Intent intent;

    public KeyguardDismissListener(CampusAlarmActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override // android.app.KeyguardManager.KeyguardDismissCallback
    public final void onDismissSucceeded() {
        this.activity.launchMainActivity(this.intent);
    }

    @Override // android.app.KeyguardManager.KeyguardDismissCallback
    public final void onDismissCancelled() {
        this.activity.ignoreNewIntent = false;
    }

    @Override // android.app.KeyguardManager.KeyguardDismissCallback
    public final void onDismissError() {
        // An error is handled the same way as success, so the main activity still opens with the
        // stored intent.
        this.activity.launchMainActivity(this.intent);
    }
}
