/*
 * Runnable that delivers one onDownstreamFormatChanged call to a listener. The media data is fixed
 * at construction, while the window index and media period are read from the dispatcher when it
 * runs.
 */
package callbacks;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import app.playback.drm.EventDispatcher;

/**
 * Reports a downstream format change. Only kind 22 is used, so the kind is not kept.
 */
public final class DispatchRunnable implements Runnable {
    public final EventDispatcher dispatcher;
    /**
     * Typed Object, so run casts it; a listener of another type fails only when run.
     */
    public final Object listener;
    public final MediaLoadData mediaLoadData;

    public DispatchRunnable(EventDispatcher dispatcher, Object listener, MediaLoadData mediaLoadData, int kind) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.mediaLoadData = mediaLoadData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ((MediaSourceEventListener) this.listener).onDownstreamFormatChanged(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId, this.mediaLoadData);
    }
}
