/*
 * Stores five share fields given to the constructor and returns each one unchanged through the
 * FacebookShareInfo getters; nothing reassigns them after construction.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

public class DefaultShareInfo implements FacebookShareInfo {

    /**
     * The empty-string initializers are always overwritten by the constructor, so passing null for
     * a field makes its getter return null, not "".
     */
    private String Name = "";
    private String Description = "";
    private String Caption = "";
    private String ShareLink = "";
    private String PictureURL = "";

    public DefaultShareInfo(String name, String description, String caption, String shareLink, String pictureUrl) {
        Name = name;
        Description = description;
        Caption = caption;
        ShareLink = shareLink;
        PictureURL = pictureUrl;
    }

    @Override
    public String getCaption() {
        return Caption;
    }

    @Override
    public String getDescription() {
        return Description;
    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getPictureURL() {
        return PictureURL;
    }

    @Override
    public String getShareLink() {
        return ShareLink;
    }

    @Override
    public boolean isSharePromotionBook() {
        // Fixed at true, independent of the stored fields.
        return true;
    }
}
