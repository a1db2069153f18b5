/*
 * Holds replay banners together with the settings for the replay screen: auto-close, whether
 * replay is shown and the two button texts. addBanner accepts only ReplayBanner instances whose id
 * is not already present and increments bannerCount with each one; addBannerAt ignores the
 * position and delegates to it.
 */
package com.my.target.core.models.sections;

import com.my.target.core.enums.SectionType;
import com.my.target.core.models.banners.BaseBanner;
import com.my.target.core.models.banners.ReplayBanner;

public final class ReplaySection extends BaseSection<ReplayBanner> {

    /**
     * Until set otherwise, auto-close is off, replay is shown and the texts are "Close" and
     * "Replay".
     */
    private boolean autoClose = false;
    private String closeText = "Close";
    private String replayText = "Replay";
    private boolean showReplay = true;

    /**
     * Constructs a section.
     *
     * @param zoneName the zone name
     * @param index    the section index
     */
    public ReplaySection(String zoneName, int index) {
        super(SectionType.REPLAY, zoneName, index);
    }

    @Override
    public boolean addBanner(BaseBanner banner) {
        // A null banner fails the instanceof test and returns false instead of throwing.
        if (!(banner instanceof ReplayBanner) || findBanner(banner.getId()) != null)
            return false;

        ReplayBanner replayBanner = (ReplayBanner) banner;
        banners.add(replayBanner);
        bannerCount++;
        return true;
    }

    @Override
    public boolean addBannerAt(int position, BaseBanner banner) {
        return addBanner(banner);
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setShowReplay(boolean showReplay) {
        this.showReplay = showReplay;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
    }

    public void setReplayText(String replayText) {
        this.replayText = replayText;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isShowReplay() {
        return showReplay;
    }

    public String getCloseText() {
        return closeText;
    }

    public String getReplayText() {
        return replayText;
    }
}
