package app.playback.drm;

import androidx.media3.exoplayer.drm.DrmSession;

/**
 * A DRM session failure with a playback error code. The code comes first here, media3 takes it
 * second.
 */
public final class DrmSessionException extends DrmSession.DrmSessionException {
    public DrmSessionException(int errorCode, Throwable cause) {
        super(cause, errorCode);
    }
}
