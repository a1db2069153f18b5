/*
 * Turns a shop search widget into a ShopItem, deciding at construction what kind of content it is
 * and where it links. The constructor's bindProduct copies the product's id and magazine code,
 * maps the product kind to a ContentType, and resolves a localized navigation label from the
 * widget's navigation hint through the app's string resources. getId2 later combines that label or
 * the SkillLane hint with the issue code to build a link, and isDisney reads the stored type.
 * Price and price text are set by callers. The static ofTitle builds a separate item that holds
 * only a title.
 */
package melnevex.libv3.shop.item;

import android.content.res.Resources;
import android.text.TextUtils;

import java.io.Serializable;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ServiceUrls;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import org.springframework.util.CollectionUtils;

public class ShopSearchItem implements ShopItem, Serializable {
    private final SearchShopWidgetInfo widgetInfo;
    private String parentCode;
    // -404 marks a price that was never set
    private float price = -404;
    private String priceText = "";
    private String issueCode = "";
    private String headCode = "";
    /**
     * The default is always overwritten by bindProduct, whose branches all assign a type, so
     * getContentType and isDisney never see null.
     */
    private ContentType contentType = ContentType.BOOK;
    /**
     * Overwritten in bindProduct by the resolved label, which is the raw hint when the hint
     * matches none of the known constants.
     */
    private String navigationLabel = "book";

    public ShopSearchItem(SearchShopWidgetInfo widgetInfo) {
        // Assigned before bindProduct because getNavigationLabel reads the field, not the
        // parameter; reversing the two lines would throw NullPointerException.
        this.widgetInfo = widgetInfo;
        bindProduct(widgetInfo);

    }

