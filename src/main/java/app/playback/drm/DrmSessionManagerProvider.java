package app.playback.drm;

import android.os.Looper;

import format.Format;

import player.PlayerId;

import session.ErrorStateSession;

public interface DrmSessionManagerProvider {
    /**
     * Shared instance that accepts clear content only.
     */
    public static final NoDrmSessionManager DEFAULT = new NoDrmSessionManager();

    ErrorStateSession acquireSession(EventDispatcher eventDispatcher, Format format);

    /**
     * release and reset are no-ops unless overridden.
     */
    default void release() {
    }

    int getCryptoType(Format format);

    void prepare(Looper looper, PlayerId playerId);

    default void reset() {
    }
}
