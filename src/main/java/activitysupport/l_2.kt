package activitysupport

import java.util.concurrent.Executor

/**
 * Reporter für "vollständig gezeichnet": [c] wird unter der Sperre [b] gesetzt, sobald das
 * Activity es gemeldet hat. Executor und Meldeaktion (Fall 0) nimmt er an, braucht sie aber
 * nur für gezählte Melder, die hier niemand anlegt.
 */
class l_2(executor: Executor, reportFullyDrawn: () -> Any?) {
    @JvmField val b = Any()
    @JvmField var c = false

    /** Markiert die Meldung als erfolgt. */
    fun a() {
        synchronized(b) { c = true }
    }
}
