/*
 * Segment index whose URLs come from URL templates. The media template is filled with the
 * representation's format id and bitrate, the segment number and the segment's start time in
 * timescale units. The segment count comes from the timeline length, from an explicit end number,
 * or from the period duration divided by the segment duration and rounded up, checked in that
 * order; if none applies, the count is unbounded.
 */
package dash.index;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

import androidx.media3.common.C;
import androidx.media3.exoplayer.dash.DashSegmentIndex;
import androidx.media3.exoplayer.dash.manifest.UrlTemplate;

public final class SegmentTemplate extends SegmentIndex {
    public final UrlTemplate initializationTemplate;
    public final UrlTemplate mediaTemplate;
    public final long endNumber;

    public SegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long endNumber, long segmentDuration, List<SegmentTimelineEntry> segmentTimeline, long availabilityTimeOffsetUs, UrlTemplate initializationTemplate, UrlTemplate mediaTemplate, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
        super(initialization, timescale, presentationTimeOffset, startNumber, segmentDuration, segmentTimeline, availabilityTimeOffsetUs, timeShiftBufferDepthUs, periodStartUnixTimeUs);
        this.initializationTemplate = initializationTemplate;
        this.mediaTemplate = mediaTemplate;
        this.endNumber = endNumber;
    }

    @Override
    public final RangedUri getInitialization(Representation representation) {
        UrlTemplate template = this.initializationTemplate;
        if (template != null) {
            // The initialization template is given segment number 0 and time 0, and the range
            // starts at 0 with unset length. Without a template, the fixed initialization URI is
            // returned.
            return new RangedUri(0L, C.LENGTH_UNSET, template.buildUri(representation.format.id, 0L, representation.format.bitrate, 0L));
        }
        return this.initialization;
    }

    @Override
    public final long getSegmentCount(long periodDurationUs) {
        List<SegmentTimelineEntry> list = this.segmentTimeline;
        if (list != null) {
            return list.size();
        }
        long endNumber = this.endNumber;
        if (endNumber != C.INDEX_UNSET) {
            // The range is inclusive: startNumber 1 and endNumber 10 give 10 segments.
            return (endNumber - this.startNumber) + 1;
        }
        if (periodDurationUs != C.TIME_UNSET) {
            BigInteger timescaleValue = BigInteger.valueOf(this.timescale);
            BigInteger microsPerSecond = BigInteger.valueOf(C.MICROS_PER_SECOND);
            // BigDecimal avoids overflow of duration times timescale, and rounding up counts a
            // final partial segment. Example: a 9 s period with 2000 at timescale 1000 gives
            // 9,000,000,000 / 2,000,000,000 = 4.5, rounded up to 5.
            return new BigDecimal(BigInteger.valueOf(periodDurationUs).multiply(timescaleValue)).divide(new BigDecimal(BigInteger.valueOf(this.segmentDuration).multiply(microsPerSecond)), 0, RoundingMode.CEILING).toBigIntegerExact().longValue();
        }
        return DashSegmentIndex.INDEX_UNBOUNDED;
    }

    @Override
    public final RangedUri getSegmentUrl(SegmentedRepresentation representation, long segmentNum) {
        long time;
        long startNumber = this.startNumber;
        List<SegmentTimelineEntry> list = this.segmentTimeline;
        if (list != null) {
            // The timeline start time stays in timescale units with the presentation offset not
            // subtracted, unlike getSegmentTimeUs.
            time = list.get((int) (segmentNum - startNumber)).startTime;
        } else {
            time = (segmentNum - startNumber) * this.segmentDuration;
        }
        return new RangedUri(0L, C.LENGTH_UNSET, this.mediaTemplate.buildUri(representation.format.id, segmentNum, representation.format.bitrate, time));
    }
}
