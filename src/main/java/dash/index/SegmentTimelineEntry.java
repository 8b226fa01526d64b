package dash.index;

/**
 * One segment of an explicit timeline, both values in timescale units.
 */
public final class SegmentTimelineEntry {
    public final long startTime;
    public final long duration;

    public SegmentTimelineEntry(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }
}
