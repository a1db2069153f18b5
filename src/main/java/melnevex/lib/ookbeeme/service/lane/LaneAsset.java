/*
 * Carries a lane ISBN and asset URL pair that Jackson can fill through the annotated fields, or
 * that the string constructor can fill by parsing with org.json. toJson writes the pair back out
 * under the same two key names, so its output fed to the string constructor restores both values.
 */
package melnevex.lib.ookbeeme.service.lane;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class LaneAsset {
    @JsonProperty("laneIsbn")
    private String laneIsbn;

    @JsonProperty("assetUrl")
    private String assetUrl;
    private static final String LANE_ISBN_KEY = "laneIsbn";
    private static final String ASSET_URL_KEY = "assetUrl";

    public LaneAsset() {
    }

    /**
     * A missing key makes getString throw, and the catch keeps whatever was set before it; input
     * holding only laneIsbn gives laneIsbn set and assetUrl null.
     */
    public LaneAsset(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.laneIsbn = jsonObject.getString(LANE_ISBN_KEY);
            this.assetUrl = jsonObject.getString(ASSET_URL_KEY);
        } catch (JSONException e) {
            // ignored
        }
    }

    /**
     * {
     * "laneIsbn":"",
     * "assetUrl":"12312312312",
     * }
     */
    public String getAssetUrl() {
        return assetUrl;
    }

    public String getLaneIsbn() {
        return laneIsbn;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put with a null value removes the key instead of storing null, so a field
            // that is still null is absent from the output.
            jsonObject.put(LANE_ISBN_KEY, laneIsbn);
            jsonObject.put(ASSET_URL_KEY, assetUrl);
        } catch (JSONException e) {
            // ignored
        }
        return jsonObject;
    }
}
