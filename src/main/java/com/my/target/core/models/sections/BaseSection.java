package com.my.target.core.models.sections;

import com.my.target.core.models.BaseModel;
import com.my.target.core.models.NativeItem;
import com.my.target.core.models.banners.BaseBanner;

import java.util.ArrayList;

/**
 * Base class for all section types.
 */
public abstract class BaseSection<T extends BaseBanner> extends BaseModel implements Section<T> {

    /**
     * Holds the value passed by the subclass constructor and never changes; getType cannot be
     * overridden, so every section reports the type its constructor chose.
     */
    protected final String type;
    protected String title;
    protected int index;
    protected String slotName;
    protected String description;
    /**
     * Counted separately from banners.size(); nothing here updates it, so every subclass add path
     * must increment it together with adding to banners.
     */
    protected int bannerCount = 0;

    protected ArrayList<T> banners = new ArrayList<>();
    protected ArrayList<NativeItem> nativeItems = new ArrayList<>();

    /**
     * Constructs a section.
     *
     * @param type     the section type {@link com.my.target.core.enums.SectionType}
     * @param zoneName the zone name
     * @param index    the section index
     */
    public BaseSection(String type, String zoneName, int index) {
        this.type = type;
        this.slotName = zoneName;
        this.index = index;
    }

    /**
     * Gets the section type.
     *
     * @return type {@link com.my.target.core.enums.SectionType}
     */
    @Override
    public final String getType() {
        return type;
    }

    /**
     * Gets the count of banners in the section.
     *
     * @return the banner count
     */
    @Override
    public int getBannerCount() {
        return bannerCount;
    }

    /**
     * Gets the section's title.
     *
     * @return the section's title
     */
    @Override
    public final String getTitle() {
        return title;
    }

    /**
     * Gets the section's index.
     *
     * @return the section's index
     */
    @Override
    public final int getIndex() {
        return index;
    }

    /**
     * Gets the zone name.
     *
     * @return the zone name
     */
    @Override
    public final String getSlotName() {
        return slotName;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    /**
     * Gets the list of banners in the section.
     *
     * @return the list of banners
     */
    @Override
    public final ArrayList<T> getBanners() {
        // Returns a new list each call, so adding to or removing from the result leaves the
        // section unchanged; the banner objects themselves are shared.
        return new ArrayList<>(banners);
    }

    /**
     * Gets the list of native items in the section.
     *
     * @return the list of native items
     */
    @Override
    public final ArrayList<NativeItem> getNativeItems() {
        return new ArrayList<>(nativeItems);
    }

    @Override
    public final void setDescription(String description) {
        this.description = description;
    }

    @Override
    public final T findBanner(String bannerId) {
        // Linear scan in insertion order; the first banner with an equal id wins, and null means
        // no match.
        for (T b : banners) {
            if (b.getId().equals(bannerId)) {
                return b;
            }
        }
        return null;
    }

    /**
     * The contains check and the add happen under the instance lock, so two concurrent calls
     * cannot both insert the same item. Returns false and changes nothing for an item already
     * present by equals.
     */
    public final synchronized boolean addNativeItem(NativeItem nativeItem) {
        if (!nativeItems.contains(nativeItem)) {
            nativeItems.add(nativeItem);
            return true;
        }

        return false;
    }
}
