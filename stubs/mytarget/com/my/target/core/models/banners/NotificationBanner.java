// Stand-in for the myTarget SDK (com.my.target, old core.models API), which is not served: plain models.
package com.my.target.core.models.banners;

public class NotificationBanner extends BaseBanner {
    private boolean hasNotification;

    public NotificationBanner(String id) {
        super(id, "notification");
    }

    public boolean isHasNotification() {
        return hasNotification;
    }

    public void setHasNotification(boolean hasNotification) {
        this.hasNotification = hasNotification;
    }
}
