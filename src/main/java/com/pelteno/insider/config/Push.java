package com.pelteno.insider.config;

/**
 * `Push` is a `bool` type that says whether your app sends/collapses its push to notification center.
 */
public class Push {

    /**
     * Your app has a collapsable notification.
     */
    public static final boolean WILL_COLLAPSE = true;

    /**
     * Your app does not have a collapsable notification.
     */
    public static final boolean WILL_NOT_COLLAPSE = false;
}
