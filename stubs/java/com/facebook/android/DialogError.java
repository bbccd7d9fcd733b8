/*
 * Stand-in for the old Facebook dialog API error (a sign-in/social service that is not rebuilt here).
 */
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
