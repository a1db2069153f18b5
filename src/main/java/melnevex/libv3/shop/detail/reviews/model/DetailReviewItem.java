/*
 * Adapts a DetailReviewInfo to the ReviewItem interface, mapping sender, date and message to the
 * info's fields. Each getter reads the wrapped info, so a null info throws on the first call.
 */
package melnevex.libv3.shop.detail.reviews.model;

import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewInfo;

public class DetailReviewItem implements ReviewItem {
    private DetailReviewInfo info;

    public DetailReviewItem(DetailReviewInfo info) {
        this.info = info;
    }

    @Override
    public String getSenderName() {
        return this.info.getMessager();
    }

    @Override
    public String getDate() {
        return this.info.getCreatDate();
    }

    @Override
    public String getMessage() {
        return this.info.getMessageText();
    }
}
