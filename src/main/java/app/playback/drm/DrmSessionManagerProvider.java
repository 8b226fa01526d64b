/*
 * DRM session manager contract: prepare it with a looper and player id, then query a format's
 * crypto type or acquire a session for it. release and reset default to no-ops, and DEFAULT is a
 * shared NoDrmSessionManager.
 */
package app.playback.drm;

import android.os.Looper;

import androidx.media3.common.Format;

import androidx.media3.exoplayer.analytics.PlayerId;

import androidx.media3.exoplayer.drm.ErrorStateDrmSession;

public interface DrmSessionManagerProvider {
    public static final NoDrmSessionManager DEFAULT = new NoDrmSessionManager();

    ErrorStateDrmSession acquireSession(EventDispatcher eventDispatcher, Format format);

    default void release() {
    }

    int getCryptoType(Format format);

    void prepare(Looper looper, PlayerId playerId);

    default void reset() {
    }
}
