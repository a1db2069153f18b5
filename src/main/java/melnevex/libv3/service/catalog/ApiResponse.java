/*
 * Response envelope pairing an API version string with a JSON payload, mapped by Gson from the
 * "apiVersion" and "data" keys; both values are set once and read through getters.
 */
package melnevex.libv3.service.catalog;

import org.json.JSONObject;

public class ApiResponse {

    @com.google.gson.annotations.SerializedName("apiVersion")
    private String apiVersion;

    @com.google.gson.annotations.SerializedName("data")
    private JSONObject data;

    public ApiResponse(String apiVersion, JSONObject data) {
        this.apiVersion = apiVersion;
        this.data = data;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public JSONObject getData() {
        return data;
    }
}
