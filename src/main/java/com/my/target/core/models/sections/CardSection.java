/*
 * Holds a card-type section: a list of card banners plus the display settings read back by
 * callers, such as images, button texts, visibility flags, progress and duration. Banners enter
 * only through addBanner, which accepts the two card banner classes and rejects any id the section
 * already holds, so the inherited bannerCount grows with each accepted banner. The remaining
 * members are plain setters and getters over fields that start with their declared defaults; no
 * value is range-checked or tied to another.
 */
package com.my.target.core.models.sections;

import com.my.target.core.enums.SectionType;
import com.my.target.core.models.Statistics;
import com.my.target.core.models.banners.AlternateCardBanner;
import com.my.target.core.models.banners.BaseBanner;
import com.my.target.core.models.banners.CardBanner;
import com.my.target.core.models.banners.StandardCardBanner;
import com.my.target.nativeads.models.ImageData;

public final class CardSection extends BaseSection<CardBanner> {

    /**
     * Created once per section and final; getStatistics hands back this same instance on every
     * call, not a copy.
     */
    private final Statistics statistics = new Statistics();

    private ImageData mainImage;
    private ImageData closeImage;
    private ImageData replayImage;

    /**
     * These defaults stay in effect until setCloseText or setReplayText replace them; a null
     * argument is stored as given.
     */
    private String closeText = "Close";
    private String replayText = "Replay";

    private float progress;
    private int duration;

    /**
     * The show flags start true and the allow flags false, so an unconfigured section reports
     * replay, close and call-to-action as shown while isAllowSkip and isAllowClose report false.
     */
    private boolean showReplay = true;
    private boolean showClose = true;
    private boolean finished;
    private boolean allowSkip;
    private boolean allowClose;
    private boolean showCta = true;
    /**
     * Constructs a section.
     *
     * @param zoneName the zone name
     * @param index    the section index
     */
    public CardSection(String zoneName, int index) {
        super(SectionType.CARD, zoneName, index);
    }

    @Override
    public boolean addBanner(BaseBanner banner) {
        // Both accepted classes take the same path: the duplicate check uses the inherited
        // findBanner, which compares ids with equals, so a second banner with an id already
        // present returns false and leaves the list and count unchanged. A null banner fails both
        // instanceof tests and returns false.
        if (banner instanceof StandardCardBanner) {
            if (findBanner(banner.getId()) == null) {
                StandardCardBanner cardBanner = (StandardCardBanner) banner;
                banners.add(cardBanner);
                bannerCount++;
                return true;
            }
        } else if (banner instanceof AlternateCardBanner) {
            if (findBanner(banner.getId()) == null) {
                AlternateCardBanner cardBanner = (AlternateCardBanner) banner;
                banners.add(cardBanner);
                bannerCount++;
                return true;
            }
        }

        return false;
    }

    /**
     * The position is ignored; the banner is appended by addBanner under the same type and id
     * rules.
     */
    @Override
    public boolean addBannerAt(int position, BaseBanner banner) {
        return addBanner(banner);
    }

    public void setMainImage(ImageData mainImage) {
        this.mainImage = mainImage;
    }

    /**
     * Stores into closeImage, so the value set here is the one getCloseImage returns.
     */
    public void setSecondImage(ImageData closeImage) {
        this.closeImage = closeImage;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
    }

    public void setReplayText(String replayText) {
        this.replayText = replayText;
    }

    public void setReplayImage(ImageData replayImage) {
        this.replayImage = replayImage;
    }

    /**
     * Gets the progress of the section.
     *
     * @return the progress value
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Sets the progress of the section.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Gets the duration of the section.
     *
     * @return section duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Sets the duration of the section.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setShowReplay(boolean showReplay) {
        this.showReplay = showReplay;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setShowCta(boolean showCta) {
        this.showCta = showCta;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public ImageData getMainImage() {
        return mainImage;
    }

    public ImageData getCloseImage() {
        return closeImage;
    }

    public String getCloseText() {
        return closeText;
    }

    public String getReplayText() {
        return replayText;
    }

    public ImageData getReplayImage() {
        return replayImage;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public boolean isAllowClose() {
        return allowClose;
    }

    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }

    public boolean isAllowSkip() {
        return allowSkip;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public boolean isShowCta() {
        return showCta;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isShowReplay() {
        return showReplay;
    }
}
