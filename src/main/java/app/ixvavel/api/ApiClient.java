package app.ixvavel.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.library.model.AuthToken;
import app.library.model.Collection2;
import app.library.model.Lane;
import app.model.action.Action;
import app.net.request.ApiError;
import app.net.request.AsyncUtils;
import app.network.RequestManager;
import app.prefs.SharedPrefs;

/**
 * Client of the lane reader's account and content service: sign-in, the user's collections, the
 * activity sync, code activation and device registration, and the private (token-protected) lane
 * content. The service address is kept in the module's preferences under KEY_API_URL.
 */
public class ApiClient {

    public static final String KEY_API_URL = "api_url";
    private static final String DEFAULT_API_URL = "https://lanes-service.example/api/";
    private static final int TIMEOUT_MS = 30000;

    private static ApiClient instance;

    private final Gson gson = new Gson();
    private HttpClient httpClient;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** The service address of the reader's "api_url" setting, ending in a slash. */
    public String baseUrl() {
        String url = SharedPrefs.getString(AppConstants.PREFS_NAME, KEY_API_URL, DEFAULT_API_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    private String accessToken() {
        return SharedPrefs.getString(AppConstants.PREFS_NAME, AppConstants.KEY_ACCESS_TOKEN, null);
    }

    /** The Apache client the module's Volley queue runs on. */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    // ---- account ----

    public void login(String username, String password, final AsyncUtils.SuccessCallback<AuthToken> success,
                      final AsyncUtils.ErrorCallback error) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        add(new ParamRequest(this, Request.Method.POST, baseUrl() + "auth/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AuthToken token = gson.fromJson(response, AuthToken.class);
                SharedPrefs.putString(AppConstants.PREFS_NAME, AppConstants.KEY_ACCESS_TOKEN, token.accessToken);
                SharedPrefs.putString(AppConstants.PREFS_NAME, AppConstants.KEY_REFRESH_TOKEN, token.refreshToken);
                success.onSuccess(token);
            }
        }, errorListener(error), params));
    }

    public HttpResult activateCode(String code) {
        return post(baseUrl() + "codes/activate", "code=" + Uri.encode(code));
    }

    public HttpResult fetchCode(String code) {
        return get(baseUrl() + "codes/" + Uri.encode(code));
    }

    public HttpResult deregisterDevice(String deviceToken) {
        return send("DELETE", baseUrl() + "devices/" + Uri.encode(deviceToken), null);
    }

    public HttpResult getPermissionStatus(String isbn) {
        return get(baseUrl() + "lanes/" + Uri.encode(isbn) + "/permission");
    }

    // ---- collections and activities ----

    public void listCollections(final Response.Listener<List<Collection2>> listener, Response.ErrorListener errorListener) {
        add(new TokenAwareRequest(Request.Method.GET, baseUrl() + "collections", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(gson.<List<Collection2>>fromJson(response, new TypeToken<List<Collection2>>() {
                }.getType()));
            }
        }, errorListener));
    }

    public void createCollection(String name, final Response.Listener<Collection2> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        add(new ParamRequest(this, Request.Method.POST, baseUrl() + "collections", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(gson.fromJson(response, Collection2.class));
            }
        }, errorListener, params));
    }

    public void getCollectionItems(String collectionId, final Response.Listener<List<Lane>> listener, Response.ErrorListener errorListener) {
        add(new TokenAwareRequest(Request.Method.GET, baseUrl() + "collections/" + Uri.encode(collectionId) + "/items",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResponse(gson.<List<Lane>>fromJson(response, new TypeToken<List<Lane>>() {
                        }.getType()));
                    }
                }, errorListener));
    }

    public void syncActivities(List<? extends Action> actions, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("actions", gson.toJson(actions));
        add(new ParamRequest(this, Request.Method.POST, baseUrl() + "activities", listener, errorListener, params));
    }

    // ---- private content ----

    /** A file of the lane's private content (path relative to the lane), read with the user's token. */
    public HttpResult getPrivateContent(Lane lane, String path) throws app.error.NetworkException, app.error.ParseException2 {
        String base = lane.url != null && !lane.url.isEmpty() ? lane.url : baseUrl() + "lanes/" + Uri.encode(lane.isbn);
        String url = base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
        return get(url);
    }

    // ---- plumbing ----

    private void add(Request<?> request) {
        RequestManager.getInstance().addRequest(request);
    }

    private static Response.ErrorListener errorListener(final AsyncUtils.ErrorCallback error) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                int status = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : -1;
                error.onError(new ApiError(status, String.valueOf(volleyError.getMessage())));
            }
        };
    }

    private HttpResult get(String url) {
        return send("GET", url, null);
    }

    private HttpResult post(String url, String form) {
        return send("POST", url, form);
    }

    /** A blocking request; HttpResult.STATE_FAILED when the service can't be reached. */
    private HttpResult send(String method, String url, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            String token = accessToken();
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.getOutputStream().write(form.getBytes("UTF-8"));
            }
            int status = conn.getResponseCode();
            return new HttpResult(status, status < 400 ? conn.getInputStream() : conn.getErrorStream());
        } catch (IOException e) {
            return new HttpResult(HttpResult.STATE_FAILED);
        }
    }

    /** A request that carries the signed-in user's token. */
    public class TokenAwareRequest extends StringRequest {

        public TokenAwareRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>(super.getHeaders());
            String token = accessToken();
            if (token != null) {
                headers.put("Authorization", "Bearer " + token);
            }
            return headers;
        }
    }
}
