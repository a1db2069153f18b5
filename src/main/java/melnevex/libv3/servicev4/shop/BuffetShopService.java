/*
 * Builds search requests for the buffet shop. It assembles catalog or course API URLs from the
 * HTTPS setting, the device id in AppConfig, paging values and a URL-encoded search key. Each
 * public method wraps its URL, the user id and the version code in a request class, and that class
 * fixes which result type the response is mapped to. Most keyword URLs put the encoded key last,
 * after start, length and hideMature.
 */
package melnevex.libv3.servicev4.shop;

import android.net.Uri;
import android.util.Log;

import melnevex.lib.app.AppConfig;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.servicev4.shop.search.SearchBuffetAudioRequest;
import melnevex.libv3.servicev4.shop.search.SearchBuffetMagRequest;
import melnevex.libv3.servicev4.shop.search.SearchBuffetRequest;
import melnevex.libv3.servicev4.shop.search.SearchBuffetSkillLaneRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetAudioResult;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetMagResult2;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetResult;
import melnevex.libv3.servicev4.shop.search.model.SearchBuffetSkillLaneResult;

import app.support.TaggedLog;

public class BuffetShopService {
    /**
     * Tag for the Android Log calls in this class.
     */
    private String TAG = BuffetShopService.class.getSimpleName();

    private String TYPE_SEARCH_BOOK = "book";
    private String TYPE_SEARCH_MAGAZINE = "magazine";
    private String TYPE_SEARCH_AUDIO = "audio";
    private String TYPE_SEARCH_DISNEY = "disney";
    private String TYPE_SEARCH_SKILLLANE = "skilllane";
    private String TYPE_SEARCH_ALL = "all";

    /**
     * Starts with '&', so it can only be appended to a URL that already has a query string.
     */
    private String QUERY_PARAM_HIDEMATURE = "&hideMature=";

    /**
     * Base URL of the shop v4 service, read from ServiceUrls on each call.
     */
    private String getUrlapiPath() {
        return ServiceUrls.getShopV4Url();
    }

    /**
     * The scheme follows ServiceUrls.useHttps, and the result has no trailing slash, so callers
     * append "/app/" directly.
     */
    private String getCatalogApiUrl() {
        return ServiceUrls.useHttps ? "https://catalog-api.example" : "http://catalog-api.example";
    }

    /**
     * Appends "&hideMature=" plus the boolean passed as isAndroid; for example "x?a=1" with true
     * gives "x?a=1&hideMature=true".
     */
    private String setHideMatureContent(String currentPath, boolean isAndroid) {
        StringBuilder stringBuilder = new StringBuilder(currentPath);
        stringBuilder.append(QUERY_PARAM_HIDEMATURE + isAndroid);
        return stringBuilder.toString();
    }


    /**
     * With start 0, size 20, hideMatureContent true and key "a b", this gives
     * "…/app/{deviceId}/audios/search/keyword?start=0&length=20&hideMature=true&query=a%20b".
     */
    public BaseRestRequest<SearchBuffetAudioResult> requestGetSearchShopInfoByAudioType(ContentType contentType, boolean hideMatureContent, String serchKey, int start, int size, String userId, String versionCode) {
        String requestUrl = getCatalogApiUrl().concat("/app/") + AppConfig.getInstance().getDeviceId();
        // The query must come last; the search key is URL-encoded before it is appended.
        String requestUrl2 = requestUrl + "/audios/search/keyword?start=" + String.valueOf(start) + "&length=" + String.valueOf(size) + "&hideMature=" + String.valueOf(hideMatureContent) + "&query=";
        String requestUrl3 = requestUrl2 + Uri.encode(serchKey);
        return new SearchBuffetAudioRequest(requestUrl3, userId, versionCode);
    }

