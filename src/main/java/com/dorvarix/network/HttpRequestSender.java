/*
 * Builds region-specific endpoint URLs and sends HTTP GET requests to them through Apache
 * HttpClient. fetchServiceStatus, sendEvent and sendUserUpdate each join a scheme, a lowercase
 * region prefix, a host suffix, the app id and a path. The last two pass the URL and a parameter
 * map to sendRequest, which turns the map into a UTF-8 query string. Each request gets a fresh
 * client from createClient. Failures while executing a request are logged and come back as a -1
 * status or a null body.
 */
package com.dorvarix.network;

import android.annotation.SuppressLint;
import android.os.Build;

import com.dorvarix.util.AnalyticLog;
import com.dorvarix.util.DeviceInfo;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HttpRequestSender class is reponsible to send HTTP request
 * 
 */
public class HttpRequestSender {

    private static final String HTTP_SCHEME = "http://";

    private static final String HTTPS_SCHEME = "https://";

    private static final String PATH_ANALYTICS_STATUS = "/analytics/status";

    /**
     * Only fetchServiceStatus uses this suffix.
     */
    private static final String HOST_SUFFIX_MA = "-ma.sam4m.com/2.0/app/";

    /**
     * Used by sendEvent and sendUserUpdate.
     */
    private static final String HOST_SUFFIX_MAPX = "-mapx.sam4m.com/2.0/app/";

    private static final String PATH_EVENT = "/event/";

    private static final String PATH_CREATE = "/create";

    private static final String PATH_USER = "/user/";

    private static final String PATH_UPDATE = "/update";

    /**
     * Header constants
     */

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";

    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    /**
     * readBody
     * 
     * @param response serialize body response
     * @return string response
     * @throws ParseException
     * @throws IOException
     */
    private String readBody(HttpResponse response)
            throws ParseException, IOException {
        // Check for the 200 status code
        String body = null;
        // Only 200 and 404 bodies are read as text. Any other status returns null without reading
        // the entity.
        int status = response.getStatusLine().getStatusCode();

        if (status == 200) {
            body = EntityUtils.toString(response.getEntity());
            AnalyticLog.info("Request completed successfully.");
        } else if (status == 404) {
            body = EntityUtils.toString(response.getEntity());
        }

        return body;
    }

    /**
     * readStatusCode
     * 
     * @param response serialize body response
     * @return HTTP status code
     * @throws ParseException
     * @throws IOException
     */
    private int readStatusCode(HttpResponse response)
            throws ParseException, IOException {
        // Check for the 200 status code
        int status = response.getStatusLine().getStatusCode();

        if (status == 200) {
            // Reading the entity drains the response content, but the text itself is discarded and
            // only the status is returned. Non-200 responses are returned without reading their
            // content.
            EntityUtils.toString(response.getEntity());
            AnalyticLog.info("Request completed successfully.");
        }

        return status;
    }

    /**
     * newParamList
     * 
     * @return new List Parameter
     */
    private List<SortableNameValuePair> newParamList() {
        return new ArrayList<SortableNameValuePair>();
    }

    /**
     * Serialize HashMap to Json
     * 
     * @param data parameters to serialize
     * @return string JSON Object serialize
     */
    public String toJson(HashMap<String, String> data) {
        // Example: {a=1, b=2} builds {"a":"1","b":"2", and the trailing comma is then replaced by
        // a closing brace. Pairs follow HashMap iteration order, and a null value becomes the text
        // null inside quotes.
        String result = "{";

        if (data != null) {
            if (data.size() > 0) {

                for (Map.Entry<String, String> entity : data.entrySet()) {
                    String key = entity.getKey();
                    String value = entity.getValue();

                    result += "\"" + key + "\":\"" + value + "\",";
                }
            }
        }

        // A null or empty map leaves only the opening brace (length 1), so the method returns null
        // rather than {}.
        if (result.length() > 1) {
            result = result.substring(0, result.length() - 1);
            result += "}";
        } else {
            result = null;
        }

        return result;
    }

