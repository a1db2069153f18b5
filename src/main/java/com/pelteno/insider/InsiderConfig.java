package com.pelteno.insider;

/**
 * Names of the in-app triggers and of the SDK's own in-app activity.
 */
public class InsiderConfig {

    public static String eventTrigger = "insider_event_trigger";

    public static String replacedTrigger = "insider_replaced_trigger";

    public static String helperTrigger = "insider_helper_trigger";

    public static String inAppActivityName = "InsiderActivity";
}
