package app.playback.drm;

/**
 * The content needs a DRM scheme that is not supported.
 */
public final class UnsupportedDrmException extends Exception {
}
