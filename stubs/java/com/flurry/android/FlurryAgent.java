/*
 * Stand-in for the Flurry analytics service (not rebuilt here): sessions are not reported.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
