/*
 * Checks SegmentTemplate's segment counts, numbers, times and URLs, once with an explicit timeline
 * and once with fixed 4 s segments. The helper t fixes timescale, offset and start number, and
 * varies only the end number, timeline and time-shift depth.
 */
package dash.index

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.dash.manifest.UrlTemplate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SegmentTemplateTest {
    private val u = C.TIME_UNSET
    private val s = 1_000_000L
    private fun t(end: Long, tl: List<SegmentTimelineEntry>? = null, depth: Long = u) = SegmentTemplate(null, 1000, 1000, 1, end, 4000, tl, s / 2,
        UrlTemplate.compile("i-\$RepresentationID\$"), UrlTemplate.compile("\$Number\$-\$Bandwidth\$-\$Time\$"), depth, s)

    @Test
    fun countsNumbersTimesAndUrls() {
        // timeline times start at 1000 = presentationTimeOffset, so at 0, 4 and 8 s
        val tl = t(-1, listOf(SegmentTimelineEntry(1000, 4000), SegmentTimelineEntry(5000, 4000), SegmentTimelineEntry(9000, 2000)))
        val f = t(-1)
        val p = 10 * s
        // The timeline has 3 entries. End number 10 with start number 1 gives 10. 4 s segments in
        // a 10 s period give ceil(10 / 4) = 3. With neither an end nor a period duration the count
        // is -1.
        assertEquals(listOf(3L, 10L, 3L, -1L), listOf(tl.getSegmentCount(u), t(10).getSegmentCount(u), f.getSegmentCount(p), f.getSegmentCount(u)))
        assertEquals(listOf(2L, 2L, 1L), listOf(4 * s, 6 * s, -1).map { tl.getSegmentNum(it, u) })
        // 5 s gives 5 / 4 + 1 = 2, while 20 s and -5 s clamp to the last and the first segment.
        assertEquals(listOf(2L, 3L, 1L), listOf(5 * s, 20 * s, -5 * s).map { f.getSegmentNum(it, p) })
        assertEquals(listOf(4 * s, 2 * s), listOf(tl.getSegmentTimeUs(2), tl.getSegmentDurationUs(3, u)))
        // Segment 3 starts at (3 − 1) × 4 s = 8 s and, as the last one, is cut to the 2 s left in
        // the period.
        assertEquals(listOf(8 * s, 4 * s, 2 * s), listOf(f.getSegmentTimeUs(3), f.getSegmentDurationUs(2, p), f.getSegmentDurationUs(3, p)))
        val live = t(-1, depth = 8 * s)
        // At 21 s, with the period starting at 1 s, the period time is 20 s. The 8 s depth reaches
        // back to 12 s, which is segment 4, and 20 s plus the 0.5 s offset falls inside segment 6,
        // so only segments 4 and 5 count.
        assertEquals(listOf(4L, 2L), listOf(live.getFirstAvailableSegmentNum(u, 21 * s), live.getAvailableSegmentCount(u, 21 * s)))
        val rep = SegmentedRepresentation(Format.Builder().setId("v1").setPeakBitrate(800).build())
        // $Time$ is the timeline entry's own start 5000 for tl, but (3 − 1) × 4000 = 8000 for
        // fixed segments. $Bandwidth$ is the peak bitrate.
        assertEquals(listOf("i-v1", "3-800-8000", "2-800-5000"), listOf(f.getInitialization(rep), f.getSegmentUrl(rep, 3), tl.getSegmentUrl(rep, 2)).map { it.uri })
    }
}
