/*
 * InvokeDispatcher holds a payload and an integer kind, and when invoked it runs the branch chosen
 * by kind after casting the payload to the type that branch needs. Kind 0 wraps a dispatcher in a
 * BackInvokedCallback. Kind 1 acknowledges the alarm shown by a CampusAlarmActivity: it records
 * the acknowledgment in shared preferences, cancels the notification, stops the foreground service
 * and opens MainActivity, directly or after the keyguard is dismissed. Kind 2 rebuilds the step
 * list of an f0_2 so that it holds an M_2 element, and every other kind collects h() results into
 * a set.
 */
package activitysupport

import app.alarm.KeyguardDismissListener
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import de.obvevo.intervention.obvevo_intervention.CampusAlarmActivity
import de.obvevo.intervention.obvevo_intervention.CampusAlarmForegroundService
import de.obvevo.intervention.obvevo_intervention.MainActivity

import org.json.JSONArray

import r3.f0_2

import z3.A
import z3.B_2
import z3.M_2
import z3.N_2
import z3.y_2
import z3.z

/**
 * Bündelt mehrere parameterlose Lambdas; [kind] wählt den auszuführenden Zweig.
 */
class InvokeDispatcher(
    @JvmField val payload: Any,
    @JvmField val kind: Int,
) : () -> Any {
    /**
     * The payload's runtime type must match kind, or the cast in that branch throws
     * ClassCastException; any kind other than 0, 1 or 2 takes the last branch.
     */
    override fun invoke(): Any =
        when (kind) {
            0 -> BackInvokedCallback(payload as OnBackPressedDispatcher)
            1 -> {
                val activity = payload as CampusAlarmActivity
                // The flag is set before any work, so the acknowledgment runs at most once per
                // alarm shown and later calls fall through to Unit.
                if (!activity.quittiert) {
                    activity.quittiert = true
                    // Persistence is skipped unless both ids are non-empty, but cancelling,
                    // stopping and launching below still run.
                    if (activity.companyId.isNotEmpty() && activity.einsatzId.isNotEmpty()) {
                        val companyId = activity.companyId
                        val einsatzId = activity.einsatzId
                        try {
                            // A missing value is read as an empty array. Malformed JSON throws
                            // into the catch, which only logs and leaves the stored value
                            // unchanged.
                            val sharedPreferences = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                            // Example: companyId "7" and einsatzId "42" give the entry "7:42".
                            val eintrag = "$companyId:$einsatzId"
                            val gespeichert =
                                sharedPreferences.getString("flutter.obvevo_intervention_quittierte_einsaetze", null)
                            val array = JSONArray(gespeichert ?: "[]")
                            // Eintrag nur anhängen, wenn er noch nicht gespeichert ist
                            var vorhanden = false
                            for (i in 0 until array.length()) {
                                if (array.optString(i) == eintrag) {
                                    vorhanden = true
                                    break
                                }
                            }
                            if (!vorhanden) {
                                array.put(eintrag)
                                // commit() writes synchronously, so the entry is stored before the
                                // service is stopped and MainActivity is started.
                                sharedPreferences.edit()
                                    .putString("flutter.obvevo_intervention_quittierte_einsaetze", array.toString())
                                    .commit()
                            }
                        } catch (e: Exception) {
                            Log.w("DemoApp.AlarmActivity", "persistQuittiert: " + e.message)
                        }
                    }
                    // Zero counts as no notification. Any exception while cancelling is ignored.
                    if (activity.notificationId != 0) {
                        try {
                            val systemService = activity.getSystemService(Context.NOTIFICATION_SERVICE)
                            (systemService as NotificationManager).cancel(activity.notificationId)
                        } catch (e: Exception) {
                        }
                    }
                    CampusAlarmForegroundService.stopAlarm(activity)
                    val intent = Intent(activity, MainActivity::class.java)
                    // With CLEAR_TOP and SINGLE_TOP, a running MainActivity at the top receives
                    // this intent instead of a new instance being created.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    if (activity.companyId.isNotEmpty()) {
                        intent.putExtra("campus_alarm_company_id", activity.companyId)
                    }
                    if (activity.einsatzId.isNotEmpty()) {
                        intent.putExtra("campus_alarm_einsatz_id", activity.einsatzId)
                    }
                    intent.putExtra("campus_alarm_accepted", true)
                    val manager = activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                    // Bei gesperrtem Gerät startet der Listener die Activity nach dem Entsperren
                    var entsperrenAngefordert = false
                    // requestDismissKeyguard needs API 26. On older devices, on an unlocked
                    // device, or if the request throws, the flag stays false.
                    if (manager != null && manager.isKeyguardLocked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            manager.requestDismissKeyguard(activity, KeyguardDismissListener(activity, intent))
                            entsperrenAngefordert = true
                        } catch (e: Exception) {
                            Log.w("DemoApp.AlarmActivity", "requestDismissKeyguard: " + e.message)
                        }
                    }
                    // Exactly one path starts MainActivity: either the listener after unlocking or
                    // this direct call.
                    if (!entsperrenAngefordert) {
                        activity.launchMainActivity(intent)
                    }
                }
                Unit
            }
            // M_2.d is inserted once, just before the first y_2 or z element, unless an M_2
            // element came earlier, so the result always holds an M_2. Example: [x, y_2, M_2]
            // becomes [x, M_2.d, y_2, M_2], and an empty list becomes [M_2.d].
            2 -> buildList<N_2> {
                val query = payload as f0_2
                var hatSortierung = false
                for (schritt in query.c) {
                    when (schritt) {
                        is y_2, is z -> {
                            if (!hatSortierung) {
                                add(M_2.d)
                                hatSortierung = true
                            }
                            add(schritt)
                        }

                        is M_2 -> {
                            // Example: bindings [b1] without a "__name__" entry become [b1,
                            // B_2(r_2.g, ASCENDING)] in a new M_2 that keeps b. The original array
                            // is left unchanged.
                            val index = schritt.c.indexOfFirst { (it.a as? z3.r_2)?.e == "__name__" }
                            if (index < 0) {
                                // Sortierung um den Dokumentnamen ergänzen, damit sie eindeutig ist
                                val erweiterteBindungen = schritt.c.toList() + B_2(z3.r_2.g, A.ASCENDING)
                                add(M_2(erweiterteBindungen.toTypedArray(), schritt.b))
                            } else {
                                add(schritt)
                            }
                            hatSortierung = true
                        }

                        else -> add(schritt)
                    }
                }
                // Reached when no y_2, z or M_2 element occurs, so M_2.d is appended at the end.
                if (!hatSortierung) {
                    add(M_2.d)
                }
            }
            else -> (payload as z3.n_2).c.map { it.h() }.toHashSet()
        }
}
