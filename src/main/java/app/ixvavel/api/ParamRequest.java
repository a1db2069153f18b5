package app.ixvavel.api;

import f.a.a.n_2;

import java.util.Map;

class ParamRequest extends ApiClient.TokenAwareRequest {
    final Map params;

    /**
     * The map is stored by reference and handed back unchanged from z(), so later changes to it
     * show up in the request.
     */
    ParamRequest(ApiClient apiClient, int method, String url, n_2.b_2 successCallback, n_2.a_2 errorCallback, Map params) {
        // Qualified super call because TokenAwareRequest is an inner class of ApiClient and needs
        // an enclosing instance.
        apiClient.super(method, url, successCallback, errorCallback);
        this.params = params;
    }

    @Override
    protected Map<String, String> z() throws f.a.a.a_2 {
        return params;
    }
}
