package app.playback.drm;

import crypto.CryptoConfig;

import util.MediaUtil;

public abstract class FireTvDetector implements CryptoConfig {
    /**
     * Computed once at class load. True only when the manufacturer and one of two model strings
     * match exactly.
     */
    public static final boolean isFireTv = "Amazon".equals(MediaUtil.MANUFACTURER) && ("AFTM".equals(MediaUtil.MODEL) || "AFTB".equals(MediaUtil.MODEL));
}
