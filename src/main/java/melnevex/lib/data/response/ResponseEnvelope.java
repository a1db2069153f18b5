/*
 * Generic base for JSON replies that carry an API version, error data and a payload under the data
 * key.
 */
package melnevex.lib.data.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ErrorData;

public abstract class ResponseEnvelope<T> {

    protected boolean _success;

    private String apiVersion;

    private ErrorData errorData;

    @JsonProperty("data")
    private T data;

    void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public T getData() {
        return data;
    }

    public ErrorData getError() {
        return errorData;
    }
    
    /**
     * Success here means only that no error data is present; the _success field is not consulted.
     */
    public boolean isSuccess() {
        return errorData == null;
    }

    public void setData(T data) {
        this.data = data;
    }

}
