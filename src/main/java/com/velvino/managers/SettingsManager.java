/*
 * Reads a property-list file bundled in the app's assets and hands out three program arrays from
 * it, through one lazily created instance shared by all callers. load must run first: until it
 * succeeds plist stays null and every getter returns null.
 */
package com.velvino.managers;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.XMLPropertyListParser;

import java.io.InputStream;

public class SettingsManager {

    private static final String SETTINGS_FILE = "config.plist";

    private static final String MEN_PROGRAMS_KEY = "men";
    private static final String WOMEN_PROGRAMS_KEY = "women";
    private static final String CUSTOM_PROGRAMS_KEY = "custom";

    private NSDictionary plist;

    private static SettingsManager instance;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }

        return instance;
    }

    public void load(Context context) throws Exception {
        InputStream is = context.getAssets().open(SETTINGS_FILE);

        NSDictionary root = (NSDictionary) XMLPropertyListParser.parse(is);
        // The parsed top level must be a dictionary holding a "Root" dictionary; only that inner
        // dictionary is kept.
        root = (NSDictionary) root.objectForKey("Root");

        plist = root;
        is.close();
    }

    public NSArray getMenPrograms() {
        // Each getter reads the "programs" dictionary under Root, then the array stored under its
        // own key.
        return plist != null ? (NSArray) ((NSDictionary) plist.objectForKey("programs")).objectForKey(MEN_PROGRAMS_KEY) : null;
    }

    public NSArray getWomenPrograms() {
        return plist != null ? (NSArray) ((NSDictionary) plist.objectForKey("programs")).objectForKey(WOMEN_PROGRAMS_KEY) : null;
    }

    public NSArray getCustomPrograms() {
        return plist != null ? (NSArray) ((NSDictionary) plist.objectForKey("programs")).objectForKey(CUSTOM_PROGRAMS_KEY) : null;
    }
}
