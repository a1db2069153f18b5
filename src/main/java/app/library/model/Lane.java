/*
 * Describes one book or issue keyed by ISBN, both as catalogue JSON read by Gson and as a row of
 * the ORMLite table "lane_info". Only fields marked @DatabaseField are stored, so price, store and
 * sync details are not persisted. Access is held as one of the PERMISSION_ codes, set directly or
 * from a permission JSON string. refreshPermission re-derives it from endTime, treating an end
 * time that has already passed as no access.
 */
package app.library.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import melnevex.lib.utils.DateUtils2;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "lane_info")
public class Lane implements Serializable {

    /**
     * Codes kept in the permission column; 0 means no access, and the others match the
     * "purchased", "subscription", "preloaded" and "membership" strings handled in
     * setPermissionFromJson.
     */
    public static final int PERMISSION_NONE = 0x0000;
    public static final int PERMISSION_PURCHASED = 1;
    public static final int PERMISSION_SUBSCRIPTION = 2;
    public static final int PERMISSION_PRELOADED = 3;
    public static final int PERMISSION_MEMBERSHIP = 4;

    @DatabaseField(id = true, index = true, columnName = "isbn")
    @SerializedName(value = "isbn")
    public String isbn;

    @DatabaseField(index = true, columnName = "url")
    @SerializedName(value = "url")
    public String url;

    @DatabaseField(columnName = "path")
    public String path;

    @DatabaseField(columnName = "title")
    @SerializedName(value = "title")
    public String title;

    @DatabaseField(columnName = "subtitle")
    @SerializedName(value = "subtitle")
    public String subtitle;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "author")
    public String author;

    @DatabaseField(columnName = "publisher")
    @SerializedName(value = "publisher")
    public String publisher;

    @DatabaseField(columnName = "publisher_id")
    @SerializedName(value = "publisher_id")
    public int publisherId;

    @DatabaseField(columnName = "cover")
    @SerializedName(value = "cover")
    public String cover;

    @DatabaseField(columnName = "hero")
    @SerializedName(value = "hero")
    public String hero;

    /**
     * Change this only through the two setters below. refreshPermission may overwrite it whenever
     * endTime is set.
     */
    @DatabaseField(columnName = "permission")
    private int permission;

    @DatabaseField(columnName = "end_time")
    private String endTime;

    @DatabaseField(columnName = "current_paragraph_id")
    public String currentParagraphId;

    @DatabaseField(columnName = "current_position")
    public int currentPosition = 0;

    @DatabaseField(columnName = "timestamp")
    public long timestamp;

    /**
     * When the JSON carries no price, Gson keeps this initial -1, because Lane has a no-argument
     * constructor.
     */
    @SerializedName(value = "price")
    public float price = -1;

    @SerializedName(value = "price_unit")
    public String priceUnit;

    @SerializedName(value = "tag")
    public String tag;

    @SerializedName(value = "store_url")
    public String storeUrl;

    @SerializedName(value = "store_priority")
    public Integer storePriority;

    @SerializedName(value = "store_hero")
    public String storeHero;

    @SerializedName(value = "store_banner")
    public String storeBanner;

    @SerializedName(value = "published_time")
    public String publishedTime;

    @SerializedName(value = "format")
    public String format;

    @SerializedName(value = "sync_time")
    public String syncTime;

    @SerializedName(value = "sync_size")
    public String syncSize;

    public Lane() {

    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * With a null or blank end time, this returns the stored permission unchanged. Otherwise it
     * parses endTime as UTC in the form "yyyy-MM-dd HH:mm:ss" and compares it with the current
     * time, which DateUtils2 formats and the same UTC formatter parses back. An end time in the
     * past sets PERMISSION_NONE; any other sets PERMISSION_MEMBERSHIP, replacing even
     * PERMISSION_PURCHASED. If either parse fails, the old permission is kept and returned.
     */
    public int refreshPermission() {
        if (endTime == null || endTime.trim().length() == 0)
            return permission;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // replace turns the "T" separator of an ISO-style value into the space the pattern
            // expects. DateFormat.parse reads from the start and ignores any text after the
            // seconds.
            long end_timestamp = formatter.parse(endTime.replace("T", " ")).getTime();
            String strCurrent = DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            long now_timestamp = formatter.parse(strCurrent).getTime();
            if (end_timestamp < now_timestamp)
                permission = PERMISSION_NONE;
            else
                permission = PERMISSION_MEMBERSHIP;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return permission;
    }

    public void setPermissionAndEndTime(int permission, String endTime) {
        this.permission = permission;
        this.endTime = endTime;
    }

    /**
     * Reads "permission" and "end_time" from a JSON object string, and endTime becomes null when
     * end_time is absent. Permission names match regardless of case, so "Purchased" gives
     * PERMISSION_PURCHASED; missing, empty or unrecognised text gives PERMISSION_NONE. Malformed
     * JSON throws before either field is assigned, so both keep their old values.
     */
    public void setPermissionFromJson(String json) {
        try {
            JSONObject jObj = new JSONObject(json);

            String actualPermission = jObj.optString("permission",
                    "");

            this.endTime = jObj.optString("end_time", null);

            if (actualPermission.equals(""))
                this.permission = PERMISSION_NONE;
                //belong + purchase
            else if (actualPermission.equalsIgnoreCase("purchased"))
                this.permission = PERMISSION_PURCHASED;
                //belong + subscription
            else if (actualPermission.equalsIgnoreCase("subscription"))
                this.permission = PERMISSION_SUBSCRIPTION;
                //belong + preloaded
            else if (actualPermission.equalsIgnoreCase("preloaded")) {
                this.permission = PERMISSION_PRELOADED;
                //belong + membership
            } else if (actualPermission.equalsIgnoreCase("membership")) {
                this.permission = PERMISSION_MEMBERSHIP;
            } else {
                this.permission = PERMISSION_NONE;
            }
            Log.i("LaneInfo", "setPermissionFromJson permission: "+ permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lanes compare equal by isbn alone, so two objects with the same ISBN but different paths or
     * permissions are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (((Lane) o).isbn.equals(this.isbn)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return isbn;
    }

    /**
     * Sets only the key, url and local path; every other field keeps its default, including price
     * -1 and permission 0.
     */
    public Lane(String isbn, String url, String path) {
        this.isbn = isbn;
        this.url = url;
        this.path = path;
    }
}