    /**
     * createSslClient
     * 
     * @return SSL HTTP Client
     */
    public DefaultHttpClient createSslClient() {
        try {
            // Creates an empty key store of the platform default type. load(null, null) gives it
            // no entries, and a KeyStore must be loaded before use.
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new DefaultTrustSslSocketFactory(trustStore);
            // DefaultTrustSslSocketFactory.createSocket checks each layered connection against
            // this verifier.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");

            // Both the connect timeout and the socket read timeout are 10000 ms.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A thread-safe connection manager lets one client serve several threads, although
            // each createClient call builds a new client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure while setting up the key store or socket factory falls back to a default
            // client, which has none of the timeouts or scheme settings above.
            return new DefaultHttpClient();
        }
    }

    /**
     * fetchServiceStatus
     * 
     * @param secureMode boolean secure ? HTTPS : HTTP
     * @param appId appId
     * @param reg targetted region
     * @return response body, or null if no body was read
     */
    public String fetchServiceStatus(boolean secureMode, String appId,
            Constants.Region reg) {
        String namespace = (secureMode) ? HTTPS_SCHEME : HTTP_SCHEME;
        String target = null;

        switch (reg) {
            case EU:
                namespace += "eu";
                target = namespace + HOST_SUFFIX_MA;
                break;
            case US:
                namespace += "us";
                target = namespace + HOST_SUFFIX_MA;
                break;
            case BR:
                namespace += "br";
                target = namespace + HOST_SUFFIX_MA;
                break;
            case DEV:
                namespace += "dev";
                target = namespace + HOST_SUFFIX_MA;
                break;
            case SG:
                namespace += "sg";
                target = namespace + HOST_SUFFIX_MA;
                break;

            // Every Region constant has a case above, so this branch is reached only by a constant
            // added without one; target then stays null.
            default:
                break;
        }

        String body = null;
        // With a null appId no request is made and null is returned.
        if (appId != null) {
            String url = target + appId + PATH_ANALYTICS_STATUS;

            DefaultHttpClient http = createClient();
            try {

                AnalyticLog.debug("Sending ServiceStatus request");

                // Exceptions from executing the request or reading the body are caught below,
                // leaving body null.
                body = readBody(http.execute(new HttpGet(url)));

            } catch (Exception e) {
                AnalyticLog.error("Post Session Exception Error: "
                        + e.toString());
            }
        }
        return body;
    }

    /**
     * sendEvent method to send Event
     * 
     * @param secure Secured or not
     * @param eventType Event type
     * @param appId Application Id
     * @param reg Region
     * @param params parameters to serialize
     * @return -1 if params are not initialized or if a failure occurs, else
     *         the HTTP status of the response
     */
    @SuppressLint("DefaultLocale")
    public int sendEvent(boolean secure, Constants.EventType eventType,
            String appId, Constants.Region reg, HashMap<String, String> params) {

        // Builds the same URL prefix as fetchServiceStatus but with HOST_SUFFIX_MAPX. A null reg
        // throws at the switch.
        String namespace = (secure) ? HTTPS_SCHEME : HTTP_SCHEME;
        String target = null;

        switch (reg) {
            case EU:
                namespace += "eu";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            case US:
                namespace += "us";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            case BR:
                namespace += "br";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            case DEV:
                namespace += "dev";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            case SG:
                namespace += "sg";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            default:
                break;
        }

        String url = null;
        int res = -1;
        if (appId != null) {
            // Example: appId X and EventType.purchase give target + X/event/purchase/create. A
            // null appId or eventType skips the request and returns -1.
            url = target + appId + PATH_EVENT;

            if (eventType != null) {
                url += eventType.toString();
                url += PATH_CREATE;

                if (eventType != null) {
                    // name() is upper-cased with the default locale, which the DefaultLocale lint
                    // suppression on this method covers.
                    AnalyticLog.debug("Sending " + eventType.name().toUpperCase()
                            + " request");
                }
                res = sendRequest(url, reg, params);
            }
        }
        return res;
    }

