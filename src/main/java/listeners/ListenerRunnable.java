package listeners;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import app.playback.drm.EventDispatcher;

/**
 * Reports data discarded from the upstream end of a buffer, for the media period checked before.
 * Only kind 6 is used, so the kind is not kept.
 */
public final class ListenerRunnable implements Runnable {
    public final EventDispatcher dispatcher;
    public final Object listener;
    public final MediaPeriodId mediaPeriodId;
    public final MediaLoadData mediaLoadData;

    public ListenerRunnable(EventDispatcher dispatcher, Object listener, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData, int kind) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.mediaPeriodId = mediaPeriodId;
        this.mediaLoadData = mediaLoadData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ((MediaSourceEventListener) this.listener).onUpstreamDiscarded(this.dispatcher.windowIndex, this.mediaPeriodId, this.mediaLoadData);
    }
}
