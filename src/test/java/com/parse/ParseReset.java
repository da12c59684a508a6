package com.parse;

/**
 * Lets go of Parse's process-wide state, so that the next test's Application can initialise it
 * again (on a device the Application starts once per process).
 */
public class ParseReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
