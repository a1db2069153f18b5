/*
 * Builds the REST template for requests sent with an author's access token. getAuthorRest returns
 * a new template whose request factory acts on each HTTP request it creates: it sets a zero-retry
 * policy, Accept-Language, the ETag check, gzip, a JSON content type and an Authorization header
 * from the current author. It then calls the inherited addVersionApp. refreshAuthore swaps in the
 * session's current token, and because the factory reads _author and mKeyMapEtag at request time,
 * later requests from an existing template pick up the change.
 */
package melnevex.lib.ookbeeme.service.account2;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;

public abstract class AuthorizedRequest<T> extends BaseRestSpiceRequest<T>
{
    private AuthorizeInfo _author;
    private boolean enableEtag;
    private String mKeyMapEtag;
    private org.springframework.web.client.RestTemplate mMainRest;
    public AuthorizedRequest(Class<T> clazz, String url, AuthorizeInfo author)
    {
        super(url,clazz);
        _author = author;
    }

    public AuthorizeInfo getAuthorInfo(){
        return _author;
    }
    /**
     * A new template is created and stored in mMainRest on every call; nothing from an earlier
     * call is reused.
     */
    protected org.springframework.web.client.RestTemplate getAuthorRest(){
        mMainRest = new org.springframework.web.client.RestTemplate();
        final org.springframework.http.client.ClientHttpRequestFactory baseInterceptor = mMainRest.getRequestFactory();

        mMainRest.setRequestFactory(new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod method) throws IOException {
                org.springframework.http.client.ClientHttpRequest intercept = baseInterceptor.createRequest(url, method);
                // Installed each time a request is created. Both counts are zero and retry does
                // nothing, so failures are not retried.
                AuthorizedRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }

                    @Override
                    public void retry(com.octo.android.robospice.persistence.exception.SpiceException e) {

                    }
                });
                String appLang = AppConfig.getInstance().getAppTitle();
                // A null or empty app title falls back to the device language, e.g. "en" giving
                // "en;q=1".
                if (TextUtils.isEmpty(appLang)) {
                    appLang = Locale.getDefault().getLanguage();
                }

                org.springframework.http.HttpHeaders headers = intercept.getHeaders();
                headers.setAcceptLanguage(appLang + ";q=1");
                //accept-language: en;q=1

                AuthorizedRequest.this.checkCanEnableEtag(headers, mKeyMapEtag);

                org.springframework.http.MediaType contenttype = new org.springframework.http.MediaType("application", "json");
                headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
                headers.setContentType(contenttype);
                // With access token abc the header is Token token="abc". A refreshed author
                // changes it for the next request.
                headers.set("Authorization","Token token=\""+_author.getAccessToken()+"\"");
                AuthorizedRequest.this.addVersionApp(headers);
                return intercept;
            }
        });

        List messageConvert = new ArrayList<>();
        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jsonConvert = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
        org.springframework.http.converter.StringHttpMessageConverter stringConvert = new org.springframework.http.converter.StringHttpMessageConverter();
        jsonConvert.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        messageConvert.add(jsonConvert);
        // Converters are tried in list order. JSON is read by Jackson with unknown properties
        // ignored, and text responses Jackson cannot read fall to the string converter.
        messageConvert.add(stringConvert);
        mMainRest.setMessageConverters(messageConvert);
        return  mMainRest;
    }

    public void refreshAuthore(){
        _author = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
    }

    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        // This copy, not the base's, is what the factory passes to checkCanEnableEtag; the setter
        // also forwards the value to the base.
        this.mKeyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }

    @Override
    protected void setRestAPIKey(String apikey)
    {
        // Forwards the key to the base unchanged.
        super.setRestAPIKey(apikey);
    }
}
