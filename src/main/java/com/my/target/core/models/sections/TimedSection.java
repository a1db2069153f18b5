package com.my.target.core.models.sections;

import com.my.target.core.enums.SectionType;
import com.my.target.core.models.SectionSettings;
import com.my.target.core.models.banners.BaseBanner;
import com.my.target.core.models.banners.TimedBanner;

public final class TimedSection extends BaseSection<TimedBanner> {

    /**
     * Created once per section and returned by reference; callers configure it in place.
     */
    private final SectionSettings settings = new SectionSettings();

    private boolean skippable = true;
    /**
     * Defaults until set: skippable and closable, timeout 60, one repeat.
     */
    private int timeout = 60;
    private boolean closable = true;
    private int repeatCount = 1;

    /**
     * Constructs a section.
     *
     * @param zoneName the zone name
     * @param index    the section index
     */
    public TimedSection(String zoneName, int index) {
        super(SectionType.TIMED, zoneName, index);
    }

    @Override
    public boolean addBanner(BaseBanner banner) {
        // Rejects other banner classes and ids already present; nothing is changed on false.
        if (!(banner instanceof TimedBanner) || findBanner(banner.getId()) != null)
            return false;

        TimedBanner timedBanner = (TimedBanner) banner;
        banners.add(timedBanner);
        bannerCount++;
        return true;
    }

    @Override
    public boolean addBannerAt(int position, BaseBanner banner) {
        // The position is ignored; the banner is always appended.
        return addBanner(banner);
    }

    /**
     * Sets whether it is allowed to skip the show of the section
     *
     * @param skippable true if it is allowed to skip the show of the section, false otherwise
     */
    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    /**
     * Sets the timeout.
     */
    public void setTimeout(int timeout) {
        // Stored as given; zero or negative values are not rejected.
        this.timeout = timeout;
    }

    /**
     * Sets whether it is allowed to close the section.
     *
     * @param closable true if it is allowed to close the section.
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    /**
     * Sets the number of times the section should run.
     */
    public void setRepeatCount(int repeatCount) {
        // Stored as given; zero or negative values are not rejected.
        this.repeatCount = repeatCount;
    }

    /**
     * Gets settings for the section's show.
     *
     * @return the settings object
     */
    public SectionSettings getSettings() {
        return settings;
    }


    /**
     * Returns whether it is allowed to skip the show of the section.
     *
     * @return true if it is allowed to skip the show of the section, false otherwise
     */
    public boolean isSkippable() {
        return skippable;
    }

    /**
     * Gets the timeout.
     *
     * @return the value of timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns whether it is allowed to close the section.
     *
     * @return true if it is allowed to close the section.
     */
    public boolean isClosable() {
        return closable;
    }

    /**
     * Gets the number of times the section should run.
     *
     * @return the value of the repeatCount
     */
    public int getRepeatCount() {
        return repeatCount;
    }
}
