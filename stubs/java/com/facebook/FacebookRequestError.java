/*
 * Stand-in for the Facebook SDK 3 request error (a sign-in/social service that is not rebuilt here).
 */
package com.facebook;

public class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
