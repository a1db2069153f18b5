/*
 * Represents one buffet search hit as MetaBookInfo book metadata plus a content kind that is set
 * after deserialisation. It turns itself into a BuffetSearchItem carrying that kind; the static
 * strings name navigation types.
 */
package melnevex.libv3.servicev4.shop.search.model;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.libv3.shop.item.BuffetSearchItem;
import melnevex.libv3.shop.item.ShopItem;

public class SearchBuffetItemInfo extends MetaBookInfo implements Serializable {
    public static String TYPE_NAVIGATION_BOOK = "book";
    public static String TYPE_NAVIGATION_AUDIO = "audio";
    public static String TYPE_NAVIGATION_DISNEY = "disney";
    public static String TYPE_NAVIGATION_SKILLLANE = "skilllane";
    /**
     * Holds the same text as TYPE_NAVIGATION_MAGAZINE, so a comparison against this value cannot
     * tell a newspaper from a magazine.
     */
    public static String TYPE_NAVIGATION_NEWSPAPER = "magazine";
    public static String TYPE_NAVIGATION_MAGAZINEISSUE = "magazineissue";
    public static String TYPE_NAVIGATION_MAGAZINE = "magazine";

    /**
     * Has no JSON mapping; it stays null until setKind is called, and toFeatureItemInfo passes
     * whatever value it has at that moment.
     */
    private ContentType kind;

    public ContentType getKind() {
        return kind;
    }

    public void setKind(ContentType kind) {
        this.kind = kind;
    }

    public ShopItem toFeatureItemInfo() {
        return new BuffetSearchItem(this, kind);
    }
}
