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

/**
 * Base for requests that send a given author's access token as a "Token token=" Authorization
 * header.
 */
public abstract class AuthorizedRequest<T> extends BaseRestSpiceRequest<T>
{
    private AuthorizeInfo _author;
    private boolean enableEtag;
    private String mKeyMapEtag;
    private r.o.e.a.l_2 mMainRest;
    public AuthorizedRequest(Class<T> clazz, String url, AuthorizeInfo author)
    {
        super(url,clazz);
        _author = author;
    }

    public AuthorizeInfo getAuthorInfo(){
        return _author;
    }
    /**
     * A new client is built on every call and replaces mMainRest; headers are set in an
     * interceptor that runs for each outgoing request.
     */
    protected r.o.e.a.l_2 getAuthorRest(){
        mMainRest = new r.o.e.a.l_2();
        // The base interceptor is captured before it is replaced, so the new one wraps it instead
        // of calling itself.
        final r.o.c.n.j_2 baseInterceptor = mMainRest.I();

        mMainRest.J(new r.o.c.n.j_2() {
            @Override
            public r.o.c.n.h_2 a(URI url, r.o.c.h_2 method) throws IOException {
                r.o.c.n.h_2 intercept = baseInterceptor.a(url, method);
                // The retry policy is set to one returning zero for both values, so once a send
                // starts the request is not retried.
                AuthorizedRequest.this.setRetryPolicy(new com.octo.android.robospice.h.b_2() {
                    @Override
                    public int c() {
                        return 0;
                    }

                    @Override
                    public long b() {
                        return 0;
                    }

                    @Override
                    public void a(com.octo.android.robospice.e.i.e_2 e) {

                    }
                });
                // Language comes from getAppTitle, falling back to the device language when null
                // or empty, and is sent with weight 1, e.g. "en;q=1".
                String appLang = AppConfig.getInstance().getAppTitle();
                if (TextUtils.isEmpty(appLang)) {
                    appLang = Locale.getDefault().getLanguage();
                }

                r.o.c.e_2 headers = intercept.a();
                headers.M(appLang + ";q=1");
                //accept-language: en;q=1

                AuthorizedRequest.this.checkCanEnableEtag(headers, mKeyMapEtag);

                r.o.c.l_2 contenttype = new r.o.c.l_2("application", "json");
                headers.L(r.o.c.a_2.g);
                headers.U(contenttype);
                // The token is read from _author at send time, so calling refreshAuthore before
                // sending changes this header.
                headers.f("Authorization","Token token=\""+_author.getAccessToken()+"\"");
                // Version and user agent headers are added after the standard ones.
                AuthorizedRequest.this.addVersionApp(headers);
                return intercept;
            }
        });

        List messageConvert = new ArrayList<>();
        r.o.c.o.k.b_2 jsonConvert = new r.o.c.o.k.b_2();
        r.o.c.o.i_2 stringConvert = new r.o.c.o.i_2();
        // Unknown JSON fields are ignored, so extra server fields do not fail parsing.
        jsonConvert.p().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        messageConvert.add(jsonConvert);
        // A string converter follows the JSON one so plain-text bodies can still be read.
        messageConvert.add(stringConvert);
        mMainRest.S(messageConvert);
        return  mMainRest;
    }

    /**
     * Replaces the stored author with the current session's authorize info.
     */
    public void refreshAuthore(){
        _author = UserSessionManager.getInstance().getUserSession().getAccount().getAuthorizeInfo();
    }

    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        // This copy is the key the interceptor passes to checkCanEnableEtag.
        this.mKeyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }

    @Override
    protected void setRestAPIKey(String apikey)
    {
        super.setRestAPIKey(apikey);
    }
}
