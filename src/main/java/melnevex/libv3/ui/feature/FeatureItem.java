/*
 * Read-only accessors for one feature entry: its content type and identifiers, display text, cover
 * and image URLs, rating, price fields, an Object from getData, and free, purchased and permission
 * state.
 */
package melnevex.libv3.ui.feature;

import melnevex.lib.data.type.ContentType;

public interface FeatureItem {
    ContentType getContentType();

    String getId2();

    String getSlug();

    String getCoverUrl();

    Object getData();

    double getRate();

    String getDescription();

    String getHeadCode();

    String getTitle();

    String getAuthor();

    String getPrice();

    String getPriceText();

    String getImageUrl();

    boolean isFree();

    int getPermission();

    String getIssueCode();

    boolean isDisney();

    boolean isPurchased();

    String getSubtitle();
}
