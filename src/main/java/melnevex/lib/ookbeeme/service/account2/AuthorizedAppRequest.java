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

/**
 * Same token handling as AuthorizedRequest, but inherits AppVersionRequest, so version, flag and
 * user agent headers come with the token.
 */
public abstract class AuthorizedAppRequest<T> extends AppVersionRequest<T> {
    private AuthorizeInfo author;
    private boolean enableEtag;
    private String keyMapEtag;
    private r.o.e.a.l_2 mainRest;

    public AuthorizedAppRequest(Class<T> clazz, String url, AuthorizeInfo author)
    {
        super(url,clazz);
        this.author = author;
    }

    public AuthorizeInfo getAuthorInfo(){
        return author;
    }
    /**
     * A new client is built on every call; only a JSON converter is registered here, with no
     * string converter.
     */
    protected r.o.e.a.l_2 getAuthorRest(){
        mainRest = new r.o.e.a.l_2();
        final r.o.c.n.j_2 baseInterceptor = mainRest.I();

        mainRest.J(new r.o.c.n.j_2() {
            @Override
            public r.o.c.n.h_2 a(URI url, r.o.c.h_2 method) throws IOException {
                r.o.c.n.h_2 intercept = baseInterceptor.a(url, method);
                // Zero for both policy values, so once a send starts the request is not retried.
                AuthorizedAppRequest.this.setRetryPolicy(new com.octo.android.robospice.h.b_2() {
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
                // Falls back to the device language when the app title is null or empty; sent as
                // e.g. "en;q=1".
                String appLang = AppConfig.getInstance().getAppTitle();
                if (TextUtils.isEmpty(appLang)) {
                    appLang = Locale.getDefault().getLanguage();
                }

                r.o.c.e_2 headers = intercept.a();
                headers.M(appLang + ";q=1");
                //accept-language: en;q=1

                AuthorizedAppRequest.this.checkCanEnableEtag(headers, keyMapEtag);

                r.o.c.l_2 contenttype = new r.o.c.l_2("application", "json");
                headers.L(r.o.c.a_2.g);
                headers.U(contenttype);
                // The token is read at send time, so refreshAuthore before sending changes this
                // header.
                headers.f("Authorization","Token token=\""+ author.getAccessToken()+"\"");
                AuthorizedAppRequest.this.addVersionApp(headers);
                return intercept;
            }
        });

        List messageConvert = new ArrayList<>();
        r.o.c.o.k.b_2 jsonConvert = new r.o.c.o.k.b_2();
        // Unknown JSON fields are ignored so extra server fields do not fail parsing.
        jsonConvert.p().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        messageConvert.add(jsonConvert);
        mainRest.S(messageConvert);
        return mainRest;
    }

    /**
     * Replaces the stored author with the current session's authorize info.
     */
    public void refreshAuthore(){
        author = UserSessionManager.getInstance().getUserSession().getAccount().getAuthorizeInfo();
    }

    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        // This copy is the key the interceptor passes to checkCanEnableEtag.
        this.keyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }

}
