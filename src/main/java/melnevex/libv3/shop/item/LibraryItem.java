/*
 * Adapts a user's library entry into a ShopItem, so library content can use the shop list and its
 * holders. Titles, descriptions and links depend on the entry's content type. Every price, rating,
 * payment and purchase accessor returns a fixed value, and the price setters do nothing, so a
 * price fetch leaves these rows unchanged.
 */
package melnevex.libv3.shop.item;

import android.content.res.Resources;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;

public class LibraryItem implements ShopItem {
    private UserLibraryInfo info;
    private String parentCode;

    public LibraryItem(UserLibraryInfo info) {
        this.info = info;
    }

    /**
     * Book-like types, including writer and audio content, use the series name when the entry can
     * be grouped and the item name otherwise; magazines and newspapers use the magazine name, and
     * any other type uses the reader display title.
     */
    private String resolveTitle(UserLibraryInfo info) {
        if (info.isBookType() || info.isDisney() || info.getContentType() == ContentType.WRITER || info.isAudioType()) {
            if (info.canHaveGroup())
                return info.getBookSeriesName();
            else
                return info.getName();
        } else if (info.isMagazineType() || info.isNewsPaperType())
            return info.getMagazineName();
        else
            return info.getDisplayTitleReader();
    }

    /**
     * Maps content type to a localized category string; types without a branch, such as SKILLLANE,
     * fall back to the book label. Resources come from the AppConfig context, so that context must
     * be set before getId2 is called on non-skill-lane entries.
     */
    private String resolveTypeLabel() {
        ContentType type = info.getContentType();
        Resources resources = AppConfig.getInstance().getContext().getResources();
        if (type == ContentType.BOOK) {
            return resources.getString(R.string.category_book);
        } else if (type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER) {
            return resources.getString(R.string.category_magazine);
        } else if (type == ContentType.DISNEYBOOK) {
            return resources.getString(R.string.category_disney);
        } else if (type == ContentType.AUDIO) {
            return resources.getString(R.string.category_audio);
        }
        return resources.getString(R.string.category_book);
    }

    @Override
    public String getId2() {
        // Skill-lane entries link to the shop web URL plus the entry's path; all others build an
        // app-scheme shop link from the category label and the issue code.
        if (this.info.getContentType() == ContentType.SKILLLANE) {
            return ServiceUrls.getShopV4Url() + info.getPath();
        }
        return StorageHelper.appId + "://shop/" + resolveTypeLabel() + "/issue?id=" + getIssueCode();
    }

    @Override
    public boolean isFree() {
        return info.isMatureContent();
    }

    @Override
    public String getSlug() {
       return "";
    }

    @Override
    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    @Override
    public boolean isPurchased() {
        return false;
    }

    @Override
    public int getPermission() {
        return 0;
    }

    @Override
    public ContentType getContentType() {
        return info.getContentType();
    }

    @Override
    public String getCoverUrl() {
        return info.getCoverUrl();
    }

    @Override
    public Object getData() {
        return info;
    }

    @Override
    public String getDescription() {
        // Skill-lane entries show the instructor, magazines and newspapers show the item name,
        // because their title already holds the magazine name, and all others show the author.
        if (this.info.getContentType() == ContentType.SKILLLANE)
            return info.getInstructor();
        else if (this.info.getContentType() == ContentType.MAGAZINE || this.info.getContentType() == ContentType.NEWSPAPER)
            return info.getName();
        return info.getAuthor();
    }

    @Override
    public String getHeadCode() {
        return info.getMagazineCode();
    }

    @Override
    public String getImageUrl() {
        return info.getCoverUrl();
    }

    @Override
    public String getIssueCode() {
        return info.getIssueCode();
    }

    @Override
    public String getParentCode() {
        return parentCode;
    }

    @Override
    public String getPrice() {
        // Library rows carry no price, so the price fields stay blank.
        return "";
    }

    @Override
    public String getPriceText() {
        return "";
    }

    @Override
    public double getRate() {
        return 0;
    }

    @Override
    public String getTitle() {
        return resolveTitle(info);
    }

    @Override
    public String getAuthor() {
        return "";
    }

    /**
     * Ignores the value, so getPrice stays empty whatever is passed.
     */
    @Override
    public void setPrice(float price) {

    }

    @Override
    public boolean isDisney() {
        return info.getContentType().equals(ContentType.DISNEYBOOK);
    }

    @Override
    public String getPaymentMethodCode() {
        return "";
    }

    @Override
    public String getPaymentProductId() {
        return "";
    }

    @Override
    public void setPriceText(String priceText) {

    }

    @Override
    public String getSubtitle() {
        return "";
    }
}
