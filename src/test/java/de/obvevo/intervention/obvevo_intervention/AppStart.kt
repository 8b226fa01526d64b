/*
 * Plays a scripted app start under Robolectric. AppStartRun sets up the device, launches
 * MainActivity, then sends each step's method call through the engine's messenger as Dart would.
 * After every step it idles the main looper, acts as the system by running each service and
 * activity the app started, and prints what changed. printNews finds changes by comparing against
 * snapshots held in the class's fields, so each change is printed once however often it runs.
 */
package de.obvevo.intervention.obvevo_intervention

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Looper
import android.os.PowerManager
import android.os.Process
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
import java.io.File
import java.time.Duration

/**
 * The app's start on this machine: Robolectric hosts the app (CampusApplication from the manifest,
 * then MainActivity with the Flutter engine stand-in), this class plays the Dart side and the device.
 *
 * System properties (README): start.channel, start.method, start.args (JSON), start.then (JSON list of
 * further calls), start.swipe=swipe, start.grant=install, start.download=FILE, start.device=locked|away.
 */
object AppStart {
    /**
     * Runs the scenario outside a test runner. Failure traces go to standard error, and the exit
     * status is 0 only when the run succeeded.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore.runClasses(AppStartRun::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartRun {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * One controller per activity class, so a second start of the same class becomes newIntent
     * instead of a new instance.
     */
    private val activities = LinkedHashMap<Class<*>, ActivityController<out Activity>>()
    /**
     * Running services by class. A service that stopped itself is destroyed and removed from here.
     */
    private val services = LinkedHashMap<Class<*>, ServiceController<out Service>>()
    /**
     * For each known messenger, how many of its recorded calls to Dart have already been printed.
     */
    private val messengers = LinkedHashMap<BinaryMessenger, Int>()
    /**
     * Printed notification entries, each the "tag/id" key, a space, then channel, title and text.
     * An entry stays until its notification disappears.
     */
    private val shown = HashSet<String>()
    /**
     * Ids of notification channels already printed.
     */
    private val channels = HashSet<String>()
    private val audio = app.getSystemService(AudioManager::class.java)!!
    /**
     * The alarm volume last reported. device() sets the stream to this starting value, so any
     * later change by the app shows up.
     */
    private var volume = 2
    private val prefs = app.getSharedPreferences("FlutterSharedPreferences", 0)
    /**
     * Snapshot of the shared preferences at the last print, so only changed keys are printed.
     */
    private var stored = prefs.all
    private val keyguard = app.getSystemService(KeyguardManager::class.java)!!
    private val power = app.getSystemService(PowerManager::class.java)!!
    /**
     * Path of the copied download file, substituted for "$download" in call arguments. It stays
     * empty when none was given.
     */
    private var download = ""

    /**
     * Reads system property start.NAME, trimmed, or an empty string when it is unset.
     */
    private fun property(name: String) = System.getProperty("start.$name").orEmpty().trim()

