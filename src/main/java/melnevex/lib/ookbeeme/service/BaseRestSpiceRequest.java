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
public abstract class BaseRestSpiceRequest<T> extends com.octo.android.robospice.g.l.a_2<T> {

    protected boolean mResetEtag;
    private String _url;
    private r.o.e.a.l_2 mMainRest;
    private boolean enableEtag = false;
    private String mKeyMapEtag;
    private String mRestAPIKey;

    public BaseRestSpiceRequest(String cellLoadUrl, Class<T> clazz) {
        super(clazz);
        this._url = cellLoadUrl;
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

    protected f.s.a.t_2 addOkHttpHeaderTemplete(f.s.a.t_2.b_2 requestBuilder) {
        f.s.a.o_2.c("application/json; charset=utf-8");

        // The first comparison is with itself, so isMe is always true whenever the data file name
        // is non-null.
        boolean isMe = (AppConfig.getInstance().getDataFileName().equals(AppConfig.getInstance().getDataFileName()) || AppConfig.getInstance().getDataFileName().equals("AIS_102"));

        if (mRestAPIKey != null) {
            requestBuilder.g("Melnevex-Me-Rest-API-Key", mRestAPIKey);
            if (mRestAPIKey.equals(AppConfig.getInstance().getExtraKey())) {
                isMe = true;
            }
        }

        requestBuilder.l("User-Agent", isMe ? "MelnevexMe/" + AppConfig.getInstance().getAppVersion() + "/OkHttp Headers.java" : "Melnevex/" + AppConfig.getInstance().getAppVersion() + "/OkHttp Headers.java");
        requestBuilder.g("Accept", "application/json");
        requestBuilder.g("Accept-Encoding", "gzip");
        // Reads the token of the current session; a guest still sends its default token's access
        // value.
        requestBuilder.g("Authorization", "Token token=\"" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken() + '"');
        requestBuilder.g("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());

        // Test accounts add a "d" flag, under the Me header name or the plain one depending on
        // isMe.
        if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
            if (isMe) {
                requestBuilder.g("Melnevex-Me-Flags", "d");
            } else {
                requestBuilder.g("Melnevex-Flags", "d");
            }
        }

        return requestBuilder.h();
    }

    /**
     * Always sends the extra key as the REST API key and, since isMe is true here, also stores it
     * in mRestAPIKey.
     */
    protected void addVersionApp(r.o.c.e_2 rb) {
        rb.f("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());

        boolean isMe = (AppConfig.getInstance().getDataFileName().equals(AppConfig.getInstance().getDataFileName()) || AppConfig.getInstance().getDataFileName().equals("AIS_102"));
        if (isMe) {
            mRestAPIKey = AppConfig.getInstance().getExtraKey();
        }

        rb.f("Melnevex-Me-Rest-API-Key", AppConfig.getInstance().getExtraKey());

        if (mRestAPIKey != null) {
            if (mRestAPIKey.equals(AppConfig.getInstance().getExtraKey())) {
                isMe = true;
            }
        }

        if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
            if (isMe) {
                rb.f("Melnevex-Me-Flags", "d");
            } else {
                rb.f("Melnevex-Flags", "d");
            }
        }

        // Prefixes the existing user agent, for example "MelnevexMe/1.2/" followed by the old agent.
        String userAgent = rb.D();
        if (isMe == true) {
            String agent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();
            if (userAgent != null)
                agent = agent + "/" + userAgent;
            rb.f0(agent);
        } else {
            String agent = "Melnevex/" + AppConfig.getInstance().getAppVersion();
            if (userAgent != null)
                agent = agent + "/" + userAgent;
            rb.f0(agent);
        }
    }

    /**
     * Variant used by getCustomHeaderRestSkillLane: adds Authorization and only sends the API key
     * previously set through setRestAPIKey.
     */
    protected void addVersionApp1(r.o.c.e_2 rb) {
        boolean isMe = (AppConfig.getInstance().getDataFileName().equals(AppConfig.getInstance().getDataFileName()) || AppConfig.getInstance().getDataFileName().equals("AIS_102"));

        rb.f("Melnevex-Me-App-Version", AppConfig.getInstance().getAppVersion());
        rb.f("Authorization", "Token token=\"" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken() + '"');

        if (mRestAPIKey != null) {
            rb.f("Melnevex-Me-Rest-API-Key", mRestAPIKey);
            if (mRestAPIKey.equals(AppConfig.getInstance().getExtraKey())) {
                isMe = true;
            }
        }

        if (UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
            if (isMe) {
                rb.f("Melnevex-Me-Flags", "d");
            } else {
                rb.f("Melnevex-Flags", "d");
            }
        }

        String userAgent = rb.D();
        if (isMe == true) {
            String agent = "MelnevexMe/" + AppConfig.getInstance().getAppVersion();
            if (userAgent != null)
                agent = agent + "/" + userAgent;
            rb.f0(agent);
        } else {
            String agent = "Melnevex/" + AppConfig.getInstance().getAppVersion();
            if (userAgent != null)
                agent = agent + "/" + userAgent;
            rb.f0(agent);
        }
    }


    /**
     * No cached value is ever provided; always returns null.
     */
    public T getCache() {
        return null;
    }

    protected String getUrl() {
        return _url;
    }

    /**
     * Builds a fresh template per call and wraps its existing interceptor so defaults are applied
     * first, then language, JSON content type, ETag and app headers.
     */
    protected r.o.e.a.l_2 getCustomHeaderRest() {
        mMainRest = new r.o.e.a.l_2();
        r.o.c.n.j_2 baseInterceptor = mMainRest.I();

        mMainRest.J(new r.o.c.n.j_2() {

            @Override
            public r.o.c.n.h_2 a(URI uri, r.o.c.h_2 actionType) throws IOException {

                r.o.c.n.h_2 result = baseInterceptor.a(uri, actionType);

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
                // An empty app title falls back to the device language, sent as for example
                // "th;q=1".
                String language = TextUtils.isEmpty(lang) ? Locale.getDefault().getLanguage() : lang;
                final r.o.c.e_2 rb = result.a();

                final r.o.c.l_2 mediaTypeJson = new r.o.c.l_2("application", "json");
                rb.M(language + ";q=1");
                rb.L(r.o.c.a_2.g); //acceptEncoding
                rb.U(mediaTypeJson);
                checkCanEnableEtag(rb, mKeyMapEtag);
                addVersionApp(rb);

                return result;
            }
        });

        List httpConverters = new ArrayList<>();
        r.o.c.o.k.b_2 mappingJacksonHttpMessageConverter = new r.o.c.o.k.b_2();
        // Unknown JSON fields are ignored so added server fields do not fail deserialization.
        mappingJacksonHttpMessageConverter.p().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        httpConverters.add(mappingJacksonHttpMessageConverter);
        mMainRest.S(httpConverters);

        return mMainRest;
    }

    /**
     * Same as getCustomHeaderRest except the app headers come from addVersionApp1.
     */
    protected r.o.e.a.l_2 getCustomHeaderRestSkillLane() {
        mMainRest = new r.o.e.a.l_2();
        r.o.c.n.j_2 baseInterceptor = mMainRest.I();

        mMainRest.J(new r.o.c.n.j_2() {

            @Override
            public r.o.c.n.h_2 a(URI uri, r.o.c.h_2 actionType) throws IOException {

                r.o.c.n.h_2 result = baseInterceptor.a(uri, actionType);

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
                final r.o.c.e_2 rb = result.a();

                final r.o.c.l_2 mediaTypeJson = new r.o.c.l_2("application", "json");
                rb.M(language + ";q=1");
                rb.L(r.o.c.a_2.g); //acceptEncoding
                rb.U(mediaTypeJson);
                checkCanEnableEtag(rb, mKeyMapEtag);
                addVersionApp1(rb);

                return result;
            }
        });

        List httpConverters = new ArrayList<>();
        r.o.c.o.k.b_2 mappingJacksonHttpMessageConverter = new r.o.c.o.k.b_2();
        mappingJacksonHttpMessageConverter.p().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        httpConverters.add(mappingJacksonHttpMessageConverter);
        mMainRest.S(httpConverters);

        return mMainRest;
    }

    protected void saveStringToSharedPreference(String key, String data) {
        ShareAndFileUtils.savePreference(key, data);
    }

    protected String getEtagFromSharedPreference(String keyMap, String defaultValue) {
        return ShareAndFileUtils.getCachedEtag(keyMap, defaultValue);
    }

    protected String getStringFromSharedPreference(String keyMap, String defaultValue) {
        return ShareAndFileUtils.getPreference(keyMap, defaultValue);
    }

    /**
     * Sends a stored ETag only when enabled and a key is set; mResetEtag replaces it with a dummy
     * value so the server cannot match it.
     */
    protected void checkCanEnableEtag(r.o.c.e_2 rb, String KeyMapEtag) {
        if (enableEtag && KeyMapEtag != null) {
            String etag = getEtagFromSharedPreference(KeyMapEtag, null);
            if (mResetEtag)
                etag = "xxxx";
            if (etag != null)
                rb.a0(etag);
        }
    }

    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
    }

    protected void setKeyMapEtag(String keyMapEtag) {
        mKeyMapEtag = keyMapEtag;
    }

    /**
     * True only for an exact "gzip" Content-Encoding value.
     */
    protected boolean isResponseGzip(f.s.a.n_2 response) {
        boolean result = false;
        String encoding = response.a("Content-Encoding");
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
