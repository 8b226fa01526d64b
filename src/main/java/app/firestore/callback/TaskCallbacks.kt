/*
 * One class implements several callback interfaces, and the Int kind given at construction picks
 * which type owner is cast to and which branch runs. c stores a provider's value on owner under a
 * lock on owner. apply and then turn task or lookup results into other objects. get runs a bounded
 * backfill loop over collection groups and returns how many documents it handled, and onMethodCall
 * answers MethodChannel calls by name on a MainActivity. Every method casts owner first, so a
 * kind/owner pair that does not match fails with ClassCastException at that cast.
 */
package app.firestore.callback

import D3.t_2

import androidx.media3.common.Format
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import android.util.Log

import launcher.AlarmActivityLauncher

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

import de.obvevo.intervention.obvevo_intervention.MainActivity

import java.io.File
import java.io.IOException

import kotlin.math.max

import r3.F_2
import r3.G_2
import r3.b0_2
import r3.e0_2
import r3.f0_2
import r3.l0_2

import u3.H_2
import u3.L_2
import u3.v_2

import w3.A

import x3.n_2

/**
 * Shared implementation of several callback interfaces; [kind] selects the behaviour
 * and [owner] is the object the callback works on.
 */
class TaskCallbacks(@JvmField val owner: Any, @JvmField val kind: Int) :
  ListenerSet.Event<Any>, MethodChannel.MethodCallHandler, Continuation<Any?, Any?>, J3.a_2, v0.w_2, D3.w_2,
  t_2 {

  // Only the target is kept; the other arguments are not used.
  constructor(
    source: AnalyticsListener.EventTime,
    state: LoadEventInfo,
    target: MediaLoadData,
    error: IOException,
    flag: Boolean,
  ) : this(target, 0)

  /**
   * Runs while holding the monitor of owner, so reading the provider and assigning b happen as one
   * step for any other code that locks the same owner. Kind 6 works on an s3.b_2 and every other
   * kind on an s3.d_2.
   */
  override fun c(provider: J3.b_2) {
    kotlin.synchronized(owner) {
      when (kind) {
        6 -> {
          val self = owner as s3.b_2
          val handler = provider.get() as a3.b_2?
          self.b = handler
          // The handler may be null; the assignment above still runs, but self.d is passed on only
          // when a handler exists.
          if (handler != null) {
            (handler as Y2.e_2).a(self.d)
          }
        }
        else -> {
          val self = owner as s3.d_2
          self.b = provider.get() as e3.a_2?
          self.o()
          // o() runs after b is assigned and before b.b(self.a), so whatever o does is already
          // done when b.b is called; this branch has no null check on b.
          self.b.b(self.a)
        }
      }
    }
  }

  /**
   * Kind 12 hands the document to v_2.f unchanged. Every other kind wraps it in a one-element list
   * for f0_2.a and returns whether that call gave back anything.
   */
  override fun apply(http: Any?): Any {
    when (kind) {
      12 -> {
        val self = owner as v_2
        val msg = http as x3.k_2
        return self.f(msg)
      }
      else -> {
        val self = owner as f0_2
        val msg = http as x3.k_2
        // For example, if a returns an empty collection the result is false, and for one or more
        // entries it is true; the Boolean is returned boxed as Any.
        val finalHandles = self.a(listOf(msg)).isNotEmpty()
        return finalHandles
      }
    }
  }

  /**
   * Handles at most self.e documents in total across collection groups, one group per pass. The
   * loop stops when the budget reaches zero or below, when o() yields no group, or when a group
   * comes back a second time. Returns the count handled: with e = 50 and groups giving 30 and then
   * 20 documents, remaining goes 50, 20, 0 and 50 is returned.
   */
  override fun get(): Any {
    val self = owner as w3.e_2
    val indexManager = self.c
    val collectionGroups = indexManager.b.b
    val processedCollectionGroups: MutableSet<String> = mutableSetOf<String>()
    var remainingDocumentsToProcess = self.e
    val originalDocumentsToProcess = remainingDocumentsToProcess
    collectionGroups@ while (remainingDocumentsToProcess > 0) {
      val collectionGroup: String = collectionGroups.o() ?: break@collectionGroups
      // A group already seen in this call means the sequence has cycled, so the loop ends rather
      // than processing that group twice.
      if (processedCollectionGroups.contains(collectionGroup)) break@collectionGroups

      a.a_2.z(1, "IndexBackfiller", "Processing collection: %s", collectionGroup)

      val localDocumentsView = self.d.b
      val remoteDocuments = localDocumentsView.f
      // Each group has its own stored offset, and reading resumes from it, so documents handled in
      // earlier calls are not read again.
      val indexOffset = indexManager.b.b.i(collectionGroup)
      // Asks for at most the remaining budget of documents past the offset; the returned map is
      // filled in further below.
      val documentsJoined =
        (remoteDocuments.a as A).j(collectionGroup, indexOffset, remainingDocumentsToProcess)

      // Extra overlays are asked for only when the first read left budget unused: with 10
      // remaining and 7 joined, q is asked for 3 starting from indexOffset.c; with 10 joined an
      // empty map is used.
      val incrementalDocuments: Map<x3.h_2, y3.d_2> =
        if (remainingDocumentsToProcess - documentsJoined.size > 0) {
          (remoteDocuments.c as w3.b_2).q(
            indexOffset.c,
            remainingDocumentsToProcess - documentsJoined.size,
            collectionGroup
          )
        } else {
          HashMap<x3.h_2, y3.d_2>()
        }

      // Track the highest batch id among the overlays read.
      var existenceBatchId = -1
      for (entry in incrementalDocuments.values) {
        // A key already fetched keeps its document. Otherwise a y3.l_2 mutation has its document
        // read by key through n, and any other mutation type stores x3.k_2.h(key) for that key.
        if (!documentsJoined.containsKey(entry.b.a)) {
          val mutation = entry.b
          val key = mutation.a
          if (mutation is y3.l_2) {
            documentsJoined[key] =
              (remoteDocuments.a as A).n(key)
          } else {
            documentsJoined[key] = x3.k_2.h(key)
          }
        }
        // Updated for every overlay, including those whose key was already present, so the id
        // reflects all overlays read, not only those added.
        existenceBatchId = max(existenceBatchId, entry.a)
      }
      // B gets the overlays and the full key set before k runs over the same maps.
      remoteDocuments.B(incrementalDocuments, documentsJoined.keys)

      // g_2.a pairs the highest batch id (or -1 when no overlay was read) with the documents
      // returned by k.
      val updatedCollectionGroup =
        w3.g_2.a(
          existenceBatchId,
          remoteDocuments.k(documentsJoined, incrementalDocuments, java.util.Collections.emptySet())
        )

      val existingDocuments = updatedCollectionGroup.b
      // The documents are passed to f before the offset is moved, so the stored offset is advanced
      // only after these documents have been handed on.
      indexManager.b.b.f(existingDocuments)
      // Advance the offset to the largest one among the processed documents.
      var largestBatchOffset = indexOffset
      // Keeps whichever document offset compares greater than the current one, starting from the
      // old offset, so the result is never below where this pass began.
      for (entry in existingDocuments) {
        val offset =
          x3.b_2.b((entry as Map.Entry<*, *>).value as x3.k_2)
        if (offset.a(largestBatchOffset) > 0) {
          largestBatchOffset = offset
        }
      }
      // Position comes from the largest document offset, while the third component takes the
      // larger of the batch id and the previous value: previous 5 with batch id -1 stays 5,
      // previous 5 with batch id 9 becomes 9.
      val updatedOffset =
        x3.b_2(
          largestBatchOffset.a,
          largestBatchOffset.b,
          max(updatedCollectionGroup.a, indexOffset.c)
        )
      a.a_2.z(1, "IndexBackfiller", "Updating offset: %s", updatedOffset)
      indexManager.b.b.h(collectionGroup, updatedOffset)
      // The budget shrinks by the number of documents returned, not by the number asked for.
      val newlyProcessedSize = existingDocuments.size()
      remainingDocumentsToProcess -= newlyProcessedSize
      processedCollectionGroups.add(collectionGroup)
    }
    // Counts only what this call handled, because the starting budget was saved before the loop
    // changed it.
    return originalDocumentsToProcess - remainingDocumentsToProcess
  }

  /**
   * Each recognised method name either replies through result and returns, or hands result to a
   * MainActivity method running on the UI thread; any name not matched falls through to
   * notImplemented below.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    val self = owner as MainActivity
      when (call.method) {
        "getVersionCode" -> {
          try {
            val info = self.getPackageManager().getPackageInfo(self.getPackageName(), 0)
            val code =
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // longVersionCode also carries a major part in its upper 32 bits; toInt keeps only
                // the lower 32, so the reply matches the older versionCode.
                info.longVersionCode.toInt()
              } else {
                @Suppress("DEPRECATION") info.versionCode
              }
            result.success(code)
          } catch (e: Exception) {
            result.error("VERSION", e.message, null)
          }
          return
        }
        "getDefaultLauncherPackage" -> {
          try {
            val intent = android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_HOME)
            // Resolves the default handler for a home-screen intent; pkg is null when nothing
            // resolves, and that null is sent as the success value.
            val resolveInfo = self.getPackageManager().resolveActivity(
              intent,
              android.content.pm.PackageManager.MATCH_DEFAULT_ONLY,
            )
            val pkg = resolveInfo?.activityInfo?.packageName
            result.success(pkg)
          } catch (e: Exception) {
            result.error("LAUNCHER", e.message, null)
          }
          return
        }
        "getDeviceBadgeInfo" -> {
          try {
            val intent = android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_HOME)
            val resolveInfo = self.getPackageManager().resolveActivity(
              intent,
              android.content.pm.PackageManager.MATCH_DEFAULT_ONLY,
            )
            // Null values become empty strings so every value in the map sent back is a String.
            val launcher = resolveInfo?.activityInfo?.packageName ?: ""
            val payload = mapOf(
              "launcher" to launcher,
              "manufacturer" to (android.os.Build.MANUFACTURER ?: ""),
              "brand" to (android.os.Build.BRAND ?: ""),
              "model" to (android.os.Build.MODEL ?: ""),
            )
            result.success(payload)
          } catch (e: Exception) {
            result.error("DEVICE_INFO", e.message, null)
          }
          return
        }
        "canInstallPackages" -> {
          try {
            // Before Android O there is no per-app install permission to query, so installing is
            // reported as allowed.
            val allowed = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
              self.getPackageManager().canRequestPackageInstalls()
            } else {
              true
            }
            result.success(allowed)
          } catch (e: Exception) {
            result.error("INSTALL_PERMISSION", e.message, null)
          }
          return
        }
        "launchCachedApkInstall" -> {
          // A null, empty or all-blank path becomes an empty string, which is reported as a
          // success map with reason missing rather than as an error.
          val path = call.argument<String>("path")?.trim().orEmpty()
          if (path.isEmpty()) {
            result.success(
              mapOf(
                "ok" to false,
                "reason" to "missing",
              ),
            )
            return
          }
          // The permission is checked here, before any work is posted, so a missing permission is
          // answered at once with reason need_install_permission.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O &&
            !self.getPackageManager().canRequestPackageInstalls()
          ) {
            result.success(
              mapOf(
                "ok" to false,
                "reason" to "need_install_permission",
              ),
            )
            return
          }
          // No reply is sent here; result is passed to installFromCachedApkPath, which runs later
          // on the UI thread.
          self.runOnUiThread { self.installFromCachedApkPath(path, result) }
          return
        }
        "clearScheduledApkInstall" -> {
          // Only pendingApkPath is cleared, and the call always reports true.
          self.pendingApkPath = null
          result.success(true)
          return
        }
        "installApk" -> {
          val path = call.argument<String>("path")?.trim().orEmpty()
          // Unlike launchCachedApkInstall, a blank path here is an INVALID error, while a path to
          // a file that does not exist is a success map with reason missing.
          if (path.isEmpty()) {
            result.error("INVALID", "path missing", null)
            return
          }
          val file = File(path)
          if (!file.exists()) {
            result.success(mapOf("ok" to false, "reason" to "missing"))
            return
          }
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O &&
            !self.getPackageManager().canRequestPackageInstalls()
          ) {
            result.success(
              mapOf(
                "ok" to false,
                "reason" to "need_install_permission",
              ),
            )
            return
          }
          // The file existence and permission checks above have already passed before
          // openInstaller is posted with result.
          self.runOnUiThread(Runnable { self.openInstaller(file, result) })
          return
        }
        "launchCampusAlarmFullScreen" -> {
          // Each missing argument falls back to a default: id 0, fixed title and message strings,
          // and empty strings for the trimmed text fields.
          val notificationId = call.argument<Int>("notificationId") ?: 0
          val title = call.argument<String>("title") ?: "Alarmierung"
          val message = call.argument<String>("message") ?: "Neuer Einsatz"
          val companyId = call.argument<String>("companyId")?.trim().orEmpty()
          val einsatzId = call.argument<String>("einsatzId")?.trim().orEmpty()
          val einsatzIndikation = call.argument<String>("einsatzIndikation")?.trim().orEmpty()
          val notfallort = call.argument<String>("notfallort")?.trim().orEmpty()
          // Success true is sent right after launch returns; the reply does not depend on anything
          // launch reports.
          AlarmActivityLauncher.launch(
            self,
            notificationId,
            title,
            message,
            companyId,
            einsatzId,
            einsatzIndikation,
            notfallort,
          )
          result.success(true)
          return
        }
        "dismissChatNotifications" -> {
          val chatId = call.argument<String>("chatId")?.trim().orEmpty()
          val clearAll = call.argument<Boolean>("clearAll") == true
          val notificationManager =
            self.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
          // Both cancel forms are issued for the chat id, one untagged with id chatId.hashCode()
          // and one tagged chatId with id 0, so a notification posted in either form is removed.
          if (chatId.isNotEmpty()) {
            notificationManager.cancel(null, chatId.hashCode())
            notificationManager.cancel(chatId, 0)
          }
          if (clearAll) {
            val activeNotifications = notificationManager.activeNotifications
            if (activeNotifications != null) {
              for (n in activeNotifications) {
                val channelId =
                  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    n.notification.channelId
                  } else {
                    null
                  }
                if (channelId != "chat_messages_v3") continue
                // Only notifications on the chat_messages_v3 channel are cancelled, each by its
                // own tag and id.
                notificationManager.cancel(n.tag, n.id)
              }
            }
          }
          result.success(true)
          return
        }
        "getApkVersionCode" -> {
          val path = call.argument<String>("path")?.trim().orEmpty()
          if (path.isEmpty()) {
            result.error("INVALID", "path missing", null)
            return
          }
          try {
            val file = File(path)
            if (!file.exists()) {
              result.error("NOT_FOUND", "APK not found", null)
              return
            }
            val info =
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                self.getPackageManager().getPackageArchiveInfo(
                  file.absolutePath,
                  android.content.pm.PackageManager.PackageInfoFlags.of(0),
                )
              } else {
                @Suppress("DEPRECATION")
                self.getPackageManager().getPackageArchiveInfo(
                  file.absolutePath,
                  0,
                )
              }
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package,
            // which is reported as INVALID.
            if (info == null) {
              result.error("INVALID", "APK not readable", null)
              return
            }
            info.applicationInfo?.apply {
              sourceDir = file.absolutePath
              publicSourceDir = file.absolutePath
            }
            val code =
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                info.longVersionCode.toInt()
              } else {
                @Suppress("DEPRECATION") info.versionCode
              }
            result.success(code)
          } catch (e: Exception) {
            result.error("APK_VERSION", e.message, null)
          }
          return
        }
        "getInstalledSigningCertSha256" -> {
          try {
            // GET_SIGNING_CERTIFICATES exists from Android P on; older versions request
            // GET_SIGNATURES instead.
            val flags =
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
              } else {
                @Suppress("DEPRECATION") android.content.pm.PackageManager.GET_SIGNATURES
              }
            val pi: android.content.pm.PackageInfo =
              @Suppress("DEPRECATION") self.getPackageManager().getPackageInfo(self.getPackageName(), flags)
            val first = MainActivity.firstSignerBytes(pi)
            // When firstSignerBytes gives null, null is sent back as a success value instead of a
            // hash.
            result.success(first?.let {
                MainActivity.sha256Hex(
                  it,
                )
              })
          } catch (e: Exception) {
            // Failures are logged and answered with success(null), so the caller sees the same
            // null as when no signer exists.
            Log.w("SampleApp", "installedSigningCertSha256: " + e.message)
            result.success(null)
          }
          return
        }
        "getApkSigningCertSha256" -> {
          val path = call.argument<String>("path")?.trim().orEmpty()
          if (path.isEmpty()) {
            result.error("INVALID", "path missing", null)
            return
          }
          try {
            val file = File(path)
            // A missing file yields success(null), whereas getApkVersionCode reports NOT_FOUND as
            // an error for the same case.
            if (!file.exists()) {
              result.success(null)
              return
            }
            val flags =
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
              } else {
                @Suppress("DEPRECATION") android.content.pm.PackageManager.GET_SIGNATURES
              }
            val pi: android.content.pm.PackageInfo? =
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                self.getPackageManager().getPackageArchiveInfo(
                  file.absolutePath,
                  android.content.pm.PackageManager.PackageInfoFlags.of(flags.toLong()),
                )
              } else {
                @Suppress("DEPRECATION") self.getPackageManager().getPackageArchiveInfo(file.absolutePath, flags)
              }
            if (pi == null) {
              result.success(null)
              return
            }
            pi.applicationInfo?.apply {
              sourceDir = file.absolutePath
              publicSourceDir = file.absolutePath
            }
            val first = MainActivity.firstSignerBytes(pi)
            result.success(first?.let {
                MainActivity.sha256Hex(
                  it,
                )
              })
          } catch (e: Exception) {
            Log.w("SampleApp", "apkSigningCertSha256: " + e.message)
            result.success(null)
          }
          return
        }
        "openInstallPermissionSettings" -> {
          try {
            // Below Android O no settings screen is opened, yet the call still replies true.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
              val intent = android.content.Intent(
                android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                android.net.Uri.parse("package:" + self.getPackageName()),
              ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
              self.startActivity(intent)
            }
            result.success(true)
          } catch (e: Exception) {
            result.error("INSTALL_PERMISSION_SETTINGS", e.message, null)
          }
          return
        }
      }
      result.notImplemented()
  }

  /**
   * Copies the dataType of the MediaLoadData in owner into field v of the given key.
   */
  override fun invoke(userKey: Any) {
    val self = owner as MediaLoadData
    val key = userKey as n0.i_2
    key.v = self.dataType
  }

  override fun a(snapshot: Any?): Int {
    val self = owner as Format
    val doc = snapshot as v0.k_2
    // Gives 1 only when doc.b equals sampleMimeType or the alternative codec mime type and
    // doc.c(self, false) is true; otherwise 0.
    return if ((doc.b == self.sampleMimeType ||
          doc.b == MediaCodecUtil.getAlternativeCodecMimeType(
          self,
        )) &&
      doc.c(
        self,
        false,
      )
    ) {
      1
    } else {
      0
    }
  }

  /**
   * Kind 3 builds an r3.p_2 from one document, kind 4 builds an e0_2 snapshot, kind 5 turns a
   * one-document lookup into an r3.p_2, and every other kind records documents read into the H_2
   * map and checks them for version changes.
   */
  override fun then(task: Task<Any?>): Any? {
    when (kind) {
      3 -> {
        val self = owner as r3.n_2
        val doc = task.result as x3.k_2?
        val hasPendingWrites = doc != null && doc.c()
        return r3.p_2(self.b, self.a, doc, true, hasPendingWrites)
      }
      4 -> {
        val self = owner as b0_2
        val database = self.b
        // A new b0_2 is built from the same a and database, and e0_2 wraps it with the response.
        val query = b0_2(self.a, database)
        val response = task.result as L_2
        val firestoreQuerySnapshot = e0_2(query, response, database)
        return firestoreQuerySnapshot
      }
      5 -> {
        val self = owner as l0_2
        if (task.isSuccessful) {
          @Suppress("UNCHECKED_CAST")
          val lookupResponse = task.result as List<x3.k_2>
          val firestore = self.b
          // The lookup must give exactly one document; zero or two documents make y run and a
          // NullPointerException be thrown.
          if (lookupResponse.size != 1) {
            t2.d_2.y("Mismatch in docs returned from document lookup.")
            throw NullPointerException()
          }
          val doc = lookupResponse[0]
          val res =
            when {
              // d() gives a snapshot holding the document, e() one with a null document; a
              // document matching neither makes y run and a NullPointerException be thrown.
              doc.d() -> {
                r3.p_2(firestore, doc.a, doc, false, false)
              }
              doc.e() -> {
                r3.p_2(
                  firestore,
                  doc.a, null, false, false
                )
              }
              else -> {
                t2.d_2.y(
                  "BatchGetDocumentsRequest returned unexpected document type: " + x3.k_2::class.java.canonicalName
                )
                throw NullPointerException()
              }
            }
          return res
        } else {
          // A failed task rethrows its own exception.
          throw task.exception!!
        }
      }
      else -> {
        val self = owner as H_2
        // A failed task skips the loop and is still returned as is.
        if (task.isSuccessful) {
          @Suppress("UNCHECKED_CAST")
          val results = task.result as List<x3.k_2>
          for (doc in results) {
            val maybeDoc =
              when {
                doc.d() -> {
                  doc.c
                }
                doc.e() -> {
                  n_2.b
                }
                else -> {
                  t2.d_2.y("Unexpected document type in transaction: $doc")
                  throw NullPointerException()
                }
              }
            // The first read of a key stores its value; a later read of the same key is compared
            // against doc.c, and a difference throws G_2 with ABORTED.
            if (self.b.containsKey(
                doc.a,
              )
            ) {
              val existingDoc: n_2 = self.b.get(doc.a) as n_2
              val realDoc = doc.c
              if (existingDoc != realDoc) {
                throw G_2("Document version changed between two reads.", F_2.ABORTED)
              }
            } else {
              self.b.put(doc.a, maybeDoc)
            }
          }
        }
        // The task itself is returned, not the list of documents, so the caller continues with the
        // same task.
        return task
      }
    }
  }

}
