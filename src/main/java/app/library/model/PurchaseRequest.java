/*
 * Builds the payload for a purchase of one of three kinds: lane, subscription or membership. The
 * int type field selects which of isbn, brand_id, duration and back_count are sent. toJson emits
 * that payload as a JSON object, and getQuery emits it as a single query string. duration and
 * backCount are not set by the constructor, so callers must assign them before serializing a
 * subscription or membership.
 */
package app.library.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {
    /**
     * Int kind codes that toJson, getQuery and getTypeName switch on.
     */
    public static final int TYPE_LANE = 0;
    public static final int TYPE_SUBSCRIPTION = 1;
    public static final int TYPE_MEMBERSHIP = 2;

    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_MEDIUM = 1;
    public static final int LEVEL_HIGH = 2;
    public static final int QUALITY_DEFAULT = 0;

    @SerializedName("isbn")
    public String isbn;

    @SerializedName("brand_id")
    public int brandId;

    @SerializedName("duration")
    public String duration;

    @SerializedName("back_count")
    public int backCount;

    /**
     * These fields have no SerializedName, so Gson would use their Java names as keys; neither
     * toJson nor getQuery writes them.
     */
    public String name;
    public String extra;
    @SerializedName("type")
    public int type;
    public int level;
    public float weight;
    public String label;


    /**
     * Leaves duration null and backCount 0.
     */
    public PurchaseRequest(String name, int type, int level, int brandId, String isbn, float weight, String extra) {
        this.name = name;
        this.type = type;
        this.level = level;
        this.brandId = brandId;
        this.isbn = isbn;
        this.weight = weight;
        this.extra = extra;
    }

    /**
     * Writes type and then only the fields that belong to that kind; an unknown type yields just
     * {"type":n}. A JSONException is printed, and the method then returns an empty string instead
     * of throwing.
     */
    public String toJson()  {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);

            if (type == TYPE_LANE) {
                json.put("isbn", isbn);
            } else if (type == TYPE_SUBSCRIPTION) {
                json.put("brand_id", brandId);
                json.put("duration", duration);
                json.put("back_count", backCount);
            } else if (type == TYPE_MEMBERSHIP) {
                json.put("brand_id", brandId);
                json.put("duration", duration);
            }

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * For a lane this returns the bare isbn. For the other two kinds it fills a JSON-like template
     * in which brand_id is quoted as a string, unlike toJson. For example, brandId 5, duration d
     * and backCount 3 give {"brand_id":"5", "duration": "d", "back_count":3}. duration must be
     * non-null here, because String.replace throws on a null replacement.
     */
    public  String getQuery() {
        switch (type) {
            case TYPE_LANE:
                return isbn;
            case TYPE_SUBSCRIPTION:
                return "{\"brand_id\":\"{brand_id}\", \"duration\": \"{duration}\", \"back_count\":{back_count}}"
                    .replace("{brand_id}", brandId + "")
                    .replace("{duration}", duration)
                    .replace("{back_count}", backCount + "");
            case TYPE_MEMBERSHIP:
                return "{\"brand_id\": \"{brand_id}\", \"duration\": \"{duration}\"}"
                    .replace("{brand_id}", brandId + "")
                    .replace("{duration}", duration);
        }

        // Reached for any type code other than the three kinds.
        return "";
    }

    /**
     * Any code other than 1 or 2, including unknown ones, falls through to "lane".
     */
    public String getTypeName() {
        switch (type) {
            case TYPE_MEMBERSHIP:
                return "membership";
            case TYPE_SUBSCRIPTION:
                return "subscription";
        }

        return "lane";
    }

}
