/*
 * Token-aware request whose form parameters are the map given at construction; getParams returns
 * that same map instance. The qualified apiClient.super call is needed because the superclass is
 * an inner class of ApiClient.
 */
package app.ixvavel.api;

import com.android.volley.Response;

import java.util.Map;

class ParamRequest extends ApiClient.TokenAwareRequest {
    final Map params;

    ParamRequest(ApiClient apiClient, int method, String url, Response.Listener successCallback, Response.ErrorListener errorCallback, Map params) {
        apiClient.super(method, url, successCallback, errorCallback);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        return params;
    }
}