    /**
     * sendRequest send http get request
     * 
     * @param url target
     * @param reg Region
     * @param params parameters to serialize
     * @return HTTP status
     */
    public int sendRequest(String url, Constants.Region reg,
            HashMap<String, String> params) {
        // A new client is created on every call, so no connection state is shared between
        // requests.
        DefaultHttpClient httpClient = createClient();

        int status = -1;
        // Names and values are percent-encoded as UTF-8, and the same charset is declared in the
        // header below.
        final String ENCODING = "UTF-8";

        try {
            List<SortableNameValuePair> nameValuePairs = newParamList();

            // A null params map throws here, inside the try, so the method logs the error and
            // returns -1.
            if (params.size() > 0) {

                // dg field is filled with the current timestamp at send time
                if (params.containsKey(Constants.PARAM_DG)) {
                    // This writes into the caller's map, so the caller sees the new dg value after
                    // the call. If no timestamp comes back, the old value is kept.
                    String timestamp = DeviceInfo.currentTimestamp();
                    if (timestamp != null) {
                        params.put(Constants.PARAM_DG, timestamp);
                    }

                }

                // fullfill the list with all filtered data
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    // Pairs with a null name, a null value or an empty value are dropped. The
                    // non-short-circuit & evaluates both sides, and neither side has side effects.
                    boolean isAllowed = (name != null)
                            & (value != null && value.length() > 0);

                    if (isAllowed) {
                        nameValuePairs
                                .add(new SortableNameValuePair(name, value));
                    }
                }
            }

            // URLEncodedUtils encodes each pair in form style and joins them with &. Example:
            // {ea=a b, eb=""} gives ea=a+b, because the empty eb entry was filtered out.
            String query = URLEncodedUtils.format(nameValuePairs, ENCODING);
            // The ? is appended even when the list is empty.
            url += "?" + query;

            HttpGet get = new HttpGet(url);

            // sets headers

            final String CONTENT_TYPE = "application/x-www-form-urlencoded";

            // The form content type is sent as a header on a GET that has no body, so the
            // parameters travel only in the query string.
            get.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE + ";charset="
                    + ENCODING);

            HttpResponse response = httpClient.execute(get);

            // Any status is returned as it is, including 4xx and 5xx; -1 means the request did not
            // complete.
            status = readStatusCode(response);
        } catch (Exception e) {
            AnalyticLog.error("Post Session Exception Error: " + e.toString());
        }

        return status;
    }

    /**
     * Sends a user update to target + appId/user/uid/update on the HOST_SUFFIX_MAPX host for the
     * region, using sendRequest for the query and headers. It returns -1 without sending when
     * appId or uid is null, and a null reg throws at the switch.
     */
    public int sendUserUpdate(boolean secure, String uid, String appId, Constants.Region reg,
            HashMap<String, String> params) {

        String namespace = (secure) ? HTTPS_SCHEME : HTTP_SCHEME;
        String target = null;

        switch (reg) {
            case EU:
                namespace += "eu";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            case US:
                namespace += "us";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            case BR:
                namespace += "br";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            case DEV:
                namespace += "dev";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            case SG:
                namespace += "sg";
                target = namespace + HOST_SUFFIX_MAPX;
                break;
            default:
                break;
        }

        String url = null;
        int status = -1;
        if (appId != null) {
            url = target + appId + PATH_USER;
            if (uid != null) {
                url += uid;
                url += PATH_UPDATE;

                AnalyticLog.debug("Sending UpdateUser request");
                status = sendRequest(url, reg, params);
            }
        }
        return status;
    }

    /**
     * createClient
     * 
     * @return HttpClient Instance
     */
    public DefaultHttpClient createClient() {

        DefaultHttpClient client = null;

        // SDK 8 and below use the dedicated SSL client
        if (Build.VERSION.SDK_INT != 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            client = createSslClient();
        } else {
            // All other API levels, and a reported SDK_INT of 0, get a plain client with the same
            // 10000 ms connect and read timeouts.
            HttpParams params = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            client = new DefaultHttpClient(params);
        }

        return client;
    }

}
