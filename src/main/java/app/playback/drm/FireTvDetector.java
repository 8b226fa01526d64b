/*
 * Evaluated once, when the class loads: true when the manufacturer matches one vendor string and
 * the model matches either of two listed strings.
 */
package app.playback.drm;

import androidx.media3.decoder.CryptoConfig;

import androidx.media3.common.util.Util;

public abstract class FireTvDetector implements CryptoConfig {
    public static final boolean isFireTv = "Amazon".equals(Util.MANUFACTURER) && ("AFTM".equals(Util.MODEL) || "AFTB".equals(Util.MODEL));
}
