package dash.index;

import androidx.media3.common.Format;

/**
 * One encoding of the media; its format gives the id and bitrate for the URL templates.
 */
public class Representation {
    public final Format format;

    public Representation(Format format) {
        this.format = format;
    }
}
