/*
 * Holds media banners whose type is "video" or "statistics", primary and secondary sub-items, and
 * a per-section Statistics object. Both add methods reject other types and ids already present,
 * and increment bannerCount with each accepted banner.
 */
package com.my.target.core.models.sections;

import com.my.target.core.enums.SectionType;
import com.my.target.core.models.Statistics;
import com.my.target.core.models.SubItem;
import com.my.target.core.models.banners.BaseBanner;
import com.my.target.core.models.banners.MediaBanner;

import java.util.ArrayList;

public final class MediaSection extends BaseSection<MediaBanner> {

    private final Statistics statistics = new Statistics();

    private ArrayList<SubItem> primaryItems = new ArrayList<>();
    private ArrayList<SubItem> secondaryItems = new ArrayList<>();

    /**
     * Constructs a section.
     *
     * @param zoneName the zone name
     */
    public MediaSection(String zoneName) {
        super(SectionType.MEDIA, zoneName, 0);
    }

    @Override
    public boolean addBanner(BaseBanner banner) {
        // The type is read first, so banner must not be null; the cast relies on banners of these
        // types being MediaBanner instances.
        if (("video".equals(banner.getType()) || "statistics".equals(banner.getType())) && findBanner(banner
                .getId()) == null) {
            MediaBanner mediaBanner = (MediaBanner) banner;
            banners.add(mediaBanner);
            bannerCount++;
            return true;
        }
        return false;
    }

    @Override
    public boolean addBannerAt(int position, BaseBanner banner) {
        if (("video".equals(banner.getType()) || "statistics".equals(banner.getType())) && findBanner(banner
                .getId()) == null) {
            // Positions past the end are clamped, e.g. with 3 banners position 7 inserts at index
            // 3; negative positions reach ArrayList.add, which throws IndexOutOfBoundsException.
            if (position > banners.size()) position = banners.size();
            MediaBanner mediaBanner = (MediaBanner) banner;
            banners.add(position, mediaBanner);
            bannerCount++;
            return true;
        }
        return false;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public boolean addSubItem(SubItem item) {
        // Primary is checked first: an item flagged both ways lands in primaryItems on its first
        // call and in secondaryItems on a later one; an item flagged neither way returns false.
        if (item.isPrimary() && !primaryItems.contains(item)) {
            primaryItems.add(item);
            return true;
        }

        if (item.isSecondary() && !secondaryItems.contains(item)) {
            secondaryItems.add(item);
            return true;
        }
        return false;
    }
}
