/*
 * Read-only text of one review: sender name, date and message.
 */
package melnevex.libv3.shop.detail.reviews.model;

public interface ReviewItem {
    public String getSenderName();

    public String getDate();

    public String getMessage();
}