    /**
     * The URL ends in "?" with no parameters: the search key, start, size and hideMatureContent
     * are not placed in it.
     */
    public BaseRestRequest<SearchBuffetMagResult2> requestGetSearchShopInfoByMag(ContentType contentType, boolean hideMatureContent, String serchKey, int start, int size, String userId, String versionCode) {
        String requestUrl2 = getCatalogApiUrl() + "/app/" + AppConfig.getInstance().getDeviceId() + "/magazines/meta?";
        Log.d(TAG, "requestUrl2: " + requestUrl2);

        // Logs the same URL a second time through TaggedLog under a fixed tag.
        TaggedLog.info("pzd42", "meta url " + requestUrl2);
        return new SearchBuffetMagRequest(requestUrl2, userId, versionCode);
    }

    public BaseRestRequest<SearchBuffetSkillLaneResult> requestGetSearchShopInfoBySkillLaneType(boolean hideMatureContent, String serchKey, int start, int size, String userId, String versionCode) {
        // The host again follows ServiceUrls.useHttps, but this is a course API rather than the
        // catalog API.
        String mSkillLaneUrl = ServiceUrls.useHttps ? "https://courses-api.example/" : "http://courses-api.example/";
        String requestUrl = mSkillLaneUrl.concat("/app/") + AppConfig.getInstance().getDeviceId();
        // The keyword is URL-encoded, and hideMatureContent is not added to this URL.
        String requestUrl2 = requestUrl + "/widgets/search?keyword=" + Uri.encode(serchKey) + "&length=" + String.valueOf(size) + "&start=" + String.valueOf(start);
        return new SearchBuffetSkillLaneRequest(requestUrl2, userId, versionCode);
    }

    /**
     * Picks the endpoint by comparing shopType by reference: AUDIO and DISNEYBOOK use keyword
     * search, MAGAZINE uses the selected catalog's repository URL, and any other value, null
     * included, falls through to book search. Every branch returns a SearchBuffetRequest.
     */
    public BaseRestRequest<SearchBuffetResult> requestGetSearchShopInfoByType(ContentType shopType, boolean hideMatureContent, String serchKey, int start, int size, String userId, String versionCode) {
        String requestUrl;
        String requestUrl2;
        String requestUrl3;
        // The URL matches requestGetSearchShopInfoByAudioType, but it is wrapped in
        // SearchBuffetRequest, so the reply maps to SearchBuffetResult.
        if (shopType == ContentType.AUDIO) {
            requestUrl = getCatalogApiUrl().concat("/app/") + AppConfig.getInstance().getDeviceId();
            requestUrl2 = requestUrl + "/audios/search/keyword?start=" + String.valueOf(start) + "&length=" + String.valueOf(size) + "&hideMature=" + String.valueOf(hideMatureContent) + "&query=";
            requestUrl3 = requestUrl2 + Uri.encode(serchKey);
            return new SearchBuffetRequest(requestUrl3, userId, versionCode);
        } else if (shopType == ContentType.DISNEYBOOK) {
            requestUrl = getCatalogApiUrl().concat("/app/") + AppConfig.getInstance().getDeviceId();
            requestUrl2 = requestUrl + "/disney/search/keyword?start=" + String.valueOf(start) + "&length=" + String.valueOf(size) + "&hideMature=" + String.valueOf(hideMatureContent) + "&query=";
            requestUrl3 = requestUrl2 + Uri.encode(serchKey);
            return new SearchBuffetRequest(requestUrl3, userId, versionCode);
        } else if (shopType == ContentType.MAGAZINE) {
            // Magazines are searched through the selected catalog's item repository
            requestUrl3 = CatalogStore.getInstance().getSelectedCatalog().getMagazineItemRepositoryUrll();
            // The repository URL is used as it stands; the key, paging values and
            // hideMatureContent are not added.
            return new SearchBuffetRequest(requestUrl3, userId, versionCode);

        } else {
            // Book search handles every type not matched above, with the same query layout as
            // audio.
            requestUrl = getCatalogApiUrl().concat("/app/") + AppConfig.getInstance().getDeviceId();
            requestUrl2 = requestUrl + "/books/search/keyword?start=" + String.valueOf(start) + "&length=" + String.valueOf(size) + "&hideMature=" + String.valueOf(hideMatureContent) + "&query=";
            requestUrl3 = requestUrl2 + Uri.encode(serchKey);
            return new SearchBuffetRequest(requestUrl3, userId, versionCode);
        }
    }

}
