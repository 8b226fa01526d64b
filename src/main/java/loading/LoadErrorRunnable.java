/*
 * Runnable that forwards one failed load to a listener's onLoadError, passing the load info, media
 * data, IOException and cancel flag captured at construction. The window index and media period
 * are read from the dispatcher when it runs.
 */
package loading;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import app.playback.drm.EventDispatcher;

import java.io.IOException;

/**
 * Reports a failed load. Only kind 1 is used, so the kind is not kept.
 */
public final class LoadErrorRunnable implements Runnable {
    public final EventDispatcher dispatcher;
    /**
     * Typed Object, so run casts it to MediaSourceEventListener; a listener of another type fails
     * only at run time.
     */
    public final Object listener;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;
    public final IOException error;
    /**
     * Passed through unchanged; this class never decides it.
     */
    public final boolean wasCanceled;

    public LoadErrorRunnable(EventDispatcher dispatcher, Object listener, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled, int kind) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
        this.error = error;
        this.wasCanceled = wasCanceled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ((MediaSourceEventListener) this.listener).onLoadError(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId, this.loadEventInfo, this.mediaLoadData, this.error, this.wasCanceled);
    }
}