    /**
     * Maps the navigation hint, not the product kind, to a string resource. Book, Disney, audio
     * and SkillLane each have their own label, and magazine and newspaper share one; any other
     * hint is returned unchanged. AppConfig must already hold a context when this runs.
     */
    private String getNavigationLabel() {
        String navigationHint = widgetInfo.getNavigationHint();
        Resources resources = AppConfig.getInstance().getContext().getResources();
        if (TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_BOOK)) {
            return resources.getString(R.string.nav_book);
        } else if (TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_MAGAZINE)
                    || TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_NEWSPAPER) ) {
            return resources.getString(R.string.nav_magazine);
        }else if (TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_DISNEY)){
            return resources.getString(R.string.nav_disney);
        }else if (TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_AUDIO)){
            return resources.getString(R.string.nav_audio);
        }else if (TextUtils.equals(navigationHint, SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)){
            return resources.getString(R.string.nav_skilllane);
        }else{
            return navigationHint;
        }
    }

    /**
     * Builds a placeholder item that carries only the given title; every other getter returns
     * null, false, 0, -1 or ContentType.NONE, and the setters and setParentCode do nothing. Each
     * call returns a new anonymous instance that captures the title.
     */
    public static ShopItem ofTitle(String title) {
        return new ShopItem() {
            @Override
            public String getId2() {
                return null;
            }

            @Override
            public boolean isFree() {
                return false;
            }

            @Override
            public String getCoverUrl() {
                return null;
            }

            @Override
            public void setParentCode(String parent) {

            }

            @Override
            public ContentType getContentType() {
                return ContentType.NONE;
            }

            @Override
            public boolean isPurchased() {
                return false;
            }

            @Override
            public Object getData() {
                return null;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public String getHeadCode() {
                return null;
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            @Override
            public String getIssueCode() {
                return null;
            }

            @Override
            public String getParentCode() {
                return null;
            }

            @Override
            public int getPermission() {
                return -1;
            }

            @Override
            public String getPrice() {
                return null;
            }

            @Override
            public String getPriceText() {
                return null;
            }

            @Override
            public String getSlug() {
                return null;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public double getRate() {
                return 0;
            }

            @Override
            public String getAuthor() {
                return null;
            }

            @Override
            public void setPrice(float price) {

            }

            @Override
            public boolean isDisney() {
                return false;
            }

            @Override
            public String getPaymentMethodCode() {
                return null;
            }

            @Override
            public String getPaymentProductId() {
                return null;
            }

            @Override
            public void setPriceText(String priceText) {

            }

            @Override
            public String getSubtitle() {
                return null;
            }
        };
    }

    /**
     * A null product is treated as a SkillLane course with empty codes; otherwise the product id
     * becomes issueCode and its magazine code becomes headCode.
     */
    private void bindProduct(SearchShopWidgetInfo widgetInfo) {
        String type;
        if (widgetInfo.getProduct() == null) {
            type = SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE;
            issueCode = "";
            headCode = "";
        } else {
            type = widgetInfo.getProduct().getKind();
            issueCode = widgetInfo.getProduct().getId();
            headCode = widgetInfo.getProduct().getMagazineCode();
        }

        // Kind to type: book gives BOOK; magazine, newspaper and magazine issue give MAGAZINE;
        // Disney gives DISNEYBOOK; SkillLane gives SKILLLANE; any other kind also ends as
        // MAGAZINE.
        if (TextUtils.equals(type, SearchShopWidgetInfo.TYPE_NAVIGATION_BOOK)) {
            contentType = ContentType.BOOK;
        } else if (TextUtils.equals(type, SearchShopWidgetInfo.TYPE_NAVIGATION_MAGAZINE)
                || TextUtils.equals(type, SearchShopWidgetInfo.TYPE_NAVIGATION_NEWSPAPER)
                || TextUtils.equals(type, SearchShopWidgetInfo.TYPE_NAVIGATION_MAGAZINEISSUE)) {
            contentType = ContentType.MAGAZINE;
        } else if (TextUtils.equals(type, SearchShopWidgetInfo.TYPE_NAVIGATION_DISNEY)) {
            contentType = ContentType.DISNEYBOOK;
        } else if (TextUtils.equals(type, SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)){
            contentType = ContentType.SKILLLANE;
        } else {
            contentType  = ContentType.MAGAZINE;
        }
        // Resolved last, from the navigation hint; it does not depend on the kind checked above,
        // so the label and content type can disagree.
        navigationLabel = getNavigationLabel();
    }

    /**
     * Outside the SkillLane cases, builds appId + "://shop/" + label + "/issue?id=" + issue code,
     * so an issue code "123" ends the link with "/issue?id=123"; a null label makes concat throw
     * NullPointerException.
     */
    @Override
    public String getId2() {
        // The SkillLane check uses the navigation hint, not the product kind. For example, with
        // hint SKILLLANE and an empty link, the path is shop URL + "app/" + folder +
        // "/skilllane/course/" + issue code, which is empty if the product is null.
        if(!TextUtils.isEmpty(widgetInfo.getLinkUrl()) && TextUtils.equals(widgetInfo.getNavigationHint(),SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)){
            return widgetInfo.getLinkUrl();
        }else if(TextUtils.equals(widgetInfo.getNavigationHint(),SearchShopWidgetInfo.TYPE_NAVIGATION_SKILLLANE)){
            return ServiceUrls.getShopV4Url() + "app/"+StorageHelper.folderName+"/skilllane/course/"+getIssueCode();
        }else
        return StorageHelper.appId.concat("://shop/")
                .concat(navigationLabel)
                .concat("/issue?id=").concat(getIssueCode());
    }

    @Override
    public boolean isFree() {
        return widgetInfo.isMatureContent();
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public void setParentCode(String parent) {
        this.parentCode = parent;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public boolean isPurchased() {
        return widgetInfo.isGetSample();
    }

    @Override
    public Object getData() {
        return widgetInfo;
    }

    @Override
    public String getDescription() {
        return widgetInfo.getDescription();
    }

    @Override
    public String getHeadCode() {
        return headCode;
    }

    @Override
    public String getImageUrl() {
        return widgetInfo.getImageUrl();
    }

    @Override
    public String getIssueCode() {
        return issueCode;
    }

    @Override
    public String getParentCode() {
        return parentCode;
    }

    /**
     * Fixed at 0 for every search widget; the widget's own permission is not consulted.
     */
    @Override
    public int getPermission() {
        return 0;
    }

    /**
     * Returns "N/A" while price still holds the -404 marker, else the float as text, e.g.
     * setPrice(49.5f) gives "49.5".
     */
    @Override
    public String getPrice() {
        return price == -404 ? "N/A":String.valueOf(price);
    }

    /**
     * A free widget shows "Free" regardless of setPriceText; otherwise null or empty text becomes
     * "".
     */
    @Override
    public String getPriceText() {
        if (widgetInfo.isFree()) {
            return "Free";
        } else {
            if (TextUtils.isEmpty(priceText)) {
                return "";
            } else
                return priceText;
        }
    }

    @Override
    public String getSlug() {
        return "";
    }

    @Override
    public String getTitle() {
        return widgetInfo.getTitle();
    }

    @Override
    public double getRate() {
        return 0;
    }

    /**
     * The author slot carries the widget's highlighted text, and getSubtitle carries its
     * highlighted colour.
     */
    @Override
    public String getAuthor() {
        return widgetInfo.getHighlightedText();
    }

    @Override
    public void setPrice(float price){
        this.price =price;
    }

    /**
     * True only when bindProduct mapped the product kind to DISNEYBOOK.
     */
    @Override
    public boolean isDisney() {
        return contentType.equals(ContentType.DISNEYBOOK);
    }

    /**
     * Reads only the first of the other payment methods; a null or empty list gives "".
     */
    @Override
    public String getPaymentMethodCode() {
        if(widgetInfo!=null&&widgetInfo.getOtherPaymentMethods()!=null&&
                widgetInfo.getOtherPaymentMethods().size()!=0){
            return widgetInfo.getOtherPaymentMethods().get(0).getMethodCode();
        }else {
            return "";
        }
    }

    /**
     * Returns the product id of that same first payment method, or "" when the list is null or
     * empty.
     */
    @Override
    public String getPaymentProductId() {
        if(CollectionUtils.isEmpty(widgetInfo.getOtherPaymentMethods())||(widgetInfo.getOtherPaymentMethods()==null||
                widgetInfo.getOtherPaymentMethods().size()==0)){
            return "";
        }else {
            return widgetInfo.getOtherPaymentMethods().get(0).getProductId();
        }
    }

    @Override
    public void setPriceText(String priceText){
        this.priceText = priceText;
    }

    @Override
    public String getSubtitle() {
        return widgetInfo.getHighlightedColor();
    }
}
