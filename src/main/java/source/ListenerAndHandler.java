package source;

import android.os.Handler;

import androidx.media3.exoplayer.source.MediaSourceEventListener;

/**
 * A listener and the handler it is called on.
 */
public final class ListenerAndHandler {
    public final Handler handler;
    public final MediaSourceEventListener listener;

    public ListenerAndHandler(Handler handler, MediaSourceEventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
