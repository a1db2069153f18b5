/*
 * Generic envelope of a server reply, bound by Jackson: the API version, a typed data payload, an
 * error object and a trace id.
 */
package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class ApiResponse<T> {
    @JsonProperty("apiVersion")
    private String apiVersion;

    @JsonProperty("data")
    private T data;

    @JsonProperty("error")
    private ErrorData errorData;

    @JsonProperty("traceId")
    private String traceId;

    protected boolean _success;

    public String getApiVersion() {
        return apiVersion;
    }

    public T getData() {
        return data;
    }

    public ErrorData getError() {
        return errorData;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * Success depends only on whether an error object was bound, so a reply with null data and no
     * error still counts as success.
     */
    public boolean isSuccess() {
        return errorData == null;
    }

    void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
