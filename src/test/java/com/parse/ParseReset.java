package com.parse;

import java.lang.reflect.Field;

/**
 * Test helper: each test's MainActivity initialises Parse again, which the SDK allows only once
 * per process, so the SDK's static state is cleared between tests.
 */
public final class ParseReset {
    public static void reset() throws Exception {
        // The field is private and static, so it is cleared through reflection.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        // The plugin singletons are also reset so Parse can be initialised again.
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
