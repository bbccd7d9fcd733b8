/*
 * Stand-in for the Facebook SDK 3 Graph user (a sign-in/social service that is not rebuilt here).
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getFirstName();
}
