// Stand-in for the Flurry analytics SDK, whose served versions lack these calls: it only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init");
    }

    public static void onStartSession(Context context, String apiKey) {
        log("session started");
    }

    public static void onEndSession(Context context) {
        log("session ended");
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
