package compat;

import android.os.Build;

public final class CompatLevel {
    /**
     * SDK level of the device.
     */
    public static final int LEVEL = Build.VERSION.SDK_INT;
}
