/*
 * Wraps an audio-service ShareInfo and forwards most FacebookShareInfo getters to it, reading the
 * wrapped object on each call.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

import melnevex.lib.ookbeeme.service.audioapi.ShareInfo;

public class AudioFacebookShareInfo implements FacebookShareInfo {

    private ShareInfo info;

    public AudioFacebookShareInfo(ShareInfo info) {
        this.info = info;
    }

    @Override
    public String getCaption() {
        // Audio shares carry no caption, so callers always get null here and must handle it.
        return null;
    }

    @Override
    public String getDescription() {
        return info.getDescription();
    }

    @Override
    public String getName() {
        return info.getTitle();
    }

    @Override
    public String getPictureURL() {
        return info.getImageUrl();
    }

    @Override
    public String getShareLink() {
        return info.getLinkUrl();
    }

    @Override
    public boolean isSharePromotionBook() {
        // Fixed at true, whatever the wrapped info contains.
        return true;
    }
}
