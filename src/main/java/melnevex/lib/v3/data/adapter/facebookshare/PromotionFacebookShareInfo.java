/*
 * Adapts an account-service ShareInfo2 to FacebookShareInfo, mapping subtitle to caption, detail
 * to description and cover URL to picture; each getter reads the wrapped object on every call.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

import melnevex.lib.ookbeeme.service.account2.ShareInfo2;

public class PromotionFacebookShareInfo implements FacebookShareInfo {

    private ShareInfo2 info;

    /**
     * The wrapped info is not checked, so a null here shows up as a NullPointerException on the
     * first getter call.
     */
    public PromotionFacebookShareInfo(ShareInfo2 info) {
        this.info = info;
    }

    @Override
    public String getCaption() {
        return info.getSubTitle();
    }

    @Override
    public String getDescription() {
        return info.getDetail();
    }

    @Override
    public String getName() {
        return info.getTitle();
    }

    @Override
    public String getPictureURL() {
        return info.getCoverUrl();
    }

    @Override
    public String getShareLink() {
        return info.getShareLink();
    }

    @Override
    public boolean isSharePromotionBook() {
        return true;
    }
}
