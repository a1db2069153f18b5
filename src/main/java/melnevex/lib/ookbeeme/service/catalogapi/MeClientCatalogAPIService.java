/*
 * Builds RoboSpice request objects for the catalog backend and returns them without running them;
 * RoboSpice calls each request's loadDataFromNetwork when it is executed. Most methods join the
 * base URL from ServiceUrls.getCatalogUrl(), an app segment read from AppConfig, and one of the
 * path constants below into a single URL, then wrap it in a typed SpringAndroidSpiceRequest. A few
 * methods define anonymous BaseRestSpiceRequest or AuthorizedRequest subclasses that fetch and
 * parse inline. The class keeps no instance state, so AppConfig and ServiceUrls are read again on
 * every call.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.util.Log;

import androidx.annotation.NonNull;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.account2.AuthorResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.BookPages;
import melnevex.lib.ookbeeme.service.account2.BookRest;
import melnevex.lib.ookbeeme.service.account2.SubscriptionStatusResult;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaAudioJsonRequest;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookJsonRequest;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaDisneybookCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaDisneybookJsonRequest;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineCore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineJsonRequest;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

import org.json.JSONObject;

public class MeClientCatalogAPIService {

    public static final String ACTION_IMAGE_INVITE = "fgflogo";
    public static final String ACTION_IMAGE_TICKET_INVITE = "fgflogo-2";
    public static final String ACTION_IMAGE_FREETRIAL = "messagebanner";
    private static final String SAMPLE_URL_BOOK = "/catalog/book/1";

    /**
     * Both search paths end in a slash, so the keyword or author id becomes the last URL segment
     * (see requestSearchByKeyword and requestSearchByAuthor).
     */
    private static final String ACTION_SEARCH_BOOK_BY_KEYWORD = "/books/search/keyword/";
    private static final String ACTION_SEARCH_BOOK_BY_Author = "/books/search/author/";

    private static final String ACTION_META_BOOK = "/books/meta";
    private static final String ACTION_META_AUDIO = "/audios/meta";
    private static final String ACTION_META_MAGAZINE = "/magazines/meta";
    private static final String ACTION_META_DISNEYBOOK = "/books/disney/meta";
    private static final String PATH_DYNAMIC_STORE = "/playstore/products/withdisney";
    private static final String PATH_APP_GLOBAL = "app/global/";
    private static final String ACTION_PREVIEW = "/previewurls";
    private static final String ACTION_ISSUES = "/issues";
    private static final String ACTION_PDF_SAMPLE_CONTENTASSET = "/contentAssets";
    /**
     * Format template in which %s receives the sample or issue key: key "123" gives
     * "123/download/pdf/sample".
     */
    private static final String ACITON_PDF_SAMPLE = "%s/download/pdf/sample";
    /**
     * %d needs an integral user id: user 42 gives "/user/42/uihelper/purchasablePlans".
     */
    private static final String ACTION_UIHELP_PURCHASEABLEPLAN = "/user/%d/uihelper/purchasablePlans";

    private static final String PATH_ASSET_IMAGE = "/asset/image/";
    private static final String ACTION_PAYMENT_CHANNEL = "/paymentchannels";
    private static final String PATH_PRODUCT = "/product/";
    /**
     * These fragments end in a slash so that an id or another segment can be appended directly.
     */
    private static final String PATH_MAGAZINE_ISSUE = "magazineissue/";
    private static final String PATH_CATALOG = "catalog/";
    private static final String PATH_BOOK = "book/";
    private static final String PATH_MAGAZINE = "magazine/";
    private static final String PATH_AUDIO = "audio/";
    private static final String PATH_BOOKS = "books/";
    private static final String PATH_MAGAZINES = "magazines/";
    private static final String PATH_AUDIOS = "audios/";
    private static final String PATH_CATALOGPACKAGE = "catalogpackage/";
    private static final String PATH_DISNEY = "disney/";

    /**
     * ORDER_BY_DESC carries its own leading space, so appending it to a field name gives "rank
     * desc"; ORDER_BY_ASC is empty and leaves the field name unchanged.
     */
    public static final String ORDER_BY_TITLE = "title";
    public static final String ORDER_BY_AVALIABLE = "availableDate";
    public static final String ORDER_BY_PERMISSION = "permission";
    public static final String ORDER_BY_RANK = "rank";
    public static final String ORDER_BY_DESC = " desc";
    public static final String ORDER_BY_ASC = "";
    /**
     * Sentinel for collectionType: when passed to requestMetaBook or requestMetaAudio, the
     * maximumPermissionLevel query parameter is left out.
     */
    public static final int NOT_USE_PERMISSIONLEVEL = 88;

    private String getUrlapiPath() {
        return ServiceUrls.getCatalogUrl();
    }

    /**
     * App segment keyed by the device id, used by requestExplore and requestExploreSub; most other
     * requests use the alternate key from getPathAppCode.
     */
    public String getMePathAppCode() {
        return "/app/" + AppConfig.getInstance().getDeviceId();
    }
    public String getPathAppCode() {

        return "/app/" + AppConfig.getInstance().getAlternateKey();
    }

    /**
     * The caller passes the complete URL, and no base URL is prepended.
     */
    public SpringAndroidSpiceRequest<CatalogCore> requestCatalog(String urlPath, boolean isShowMatureContent) {
        return new CatalogJsonRequest(urlPath, isShowMatureContent);

    }

    /**
     * Builds base/app/{alternateKey}/catalog/ and passes categoryId to the request as a separate
     * argument.
     */
    public SpringAndroidSpiceRequest<CatalogCore> requestCatalog(int categoryId) {
        return new CatalogJsonRequest(getUrlapiPath() + getPathAppCode() + "/" + PATH_CATALOG, categoryId);
    }

    public SpringAndroidSpiceRequest<CatalogSkillLaneCore> requestCatalogSkillLane(String urlPath, boolean isShowMatureContent) {
        return new CatalogSkillLaneJsonRequest(urlPath, "");

    }

    /**
     * Fixed sample catalog at SAMPLE_URL_BOOK under the base URL.
     */
    public SpringAndroidSpiceRequest<CatalogCore> requestCatalogBookSample(boolean isShowMatureContent) {
        return new CatalogJsonRequest(getUrlapiPath() + SAMPLE_URL_BOOK, isShowMatureContent);
    }

    public SpringAndroidSpiceRequest<CatalogPackageCore> requestCatalogPackage(String urlPath, String userPath, String countryCode, boolean isShowMatureContent, boolean isTest) {
        // When ServiceUrls.isDebug is set, the development catalog host replaces the normal base.
        String mUrlAPI = ServiceUrls.isDebug ? ServiceUrls.getMeCatalogDevUrl() : getUrlapiPath();
        Log.d("20210424", "MeClientCatalogAPIService requestCatalogPackage: " + mUrlAPI + PATH_CATALOGPACKAGE + countryCode + urlPath + userPath);
        // No separators are added after catalogpackage/, so the arguments must carry their own
        // slashes or query marks: base B, country "TH", urlPath "/home" and userPath "?u=1" give
        // "Bcatalogpackage/TH/home?u=1".
        return new CatalogPackageJsonRequest(mUrlAPI + PATH_CATALOGPACKAGE + countryCode + urlPath + userPath, isShowMatureContent, isTest);
    }

    public SpringAndroidSpiceRequest<CatalogDisneyCore> requestCatalogDisneyBooks(String urlPath, boolean isShowMatureContent) {
        return new CatalogDisneyJsonRequest(urlPath, isShowMatureContent);

    }

    public SpringAndroidSpiceRequest<CatalogPackageCore> requestCatalogPackageTEST(String countryCode) {
        // Builds base/catalogpackage/{alternateKey}?c={countryCode}, with mature content off and
        // the test flag on.
        return new CatalogPackageJsonRequest(getUrlapiPath() + "/" + PATH_CATALOGPACKAGE + AppConfig.getInstance().getAlternateKey() + "?c=" + countryCode, false, true);
    }

    public SpringAndroidSpiceRequest<DynamicImageCore> requestDynamicImage(String urlPath, String safeOption) {
        String appCode = AppConfig.getInstance().getAlternateKey();
        // The URL is base + catalogpackage/ + alternate key + /asset/image/ + urlPath.
        return new DynamicImageJsonRequest(getUrlapiPath() + PATH_CATALOGPACKAGE + appCode + PATH_ASSET_IMAGE + urlPath);
    }

    public SpringAndroidSpiceRequest<BannerCore> requestBanner(String campaignName, String key, String code, boolean isTest, BannerJsonRequest.FixNonResponseListener listener) {
        BannerJsonRequest request = new BannerJsonRequest(campaignName, key, code, isTest);
        // The listener is attached before the request is returned, so it is in place before the
        // request can run.
        request.setListener(listener);
        return request;
    }

    public SpringAndroidSpiceRequest<DynamicStoreCore> requestDynamicStore() {
        // Store products are read from the PATH_DYNAMIC_STORE endpoint under the alternate-key app
        // segment.
        return new DynamicStoreJsonRequest(getUrlapiPath() + getPathAppCode() + PATH_DYNAMIC_STORE);
    }
    public SpringAndroidSpiceRequest<DynamicStoreCore> requestDynamicStoreTEST(String url) {
        return new DynamicStoreJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<PriceCore> requestPriceStore(String productId) {
        // Payment channels for one product, at
        // base/app/{alternateKey}/product/{productId}/paymentchannels.
        return new PriceJsonRequest(getUrlapiPath() + getPathAppCode() + PATH_PRODUCT + productId + ACTION_PAYMENT_CHANNEL);
    }

    public SpringAndroidSpiceRequest<AuthorResultWrapper> requestAssetPage(String issueId, int pageRef, int pageCount) {
        String url = String.format(ACITON_PDF_SAMPLE, issueId);
        // For issueId "77", the URL becomes base +
        // "app/{alternateKey}/book/77/download/pdf/sample/contentAssets".
        url = getUrlapiPath() + "app/" + AppConfig.getInstance().getAlternateKey() + "/book/" + url + ACTION_PDF_SAMPLE_CONTENTASSET;
        return new BaseRestSpiceRequest<AuthorResultWrapper>(url, AuthorResultWrapper.class) {
            @Override
            public AuthorResultWrapper loadDataFromNetwork() throws Exception {
                // Uses the custom-header REST template from BaseRestSpiceRequest and maps the JSON
                // into AuthorResultWrapper.
                return getCustomHeaderRest().getForObject(getUrl() , AuthorResultWrapper.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<MagazineIssueCore> requestMagazineIssues(String magazineId, int contentType) {
        // BOOK and DISNEYBOOK map to book/, AUDIO maps to audio/, and any other content type keeps
        // magazineissue/.
        String contentName = "magazineissue/";
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue())
            contentName = "book/";
        else if (contentType == ContentType.AUDIO.getIntValue()) contentName = "audio/";
        String url = getUrlapiPath() + getPathAppCode() + "/" + contentName + magazineId;
        return new MagazineIssueInfoJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<MagazineDetailCore> requestMagazineDetail(String metaTypeCode, int contentType, String issueId) {
        // The mapping uses raw numbers: 1 or DISNEYBOOK gives book/, 3 gives audio/, and anything
        // else gives magazine/.
        String contentName = "magazine/";
        if (contentType == 1 || contentType == ContentType.DISNEYBOOK.getIntValue())
            contentName = "book/";
        else if (contentType == 3) contentName = "audio/";
        // issueId fills the /app/ position, giving base/app/{issueId}/{segment}; metaTypeCode goes
        // to the request as a separate argument.
        String url = getUrlapiPath() + "/app/" + issueId + "/" + contentName;
        return new MagazineDetailJsonRequest(url, metaTypeCode);
    }

    public SpringAndroidSpiceRequest<ListMagazineIssueCore> requestListMagazineIssues(String magazineId) {
        // Builds base/app/{alternateKey}/magazine/{magazineId}/issues.
        String url = getUrlapiPath() + getPathAppCode() + "/magazine/" + magazineId + ACTION_ISSUES;
        return new ListMagazineIssueInfoJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<SchemeMagazineIssueInfoCore> requestMagazineIssueInfoForSchemeMi(String codeToken, String issueId) {
        String appCode = AppConfig.getInstance().getAlternateKey();
        // Uses the shared app/global/ path instead of a per-app key: base +
        // app/global/magazineissue/{issueId}.
        return new SchemeMagazineIssueInfoJsonRequest(getUrlapiPath() + PATH_APP_GLOBAL + PATH_MAGAZINE_ISSUE + issueId);
    }

    public SpringAndroidSpiceRequest<PreviewCore> requestPreviewPage(String issueId) {
        // Builds base/app/{alternateKey}/magazineissue/{issueId}/previewurls.
        String url = getUrlapiPath() + getPathAppCode() + "/" + PATH_MAGAZINE_ISSUE + issueId + ACTION_PREVIEW;
        return new PreviewJsonRequest(url);
    }

    ///////////////
    ///  Explore
    ///////////////
    public SpringAndroidSpiceRequest<ExploreCore> requestExplore(int category) {
        // Category 1 maps to books/, 0 to magazines/, 3 to audios/ and 5 to PATH_DISNEY; any other
        // value keeps the books/ default.
        String endpointName = PATH_BOOKS;
        if (category == 1) endpointName = PATH_BOOKS;
        else if (category == 0)
            endpointName = PATH_MAGAZINES;
        else if (category == 3) endpointName = PATH_AUDIOS;
        else if (category == 5) endpointName = PATH_DISNEY;
        // Uses the device-id segment, so category 3 gives base/app/{deviceId}/audios/categories.
        String url = getUrlapiPath() + getMePathAppCode() + "/" + endpointName + "categories";
        return new ExploreJsonRequest(url);
    }

    /**
     * The caller supplies the full URL.
     */
    public SpringAndroidSpiceRequest<SkillLaneCorpExploreCore> requestSkillLaneExploreSort(String url) {
        return new SkillLaneCorpExploreJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<SkillLaneExploreCore> requestSkillLaneExplore(int category) {
        // The same fixed host and device-id path are used whether or not HTTPS is enabled; only the
        // scheme follows it.
        String url = "http://courses.example/app/" + AppConfig.getInstance().getDeviceId() + "/widgets/categories";
        if (ServiceUrls.useHttps) {
            url = "https://courses.example/app/" + AppConfig.getInstance().getDeviceId() + "/widgets/categories";
        }
        return new SkillLaneExploreJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<ExploreCore> requestExploreSub(int category, int sub) {
        // Uses the same category mapping as requestExplore.
        String endpointName = PATH_BOOKS;
        if (category == 1) endpointName = PATH_BOOKS;
        else if (category == 0)
            endpointName = PATH_MAGAZINES;
        else if (category == 3) endpointName = PATH_AUDIOS;
        else if (category == 5) endpointName = PATH_DISNEY;
        // sub is the parent category: category 0 with sub 12 gives
        // base/app/{deviceId}/magazines/category/12/subcategories.
        String url = getUrlapiPath() + getMePathAppCode() + "/" + endpointName + "category/" + sub + "/subcategories";
        return new ExploreJsonRequest(url);
    }

    /**
     * The parameters come in (sub, category) order, the reverse of requestExploreSub.
     */
    public SpringAndroidSpiceRequest<ExploreCore> requestSubExplore(int sub, int category) {
        String endpointName = PATH_BOOKS;
        if (category == 1) endpointName = PATH_BOOKS;
        else if (category == 0)
            endpointName = PATH_MAGAZINES;
        else if (category == 3) endpointName = PATH_AUDIOS;
        else if (category == 5) endpointName = PATH_DISNEY;
        // Uses a fixed host and the alternate-key segment instead of the catalog base and device
        // id.
        String url = "http://staging.example/" + getPathAppCode() + "/" + endpointName + "category/" + sub + "/subcategories";
        return new ExploreJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<MetaMagazineCore> requestMetaMagazine(String key) {
        // key fills the app position, giving base/app/{key}/magazines/meta.
        String url = getUrlapiPath() + "/app/" + key + ACTION_META_MAGAZINE;
        return new MetaMagazineJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<MetaBookCore> requestMetaBook(String appName, int collectionType, String key, String filterType, String startIndex, String pageMax, String filterData, boolean mature, String orderBy) {
        String endUrl = "";
        // The filter pair is added only for a non-empty key with a non-empty filterType;
        // filterType must be non-null whenever key is non-empty.
        if (key != null && !key.isEmpty()) {
            if (!filterType.equals("")) {
                endUrl = "&" + filterType + "=" + key;
            }
            // A key containing "free" in any letter case forces collectionType to 0, so
            // maximumPermissionLevel=0 is sent even when NOT_USE_PERMISSIONLEVEL was passed.
            if (key.toLowerCase().contains("free")) collectionType = 0;
        }
        // Values are inserted as given. For example, app "a", start "0", length "20", filterType
        // "cat", key "free", mature true, countries "TH" and orderBy "title" give
        // base/app/a/books/meta?start=0&length=20&cat=free&hideMature=true&countries=TH&orderby=title&maximumPermissionLevel=0.
        String url = getUrlapiPath() + "/app/" + appName + ACTION_META_BOOK + "?start=" + startIndex + "&length=" + pageMax + endUrl + "&hideMature=" + mature + "&countries=" + filterData + "&orderby=" + orderBy;
        // The permission cap is appended last and is omitted only for the sentinel 88.
        if (collectionType != NOT_USE_PERMISSIONLEVEL) {
            url += "&maximumPermissionLevel=" + collectionType;
        }
        return new MetaBookJsonRequest(url);
    }

    /**
     * Uses the same query building and free-key rule as requestMetaBook, against the audios/meta
     * endpoint.
     */
    public SpringAndroidSpiceRequest<MetaAudioCore> requestMetaAudio(@NonNull String appName, int collectionType, String key, String filterType, String startIndex, String pageMax, String filterData, boolean mature, String orderBy) {
        String endUrl = "";
        if (key != null && !key.isEmpty()) {
            if (!filterType.equals("")) {
                endUrl = "&" + filterType + "=" + key;
            }
            if (key.toLowerCase().contains("free")) collectionType = 0;
        }
        String url = getUrlapiPath() + "/app/" + appName + ACTION_META_AUDIO + "?start=" + startIndex + "&length=" + pageMax + endUrl + "&hideMature=" + mature + "&countries=" + filterData + "&orderby=" + orderBy;
        if (collectionType != NOT_USE_PERMISSIONLEVEL) {
            url += "&maximumPermissionLevel=" + collectionType;
        }
        return new MetaAudioJsonRequest(url);
    }

    /**
     * Like requestMetaBook, but it takes no collectionType, so maximumPermissionLevel is never
     * added and the free-key rule does not apply.
     */
    public SpringAndroidSpiceRequest<MetaDisneybookCore> requestMetaDisneybook(String appName, String key, String filterType, String startIndex, String pageMax, String filterData, boolean mature, String orderBy) {
        String endUrl = "";
        if (key != null && !key.isEmpty()) {
            if (!filterType.equals("")) {
                endUrl = "&" + filterType + "=" + key;
            }
        }
        String url = getUrlapiPath() + "/app/" + appName + ACTION_META_DISNEYBOOK + "?start=" + startIndex + "&length=" + pageMax + endUrl + "&hideMature=" + mature + "&countries=" + filterData + "&orderby=" + orderBy;

        return new MetaDisneybookJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<MetaAudioCore> requestListAudioByAuthor(int startIndex, int pageMax, String authorName, boolean mature, String orderBy) {
        // Only the endpoint is built here; paging, ordering, the author name and the mature flag
        // are passed to the request object separately.
        String url = getUrlapiPath() + getPathAppCode() + "/" + PATH_AUDIOS + "search/author";
        return new ListSeachAudioInfoJsonRequest(url, startIndex, pageMax, orderBy, authorName, mature);
    }

    public SpringAndroidSpiceRequest<MetaBookCore> requestListBookByAuthor(int startIndex, int pageMax, String authorName, boolean mature, String orderBy) {
        String url = getUrlapiPath() + getPathAppCode() + "/" + PATH_BOOKS + "search/author";
        return new ListSeachBookInfoJsonRequest(url, startIndex, pageMax, orderBy, authorName, mature);
    }

    /**
     * appCode comes from the caller instead of from AppConfig.
     */
    public SpringAndroidSpiceRequest<MetaAudioCore> requestSearchAudio(int startIndex, int pageMax, String keyword, boolean mature, String orderBy, String appCode) {
        String url = getUrlapiPath() + "/app/" + appCode + "/audios/search/keyword";
        return new ListSeachAudioInfoJsonRequest(url, startIndex, pageMax, orderBy, keyword, mature);
    }

    /**
     * Shares ListSeachBookInfoJsonRequest and MetaBookCore with requestSearchBook; only the
     * endpoint differs.
     */
    public SpringAndroidSpiceRequest<MetaBookCore> requestSearchDisneyBook(int startIndex, int pageMax, String keyword, boolean mature, String orderBy, String appCode) {
        String url = getUrlapiPath() + "/app/" + appCode + "/disney/search/keyword";
        return new ListSeachBookInfoJsonRequest(url, startIndex, pageMax, orderBy, keyword, mature);
    }

    public SpringAndroidSpiceRequest<MetaBookCore> requestSearchBook(int startIndex, int pageMax, String keyword, boolean mature, String orderBy, String appCode) {
        String url = getUrlapiPath() + "/app/" + appCode + "/books/search/keyword";
        return new ListSeachBookInfoJsonRequest(url, startIndex, pageMax, orderBy, keyword, mature);
    }

    public SpringAndroidSpiceRequest<MetaBookCore> requestSearchByKeyword(String keyword) {
        // The keyword is appended as given, so "cat" gives
        // base/app/{alternateKey}/books/search/keyword/cat.
        String url = getUrlapiPath() + getPathAppCode() + ACTION_SEARCH_BOOK_BY_KEYWORD + keyword;
        return new MetaBookJsonRequest(url);
    }

    /**
     * Uses the author search path with the author id.
     */
    public SpringAndroidSpiceRequest<MetaBookCore> requestSearchByAuthor(String authorId) {
        // For example, authorId "9" gives base/app/{alternateKey}/books/search/author/9.
        String url = getUrlapiPath() + getPathAppCode() + ACTION_SEARCH_BOOK_BY_Author + authorId;
        return new MetaBookJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<CrossSaleCore> requestCheckSampleBooks(String urlC) {
        // Builds base + /app/global/book/{urlC} and shares CrossSaleRequest with requestCrossSale.
        return new CrossSaleRequest(getUrlapiPath() + "/" + PATH_APP_GLOBAL + PATH_BOOK + urlC);
    }

    public SpringAndroidSpiceRequest<CrossSaleCore> requestCrossSale(String userId, String urlC,
                                                 String type) {
        String crossSaleApiUrl = "https://central.example";
        // Uses its own fixed host rather than the catalog base:
        // host/app/{alternateKey}/crosssale/{urlC}/{type}.
        String url = crossSaleApiUrl + "/app/" + AppConfig.getInstance().getAlternateKey() + "/crosssale/" + urlC + "/" + type;
        return new CrossSaleRequest(url);
    }

    public SpringAndroidSpiceRequest<BookRest> requestPDFSampleList(String keySample) {
        keySample = String.format(ACITON_PDF_SAMPLE, keySample);
        // keySample first becomes the formatted sample path, then the full URL
        // base/app/{alternateKey}/book/{key}/download/pdf/sample.
        keySample = getUrlapiPath() + getPathAppCode() + "/" + PATH_BOOK + keySample;
        return new BaseRestSpiceRequest<BookRest>(keySample, BookRest.class) {
            @Override
            public BookRest loadDataFromNetwork() throws Exception {
                // Fetches with a new OkHttpClient for each load instead of the Spring REST
                // template, and parses the body by hand.
                OkHttpClient httpClient = new OkHttpClient();
                Request request = new Request.Builder().url(getUrl()).build();
                Response httpResponse = null;
                try {
                    httpResponse = httpClient.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The whole body is read into a string and parsed as a JSONObject; BookPages is
                // built from that object and stored as the BookRest data.
                String json = httpResponse.body().string();
                JSONObject responseObject = new JSONObject(json);
                BookRest bookRest = new BookRest();
                BookPages pages = new BookPages(responseObject);
                bookRest.setData(pages);
                return bookRest;
            }
        };
    }

    public SpringAndroidSpiceRequest<SubscriptionStatusResult> requestPurchaseablePlan(AuthorizeInfo authorizeInfo) {
        // There is no app segment here: user 42 gives base/user/42/uihelper/purchasablePlans.
        String purchaseablePlanPath = String.format(ACTION_UIHELP_PURCHASEABLEPLAN, authorizeInfo.getUserId());
        String url = getUrlapiPath() + purchaseablePlanPath;
        return new AuthorizedRequest<SubscriptionStatusResult>(SubscriptionStatusResult.class, url, authorizeInfo) {
            @Override
            public SubscriptionStatusResult loadDataFromNetwork() throws Exception {
                // The fetch goes through getAuthorRest() of AuthorizedRequest, which is built with
                // authorizeInfo, rather than through the custom-header template.
                return getAuthorRest().getForObject(getUrl() , SubscriptionStatusResult.class);
            }
        };
    }


}
