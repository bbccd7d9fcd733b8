/*
 * Stand-in for the Facebook SDK 3 Graph object (a sign-in/social service that is not rebuilt here).
 */
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}
