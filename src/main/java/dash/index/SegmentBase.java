package dash.index;

/**
 * Base of a segment index: initialization URI, timescale (units per second) and the offset of the
 * presentation times, in timescale units.
 */
public abstract class SegmentBase {
    public final RangedUri initialization;
    public final long timescale;
    public final long presentationTimeOffset;

    public SegmentBase(RangedUri initialization, long timescale, long presentationTimeOffset) {
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    public RangedUri getInitialization(Representation representation) {
        return this.initialization;
    }
}
