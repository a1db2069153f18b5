/*
 * Reply body for AdsRequest; the JSON field isSuccess fills success, which stays false when that
 * field is absent.
 */
package melnevex.lib.data.ads;

public class StatusFlagResponse {

    @com.fasterxml.jackson.annotation.JsonProperty("isSuccess")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

}
