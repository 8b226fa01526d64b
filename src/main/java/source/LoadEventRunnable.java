/*
 * Runnable that reports one load event to a MediaSourceEventListener, choosing canceled, completed
 * or started by kind. The load info and media data are fixed at construction, while the window
 * index and media period come from the dispatcher at run time.
 */
package source;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import app.playback.drm.EventDispatcher;

/**
 * Reports a load as canceled (kind 0), completed (kind 1) or started (kind 2).
 */
public final class LoadEventRunnable implements Runnable {
    public final EventDispatcher dispatcher;
    public final MediaSourceEventListener listener;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;
    public final int kind;

    public LoadEventRunnable(EventDispatcher dispatcher, MediaSourceEventListener listener, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int kind) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Read when run executes, not when the runnable is built.
        EventDispatcher d = this.dispatcher;
        switch (this.kind) {
            case 0:
                this.listener.onLoadCanceled(d.windowIndex, d.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                break;
            case 1:
                this.listener.onLoadCompleted(d.windowIndex, d.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                break;
            // Any kind other than 0 or 1 lands here, so kind 5 reports a started load exactly like
            // kind 2.
            default:
                this.listener.onLoadStarted(d.windowIndex, d.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                break;
        }
    }
}
