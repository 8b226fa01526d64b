/*
 * Robolectric tests of TaskCallbacks across its kinds: a budgeted index backfill that resumes from
 * per-group offsets, continuations that turn task results into snapshots, and transaction reads
 * that must keep their versions. They also cover document matching, deferred provider wiring, and
 * media load-error and codec scoring.
 */
package app.firestore.callback

import android.net.Uri
import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import x3.b_2
import x3.h_2
import x3.k_2
import x3.m_2
import x3.n_2

@RunWith(RobolectricTestRunner::class)
class TaskCallbacksTest {
  private fun key(path: String) = h_2(m_2(path))

  private fun doc(path: String, version: Long, data: Map<String, Any?> = emptyMap()) =
    k_2(key(path), k_2.FOUND, n_2(version), n_2(version), data)

  /**
   * The timeout catches a backfill pass that never ends.
   */
  @Test(timeout = 10_000)
  fun backfillReadsEachGroupFromItsOffsetWithinTheBudget() {
    val remote = w3.A()
    val overlays = w3.b_2()
    val index = w3.i_2(listOf("rooms", "users"))
    listOf(doc("rooms/a", 1), doc("rooms/b", 2), doc("users/u", 1), doc("users/w", 2)).forEach(remote::add)
    overlays.add(y3.d_2(3, y3.i_2(key("rooms/c"), mapOf("x" to 1))))
    // One instance serves every pass, so each get() continues from the offsets the previous one
    // stored.
    val backfill = TaskCallbacks(w3.e_2(w3.r_2(index, w3.l_2(remote, overlays)), 4), 0)

    // rooms: a, b and the overlay c; users: u, the one document left of the budget
    assertEquals(4, backfill.get())
    assertEquals(setOf("rooms/a", "rooms/b", "rooms/c", "users/u"), index.entries.keys.map { it.a.h() }.toSet())
    assertEquals(mapOf("x" to 1), index.entries[key("rooms/c")]!!.data)
    // The rooms offset ends at version 2 and rooms/b, carrying the 3 given to the overlay; users,
    // with no overlay read, keeps -1.
    assertEquals(b_2(n_2(2), key("rooms/b"), 3), index.i("rooms"))
    assertEquals(b_2(n_2(1), key("users/u"), -1), index.i("users"))

    // Next pass reads only past the offsets; a patch of an indexed document is applied to its cached base
    remote.add(doc("rooms/d", 5))
    overlays.add(y3.d_2(7, y3.l_2(key("rooms/a"), mapOf("y" to 2))))
    assertEquals(3, backfill.get())
    assertEquals(mapOf("y" to 2), index.entries[key("rooms/a")]!!.data)
    // The rooms offset advances to version 5, rooms/d and the patch's 7.
    assertEquals(b_2(n_2(5), key("rooms/d"), 7), index.i("rooms"))
    // Nothing new: the pass ends when rooms comes round again
    assertEquals(0, backfill.get())
  }

  @Test
  fun continuationsBuildSnapshots() {
    val fs = r3.D_2()
    val a = doc("rooms/a", 4).apply { localMutations = true }
    // Kind 3 on a document with local mutations yields a snapshot marked from cache and with
    // pending writes.
    val fromCache = TaskCallbacks(r3.n_2(a.a, fs), 3).then(Tasks.forResult<Any?>(a)) as r3.p_2
    assertTrue(fromCache.fromCache && fromCache.hasPendingWrites && fromCache.doc === a && fromCache.key == a.a)

    val query = r3.b0_2(u3.v_2(m_2("rooms"), emptyMap()), fs)
    val view = u3.L_2(listOf(a))
    val snapshot = TaskCallbacks(query, 4).then(Tasks.forResult<Any?>(view)) as r3.e0_2
    // The snapshot carries a new query object that shares query.a, plus the view itself.
    assertTrue(snapshot.query !== query && snapshot.query.a === query.a && snapshot.snapshot === view)

    val lookup = TaskCallbacks(r3.l0_2(fs), 5)
    val found = lookup.then(Tasks.forResult<Any?>(listOf(a))) as r3.p_2
    assertTrue(found.doc === a && !found.fromCache && !found.hasPendingWrites && found.firestore === fs)
    // A NO_DOCUMENT result gives a snapshot with the key and a null doc.
    val missing = lookup.then(Tasks.forResult<Any?>(listOf(k_2(key("rooms/x"), k_2.NO_DOCUMENT)))) as r3.p_2
    assertEquals(key("rooms/x"), missing.key)
    assertNull(missing.doc)
    // Two results are rejected, and a failed task rethrows its own exception unchanged.
    assertThrows(IllegalStateException::class.java) { lookup.then(Tasks.forResult<Any?>(listOf(a, a))) }
    val offline = RuntimeException("offline")
    assertSame(offline, assertThrows(RuntimeException::class.java) { lookup.then(Tasks.forException<Any?>(offline)) })
  }

