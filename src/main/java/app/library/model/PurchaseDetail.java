/*
 * Describes one purchased item as read from JSON, with its kind held as a string and its status as
 * an int.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseDetail {
    /**
     * String kinds compared against the type field; they differ from the int kind codes that
     * PurchaseRequest uses.
     */
    public static final String TYPE_LANE = "lane";
    public static final String TYPE_MEMBERSHIP = "membership";
    public static final String TYPE_SUBSCRIPTION = "subscription";

    /**
     * Values status is expected to take: 1 when active, 0 when inactive.
     */
    public static final int ACTIVE = 1;
    public static final int INACTIVE = 0;


    @SerializedName("isbn")
    public String isbn;

    @SerializedName("url")
    public String url;

    @SerializedName("title")
    public String title;

    @SerializedName("status")
    public int status;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("publisher_id")
    public int publisherId;

    @SerializedName("publisher_name")
    public String publisherName;

    @SerializedName("type")
    public String type;

    /**
     * Duration is kept as raw text and is not parsed here.
     */
    @SerializedName("duration")
    public String duration;
}
