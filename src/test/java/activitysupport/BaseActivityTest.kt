/*
 * Robolectric tests of BaseActivity, run through CampusAlarmActivity and MainActivity. They cover
 * the draw deferrer, recreation keeping the ViewModel while clearing the context holder and
 * cancelling pending input, and a default factory that seeds a SavedStateHandle from the intent
 * extras. They also check that a dispatcher built off the main thread registers its platform
 * callback only once the main looper runs.
 */
package activitysupport

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.obvevo.intervention.obvevo_intervention.CampusAlarmActivity
import de.obvevo.intervention.obvevo_intervention.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class Args(val handle: SavedStateHandle) : ViewModel()

    class Vm : ViewModel() {
        var cleared = false
        override fun onCleared() {
            cleared = true
        }
    }

    /**
     * setup() drives create, start, post-create, resume and visible, so the layout is set and the
     * decor view attached.
     */
    private fun alarm() = Robolectric.buildActivity(
        CampusAlarmActivity::class.java,
        CampusAlarmActivity.createIntent(RuntimeEnvironment.getApplication(), 7, "Brand", "M", "c1", "e1", "I", "O"),
    ).setup()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // A draw pass as ViewRootImpl dispatches it; Robolectric does not draw by itself.
    private fun draw(a: CampusAlarmActivity) {
        a.window.decorView.viewTreeObserver.dispatchOnDraw()
        idle()
    }

    /**
     * Reads the observer's private draw-listener list by reflection. Callers pass an observer
     * captured before recreation, because the window's current one may differ.
     */
    private fun listens(a: CampusAlarmActivity, o: ViewTreeObserver = a.window.decorView.viewTreeObserver) =
        ReflectionHelpers.getField<List<*>>(o, "mOnDrawListeners").contains(a.drawDeferrer)

    @Test
    fun actionRunsOnNextDrawThenReporterIsReportedAndListenerGoes() {
        val a = alarm().get()
        var ran = false
        a.drawDeferrer.execute { ran = true; a.reportFullyDrawn() }
        assertFalse(ran)
        draw(a)
        assertTrue(ran && (a.fullyDrawnReporter.value as FullyDrawnReporter).reportedFullyDrawn)
        assertFalse(listens(a))
    }

    @Test
    fun listenerGoesAfterDeadlineWithoutAction() {
        val a = alarm().get()
        draw(a)
        assertTrue(listens(a))
        // Eleven seconds of looper time passes the deferrer's deadline, so the next draw removes
        // the listener without reporting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        draw(a)
        assertFalse(listens(a) || (a.fullyDrawnReporter.value as FullyDrawnReporter).reportedFullyDrawn)
    }

    @Test
    fun observersCancelInputOnStopAndCleanUpOnDestroy() {
        val c = alarm()
        val a = c.get()
        var cancelled = false
        // A view that records onCancelPendingInputEvents, showing that the stop during recreation
        // cancels pending input.
        a.addContentView(object : View(a) {
            override fun onCancelPendingInputEvents() {
                cancelled = true
                super.onCancelPendingInputEvents()
            }
        }, ViewGroup.LayoutParams(1, 1))
        val vm = ViewModelProvider(a)[Vm::class.java]
        val observer = a.window.decorView.viewTreeObserver
        assertSame(a, a.contextHolder.context)
        // Recreation pauses, stops, saves and destroys the old instance, then builds a new one
        // with the retained non-configuration instance.
        c.recreate()
        assertTrue(cancelled)
        assertNull(a.contextHolder.context)
        assertFalse(vm.cleared || listens(a, observer))
        // The new instance gets the same ViewModel because the store was handed over.
        assertSame(vm, ViewModelProvider(c.get())[Vm::class.java])
        c.pause().stop().destroy()
        assertTrue(vm.cleared)
    }

    @Test
    fun lazyObjectsFactoryWithExtrasAndBackDispatcherRegisteredOnMainThread() {
        val a = alarm().get()
        assertEquals("Brand", ViewModelProvider(a)[Args::class.java].handle.get<String>("title"))
        // Without this opt-in the platform drops application back callbacks.
        a.applicationInfo.setEnableOnBackInvokedCallback(true)
        var dispatcher: Any? = null
        // Case 4 is forced on a background thread. The assertion before idle shows that
        // registration is posted to the main looper rather than done on this thread.
        Thread { dispatcher = DeferredInitializer(a, 4)() }.apply { start(); join() }
        val platform = a.window.decorView.viewRootImpl.onBackInvokedDispatcher
        assertFalse(platform.topCallback is BackInvokedCallback)
        idle()
        val callback = platform.topCallback as BackInvokedCallback
        assertSame(dispatcher, callback.dispatcher)
        callback.onBackInvoked()
        // The dispatcher runs its fallback, the default back handling, which finishes the
        // activity.
        assertTrue(a.isFinishing)
    }

    @Test
    fun savedStateHandleSurvivesSaveAndRecreate() {
        val c = alarm()
        ViewModelProvider(c.get())[Args::class.java].handle["k"] = "v"
        val state = Bundle().also { c.saveInstanceState(it) }
        val again = Robolectric.buildActivity(CampusAlarmActivity::class.java, c.intent).setup(state).get()
        assertEquals("v", ViewModelProvider(again)[Args::class.java].handle.get<String>("k"))
    }

    @Test
    fun startedFlagIsTrueBetweenStartAndStop() {
        val c = Robolectric.buildActivity(MainActivity::class.java).create()
        // Captured once and checked after each step, so the same object must change in place.
        val started = c.get().started
        assertFalse(started.c)
        c.start()
        assertTrue(started.c)
        c.stop()
        assertFalse(started.c)
    }
}
