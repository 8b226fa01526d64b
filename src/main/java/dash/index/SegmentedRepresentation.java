package dash.index;

import androidx.media3.common.Format;

/**
 * A representation split into segments.
 */
public class SegmentedRepresentation extends Representation {
    public SegmentedRepresentation(Format format) {
        super(format);
    }
}
