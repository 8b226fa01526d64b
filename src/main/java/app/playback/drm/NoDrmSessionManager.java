package app.playback.drm;

import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;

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
            return null;
        }
        // Encrypted content gets a session already in the error state, so the failure shows
        // through the session, not as an exception.
        return new ErrorStateDrmSession(new DrmSessionException(PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED, new UnsupportedDrmException()));
    }

    @Override // app.playback.drm.DrmSessionManagerProvider
    public final int getCryptoType(Format format) {
        // Unsupported for any format carrying DRM data, none otherwise.
        if (format.drmInitData != null) {
            return C.CRYPTO_TYPE_UNSUPPORTED;
        }
        return C.CRYPTO_TYPE_NONE;
    }
}