    @Test
    fun run() {
        println("application: ${app.javaClass.name}")
        // The device is configured before the launch, so MainActivity starts on it.
        device()
        runActivity(Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java))
        printNews()
        if (property("device") == "away") {
            println("user opens another app: MainActivity paused and stopped")
            // Pausing and stopping MainActivity and marking the process cached makes the later
            // calls run as if the app were in the background.
            activities[MainActivity::class.java]!!.pause().stop()
            front(false)
        }
        property("download").takeIf { it.isNotEmpty() && it != "none" }?.let {
            // As the Dart side's update download does, the file lands in the app's cache dir.
            download = File(it).copyTo(File(app.cacheDir, File(it).name), true).path
            println("download: $download")
        }
        // Steps are [channel, method, args] arrays. The first comes from start.channel,
        // start.method and start.args, followed by each entry of start.then in order.
        val steps = JSONArray().put(JSONArray().put(property("channel")).put(property("method")).put(JSONObject(property("args").ifEmpty { "{}" })))
        JSONArray(property("then").ifEmpty { "[]" }).let { then -> for (i in 0 until then.length()) steps.put(then.get(i)) }
        // runActivity built MainActivity, so its engine's messenger carries the Dart calls.
        val messenger = (activities[MainActivity::class.java]!!.get() as MainActivity).flutterEngine!!.dartExecutor.binaryMessenger
        var swiped = false
        for (i in 0 until steps.length()) {
            // opt returns null for a missing position, so a step may leave out its arguments.
            val (channel, method, arguments) = (0..2).map { fromJson(steps.getJSONArray(i).opt(it)) }
            println("dart -> $channel $method $arguments")
            val reply = messenger.send(channel as String, method as String, arguments)
            // Idling for zero runs the tasks already posted on the main looper without moving the
            // clock, so a reply posted there can complete.
            idle(Duration.ZERO)
            when {
                reply.notImplemented -> println("reply: not implemented")
                reply.errorCode != null -> println("reply: error ${reply.errorCode} ${reply.errorMessage}")
                reply.done -> println("reply: ${reply.value}")
                else -> println("reply: none yet")
            }
            // A person takes a few seconds before the next step; the app's delayed work runs meanwhile.
            idle(Duration.ofSeconds(5))
            // The system's part runs only after the delay, so anything the app started in those
            // five seconds is included.
            runStarted()
            val alarm = activities[CampusAlarmActivity::class.java]?.get()
            // The swipe happens at most once per run, after the first step that leaves an alarm
            // activity present.
            if (property("swipe") == "swipe" && !swiped && alarm != null) {
                swiped = true
                // A person reads the alarm for a few seconds before swiping.
                idle(Duration.ofSeconds(3))
                swipe(alarm)
                idle(Duration.ofMillis(500))
                printNews()
                // If the device is still locked after the swipe, the user unlocks it, and whatever
                // that starts is run.
                if (keyguard.isKeyguardLocked) {
                    println("user unlocks the device")
                    shadowOf(keyguard).setKeyguardLocked(false)
                    shadowOf(power).setIsInteractive(true)
                }
                runStarted()
            }
        }
    }

    /** The device around the app: a home screen app, a package installer, the alarm volume, the lock. */
    private fun device() {
        // Both activities get CATEGORY_DEFAULT, which implicit activity intents require, so a HOME
        // or APK view intent resolves to them.
        val pm = shadowOf(app.packageManager)
        for ((component, filter) in listOf(
            ComponentName("com.android.launcher3", "com.android.launcher3.Launcher") to
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) },
            ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart") to
                IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive"),
        )) {
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // The app may request package installs only when start.grant=install.
        pm.setCanRequestPackageInstalls(property("grant") == "install")
        audio.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0)
        // A locked device is also non-interactive.
        if (property("device") == "locked") {
            shadowOf(power).setIsInteractive(false)
            shadowOf(keyguard).setKeyguardLocked(true)
        }
    }

    /** Acting as the system: runs each service and activity that the app started, in turn. */
    private fun runStarted() {
        val shadowApp = shadowOf(app)
        while (true) {
            printNews()
            // Services are drained before activities, and news is printed every round. The loop
            // ends when both queues are empty.
            val service = shadowApp.nextStartedService
            if (service != null) {
                runService(service)
                continue
            }
            val activity = shadowApp.nextStartedActivity ?: break
            runActivity(activity)
        }
    }

    private fun runService(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        println("service: ${cls.simpleName} ${intent.action ?: ""}")
        // A running service gets another start command on the same instance instead of a second
        // onCreate.
        val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
        controller.withIntent(intent).startCommand(0, services.size)
        idle(Duration.ZERO)
        if (shadowOf(controller.get()).isStoppedBySelf) {
            // As the system does, a service that stopped itself is destroyed.
            println("service: ${cls.simpleName} destroyed")
            services.remove(cls)!!.destroy()
            idle(Duration.ZERO)
        }
    }

    private fun runActivity(intent: Intent) {
        // Null means no activity handles the intent, which is printed as settings.
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info?.packageName != app.packageName) {
            // Records whether the intent grants read access to its data URI.
            val read = intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0
            println("activity outside the app: ${info?.packageName ?: "settings"} ${intent.action} ${intent.data} ${intent.type} read=$read")
            // The user comes back, as after the settings screen or the installer.
            println("user comes back: MainActivity paused and resumed")
            // If MainActivity is not running, nothing is resumed.
            activities[MainActivity::class.java]?.pause()?.resume()
            idle(Duration.ZERO)
            return
        }
        // Any activity of the app in front makes the process foreground.
        front(true)
        // For an activity alias, targetActivity names the real class to build.
        val cls = Class.forName(info.targetActivity ?: info.name).asSubclass(Activity::class.java)
        println("activity: ${cls.simpleName} ${info.targetActivity?.let { "through ${info.name} " } ?: ""}${describe(intent)}")
        val running = activities[cls]
        if (running != null) {
            // The running instance receives the intent instead of a second one being created.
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

    /** How the system ranks the app's process: in the foreground while one of its activities is in front. */
    private fun front(inFront: Boolean) = shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
        RunningAppProcessInfo().apply {
            // Only the app's own process is listed, with the importance that matches its state.
            pid = Process.myPid()
            importance = if (inFront) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        }))

    /** Prints the calls that native code made to the Dart side and the notifications posted. */
    private fun printNews() {
        for ((messenger, seen) in messengers) {
            // Only calls past the stored count are printed. The count then moves to the current
            // size.
            messenger.invoked.drop(seen).forEach { (channel, call) ->
                println("native -> dart: $channel ${call.method} ${call.arguments}")
            }
            messengers[messenger] = messenger.invoked.size
        }
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // Active notifications are keyed by "tag/id", the same form that starts each shown entry.
        val now = nm.activeNotifications.associateBy { "${it.tag}/${it.id}" }
        for ((key, n) in now) {
            val extras = n.notification.extras
            val text = "${n.notification.channelId} \"${extras.getCharSequence("android.title")}\" " +
                "\"${extras.getCharSequence("android.text")}\""
            // A notification is printed again when its channel, title or text changes, since all
            // three are part of the entry.
            if (shown.add("$key $text")) {
                println("notification $key posted: $text")
                // On a locked device the system opens the full-screen intent.
                n.notification.fullScreenIntent?.takeIf { keyguard.isKeyguardLocked }?.let {
                    println("system opens the full-screen intent")
                    it.send()
                }
            }
        }
        val v = audio.getStreamVolume(AudioManager.STREAM_ALARM)
        if (v != volume) {
            println("alarm volume: $volume -> $v")
            volume = v
        }
        val all = prefs.all
        // The union of old and new keys makes removed keys print as null.
        for (key in all.keys + stored.keys) if (all[key] != stored[key]) println("FlutterSharedPreferences: $key = ${all[key]}")
        stored = all
        for (c in nm.notificationChannels) {
            if (channels.add(c.id)) println("channel ${c.id} \"${c.name}\" importance ${c.importance} sound ${c.sound}")
        }
        // An entry's key is the part before its first space. Entries whose key is no longer active
        // are printed as removed and dropped, so a repost prints again.
        shown.removeAll { entry -> (entry.substringBefore(' ') !in now).also { if (it) println("notification ${entry.substringBefore(' ')} removed") } }
    }

    private fun swipe(activity: Activity) {
        // Without a swipe view in the window the swipe does nothing.
        val slider = find(activity.window.decorView) { it is CampusAlarmSwipeAcceptView } ?: return
        println("user swipes the slider")
        val location = IntArray(2).also { slider.getLocationOnScreen(it) }
        // The touch runs along the slider's vertical centre. It starts half its height in from its
        // left edge and moves right by its full width.
        val y = location[1] + slider.height / 2f
        val start = location[0] + slider.height / 2f
        // Down, move and up share one down time and are 100 ms apart in event time.
        val time = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, start, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, start + slider.width, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, start + slider.width, y, 0))
    }

    /**
     * Depth-first, parent before children, returning the first view that matches.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun idle(time: Duration) {
        // Advances the main looper's clock by the given time and runs every task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    /**
     * Extras are sorted by key so the output is stable. An intent without extras gives an empty
     * string.
     */
    private fun describe(intent: Intent): String =
        intent.extras?.keySet()?.sorted()?.joinToString(", ", "{", "}") { "$it=${intent.extras!!.get(it)}" } ?: ""

    /**
     * Converts org.json values into maps, lists and plain values for the method channel.
     * JSONObject.NULL becomes null, and "$download" in strings becomes the copied path, or empty
     * when there is none.
     */
    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        is String -> value.replace("\$download", download)
        else -> value
    }
}
