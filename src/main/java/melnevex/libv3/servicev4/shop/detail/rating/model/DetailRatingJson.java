/*
 * Response envelope for ratings, with its payload in the nested DetailRatingDataEntity. Keys are
 * declared with Gson's SerializedName, while the sibling models use Jackson's JsonProperty. Every
 * field is read-only after mapping.
 */
package melnevex.libv3.servicev4.shop.detail.rating.model;

import com.google.gson.annotations.SerializedName;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DetailRatingJson extends ApiResponse<DetailRatingJson.DetailRatingDataEntity> {
    public static class DetailRatingDataEntity {

        @SerializedName("itemId")
        private String itemId;
        @SerializedName("overallRating")
        private float overallRating;
        /**
         * rate5 through rate1 are separate integers keyed by those exact names. Like
         * numberOfReview and overallRating, they read 0 when their key is absent, while itemId
         * reads null.
         */
        @SerializedName("rate5")
        private int rate5;
        @SerializedName("rate4")
        private int rate4;
        @SerializedName("rate3")
        private int rate3;
        @SerializedName("rate2")
        private int rate2;
        @SerializedName("rate1")
        private int rate1;
        @SerializedName("numberOfReview")
        private int numberOfReview;

        public int getNumberOfReview() {
            return numberOfReview;
        }

        public float getOverallRating() {
            return overallRating;
        }

        public int getRate1() {
            return rate1;
        }

        public int getRate2() {
            return rate2;
        }

        public int getRate3() {
            return rate3;
        }

        public int getRate4() {
            return rate4;
        }

        public int getRate5() {
            return rate5;
        }

        public String getItemId() {
            return itemId;
        }

    }
}
