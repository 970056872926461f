package com.dratelio;

import java.util.Properties;

/**
 * The VM library's own properties (as opposed to the system properties a program may change).
 */
public final class SysProps {
    private static final Properties props = new Properties();

    static {
        // The process model java.lang.Process loads: java.lang.Process$Unix on this host.
        props.setProperty("ProcessModel", "Unix");
    }

    private SysProps() {
    }

    public static String getLibProperty(String key) {
        return props.getProperty(key);
    }
}
