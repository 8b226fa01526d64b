package app.playback.drm;

import android.os.Looper;

import androidx.media3.common.Format;

import androidx.media3.exoplayer.analytics.PlayerId;

import androidx.media3.exoplayer.drm.ErrorStateDrmSession;

/**
 * Handles only content without DRM data.
 */
public final class NoDrmSessionManager implements DrmSessionManagerProvider {
    @Override // app.playback.drm.DrmSessionManagerProvider
    public final void prepare(Looper looper, PlayerId playerId) {
        // no-op
    }

    @Override // app.playback.drm.DrmSessionManagerProvider
    public final ErrorStateDrmSession acquireSession(EventDispatcher eventDispatcher, Format format) {
        // Clear content needs no session, so null is returned.
        if (format.drmInitData == null) {
            ErrorStateDrmSession session = null;
            return session;
        }
        // Encrypted content gets a session already in the error state with code 6001, so the
        // failure shows through the session, not as an exception.
        DrmSessionException drmSessionException = new DrmSessionException(6001, new UnsupportedDrmException());
        ErrorStateDrmSession session2 = new ErrorStateDrmSession(drmSessionException);
        return session2;
    }

    @Override // app.playback.drm.DrmSessionManagerProvider
    public final int getCryptoType(Format format) {
        // 1 for any format carrying DRM data, 0 otherwise.
        if (format.drmInitData != null) {
            return 1;
        }
        return 0;
    }
}
