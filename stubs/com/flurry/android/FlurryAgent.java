/* Stand-in for Flurry analytics: it only logs each session's start and end. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    public static void onStartSession(Context aContext, String aApiKey) {
        Log.i("FlurryAgent", "session start: " + aContext.getClass().getSimpleName());
    }

    public static void onEndSession(Context aContext) {
        Log.i("FlurryAgent", "session end: " + aContext.getClass().getSimpleName());
    }
}
