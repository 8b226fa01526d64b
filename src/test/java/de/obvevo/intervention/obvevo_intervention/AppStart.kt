package de.obvevo.intervention.obvevo_intervention

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import io.flutter.plugin.common.BinaryMessenger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * The app's start on this machine: Robolectric hosts the app (CampusApplication from the manifest,
 * then MainActivity with the Flutter engine stand-in), this class plays the Dart side and the system.
 *
 * Arguments: channel, method, JSON arguments, and "swipe" to swipe the alarm screen's slider.
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        System.setProperty("start.channel", args.getOrElse(0) { "app.obvevo.de/alarm" })
        System.setProperty("start.method", args.getOrElse(1) { "getVersionCode" })
        System.setProperty("start.args", args.getOrElse(2) { "" })
        System.setProperty("start.swipe", args.getOrElse(3) { "" })
        val result = JUnitCore.runClasses(AppStartRun::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartRun {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val activities = LinkedHashMap<Class<*>, ActivityController<out Activity>>()
    private val services = LinkedHashMap<Class<*>, ServiceController<out Service>>()
    private val messengers = LinkedHashMap<BinaryMessenger, Int>()
    private val shown = HashSet<String>()

    @Test
    fun run() {
        println("application: ${app.javaClass.name}")
        runActivity(Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java))
        val channel = System.getProperty("start.channel")!!
        val method = System.getProperty("start.method")!!
        val json = System.getProperty("start.args").orEmpty().trim()
        val arguments = if (json.isEmpty()) null else fromJson(JSONObject(json))
        val main = activities[MainActivity::class.java]!!.get() as MainActivity
        println("dart -> $channel $method $arguments")
        val reply = main.flutterEngine!!.dartExecutor.binaryMessenger.send(channel, method, arguments)
        idle(Duration.ZERO)
        when {
            reply.notImplemented -> println("reply: not implemented")
            reply.errorCode != null -> println("reply: error ${reply.errorCode} ${reply.errorMessage}")
            reply.done -> println("reply: ${reply.value}")
            else -> println("reply: none yet")
        }
        runStarted()
        val alarm = activities[CampusAlarmActivity::class.java]?.get()
        if (System.getProperty("start.swipe") == "swipe" && alarm != null) {
            // A person reads the alarm for a few seconds before swiping.
            idle(Duration.ofSeconds(3))
            swipe(alarm)
            idle(Duration.ofMillis(500))
            runStarted()
        }
    }

    /** Acting as the system: runs each service and activity that the app started, in turn. */
    private fun runStarted() {
        val shadowApp = shadowOf(app)
        while (true) {
            printNews()
            val service = shadowApp.nextStartedService
            if (service != null) {
                runService(service)
                continue
            }
            val activity = shadowApp.nextStartedActivity ?: break
            runActivity(activity)
        }
        printNews()
    }

    private fun runService(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        println("service: ${cls.simpleName} ${intent.action ?: ""}")
        val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
        controller.withIntent(intent).startCommand(0, services.size)
        idle(Duration.ZERO)
    }

    private fun runActivity(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        val cls = Class.forName(info?.targetActivity ?: info?.name ?: intent.component!!.className)
            .asSubclass(Activity::class.java)
        println("activity: ${cls.simpleName} ${describe(intent)}")
        val running = activities[cls]
        if (running != null) {
            running.newIntent(intent)
        } else {
            val controller = Robolectric.buildActivity(cls, intent).setup().visible()
            activities[cls] = controller
            (controller.get() as? MainActivity)?.flutterEngine?.let {
                messengers[it.dartExecutor.binaryMessenger] = 0
            }
        }
        idle(Duration.ZERO)
    }

    /** Prints the calls that native code made to the Dart side and the notifications posted. */
    private fun printNews() {
        for ((messenger, seen) in messengers) {
            messenger.invoked.drop(seen).forEach { (channel, call) ->
                println("native -> dart: $channel ${call.method} ${call.arguments}")
            }
            messengers[messenger] = messenger.invoked.size
        }
        val nm = app.getSystemService(NotificationManager::class.java)!!
        val now = nm.activeNotifications.associateBy { "${it.tag}/${it.id}" }
        for ((key, n) in now) {
            val extras = n.notification.extras
            val text = "${n.notification.channelId} \"${extras.getCharSequence("android.title")}\" " +
                "\"${extras.getCharSequence("android.text")}\""
            if (shown.add("$key $text")) println("notification $key posted: $text")
        }
        shown.removeAll { entry -> (entry.substringBefore(' ') !in now).also { if (it) println("notification ${entry.substringBefore(' ')} removed") } }
    }

    private fun swipe(activity: Activity) {
        val slider = find(activity.window.decorView) { it is CampusAlarmSwipeAcceptView } ?: return
        println("user swipes the slider")
        val location = IntArray(2).also { slider.getLocationOnScreen(it) }
        val y = location[1] + slider.height / 2f
        val start = location[0] + slider.height / 2f
        val time = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, start, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, start + slider.width, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, start + slider.width, y, 0))
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun idle(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    private fun describe(intent: Intent): String =
        intent.extras?.keySet()?.sorted()?.joinToString(", ", "{", "}") { "$it=${intent.extras!!.get(it)}" } ?: ""

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
