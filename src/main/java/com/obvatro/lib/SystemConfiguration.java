package com.obvatro.lib;

/**
 * The date and time patterns that NetuUtils parses and formats with.
 */
public final class SystemConfiguration {

    public static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
    public static final String DEFAULT_TIME_FORMAT = "HH:mm";

    private SystemConfiguration() {
    }

    public static String DEFAULT_DATE_TIME_FORMAT() {
        return DEFAULT_DATE_FORMAT + " " + DEFAULT_TIME_FORMAT;
    }
}
