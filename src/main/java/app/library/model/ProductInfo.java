/*
 * Carries one product entry mapped by Gson from snake_case JSON keys; unlike PurchaseDetail,
 * status is kept as a string and there are no publisher fields.
 */
package app.library.model;

import com.google.gson.annotations.SerializedName;

public class ProductInfo {

    @SerializedName("isbn")
    public String isbn;

    @SerializedName("url")
    public String url;

    @SerializedName("title")
    public String title;

    @SerializedName("status")
    public String status;

    /**
     * Start and end times stay raw strings; nothing here parses them.
     */
    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("type")
    public String type;


}
