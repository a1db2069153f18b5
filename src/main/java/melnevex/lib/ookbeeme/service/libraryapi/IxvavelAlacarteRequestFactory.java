/*
 * Supplies the alacarte versions of the two lane asset requests declared by IxvavelRequestFactory:
 * an index fetch and a private asset URL fetch, both on the user library host. Each fills a
 * String.format template, mapping ContentType.BOOK to "book" and any other type to "magazine". The
 * access token is taken from UserSessionManager when the request is built, so a signed-in session
 * with a token must exist before either method is called.
 */
package melnevex.lib.ookbeeme.service.libraryapi;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.IxvavelRequestFactory;
import melnevex.lib.ookbeeme.service.lane.AssetUrlResponse;
import melnevex.lib.ookbeeme.service.lane.LaneAssetResponse;

public class IxvavelAlacarteRequestFactory extends IxvavelRequestFactory {

    private String url;

    /**
     * The index template takes four values: user, app, type and content. The private template
     * takes a fifth, which lands in the contentId query parameter.
     */
    private String ACTION_INDEX_JSON_ALACARTE = "user/%s/app/%s/%s/%s/download/lane/index";
    private String ACTION_CONTENT_PRIVATE_ALACARTE = "user/%s/app/%s/%s/%s/download/lane/private?contentId=%s";

    private String getUrlapiPath() {
        return ServiceUrls.getUserLibraryUrl();
    }

    @Override
    public SpringAndroidSpiceRequest<LaneAssetResponse> requestIxvavelIndex(int userId, String appId, String contentId, ContentType contentType) {
        // Example: userId 42, appId x1, BOOK and c9 give base +
        // "user/42/app/x1/book/c9/download/lane/index". Any non-BOOK type, including null, becomes
        // "magazine".
        final String url = String.format(getUrlapiPath() + ACTION_INDEX_JSON_ALACARTE, userId, appId, contentType == ContentType.BOOK ? "book" : "magazine", contentId);
        BaseRestRequest<LaneAssetResponse> request = new BaseRestRequest<LaneAssetResponse>(url, LaneAssetResponse.class, appId) {

            @Override
            public LaneAssetResponse loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().getForObject(getUrl(), LaneAssetResponse.class);
            }
        };

        // The token is copied now, at build time, so a token refreshed before the request runs is
        // not seen. The session, account and token chain must all be non-null.
        request.setAuthorzieToken(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        return request;
    }

    @Override
    public SpringAndroidSpiceRequest<AssetUrlResponse> requestIxvavelPrivateUrl(int userId, String appId, String contentId, String assetId, ContentType contentType) {
        // contentId fills the path segment, and assetId fills the contentId query parameter.
        // String.format does no URL encoding, so assetId appears in the query exactly as given.
        final String url = String.format(getUrlapiPath() + ACTION_CONTENT_PRIVATE_ALACARTE, userId, appId, contentType == ContentType.BOOK ? "book" : "magazine", contentId, assetId);
        // Unlike the index request, this one passes the whole token object to AuthorizedRequest
        // and reads it through getAuthorRest.
        return new AuthorizedRequest<AssetUrlResponse>(AssetUrlResponse.class, url, UserSessionManager.getInstance().getUserSession().getAccount().getToken()) {

            @Override
            public AssetUrlResponse loadDataFromNetwork() throws Exception {
                return getAuthorRest().getForObject(getUrl(), AssetUrlResponse.class);
            }
        };
    }


    /**
     * Receives the base URL from ClientLibraryAPIService's constructor.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
