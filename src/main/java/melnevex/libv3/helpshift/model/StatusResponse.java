/*
 * Maps a status call's JSON response, reading its "data" object into StatusResult and its
 * "apiVersion" string.
 */
package melnevex.libv3.helpshift.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StatusResponse extends melnevex.lib.ookbeeme.service.ApiResponse<StatusResult> {

    @JsonProperty("data")
    private StatusResult data;
    @JsonProperty("apiVersion")
    private String apiVersion;

    /**
     * Returns the "data" field declared in this class, which Jackson fills from the response body.
     */
    public StatusResult getData2() {
        return data;
    }
}
