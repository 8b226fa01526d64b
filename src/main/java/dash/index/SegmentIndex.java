/*
 * Abstract DASH segment index that maps between segment numbers, media times in microseconds and
 * availability windows. It works either from an explicit timeline list or from a fixed segment
 * duration in timescale units. Subclasses supply getSegmentCount and getSegmentUrl, and the other
 * results here are derived from those plus the start number, timescale and presentation time
 * offset. When the count is unbounded, the wall clock decides which segment numbers currently
 * exist, using the period's Unix start time, the availability offset and the time-shift buffer
 * depth.
 */
package dash.index;

import java.math.RoundingMode;
import java.util.List;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.dash.DashSegmentIndex;

public abstract class SegmentIndex extends SegmentBase {
    public final long startNumber;
    public final long segmentDuration;
    public final List<SegmentTimelineEntry> segmentTimeline;
    public final long timeShiftBufferDepthUs;
    public final long periodStartUnixTimeUs;
    public final long availabilityTimeOffsetUs;

    public SegmentIndex(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long segmentDuration, List<SegmentTimelineEntry> segmentTimeline, long availabilityTimeOffsetUs, long timeShiftBufferDepthUs, long periodStartUnixTimeUs) {
        super(initialization, timescale, presentationTimeOffset);
        this.startNumber = startNumber;
        this.segmentDuration = segmentDuration;
        this.segmentTimeline = segmentTimeline;
        this.availabilityTimeOffsetUs = availabilityTimeOffsetUs;
        this.timeShiftBufferDepthUs = timeShiftBufferDepthUs;
        this.periodStartUnixTimeUs = periodStartUnixTimeUs;
    }

    /**
     * A bounded count is returned unchanged. Otherwise the count is the segment reached at the
     * current time plus the availability offset, measured from period start, minus the first
     * available number.
     */
    public final long getAvailableSegmentCount(long periodDurationUs, long nowUnixTimeUs) {
        long segmentCount = getSegmentCount(periodDurationUs);
        if (segmentCount != DashSegmentIndex.INDEX_UNBOUNDED) {
            return segmentCount;
        }
        // Continuing the example below: the segment reached at 20 s is 11, and 11 minus the first
        // available 6 gives 5 available segments.
        return (int) (getSegmentNum((nowUnixTimeUs - this.periodStartUnixTimeUs) + this.availabilityTimeOffsetUs, periodDurationUs) - getFirstAvailableSegmentNum(periodDurationUs, nowUnixTimeUs));
    }

    public final long getFirstAvailableSegmentNum(long periodDurationUs, long nowUnixTimeUs) {
        long segmentCount = getSegmentCount(periodDurationUs);
        long startNumber = this.startNumber;
        if (segmentCount == DashSegmentIndex.INDEX_UNBOUNDED) {
            long timeShiftBufferDepthUs = this.timeShiftBufferDepthUs;
            if (timeShiftBufferDepthUs != C.TIME_UNSET) {
                // Example: startNumber 1, segments of 2000 at timescale 1000, now 20 s after
                // period start, buffer depth 10 s: the segment at 10 s is 10/2+1 = 6, so 6 is the
                // first available.
                return Math.max(startNumber, getSegmentNum((nowUnixTimeUs - this.periodStartUnixTimeUs) - timeShiftBufferDepthUs, periodDurationUs));
            }
        }
        // Bounded indexes, and unbounded ones without a time-shift depth, start at startNumber.
        return startNumber;
    }

    public final long getSegmentDurationUs(long segmentNum, long periodDurationUs) {
        List<SegmentTimelineEntry> list = this.segmentTimeline;
        if (list != null) {
            // Explicit timeline: the segment's own duration is converted from timescale units,
            // indexed by its offset from startNumber, and a number outside the list throws
            // IndexOutOfBoundsException.
            return (list.get((int) (segmentNum - this.startNumber)).duration * C.MICROS_PER_SECOND) / this.timescale;
        }
        long segmentCount = getSegmentCount(periodDurationUs);
        // With a fixed duration, each segment lasts segmentDuration/timescale seconds except the
        // last of a bounded index, which gets the rest of the period. Example: period 9 s, 2 s
        // segments, 5 segments from 1: segment 5 starts at 8 s and lasts 1 s.
        return (segmentCount == DashSegmentIndex.INDEX_UNBOUNDED || segmentNum != (this.startNumber + segmentCount) - 1) ? (this.segmentDuration * C.MICROS_PER_SECOND) / this.timescale : periodDurationUs - getSegmentTimeUs(segmentNum);
    }

    public final long getSegmentNum(long timeUs, long periodDurationUs) {
        long segmentCount = getSegmentCount(periodDurationUs);
        long startNumber = this.startNumber;
        // A zero count skips both calculations and returns startNumber.
        if (segmentCount != 0) {
            if (this.segmentTimeline != null) {
                // binary search over the explicit timeline
                long high = (segmentCount + startNumber) - 1;
                long low = startNumber;
                while (low <= high) {
                    long mid = ((high - low) / 2) + low;
                    long midTimeUs = getSegmentTimeUs(mid);
                    if (midTimeUs < timeUs) {
                        low = mid + 1;
                        continue;
                    }
                    // An exact start-time match returns that segment directly.
                    if (midTimeUs <= timeUs) {
                        return mid;
                    }
                    high = mid - 1;
                }
                // After the loop, high is the last segment starting before timeUs. A time before
                // the first segment leaves high at startNumber-1, so startNumber is returned
                // instead. Example: starts at 0, 4 and 6 s with a time of 5 s return the segment
                // starting at 4 s.
                if (low == startNumber) {
                    return low;
                }
                return high;
            }
            // Example: 2000 at timescale 1000 is 2,000,000 µs, so 5 s with startNumber 1 gives 5/2
            // + 1 = 3.
            long segmentNum = (timeUs / ((this.segmentDuration * C.MICROS_PER_SECOND) / this.timescale)) + startNumber;
            // Negative times give numbers below startNumber and fall through to startNumber, while
            // bounded indexes are clamped to their last segment.
            if (segmentNum >= startNumber) {
                if (segmentCount == DashSegmentIndex.INDEX_UNBOUNDED) {
                    return segmentNum;
                }
                return Math.min(segmentNum, (startNumber + segmentCount) - 1);
            }
        }
        return startNumber;
    }

    /**
     * INDEX_UNBOUNDED means there is no fixed count, and the availability methods then fall back
     * to wall-clock time.
     */
    public abstract long getSegmentCount(long periodDurationUs);

    public abstract RangedUri getSegmentUrl(SegmentedRepresentation representation, long segmentNum);

    public final long getSegmentTimeUs(long segmentNum) {
        List<SegmentTimelineEntry> list = this.segmentTimeline;
        // Timeline start times are absolute, so the presentation time offset is subtracted from
        // them; fixed-duration times count from the first segment and leave the offset in place.
        long time = list != null ? list.get((int) (segmentNum - this.startNumber)).startTime - this.presentationTimeOffset : (segmentNum - this.startNumber) * this.segmentDuration;
        // Scales timescale units to microseconds, rounding down, without overflowing a plain long
        // product of time and 1,000,000.
        return Util.scaleLargeValue(time, C.MICROS_PER_SECOND, this.timescale, RoundingMode.FLOOR);
    }

    public boolean isExplicit() {
        return this.segmentTimeline != null;
    }
}
