package dash.index;

/**
 * A URI with a byte range. A length of -1 means unbounded.
 */
public final class RangedUri {
    public final long start;
    public final long length;
    public final String uri;

    public RangedUri(long start, long length, String uri) {
        this.start = start;
        this.length = length;
        this.uri = uri;
    }
}
