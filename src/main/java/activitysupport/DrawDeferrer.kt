package activitysupport

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import java.util.concurrent.Executor

/**
 * Executor that runs a queued action on the activity's next draw pass and
 * removes its draw listener once reporting is done or the deadline has passed.
 */
class DrawDeferrer(
    /** The host activity, used for decorView/window callbacks. */
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmField val activity: BaseActivity,
) : ViewTreeObserver.OnDrawListener, Runnable, Executor {
    /** Deadline 10 s after creation, after which the listener is removed without a pending action. */
    @JvmField val deadlineMillis: Long = SystemClock.uptimeMillis() + 10000
    /**
     * Stays false until registerDrawListener and is reset when teardown is scheduled.
     */
    @JvmField var listening = false
    @JvmField var pendingAction: Runnable? = null

    /**
     * Attaches the ViewTreeObserver draw listener to [view] once.
     */
    fun registerDrawListener(view: View) {
        if (!listening) {
            listening = true
            view.viewTreeObserver.addOnDrawListener(this)
        }
    }

    override fun execute(command: Runnable) {
        // Only one action is held, and a later execute before it runs replaces it.
        pendingAction = command
        val decorView: View = activity.window.decorView
        if (!listening) {
            // No draw listener yet: run the action on the next animation frame.
            decorView.postOnAnimation {
                pendingAction?.run()
                pendingAction = null
            }
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            // invalidate() is only valid on the main thread, and other threads use
            // postInvalidate(). Either forces a draw so onDraw runs the action.
            decorView.invalidate()
        } else {
            decorView.postInvalidate()
        }
    }

    override fun onDraw() {
        val pending = pendingAction
        if (pending != null) {
            pending.run()
            pendingAction = null
            // Tear down the listener on the next pass once ready.
            val reporter = activity.fullyDrawnReporter.value as FullyDrawnReporter
            // Read under the reporter's lock.
            val ready = synchronized(reporter.lock) { reporter.reportedFullyDrawn }
            if (ready) {
                listening = false
                // A draw listener cannot be removed inside onDraw, so removal is posted to run().
                activity.window.decorView.post(this)
            }
        } else {
            val now = SystemClock.uptimeMillis()
            // The deadline is only checked on draws with no pending action.
            if (now > deadlineMillis) {
                listening = false
                activity.window.decorView.post(this)
            }
        }
    }

    override fun run() {
        val observer = activity.window.decorView.viewTreeObserver
        observer.removeOnDrawListener(this)
    }
}
