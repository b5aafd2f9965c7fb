package com.parse;

/**
 * Parse is set up once per process; the tests run many app lifetimes in one process.
 */
public final class ParseTestSupport {
    public static void destroy() {
        ParsePlugins.reset();
    }
}
