/*
 * One review as read from JSON: a verified-purchase flag, a fractional rating, the date kept as
 * the raw string, reviewer, text, subject and user id. It exposes these through getters only.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ReviewsItem implements Serializable {

    private static final long serialVersionUID = 7848380314913605699L;
    @JsonProperty("MelnevexVeriflyPurchase")
    private boolean _ookbeeveriflypurchase;
    /**
     * Rating is a float, so values such as 4.5 survive parsing, while the submit request sends an
     * int.
     */
    @JsonProperty("Rating")
    private float _rating;
    @JsonProperty("ReviewDate")
    private String _reviewdate;
    @JsonProperty("Reviewer")
    private String _reviewer;
    @JsonProperty("ReviewText")
    private String _reviewtext;
    @JsonProperty("Subject")
    private String _subject;
    @JsonProperty("UserId")
    private String _userid;

    public ReviewsItem() {
    }

    public boolean getMelnevexVeriflyPurchase() {
        return this._ookbeeveriflypurchase;
    }

    public float getRating() {
        return this._rating;
    }

    public String getReviewDate() {
        return this._reviewdate;
    }

    public String getReviewText() {
        return this._reviewtext;
    }

    public String getReviewer() {
        return this._reviewer;
    }

    public String getSubject() {
        return this._subject;
    }

    /**
     * A null user id becomes an empty string, so comparing it with the current user's id needs no
     * null check.
     */
    public String getUserId() {
        return _userid == null ? "" : _userid;
    }

}
