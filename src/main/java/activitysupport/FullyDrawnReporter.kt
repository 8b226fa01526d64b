package activitysupport

import java.util.concurrent.Executor

/**
 * Reporter für "vollständig gezeichnet": [reportedFullyDrawn] wird unter der Sperre [lock]
 * gesetzt, sobald das Activity es gemeldet hat. Executor und Meldeaktion (Fall 0) nimmt er an,
 * braucht sie aber nur für gezählte Melder, die hier niemand anlegt.
 */
class FullyDrawnReporter(executor: Executor, reportFullyDrawn: () -> Any?) {
    @JvmField val lock = Any()
    @JvmField var reportedFullyDrawn = false

    /** Markiert die Meldung als erfolgt. */
    fun fullyDrawnReported() {
        synchronized(lock) { reportedFullyDrawn = true }
    }
}
