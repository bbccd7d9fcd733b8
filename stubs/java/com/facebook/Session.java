/*
 * Stand-in for the Facebook SDK 3 session (a sign-in service that is not rebuilt here).
 * No session can ever open: getActiveSession() is always null.
 */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public static Session getActiveSession() {
        return null;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>();
    }

    /**
     * Does nothing here; the real call shows a permission prompt.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
    }

    public static class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }
    }
}
