/*
 * Groups media sections by slot: construction creates one MediaSection per name from
 * SlotNames.getAll(), each with index 0, while the grouped section itself refuses every banner, so
 * its banner count is the sum over its groups.
 */
package com.my.target.core.models.sections;

import com.my.target.core.enums.SectionType;
import com.my.target.core.enums.SlotNames;
import com.my.target.core.models.banners.BaseBanner;
import com.my.target.core.models.banners.CardBanner;

import java.util.ArrayList;
import java.util.List;

public final class GroupedSection extends BaseSection<CardBanner> {

    private List<MediaSection> groups = new ArrayList<>();

    /**
     * Constructs a section.
     *
     * @param zoneName the zone name
     * @param index    the section index
     */
    public GroupedSection(String zoneName, int index) {
        super(SectionType.GROUPED, zoneName, index);

        for (String name : SlotNames.getAll()) {
            groups.add(new MediaSection(name));
        }
    }

    @Override
    public boolean addBanner(BaseBanner banner) {
        return false;
    }

    @Override
    public boolean addBannerAt(int position, BaseBanner banner) {
        return false;
    }

    @Override
    public int getBannerCount() {
        int count = 0;
        for (MediaSection g : groups) {
            count += g.getBannerCount();
        }
        return count;
    }

    /**
     * Linear search returning the first group whose slot name equals slot, or null; slot must not
     * be null because equals is called on it.
     */
    public MediaSection findGroup(String slot) {
        for (MediaSection g : groups) {
            if (slot.equals(g.getSlotName())) {
                return g;
            }
        }
        return null;
    }
}
