/*
 * Holds notification banners and section items and tracks whether any of its banners still has a
 * pending notification. addBanner can only raise the section-wide flag, while updateNotification
 * clears one banner's flag, recomputes the section flag from all banners and reports whether it
 * changed. Items are kept unique by id through findItem, and the remaining members store text and
 * URLs for display.
 */
package com.my.target.core.models.sections;

import com.my.target.core.enums.SectionType;
import com.my.target.core.models.SectionItem;
import com.my.target.core.models.banners.BaseBanner;
import com.my.target.core.models.banners.NotificationBanner;

import java.util.ArrayList;

public final class NotificationSection extends BaseSection<NotificationBanner> {

    /**
     * Section-wide flag, raised by addBanner and recomputed only in updateNotification.
     */
    private boolean hasNotification = false;
    private ArrayList<SectionItem> items = new ArrayList<>();
    private String footerText;
    private String subtitleText;
    private String iconUrl;
    private String imageUrl;
    private String linkUrl;
    private String titleText;
    private String actionText;
    private String statusText;
    private String buttonText;
    private String labelText;

    /**
     * Constructs a section.
     *
     * @param zoneName the zone name
     * @param index    the section index
     */
    public NotificationSection(String zoneName, int index) {
        super(SectionType.NOTIFICATION, zoneName, index);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    @Override
    public boolean addBanner(BaseBanner banner) {
        // Non-notification banners and ids already present are refused before anything changes; a
        // null banner fails the instanceof test and returns false.
        if (!(banner instanceof NotificationBanner) || findBanner(banner.getId()) != null)
            return false;

        NotificationBanner notificationBanner = (NotificationBanner) banner;
        banners.add(notificationBanner);
        bannerCount++;

        if (notificationBanner.isHasNotification() && !hasNotification) {
            hasNotification = true;
        }
        return true;
    }

    @Override
    public boolean addBannerAt(int position, BaseBanner banner) {
        return addBanner(banner);
    }

    /**
     * Reports the flag of the first banner with this id, or false when none matches.
     */
    public boolean hasNotificationFor(String id) {
        for (NotificationBanner b : banners) {
            if (b.getId().equals(id)) {
                return b.isHasNotification();
            }
        }
        return false;
    }

    /**
     * Each matching banner is cleared before its own flag is read, so it never counts toward the
     * result. Example: banners A and B both flagged; updateNotification("A") leaves B flagged, the
     * aggregate stays true and the call returns false; a following updateNotification("B") makes
     * it false and returns true.
     */
    public boolean updateNotification(String id) {
        boolean hasNotification = false;
        for (NotificationBanner b : banners) {
            if (b.getId().equals(id)) {
                b.setHasNotification(false);
            }
            if (!hasNotification) {
                hasNotification = b.isHasNotification();
            }
        }

        // The local variable shadows the field, so this. is needed to compare against and store
        // the section-wide flag.
        if (hasNotification != this.hasNotification) {
            this.hasNotification = hasNotification;
            return true;
        }
        return false;
    }

    public boolean addItem(SectionItem item) {
        // Uniqueness is by id only: a different item object with an existing id is refused.
        if (findItem(item.getId()) == null) {
            items.add(item);
            return true;
        }
        return false;
    }

    public SectionItem findItem(String id) {
        for (SectionItem i : items) {
            if (i.getId().equals(id)) {
                return i;
            }
        }
        return null;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getActionText() {
        return actionText;
    }

    public String getStatusText() {
        return statusText;
    }
}
