/*
 * Stand-in for Parse's Facebook sign-in (a sign-in service that is not rebuilt here).
 * No Facebook session can open, so logIn answers with no user and an error.
 */
package com.parse;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    public static void initialize(String appId) {
    }

    /**
     * Never opens sign-in, unlike Parse's real call.
     */
    public static void logIn(Collection<String> permissions, Activity activity, final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Facebook sign-in is not available"));
            }
        });
    }
}
