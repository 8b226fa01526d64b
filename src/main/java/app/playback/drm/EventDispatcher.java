/*
 * Fans media-source load and format events out to each registered listener on that listener's
 * handler. The public load and format methods pack their arguments into a MediaLoadData,
 * converting millisecond media times to microseconds, and pass it to a dispatch method. Each
 * dispatch method walks the listener list and wraps the event in a runnable built with this
 * dispatcher, the listener and a fixed integer that differs per load kind (0 canceled, 1
 * completed, 2 started). Window index and media period id are fixed for each instance.
 */
package app.playback.drm;

import callbacks.DispatchRunnable;

import androidx.media3.common.C;
import androidx.media3.common.Format;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ListenerRunnable;

import loading.LoadErrorRunnable;

import source.ListenerAndHandler;
import androidx.media3.exoplayer.source.LoadEventInfo;
import source.LoadEventRunnable;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import androidx.media3.common.util.Util;

public final class EventDispatcher {
    /**
     * The caller's own list is kept, not a copy, so listeners added to it later are reached too.
     * Iterating a CopyOnWriteArrayList walks a snapshot, so changes made during a dispatch do not
     * disturb the loop.
     */
    public final CopyOnWriteArrayList<ListenerAndHandler> listeners;
    public final MediaPeriodId mediaPeriodId;
    public final int windowIndex;

    public EventDispatcher(CopyOnWriteArrayList<ListenerAndHandler> listeners, int windowIndex, MediaPeriodId mediaPeriodId) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }

    public void formatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        // Example: mediaTimeMs 1500 becomes a start time of 1,500,000 µs; the end time is left as
        // C.TIME_UNSET.
        dispatchToListeners(new MediaLoadData(C.DATA_TYPE_MEDIA, trackType, trackFormat, trackSelectionReason, trackSelectionData, Util.msToUs(mediaTimeMs), C.TIME_UNSET));
    }

    public void loadStarted(LoadEventInfo loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Util.msToUs passes C.TIME_UNSET through unchanged, so an unknown start or end time stays
        // unset instead of being multiplied by 1000.
        dispatchLoadStarted(loadEventInfo, new MediaLoadData(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, Util.msToUs(mediaStartTimeMs), Util.msToUs(mediaEndTimeMs)));
    }

    public void loadCompleted(LoadEventInfo loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        dispatchLoadCompleted(loadEventInfo, new MediaLoadData(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, Util.msToUs(mediaStartTimeMs), Util.msToUs(mediaEndTimeMs)));
    }

    public void loadError(LoadEventInfo loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, IOException error, boolean wasCanceled) {
        // The IOException and wasCanceled are forwarded unchanged to every listener together with
        // the packed load data.
        dispatchLoadError(loadEventInfo, new MediaLoadData(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, Util.msToUs(mediaStartTimeMs), Util.msToUs(mediaEndTimeMs)), error, wasCanceled);
    }

    public void loadErrorOfType(LoadEventInfo loadEventInfo, int dataType, IOException error, boolean wasCanceled) {
        // Without track details: unknown track type and reason, no format or selection data, and
        // both times unset.
        loadError(loadEventInfo, dataType, C.TRACK_TYPE_UNKNOWN, null, C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET, error, wasCanceled);
    }

    public void loadCanceled(LoadEventInfo loadEventInfo, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        dispatchLoadCanceled(loadEventInfo, new MediaLoadData(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, Util.msToUs(mediaStartTimeMs), Util.msToUs(mediaEndTimeMs)));
    }

    public void dispatchDownstreamChange(MediaLoadData mediaLoadData) {
        MediaPeriodId mediaPeriodId = this.mediaPeriodId;
        // fails fast when no media period is set
        mediaPeriodId.getClass();
        // Every listener receives the same period id that was read into the local before the loop.
        for (ListenerAndHandler listenerAndHandler : this.listeners) {
            MediaSourceEventListener listener = listenerAndHandler.listener;
            Util.postOrRun(listenerAndHandler.handler, new ListenerRunnable(this, listener, mediaPeriodId, mediaLoadData, 6));
        }
    }

    public void dispatchLoadCanceled(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        for (ListenerAndHandler listenerAndHandler : this.listeners) {
            MediaSourceEventListener listener = listenerAndHandler.listener;
            // Util.postOrRun runs the runnable at once when the caller is already on the handler's
            // looper thread and posts it otherwise, so listeners on other threads receive the
            // event later, in posting order.
            Util.postOrRun(listenerAndHandler.handler, new LoadEventRunnable(this, listener, loadEventInfo, mediaLoadData, 0));
        }
    }

    public void dispatchLoadCompleted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        for (ListenerAndHandler listenerAndHandler : this.listeners) {
            MediaSourceEventListener listener = listenerAndHandler.listener;
            Util.postOrRun(listenerAndHandler.handler, new LoadEventRunnable(this, listener, loadEventInfo, mediaLoadData, 1));
        }
    }

    public void dispatchLoadError(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        for (ListenerAndHandler listenerAndHandler : this.listeners) {
            MediaSourceEventListener listener = listenerAndHandler.listener;
            // The trailing 1 here belongs to LoadErrorRunnable, a different runnable class from
            // the one that receives 1 for load completed.
            Util.postOrRun(listenerAndHandler.handler, new LoadErrorRunnable(this, listener, loadEventInfo, mediaLoadData, error, wasCanceled, 1));
        }
    }

    public void dispatchLoadStarted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        for (ListenerAndHandler listenerAndHandler : this.listeners) {
            MediaSourceEventListener listener = listenerAndHandler.listener;
            Util.postOrRun(listenerAndHandler.handler, new LoadEventRunnable(this, listener, loadEventInfo, mediaLoadData, 2));
        }
    }

    public void dispatchToListeners(MediaLoadData mediaLoadData) {
        for (ListenerAndHandler listenerAndHandler : this.listeners) {
            MediaSourceEventListener listener = listenerAndHandler.listener;
            // Used by formatChanged; this runnable receives no LoadEventInfo, only the load data.
            Util.postOrRun(listenerAndHandler.handler, new DispatchRunnable(this, listener, mediaLoadData, 22));
        }
    }
}
