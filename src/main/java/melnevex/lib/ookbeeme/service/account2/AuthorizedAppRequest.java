/*
 * Builds the REST template for token-authorized requests that also need the app-version headers.
 * getAuthorRest creates a fresh template whose request factory wraps the default one. Each HTTP
 * request it creates gets a zero-retry policy, Accept-Language, the ETag check, gzip, a JSON
 * content type and an Authorization header, and then the version headers and User-Agent from
 * AppVersionRequest. The factory reads the author and the ETag key from this object at request
 * time, so refreshAuthore and setKeyMapEtag take effect even on a template that is already built.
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
import melnevex.lib.ookbeeme.service.UserSessionManager;

public abstract class AuthorizedAppRequest<T> extends AppVersionRequest<T> {
    private AuthorizeInfo author;
    private boolean enableEtag;
    private String keyMapEtag;
    private org.springframework.web.client.RestTemplate mainRest;

    public AuthorizedAppRequest(Class<T> clazz, String url, AuthorizeInfo author)
    {
        super(url,clazz);
        this.author = author;
    }

    public AuthorizeInfo getAuthorInfo(){
        return author;
    }
    /**
     * Each call builds and stores a new template, replacing the previous one in mainRest.
     */
    protected org.springframework.web.client.RestTemplate getAuthorRest(){
        mainRest = new org.springframework.web.client.RestTemplate();
        final org.springframework.http.client.ClientHttpRequestFactory baseInterceptor = mainRest.getRequestFactory();

        mainRest.setRequestFactory(new org.springframework.http.client.ClientHttpRequestFactory() {
            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod method) throws IOException {
                org.springframework.http.client.ClientHttpRequest intercept = baseInterceptor.createRequest(url, method);
                // The policy is installed when a request is created, not when the template is
                // built. Zero retries, zero delay and an empty retry method mean a failed call is
                // not repeated by the spice framework.
                AuthorizedAppRequest.this.setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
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
                // TextUtils.isEmpty covers both null and empty and falls back to the device
                // language, so an English device yields the header "en;q=1".
                if (TextUtils.isEmpty(appLang)) {
                    appLang = Locale.getDefault().getLanguage();
                }

                org.springframework.http.HttpHeaders headers = intercept.getHeaders();
                headers.setAcceptLanguage(appLang + ";q=1");
                //accept-language: en;q=1

                AuthorizedAppRequest.this.checkCanEnableEtag(headers, keyMapEtag);

                org.springframework.http.MediaType contenttype = new org.springframework.http.MediaType("application", "json");
                headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
                headers.setContentType(contenttype);
                // author is read at request time: an access token abc becomes Token token="abc".
                headers.set("Authorization","Token token=\""+ author.getAccessToken()+"\"");
                // Runs after the other headers, so the User-Agent it builds includes any agent
                // already on the request.
                AuthorizedAppRequest.this.addVersionApp(headers);
                return intercept;
            }
        });

        List messageConvert = new ArrayList<>();
        org.springframework.http.converter.json.MappingJackson2HttpMessageConverter jsonConvert = new org.springframework.http.converter.json.MappingJackson2HttpMessageConverter();
        jsonConvert.getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        messageConvert.add(jsonConvert);
        // Jackson is the only converter and is set to ignore unknown JSON properties, so extra
        // server fields do not fail parsing.
        mainRest.setMessageConverters(messageConvert);
        return mainRest;
    }

    public void refreshAuthore(){
        author = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
    }

    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        this.keyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }

}
