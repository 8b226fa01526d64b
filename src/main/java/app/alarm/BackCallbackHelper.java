package app.alarm;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // Priority 0 is PRIORITY_DEFAULT; callbacks registered with a higher priority get back
        // events first.
        dispatcher.registerOnBackInvokedCallback(0, callback);
    }
}
