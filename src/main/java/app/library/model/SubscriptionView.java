/*
 * Minimal brand and display-text contract that Subscription implements for display code.
 */
package app.library.model;

public interface SubscriptionView {

    int getBrandId();

    String getBrandName();

    String getDisplayText();

    String getBrandLayout();
}
