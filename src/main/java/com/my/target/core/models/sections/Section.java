package com.my.target.core.models.sections;

import com.my.target.core.models.NativeItem;
import com.my.target.core.models.banners.BaseBanner;

import java.util.ArrayList;

/**
 * Common interface for all section types.
 */
public interface Section<T extends BaseBanner> {

    /**
     * Gets the section type.
     *
     * @return type {@link com.my.target.core.enums.SectionType}
     */
    String getType();

    /**
     * Sets the section's description.
     */
    void setDescription(String description);

    /**
     * Adds a banner to the section at the given position.
     *
     * @return true if the banner was successfully added, false otherwise.
     */
    boolean addBannerAt(int position, BaseBanner banner);

    /**
     * Adds a banner to the section.
     *
     * @return true if the banner was successfully added, false otherwise.
     */
    boolean addBanner(BaseBanner banner);

    /**
     * Implementations keep this count themselves; GroupedSection sums its groups instead of
     * counting its own list.
     */
    int getBannerCount();

    /**
     * Returns null when no banner in this section has that id.
     */
    T findBanner(String bannerId);

    String getTitle();

    int getIndex();

    String getSlotName();

    String getDescription();

    /**
     * BaseSection returns a copy, so changes to the list do not reach the section.
     */
    ArrayList<T> getBanners();

    ArrayList<NativeItem> getNativeItems();
}
