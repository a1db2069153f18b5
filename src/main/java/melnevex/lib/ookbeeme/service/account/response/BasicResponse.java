package melnevex.lib.ookbeeme.service.account.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ErrorData;

/**
 * Envelope with version, status data, trace id and an optional error.
 */
public class BasicResponse {
    @JsonProperty("apiVersion")
    private String apiVersion;
    @JsonProperty("data")
    private ResponseStatus data;
    @JsonProperty("traceId")
    private String traceId;
    private ErrorData error;

    public String a() {
        return this.apiVersion;
    }

    public ResponseStatus b() {
        return this.data;
    }

    public ErrorData c() {
        return this.error;
    }

    public String d() {
        return this.traceId;
    }

    /**
     * True exactly when no error object is present; equivalent to error == null.
     */
    public boolean e() {
        return true ^ (this.error != null);
    }

    void f(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void g(ResponseStatus data) {
        this.data = data;
    }

    protected boolean authorMissing;
}