  @Test
  fun transactionReadsMustKeepTheirVersion() {
    val tx = u3.H_2()
    val read = TaskCallbacks(tx, 0)
    val none = k_2(key("rooms/x"), k_2.NO_DOCUMENT)
    val task = Tasks.forResult<Any?>(listOf(doc("rooms/a", 4), none))
    assertSame(task, read.then(task))
    read.then(Tasks.forResult<Any?>(listOf(doc("rooms/a", 4))))
    // Versions are recorded per key, the missing document under n_2.b, and reading the same
    // version again is accepted.
    assertEquals(mapOf(key("rooms/a") to n_2(4), none.a to n_2.b), tx.b)
    // A later read of rooms/a at version 5 fails with ABORTED.
    val changed = assertThrows(r3.G_2::class.java) { read.then(Tasks.forResult<Any?>(listOf(doc("rooms/a", 5)))) }
    assertEquals(r3.F_2.ABORTED, changed.a)
  }

  @Test
  fun applyMatchesQueryAndPipeline() {
    val a = doc("rooms/a", 1, mapOf("open" to true))
    // The document carries open=true, matching the map given to the query.
    assertEquals(true, TaskCallbacks(u3.v_2(m_2("rooms"), mapOf("open" to true)), 12).apply(a))
    val pipeline = TaskCallbacks(r3.f0_2(listOf(z3.n_2(arrayOf(m_2("rooms/a"))))), 0)
    assertEquals(true, pipeline.apply(a))
    assertEquals(false, pipeline.apply(doc("rooms/b", 1)))
  }

  @Test
  fun deferredProvidersAreStoredAndListenedTo() {
    val appCheck = s3.b_2()
    val handler = Y2.e_2()
    // Kind 6 stores the provided handler and registers appCheck.d with it; a null provider clears
    // the stored one.
    TaskCallbacks(appCheck, 6).c { handler }
    assertSame(handler, appCheck.b)
    assertEquals(listOf(appCheck.d), handler.b)
    TaskCallbacks(appCheck, 6).c { null }
    assertNull(appCheck.b)

    val auth = s3.d_2()
    val provider = e3.a_2()
    // Kind 7 does the same for auth, registering auth.a.
    TaskCallbacks(auth, 7).c { provider }
    assertSame(provider, auth.b)
    assertEquals(listOf(auth.a), provider.a)
  }

  @Test
  fun loadErrorTypeAndCodecScore() {
    val metrics = n0.i_2()
    val eventTime = AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0)
    // The five-argument constructor builds a load-error callback; invoking it on metrics is
    // expected to leave the data type 2 in v.
    TaskCallbacks(eventTime, LoadEventInfo(1, DataSpec(Uri.EMPTY), 0), MediaLoadData(2), java.io.IOException(), false)
      .invoke(metrics)
    assertEquals(2, metrics.v)

    val format = TaskCallbacks(Format.Builder().setSampleMimeType("audio/eac3-joc").setCodecs("ec+3").build(), 0)
    // Score 1 needs the ec+3 codec with an audio/eac3 MIME type, with or without the -joc suffix;
    // an empty codec set or audio/ac3 scores 0.
    assertEquals(1, format.a(v0.k_2("audio/eac3-joc", setOf("ec+3"))))
    assertEquals(1, format.a(v0.k_2("audio/eac3", setOf("ec+3"))))
    assertEquals(0, format.a(v0.k_2("audio/eac3", emptySet())))
    assertEquals(0, format.a(v0.k_2("audio/ac3", setOf("ec+3"))))
  }
}
