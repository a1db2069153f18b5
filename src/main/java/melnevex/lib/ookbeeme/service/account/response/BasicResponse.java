/*
 * Holds a reply envelope: API version, trace id, a ResponseStatus payload from "data" and an
 * optional error.
 */
package melnevex.lib.ookbeeme.service.account.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ErrorData;

public class BasicResponse {
    @JsonProperty("apiVersion")
    private String apiVersion;
    @JsonProperty("data")
    private ResponseStatus data;
    @JsonProperty("traceId")
    private String traceId;
    /**
     * Has no JSON annotation and no setter in this class, unlike the fields above.
     */
    private ErrorData error;

    public String getApiVersion() {
        return this.apiVersion;
    }

    public ResponseStatus getData() {
        return this.data;
    }

    public ErrorData getError() {
        return this.error;
    }

    public String getTraceId() {
        return this.traceId;
    }

    /**
     * Success depends on the error alone: true XOR (error present) is true exactly when error is
     * null. A payload whose own isSuccess is false still counts as success here.
     */
    public boolean isSuccess() {
        return true ^ (this.error != null);
    }

    void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setData(ResponseStatus data) {
        this.data = data;
    }

    protected boolean authorMissing;
}
