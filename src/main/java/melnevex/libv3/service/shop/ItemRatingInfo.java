/*
 * Holds an item's rating summary read by Jackson: the review count, the overall rating as a float,
 * and five integer fields Rate1 through Rate5, exposed through getters only. Nothing here ties
 * those fields to NumberOfReview or derives OverallRating from them. Each value comes straight
 * from the JSON, and absent keys read as 0.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ItemRatingInfo implements Serializable{

    private static final long serialVersionUID = -3485005947839406498L;

    @JsonProperty("ItemId")
    private String _itemid;

    @JsonProperty("NumberOfReview")
    private int _numberofreview;

    @JsonProperty("OverallRating")
    private float _overallrating;

    @JsonProperty("Rate1")
    private int _rate1;

    @JsonProperty("Rate2")
    private int _rate2;

    @JsonProperty("Rate3")
    private int _rate3;

    @JsonProperty("Rate4")
    private int _rate4;

    @JsonProperty("Rate5")
    private int _rate5;

    public String getItemId() {
        return _itemid;
    }

    public int getNumberOfReview() {
        return _numberofreview;
    }
    public float getOverallRating() {
        return _overallrating;
    }
    public int getRate1() {
        return _rate1;
    }
    public int getRate2() {
        return _rate2;
    }
    public int getRate3() {
        return _rate3;
    }
    public int getRate4() {
        return _rate4;
    }
    public int getRate5() {
        return _rate5;
    }
}
