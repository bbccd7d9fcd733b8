/*
 * Stand-in for the old Facebook dialog API (a sign-in/social service that is not rebuilt here):
 * only the listener type the app implements.
 */
package com.facebook.android;

import android.os.Bundle;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
