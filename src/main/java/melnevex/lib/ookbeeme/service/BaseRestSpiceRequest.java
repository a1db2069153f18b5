/*
 * Abstract RoboSpice request base that builds Spring RestTemplate instances whose wrapped request
 * factory adds JSON, gzip, language, optional ETag and app identity headers to each outgoing
 * request. It also has an OkHttp helper that adds similar headers to a request builder. Subclasses
 * pass a URL and result class, then call getCustomHeaderRest or getCustomHeaderRestSkillLane; the
 * two differ only in which app-header method runs. ETag behaviour depends on setEnableEtag and
 * setKeyMapEtag being called before requests are created. mRestAPIKey, set through setRestAPIKey
 * or by addVersionApp, decides which user agent and flags header are chosen.
 */
package melnevex.lib.ookbeeme.service;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ShareAndFileUtils;

/**
 * Base request that builds the REST template and adds the app's request headers.
 */
public abstract class BaseRestSpiceRequest<T> extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<T> {

    /**
     * When true, checkCanEnableEtag sends a fixed placeholder instead of the stored ETag;
     * subclasses set this field directly.
     */
    protected boolean mResetEtag;
    private String _url;
    private org.springframework.web.client.RestTemplate mMainRest;
    /**
     * Off by default; ETag headers are added only after a subclass calls setEnableEtag(true) and
     * also sets a key.
     */
    private boolean enableEtag = false;
    /**
     * Preference key under which this request's ETag is stored; null suppresses If-None-Match even
     * when ETags are enabled.
     */
    private String mKeyMapEtag;
    /**
     * Sent in the REST API key header; when it equals AppConfig's extra key, the request switches
     * to the isMe identity.
     */
    private String mRestAPIKey;

