/*
 * Holds an error code and title, which it can build from or write to org.json objects or have
 * filled by Jackson.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDetail {
    @JsonProperty("code")
    private String code;
    @JsonProperty("title")
    private String title;

    public ErrorDetail() {

    }

    /**
     * getString throws when a key is missing, and the catch skips whatever was not yet read. A
     * missing "code" therefore leaves both fields null, while a missing "title" leaves only title
     * null.
     */
    public ErrorDetail(JSONObject jsonObject) {
        try {
            code = jsonObject.getString("code");
            title = jsonObject.getString("title");
        } catch (JSONException ex) {

        }
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("title", title);
        } catch (JSONException ex) {

        }
        return json;
    }
}
