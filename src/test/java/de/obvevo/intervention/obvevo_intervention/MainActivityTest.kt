/*
 * Tests MainActivity's alarm method channel handlers and its forwarding of alarm taps to Dart
 * under Robolectric. Each test builds the activity with start, sends calls as Dart would and
 * checks the replies and the activities started, which next takes one at a time. The package
 * manager shadow supplies the launcher, installer, install permission and signing data. APK
 * install scheduling depends on pause, resume and looper time, so resume idles three seconds to
 * let delayed work run.
 */
package de.obvevo.intervention.obvevo_intervention

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val apk = "application/vnd.android.package-archive"
    private val pkg = "de.obvevo.intervention.obvevo_intervention"
    /**
     * Set by start. The getters below read through it on every access, so they follow the latest
     * start.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val messenger get() = activity.flutterEngine!!.dartExecutor.binaryMessenger
    private val pm get() = shadowOf(activity.packageManager)

    private fun start(intent: Intent = Intent()) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Every call goes to the alarm channel. The reply records value, error code, error message,
     * done and notImplemented.
     */
    private fun send(method: String, args: Map<String, Any?>? = null) = messenger.send("app.obvevo.de/alarm", method, args)
    private fun path(f: File) = mapOf("path" to f.path)
    /**
     * The file lies in the cache dir, which the FileProvider paths cover, and its content is not a
     * real APK.
     */
    private fun file(name: String) = File(activity.cacheDir, name).apply { writeText("apk") }
    /**
     * Takes the oldest activity start not yet taken, or null.
     */
    private fun next() = shadowOf(activity).nextStartedActivity
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun resume() = controller.pause().resume().also { idle(3000) }
    private fun tap(c: String, e: String, s: Int = 0) = Intent().putExtra("campus_alarm_company_id", c)
        .putExtra("campus_alarm_einsatz_id", e).putExtra("campus_alarm_set_status", s)

    /**
     * Registers activity "A" in the given package with the filter plus CATEGORY_DEFAULT, so
     * implicit intents resolve to it.
     */
    private fun handler(app: String, filter: IntentFilter) = ComponentName(app, "A").let {
        pm.addActivityIfNotPresent(it)
        pm.addIntentFilterForActivity(it, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun alarmTapReachesDartFromLaunchIntentAndNewIntent() {
        // The launch intent's tap comes before the channel and waits for it.
        start(tap(" c1 ", "e1", 2))
        controller.newIntent(tap("c2", "e2"))
        controller.newIntent(tap("c3", " "))
        // The company id is trimmed, setStatus is passed only when it is nonzero, and a blank
        // einsatz id sends nothing. So exactly two calls reach Dart, in order.
        assertEquals(
            listOf("{companyId=c1, einsatzId=e1, setStatus=2}", "{companyId=c2, einsatzId=e2}"),
            messenger.invoked.map { (ch, call) -> assertEquals("app.obvevo.de/alarm onAlarmBannerTap", "$ch ${call.method}"); "${call.arguments}" },
        )
    }

    @Test
    fun versionLauncherBadgeInfoAndInstallPermission() {
        start()
        handler("home.pkg", IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) })
        pm.setCanRequestPackageInstalls(true)
        assertEquals(1, send("getVersionCode").value)
        // The default launcher is the package whose activity resolves the HOME intent.
        assertEquals("home.pkg", send("getDefaultLauncherPackage").value)
        assertEquals(
            mapOf("launcher" to "home.pkg", "manufacturer" to Build.MANUFACTURER, "brand" to Build.BRAND, "model" to Build.MODEL),
            send("getDeviceBadgeInfo").value,
        )
        assertEquals(true, send("canInstallPackages").value)
    }

    @Test
    fun apkInstallIsScheduledWithFileProviderUriOrPendingUntilResume() {
        // FileProvider keeps its roots per authority for the process, so every use of it is in this test.
        start()
        // The missing permission is reported first, before any handler lookup.
        pm.setCanRequestPackageInstalls(false)
        val f = path(file("u.apk"))
        val noHandler = mapOf("ok" to false, "reason" to "no_handler")
        val missing = mapOf("ok" to false, "reason" to "missing")
        assertEquals(mapOf("ok" to false, "reason" to "need_install_permission"), send("installApk", f).value)
        pm.setCanRequestPackageInstalls(true)
        // With permission but no installer, both calls answer no_handler, and
        // launchCachedApkInstall keeps the path pending.
        assertEquals(noHandler, send("installApk", f).value)
        assertEquals(noHandler, send("launchCachedApkInstall", f).value)
        handler("installer", IntentFilter(Intent.ACTION_VIEW, apk))
        // The cached path stayed pending: the install runs when the app comes back.
        resume()
        assertEquals(apk, next().type)
        // Three seconds after scheduling the path is no longer pending.
        resume()
        assertNull(next())
        // With a handler present, the install is scheduled rather than started at once.
        assertEquals(mapOf("ok" to true, "via" to "action_view_scheduled"), send("installApk", f).value)
        // 400 ms of looper time lets the scheduled view intent start.
        idle(400)
        val view = next()
        // The file is shared as a content URI under the fileProvider authority and the apk_cache
        // path, typed as an APK.
        assertEquals("content://$pkg.fileProvider/apk_cache/u.apk $apk", "${view.data} ${view.type}")
        // The intent grants the installer read access to that URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        send("launchCachedApkInstall", f)
        // Clearing reports true. The pause and resume that follow leave exactly one install start.
        assertEquals(true, send("clearScheduledApkInstall").value)
        resume()
        assertEquals(apk, next().type)
        assertNull(next())
        // A blank path is an INVALID error for installApk, while launchCachedApkInstall with an
        // empty path replies missing.
        assertEquals("INVALID", send("installApk", mapOf("path" to " ")).errorCode)
        assertEquals(missing, send("launchCachedApkInstall", mapOf("path" to "")).value)
        // A path that does not exist replies missing from both methods.
        val gone = mapOf("path" to f["path"] + "x")
        assertEquals(missing, send("installApk", gone).value)
        assertEquals(missing, send("launchCachedApkInstall", gone).value)
        // A file outside the FileProvider paths is an error reply, not a crash.
        assertEquals("INSTALL", send("installApk", path(File.createTempFile("out", ".apk"))).errorCode)
    }

    @Test
    fun apkVersionAndSignerSha256() {
        start()
        // The resource package that aapt builds for these tests is an unsigned APK with versionCode 1.
        val unsigned = path(File("target/resources.ap_").copyTo(File(activity.cacheDir, "r.apk")))
        assertEquals(1, send("getApkVersionCode", unsigned).value)
        // Without a signature, the reply completes with a null value rather than an error.
        assertEquals(true, send("getApkSigningCertSha256", unsigned).let { it.done && it.value == null })
        // Gives the installed package one signature. The expected reply is the lowercase hex
        // SHA-256 of its bytes.
        pm.getInternalMutablePackageInfo(pkg).signingInfo =
            SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("616263"))) }
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", send("getInstalledSigningCertSha256").value)
        // A file that is not an APK is an error reply with this message.
        assertEquals("APK not readable", send("getApkVersionCode", path(file("junk.apk"))).errorMessage)
        val gone = mapOf("path" to unsigned["path"] + "x")
        // A missing file is NOT_FOUND for the version code but a null result for the signer
        // digest.
        assertEquals("NOT_FOUND", send("getApkVersionCode", gone).errorCode)
        assertEquals(true, send("getApkSigningCertSha256", gone).let { it.done && it.value == null })
        // Without a path, both methods reply INVALID.
        assertEquals("INVALID INVALID", "${send("getApkVersionCode").errorCode} ${send("getApkSigningCertSha256").errorCode}")
    }

    @Test
    fun launchCampusAlarmFullScreenOpensAlarmScreen() {
        start()
        val args = mapOf("notificationId" to 7, "title" to "Alarm", "message" to "Einsatz", "companyId" to " c1 ",
            "einsatzId" to "e1", "einsatzIndikation" to "Sturz", "notfallort" to "Mensa")
        // The reply is true and CampusAlarmActivity is started with the arguments as extras.
        // Company and einsatz ids go under nfs_alarm_ keys, and the company id is trimmed.
        assertEquals(true, send("launchCampusAlarmFullScreen", args).value)
        val i = next()
        assertEquals(CampusAlarmActivity::class.java.name, i.component!!.className)
        assertEquals(
            listOf("Alarm", "Einsatz", 7, "c1", "e1", "Sturz", "Mensa"),
            listOf("title", "message", "notificationId", "nfs_alarm_company_id", "nfs_alarm_einsatz_id",
                "einsatzIndikation", "notfallort").map { i.extras!!.get(it) },
        )
    }

    @Test
    fun dismissChatNotificationsByChatIdAndClearAllOnChatChannelOnly() {
        start()
        val nm = activity.getSystemService(NotificationManager::class.java)!!
        fun post(tag: String?, id: Int, channel: String) =
            nm.notify(tag, id, Notification.Builder(activity, channel).setSmallIcon(android.R.drawable.star_on).build())
        // Chat k1 is posted twice: untagged with the hash of its id, and tagged with id 0. Both
        // go, while id 5 on the chat channel and id 6 on another channel stay.
        post(null, "k1".hashCode(), "chat_messages_v3")
        post("k1", 0, "chat_messages_v3")
        post(null, 5, "chat_messages_v3")
        post(null, 6, "other")
        fun left() = nm.activeNotifications.map { "${it.tag}/${it.id}" }.sorted()
        // The chat id is trimmed before matching.
        assertEquals(true, send("dismissChatNotifications", mapOf("chatId" to " k1 ")).value)
        assertEquals(listOf("null/5", "null/6"), left())
        // clearAll removes only notifications on chat_messages_v3.
        send("dismissChatNotifications", mapOf("clearAll" to true))
        assertEquals(listOf("null/6"), left())
    }

    @Test
    fun installPermissionSettingsAndUnknownMethod() {
        start()
        assertEquals(true, send("openInstallPermissionSettings").value)
        val i = next()
        // The settings screen opens for this package through a package: URI.
        assertEquals("${Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES} package:$pkg", "${i.action} ${i.data}")
        // An unknown method replies notImplemented, not an error.
        assertEquals(true, send("nope").notImplemented)
    }
}
