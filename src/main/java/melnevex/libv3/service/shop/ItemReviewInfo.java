/*
 * Holds one page of item reviews as read by Jackson: the page's start and length, the total
 * reviews available, and the Reviews list.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemReviewInfo implements Serializable {

    private static final long serialVersionUID = -4451170163473309248L;

    @JsonProperty("start")
    private int _start;

    @JsonProperty("totalReviewAvailable")
    private int _totalReviewAvailable;

    @JsonProperty("length")
    private int _length;

    /**
     * Starts empty, so a response without Reviews yields an empty list rather than null.
     */
    @JsonProperty("Reviews")
    private List<ReviewsItem> _reviewsitem = new ArrayList<>();

    public int getStart() {
        return _start;
    }

    public List<ReviewsItem> getSublistReviewsInfo() {
        return _reviewsitem;
    }
    public int getTotalReviewAvailable() {
        return _totalReviewAvailable;
    }
    public int getlength() {
        return _length;
    }
}
