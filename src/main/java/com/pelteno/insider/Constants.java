package com.pelteno.insider;

/**
 * Start settings of the Insider SDK, set by the host app before the SDK starts.
 */
public class Constants {

    public static String partnerName = "";

    public static boolean collectLocation = false;

    /** Seconds between location updates; 0 keeps the platform default. */
    public static int locationUpdateInterval = 0;
}