    public BaseRestSpiceRequest(String url, Class<T> clazz) {
        super(clazz);
        this._url = url;
        // Installs a policy reporting zero retries and zero delay, so a failed request goes
        // straight to the listener.
        setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(SpiceException spiceException) {

            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }

            @Override
            public int getRetryCount() {
                return 0;
            }
        });
    }

    /**
     * Adds user agent, accept, gzip, token authorization, version and optional flags headers to an
     * OkHttp builder and returns the built request. The access token is read through
     * UserSessionManager's current session, account and token, so a session with a token must
     * exist before this is called.
     */
    protected com.squareup.okhttp.Request addOkHttpHeaderTemplete(com.squareup.okhttp.Request.Builder requestBuilder) {
        com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");

        // isMe when the app's code is the Me app's own (the default name) or AIS_102.
        boolean isMe = (AppConfig.defaultName.equals(AppConfig.getInstance().getDataFileName()) || AppConfig.getInstance().getDataFileName().equals("AIS_102"));

        // A caller-set key is sent unchanged; if it equals the extra key the request counts as
        // isMe even when the data file name does not match.
        if (mRestAPIKey != null) {
            requestBuilder.addHeader("Melnevex-Me-Rest-API-Key", mRestAPIKey);
            if (mRestAPIKey.equals(AppConfig.getInstance().getExtraKey())) {
                isMe = true;
            }
        }

        // header() replaces any existing User-Agent, unlike the addHeader calls below which
        // append. For example, app version 3.0 gives the chosen prefix, a slash, 3.0, then the
        // fixed OkHttp suffix.
        requestBuilder.header("User-Agent", isMe ? "MelnevexMe/" + AppConfig.getInstance().getAppVersion() + "/OkHttp Headers.java" : "Melnevex/" + AppConfig.getInstance().getAppVersion() + "/OkHttp Headers.java");
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Accept-Encoding", "gzip");
        requestBuilder.addHeader("Authorization", "Token token=\"" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken() + '"');
        requestBuilder.addHeader("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());

        // The flags header is added only when the session token's isGlobleTest is true, and its
        // name depends on isMe.
        if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
            if (isMe) {
                requestBuilder.addHeader("Melnevex-Me-Flags", "d");
            } else {
                requestBuilder.addHeader("Melnevex-Flags", "d");
            }
        }

        return requestBuilder.build();
    }

    /**
     * Always sends the extra key as the REST API key and, when isMe (the Me app's own code), also
     * stores it in mRestAPIKey.
     */
    protected void addVersionApp(org.springframework.http.HttpHeaders headers) {
        // set replaces any earlier value, so each header keeps one entry even if this runs twice
        // on the same headers.
        headers.set("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());

        boolean isMe = (AppConfig.defaultName.equals(AppConfig.getInstance().getDataFileName()) || AppConfig.getInstance().getDataFileName().equals("AIS_102"));
        if (isMe) {
            // Side effect: mRestAPIKey keeps the extra key after this call, so later
            // addOkHttpHeaderTemplete or addVersionAppSkillLane calls on this request also send it
            // and count as isMe.
            mRestAPIKey = AppConfig.getInstance().getExtraKey();
        }

        // Sent whatever isMe is, unlike addVersionAppSkillLane, which sends a key only when
        // mRestAPIKey is non-null.
        headers.set("Melnevex-Me-Rest-API-Key", AppConfig.getInstance().getExtraKey());

        // After the assignment above, this check can only change isMe when a caller had already
        // set mRestAPIKey to the extra key.
        if (mRestAPIKey != null) {
            if (mRestAPIKey.equals(AppConfig.getInstance().getExtraKey())) {
                isMe = true;
            }
        }

        if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
            if (isMe) {
                headers.set("Melnevex-Me-Flags", "d");
            } else {
                headers.set("Melnevex-Flags", "d");
            }
        }

        // Prefixes the existing user agent, for example "MelnevexMe/1.2/" followed by the old agent.
        String userAgent = headers.getUserAgent();
        // With no earlier user agent, the result is just the prefix and version, for example the
        // prefix followed by 3.0.
        if (isMe == true) {
            String agent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();
            if (userAgent != null)
                agent = agent + "/" + userAgent;
            headers.setUserAgent(agent);
        } else {
            String agent = "Melnevex/" + AppConfig.getInstance().getAppVersion();
            if (userAgent != null)
                agent = agent + "/" + userAgent;
            headers.setUserAgent(agent);
        }
    }

    /**
     * Like addVersionApp, but also sets the Authorization token header, sends the REST API key
     * only when mRestAPIKey is non-null, and never assigns mRestAPIKey itself.
     */
    protected void addVersionAppSkillLane(org.springframework.http.HttpHeaders headers) {
        boolean isMe = (AppConfig.defaultName.equals(AppConfig.getInstance().getDataFileName()) || AppConfig.getInstance().getDataFileName().equals("AIS_102"));

        headers.set("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());
        headers.set("Authorization", "Token token=\"" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken() + '"');

        if (mRestAPIKey != null) {
            headers.set("Melnevex-Me-Rest-API-Key", mRestAPIKey);
            if (mRestAPIKey.equals(AppConfig.getInstance().getExtraKey())) {
                isMe = true;
            }
        }

        if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
            if (isMe) {
                headers.set("Melnevex-Me-Flags", "d");
            } else {
                headers.set("Melnevex-Flags", "d");
            }
        }

        String userAgent = headers.getUserAgent();
        if (isMe == true) {
            String agent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();
            if (userAgent != null)
                agent = agent + "/" + userAgent;
            headers.setUserAgent(agent);
        } else {
            String agent = "Melnevex/" + AppConfig.getInstance().getAppVersion();
            if (userAgent != null)
                agent = agent + "/" + userAgent;
            headers.setUserAgent(agent);
        }
    }


    /**
     * Returns null here; subclasses can override it to supply cached data.
     */
    public T getCache() {
        return null;
    }

    protected String getUrl() {
        return _url;
    }

    /**
     * Each call creates a new RestTemplate and stores it in mMainRest, replacing any earlier one.
     * Headers are computed when each request is created, not when the template is built, so field
     * changes made before execution still take effect.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRest() {
        mMainRest = new org.springframework.web.client.RestTemplate();
        // Captured before the factory is replaced, so the wrapper delegates to the original
        // factory and not to itself.
        org.springframework.http.client.ClientHttpRequestFactory baseInterceptor = mMainRest.getRequestFactory();

        mMainRest.setRequestFactory(new org.springframework.http.client.ClientHttpRequestFactory() {

            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod actionType) throws IOException {

                org.springframework.http.client.ClientHttpRequest result = baseInterceptor.createRequest(uri, actionType);

                // Runs on every created request and installs another zero-retry policy on this
                // spice request.
                setRetryPolicy(new RetryPolicy() {
                    @Override
                    public void retry(SpiceException spiceException) {

                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }

                    @Override
                    public int getRetryCount() {
                        return 0;
                    }
                });
                String lang = AppConfig.getInstance().getAppTitle();
                // A null or empty getAppTitle value falls back to the device locale's language
                // code; for example "en" is sent as "en;q=1".
                String language = TextUtils.isEmpty(lang) ? Locale.getDefault().getLanguage() : lang;
                final org.springframework.http.HttpHeaders headers = result.getHeaders();

                final org.springframework.http.MediaType mediaTypeJson = new org.springframework.http.MediaType("application", "json");
                headers.setAcceptLanguage(language + ";q=1");
                headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP); //acceptEncoding
                headers.setContentType(mediaTypeJson);
                // Reads enableEtag, mKeyMapEtag and mResetEtag as they are at request creation;
                // the ETag header is added before the app headers.
                checkCanEnableEtag(headers, mKeyMapEtag);
                addVersionApp(headers);

                return result;
            }
        });

        // The converter list is replaced, not extended, so only Jackson JSON is converted, and
        // unknown JSON properties are ignored instead of failing deserialization.
        List httpConverters = new ArrayList<>();
        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter mappingJacksonHttpMessageConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
        mappingJacksonHttpMessageConverter.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        httpConverters.add(mappingJacksonHttpMessageConverter);
        mMainRest.setMessageConverters(httpConverters);

        return mMainRest;
    }

    /**
     * Same as getCustomHeaderRest except the app headers come from addVersionAppSkillLane.
     */
    protected org.springframework.web.client.RestTemplate getCustomHeaderRestSkillLane() {
        mMainRest = new org.springframework.web.client.RestTemplate();
        org.springframework.http.client.ClientHttpRequestFactory baseInterceptor = mMainRest.getRequestFactory();

        mMainRest.setRequestFactory(new org.springframework.http.client.ClientHttpRequestFactory() {

            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod actionType) throws IOException {

                org.springframework.http.client.ClientHttpRequest result = baseInterceptor.createRequest(uri, actionType);

                setRetryPolicy(new RetryPolicy() {
                    @Override
                    public void retry(SpiceException spiceException) {

                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }

                    @Override
                    public int getRetryCount() {
                        return 0;
                    }
                });
                String lang = AppConfig.getInstance().getAppTitle();
                String language = TextUtils.isEmpty(lang) ? Locale.getDefault().getLanguage() : lang;
                final org.springframework.http.HttpHeaders headers = result.getHeaders();

                final org.springframework.http.MediaType mediaTypeJson = new org.springframework.http.MediaType("application", "json");
                headers.setAcceptLanguage(language + ";q=1");
                headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP); //acceptEncoding
                headers.setContentType(mediaTypeJson);
                checkCanEnableEtag(headers, mKeyMapEtag);
                // The only difference from getCustomHeaderRest: the app headers come with the
                // Authorization token.
                addVersionAppSkillLane(headers);

                return result;
            }
        });

        List httpConverters = new ArrayList<>();
        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter mappingJacksonHttpMessageConverter = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
        mappingJacksonHttpMessageConverter.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        httpConverters.add(mappingJacksonHttpMessageConverter);
        mMainRest.setMessageConverters(httpConverters);

        return mMainRest;
    }

    protected void saveStringToSharedPreference(String key, String data) {
        ShareAndFileUtils.savePreference(key, data);
    }

    /**
     * ETags are read through getCachedEtag, while plain strings go through getPreference.
     */
    protected String getEtagFromSharedPreference(String keyMap, String defaultValue) {
        return ShareAndFileUtils.getCachedEtag(keyMap, defaultValue);
    }

    protected String getStringFromSharedPreference(String keyMap, String defaultValue) {
        return ShareAndFileUtils.getPreference(keyMap, defaultValue);
    }

    /**
     * Adds If-None-Match only when ETags are enabled and a key is given. With no stored ETag and
     * no reset, nothing is added; with mResetEtag, the placeholder is sent even if nothing is
     * stored.
     */
    protected void checkCanEnableEtag(org.springframework.http.HttpHeaders headers, String KeyMapEtag) {
        if (enableEtag && KeyMapEtag != null) {
            String etag = getEtagFromSharedPreference(KeyMapEtag, null);
            if (mResetEtag)
                etag = "xxxx";
            if (etag != null)
                headers.setIfNoneMatch(etag);
        }
    }

    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
    }

    protected void setKeyMapEtag(String keyMapEtag) {
        mKeyMapEtag = keyMapEtag;
    }

    /**
     * True only for an exact, case-sensitive "gzip" value; a missing header or any other value,
     * such as "GZIP", gives false.
     */
    protected boolean isResponseGzip(com.squareup.okhttp.Headers response) {
        boolean result = false;
        String encoding = response.get("Content-Encoding");
        if (encoding != null) {
            if (encoding.equals("gzip"))
                result = true;
        }
        return result;
    }

    protected void setRestAPIKey(String key) {
        mRestAPIKey = key;
    }
}
