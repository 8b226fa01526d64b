/*
 * Tests the default DRM session manager and EventDispatcher under Robolectric. The manager passes
 * formats without DRM init data and fails those that carry it. The dispatcher forwards each load
 * event to every registered listener. The listeners are dynamic proxies that append one line per
 * call, so one list comparison checks call order, listener order and argument mapping together.
 */
package app.playback.drm

import android.net.Uri
import android.os.*
import androidx.media3.common.*
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.source.*
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import source.ListenerAndHandler

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @Test
    fun noDrmSessionManagerFailsDrmContentOnly() {
        val m = DrmSessionManagerProvider.DEFAULT
        val clear = Format.Builder().build()
        val drm = Format.Builder().setDrmInitData(DrmInitData(DrmInitData.SchemeData(UUID.randomUUID(), "video/mp4", null))).build()
        // A clear format gets no session at all and crypto type 0.
        assertNull(m.acquireSession(null, clear))
        assertEquals(0, m.getCryptoType(clear))
        // A DRM format still gets a session, already in the error state, and crypto type 1.
        val s = m.acquireSession(null, drm)
        assertEquals(DrmSession.STATE_ERROR, s.state)
        assertEquals(6001, s.error!!.errorCode)
        assertEquals(1, m.getCryptoType(drm))
        assertFalse(FireTvDetector.isFireTv)
    }

    @Test
    fun eventDispatcherCallsEachListenerMethod() {
        val calls = mutableListOf<String>()
        val info = LoadEventInfo(1, DataSpec(Uri.EMPTY), 0)
        val period = MediaSource.MediaPeriodId("p")
        val err = IOException()
        fun listener(tag: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediaSourceEventListener::class.java)) { _, m, args ->
            calls += "$tag ${m.name} " + args.joinToString {
                when {
                    it === period -> "P"; it === info -> "I"; it === err -> "E"
                    it is MediaLoadData -> "${it.dataType} ${it.trackType} ${it.mediaStartTimeMs} ${it.mediaEndTimeMs}"
                    else -> "$it"
                }
            }
            null
        } as MediaSourceEventListener
        val h = Handler(Looper.getMainLooper())
        // Every callback gets 3 as its first argument and the period id second.
        val d = EventDispatcher(CopyOnWriteArrayList(listOf(ListenerAndHandler(h, listener("a")), ListenerAndHandler(h, listener("b")))), 3, period)
        d.formatChanged(2, null, 0, null, 5)
        d.loadStarted(info, 1, 2, null, 0, null, 1, 2)
        d.loadCompleted(info, 1, 2, null, 0, null, 3, 4)
        d.loadCanceled(info, 1, 2, null, 0, null, 5, 6)
        d.loadError(info, 1, 2, null, 0, null, 7, 8, err, true)
        d.loadErrorOfType(info, 4, err, false)
        d.dispatchDownstreamChange(MediaLoadData(1))
        // Each time argument appears in MediaLoadData multiplied by 1000, so loadStarted's 1 and 2
        // become 1000 and 2000. The error-of-type call and the final dispatch carry track type -1
        // and no times.
        val u = C.TIME_UNSET
        val expected = listOf("onDownstreamFormatChanged 3, P, 1 2 5000 $u", "onLoadStarted 3, P, I, 1 2 1000 2000",
            "onLoadCompleted 3, P, I, 1 2 3000 4000", "onLoadCanceled 3, P, I, 1 2 5000 6000", "onLoadError 3, P, I, 1 2 7000 8000, E, true",
            "onLoadError 3, P, I, 4 -1 $u $u, E, false", "onUpstreamDiscarded 3, P, 1 -1 $u $u")
        assertEquals(expected.flatMap { listOf("a $it", "b $it") }, calls)
        // Without a period id the dispatch is expected to throw NullPointerException.
        assertThrows(NullPointerException::class.java) { EventDispatcher(d.listeners, 3, null).dispatchDownstreamChange(MediaLoadData(1)) }
    }
}
