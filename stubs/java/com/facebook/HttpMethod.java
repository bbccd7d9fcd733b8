/*
 * Stand-in for the Facebook SDK 3 HTTP method enum (a sign-in/social service that is not rebuilt here).
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
