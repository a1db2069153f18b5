package com.pelteno.insider.inapps;

/**
 * provides a url data handling for in-app notifications
 */
public interface UrlCallback {
    /**
     * buttonType and closingStatus are integer codes; InsiderView always passes 6 and 3.
     */
    void onUrlClicked(int buttonType, int closingStatus, String url);
}
