/*
 * Builds request objects for a shop web API and returns them without a result. Each public method
 * assembles an endpoint URL and wraps it in a BaseRestRequest subtype that carries the app code.
 * The URL is made from the shop base URL supplied by ServiceUrls, or from a link the caller passes
 * in, followed by an "app" segment, the app code, an optional content-type segment, a resource
 * path and usually a hideMature query flag. The hideMature value comes either from the caller or
 * from the parental-control preference, which is read again on every call through the application
 * context. Many detail and feature methods also read the current user's access token through
 * UserSessionManager, so a session with an account and token must exist before they are called.
 */
package melnevex.libv3.servicev4.shop;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneChapterStreamingUrlRequest;
import melnevex.libv3.service.shop.ObGetWidgetV2;
import melnevex.libv3.servicev4.shop.category.CategoryRequestResult;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.servicev4.shop.checker.parentcodevalue.BundleCheckerRequest;
import melnevex.libv3.servicev4.shop.detail.DetailInfoRequest;
import melnevex.libv3.servicev4.shop.detail.audio.AudioDetailRequest;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.backissue.DetailBackIssueRequest;
import melnevex.libv3.servicev4.shop.detail.backissue.model.DetailBackIssueResult;
import melnevex.libv3.servicev4.shop.detail.book.BookDetailInfoRequest;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.magazine.MagazineDetailInfoRequest;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.otherissues.DefailOtherIssueRequest;
import melnevex.libv3.servicev4.shop.detail.otherissues.UserAlsoBoughtRequest;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueResult;
import melnevex.libv3.servicev4.shop.detail.rating.DetailRatingRequest;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;
import melnevex.libv3.servicev4.shop.detail.review.DetailReviewRequest;
import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewResult;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.servicev4.shop.feature.request.FeatureWIdgetRequest;
import melnevex.libv3.servicev4.shop.freemium.FreemiumRequest;
import melnevex.libv3.servicev4.shop.freemium.FreemiumRequestResult;
import melnevex.libv3.servicev4.shop.publisher.PublisherCategoryJson;
import melnevex.libv3.servicev4.shop.search.SearchShopRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.skillane.ObGetSkillLaneServiceBuffet;
import melnevex.libv3.servicev4.shop.skillane.ObGetSkillLaneServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.topchart.TopchartCategoriesMenuRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartPaymentMenuRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetJson;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;

/**
 * Holds no per-call state beyond the app code fixed at construction, so one instance can build any
 * number of requests.
 */
public class ShopService {

    /**
     * Set once in the constructor from StorageHelper.folderName, then used both as the path
     * segment after "app" and as the app code handed to every request constructor. If the folder
     * name changes later, only instances created after the change pick it up.
     */
    private String appcode;
    /**
     * Read from ServiceUrls on every call rather than cached, so later requests follow any change
     * to the configured base. The string-concatenating builders append "app/" straight onto this
     * value, so they rely on it ending with a slash.
     */
    private String getUrlapiPath(){
        return ServiceUrls.getShopV4Url();
    }
    /**
     * Base URL for the article service, used only by requestArticleFeature.
     */
    private String getUrlArticleApiPath(){
        return ServiceUrls.getArticleUrl();
    }

    /**
     * Values sent as the "type" query parameter of the shop search. requestGetSearchShopInfoByType
     * maps a ContentType onto one of them.
     */
    private String TYPE_SEARCH_BOOK = "book";
    private String TYPE_SEARCH_MAGAZINE = "magazine";
    private String TYPE_SEARCH_AUDIO = "audio";
    private String TYPE_SEARCH_DISNEY = "disney";
    private String TYPE_SEARCH_SKILLLANE = "skilllane";
    private String TYPE_SEARCH_ALL="all";
    /**
     * Starts with "&" so it can be appended after a "?" or after other parameters already in the
     * URL.
     */
    private String QUERY_PARAM_HIDEMATURE = "&hideMature=";

    /**
     * Captures the app code once, so every URL built by this instance carries the same code unless
     * a method takes its own.
     */
    public ShopService() {
        appcode = StorageHelper.folderName;
    }

    /**
     * Reads the parental-control preference through the context held by AppConfig each time it is
     * called, so a toggle takes effect on the next request built.
     */
    private boolean isHideMature(){
        Context context = AppConfig.getInstance().getContext();
        return AppPreferences.isParentalControlOn(context);
    }
    /**
     * Appends the raw flag as text with no encoding. For example, ".../alsoBought?" with true
     * becomes ".../alsoBought?&hideMature=true".
     */
    private String setHideMatureContent(String url, boolean isParentalControl){
        return url.concat(QUERY_PARAM_HIDEMATURE+isParentalControl);
    }

    /**
     * Builds the URL by string concatenation rather than Uri.Builder, so issueCode is inserted as
     * given with no percent-encoding. The hideMature flag comes from the caller, not from the
     * preference.
     */
    public BaseRestRequest<DetailOtherIssueResult> requestAudioDetailUserAlsoBought(String issueCode, boolean hideMature) {
        String url = getUrlapiPath() + "app/" + appcode + "/audio/" + issueCode + "/alsoBought?";
        url = setHideMatureContent(url,hideMature);
        return new UserAlsoBoughtRequest(
                url, appcode);
    }

    /**
     * Produces app/{appcode}/magazine/{headcode}/rating for magazines and newspapers. Every other
     * type gets app/{appcode}/{headcode}/rating with no type segment; a BOOK with head code H
     * yields app/{appcode}/H/rating?hideMature=false when parental control is off.
     */
    public BaseRestRequest<DetailRatingJson> requestRatingByHeadcode(String headcode, ContentType contentType) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);

        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            // check content type
            builder.appendPath("magazine");
        }
        builder.appendPath(headcode);

        builder.appendPath("rating");
        // appendQueryParameter encodes the value, and String.valueOf turns the boolean into "true"
        // or "false".
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();

        return new DetailRatingRequest(
                newUrl, appcode);
    }

    /**
     * Uses the same path shape as requestRatingByHeadcode but always inserts a type segment keyed
     * to issues. MAGAZINE and NEWSPAPER map to "magazineissue", AUDIO maps to "audio", and every
     * other type, including NONE and NOVEL, maps to "book".
     */
    public BaseRestRequest<DetailRatingJson> requestRatingByIssueCode(String headcode, ContentType contentType) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();

        builder.appendPath("app");
        builder.appendPath(appcode);

        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            // check content type
            builder.appendPath("magazineissue");
        } else {
            if (contentType == ContentType.AUDIO) {
                builder.appendPath("audio");
            } else {
                builder.appendPath("book");
            }
        }
        builder.appendPath(headcode);

        builder.appendPath("rating");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();

        return new DetailRatingRequest(
                newUrl, appcode);
    }

    /**
     * Falls back to hideMature false when AppConfig has no context yet. Magazines and newspapers
     * go to magazineissue/{issueCode}/review, and every other type goes to
     * book/{issueCode}/review.
     */
    public BaseRestRequest<DetailReviewResult> requestReview(ContentType contentType, String issueCode) {
        boolean hideMature = false;
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            hideMature = AppPreferences.isParentalControlOn(context);
        }

        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);

        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            // check content type
            builder.appendPath("magazineissue");
        } else {
            builder.appendPath("book");
        }
        builder.appendPath(issueCode);
        builder.appendPath("review");
        builder.appendQueryParameter("hideMature", String.valueOf(hideMature));

        String newUrl = builder.build().toString();
        return new DetailReviewRequest(
                newUrl, appcode);
    }

    /**
     * Maps the content type to a widget section: plural "books", "magazines" and "newspapers", and
     * singular "novel", "disney", "audio" and "skilllane". A type outside this list adds no
     * segment, which gives app/{appcode}/widgets/newcategories. The query flag comes from
     * isHideMature(), while ObGetWidgetV2 receives the local value that defaults to false when
     * there is no context.
     */
    public BaseRestRequest<CategoryRequestResult> requestNewCategory(
            ContentType contentType) {
        boolean hideMature = false;
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            hideMature = AppPreferences.isParentalControlOn(context);
        }

        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("widgets");
        if (contentType == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (contentType == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (contentType == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (contentType == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (contentType == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        }else if (contentType == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (contentType == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }

        builder.appendPath("newcategories");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));

        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, CategoryRequestResult.class, appcode, hideMature);
    }

    /**
     * Same section mapping and hideMature handling as requestNewCategory, but ends in
     * "categories". For example, NOVEL gives app/{appcode}/widgets/novel/categories?hideMature=….
     */
    public BaseRestRequest<CategoryRequestResult> requestCategory(
            ContentType contentType) {
        boolean hideMature = false;
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            hideMature = AppPreferences.isParentalControlOn(context);
        }

        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("widgets");
        if (contentType == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (contentType == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (contentType == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (contentType == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (contentType == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        }else if (contentType == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (contentType == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }

        builder.appendPath("categories");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));

        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, CategoryRequestResult.class, appcode, hideMature);
    }

    /**
     * Uses the caller's link as the full base and only appends hideMature. The preference is read
     * twice, once for the query and once for the request, so both normally carry the same value.
     */
    public BaseRestRequest<CategoryRequestResult> requestCategoryByLinkUrl(String linkUrl) {
        Uri.Builder builder = Uri.parse(linkUrl).buildUpon();
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, CategoryRequestResult.class, appcode, isHideMature());
    }

    /**
     * Same section mapping as the category builders, ending in "newpublisher", and the result is
     * parsed as PublisherCategoryJson.
     */
    public BaseRestRequest<PublisherCategoryJson> requestCategoryPublisher(
            ContentType contentType) {
        boolean hideMature = false;
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            hideMature = AppPreferences.isParentalControlOn(context);
        }

        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("widgets");
        if (contentType == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (contentType == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (contentType == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (contentType == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (contentType == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        }else if (contentType == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (contentType == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }

        builder.appendPath("newpublisher");
        builder.appendQueryParameter("hideMature",
                String.valueOf(isHideMature()));

        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, PublisherCategoryJson.class, appcode, hideMature);
    }

    /**
     * Identical to requestCategoryPublisher except for the final "publishers" segment.
     */
    public BaseRestRequest<PublisherCategoryJson> requestCategorySubPublisher(
            ContentType contentType) {
        boolean hideMature = false;
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            hideMature = AppPreferences.isParentalControlOn(context);
        }

        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("widgets");
        if (contentType == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (contentType == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (contentType == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (contentType == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (contentType == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        }else if (contentType == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (contentType == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }

        builder.appendPath("publishers");
        builder.appendQueryParameter("hideMature",
                String.valueOf(isHideMature()));

        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, PublisherCategoryJson.class, appcode, hideMature);
    }

    /**
     * Targets the article service rather than the shop base. The path app/{appcode}/widget/feature
     * carries no hideMature query parameter; the flag reaches the request only through the
     * ObGetWidgetV2 constructor.
     */
    public BaseRestRequest<WidgetRequestResultServiceV4> requestArticleFeature() {
        Uri.Builder builder = Uri.parse(getUrlArticleApiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("widget");
        builder.appendPath("feature");
        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, WidgetRequestResultServiceV4.class, appcode, isHideMature());
    }

    /**
     * Delegates with isFree false, so the URL ends in "feature".
     */
    public BaseRestRequest<ObAudioWidgetCoreRequestResult> requestFeature(
            int contentType) {
        return requestFeature(contentType, false);
    }

    /**
     * Takes the numeric form of the content type and compares it with each ContentType's
     * getIntValue(). The section names are singular here, and any value not matched, SKILLLANE
     * included, falls through to "book". For example, AUDIO with isFree true gives
     * app/{appcode}/widgets/audio/free?hideMature=….
     */
    public BaseRestRequest<ObAudioWidgetCoreRequestResult> requestFeature(
            int contentType, boolean isFree) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);

        builder.appendPath("widgets");
        if (contentType == ContentType.MAGAZINE.getIntValue()) {
            // check content type
            builder.appendPath("magazine");
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
            builder.appendPath("newspaper");
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            builder.appendPath("audio");
        }else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
            builder.appendPath("disney");
        }else if (contentType == ContentType.NOVEL.getIntValue()) {
            builder.appendPath("novel");
        } else {
            builder.appendPath("book");
        }
        if (isFree) {
            builder.appendPath("free");
        } else {
            builder.appendPath("feature");
        }

        builder.appendQueryParameter("hideMature",
                String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();

        // Reads the access token through the full session chain, so the user session, its account
        // and its token must all be present when this runs.
        return new FeatureWIdgetRequest(
                newUrl, appcode, UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken()
                .getAccessToken());
    }

    /**
     * Uses a fixed path, app/{appcode}/widgets/freemium/feature, with only hideMature as a
     * variable and the session access token attached.
     */
    public BaseRestRequest<FreemiumRequestResult> requestFreemium() {

        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);

        builder.appendPath("widgets");
        builder.appendPath("freemium");

        builder.appendPath("feature");

        builder.appendQueryParameter("hideMature",
                String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();

        return new FreemiumRequest(
                newUrl, appcode, UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken()
                .getAccessToken());
    }

    /**
     * Appends the paging window to a caller-supplied widget URL, sending skip as "start" and take
     * as "length". With skip 20 and take 10 the query gains start=20&length=10 before hideMature.
     */
    public BaseRestRequest<TopchartWidgetJson> requestTopchartWidgetInfo(String url, int skip,
                                                                         int take) {
        Uri uri = Uri.parse(url);
        if (uri == null)
            return null;

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("start", String.valueOf(skip));
        builder.appendQueryParameter("length", String.valueOf(take));
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();

        return new ObGetWidgetV2<>(
                newUrl, TopchartWidgetJson.class, appcode, isHideMature());
    }

    /**
     * Adds only hideMature to the given URL. The preference is read once here, with false as the
     * default when there is no context, so the query and the request share the same value.
     */
    public BaseRestRequest<TopchartPaymentMenuRequestResult> requestTopchartMenuInfo(String url) {
        boolean hideMature = false;
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            hideMature = AppPreferences.isParentalControlOn(context);
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("hideMature", String.valueOf(hideMature));

        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, TopchartPaymentMenuRequestResult.class, appcode, hideMature);
    }

    /**
     * Returns null instead of a request when the shop base is empty, so callers must check for
     * null. The section mapping matches the category builders. mode picks the final segment, and
     * any value other than 0 or 1 leaves the path ending at the section. hideMature goes to the
     * request object but is not added to this URL's query.
     */
    public BaseRestRequest<TopchartCategoriesMenuRequestResult> requestTopchartMenu(ContentType contentType, int skip,
                                                                                    int take, int mode) {

        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(getUrlapiPath()) || Uri.parse(getUrlapiPath()) == null) {
            return null;
        }

        boolean hideMature = false;
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            hideMature = AppPreferences.isParentalControlOn(context);
        }

        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("widgets");
        if (contentType == ContentType.BOOK) {
            builder.appendPath("books");
        } else if (contentType == ContentType.MAGAZINE) {
            builder.appendPath("magazines");
        } else if (contentType == ContentType.NEWSPAPER) {
            builder.appendPath("newspapers");
        } else if (contentType == ContentType.NOVEL) {
            builder.appendPath("novel");
        } else if (contentType == ContentType.DISNEYBOOK) {
            builder.appendPath("disney");
        }else if (contentType == ContentType.AUDIO) {
            builder.appendPath("audio");
        } else if (contentType == ContentType.SKILLLANE) {
            builder.appendPath("skilllane");
        }

        if (mode == 0) { // Topchart
            builder.appendPath("topchart");
        } else if (mode == 1) { // New Arrival
            builder.appendPath("newarrival");
        }

        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, TopchartCategoriesMenuRequestResult.class, appcode, hideMature);
    }

    // /// WIDGET

    public <T> BaseRestRequest<T> requestWidgetInfo(String url, int skip, int take, boolean hideMature, Class<T> resultClassType) {
        // Uses the caller's hideMature for both the query and the request. Parameters are appended
        // in the order hideMature, start, length after whatever query the URL already holds, and
        // the result is parsed into the class the caller passes.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("hideMature", String.valueOf(hideMature));
        builder.appendQueryParameter("start", String.valueOf(skip));
        builder.appendQueryParameter("length", String.valueOf(take));
        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(newUrl,
                resultClassType, appcode, hideMature);
    }

    /**
     * The appcode parameter shadows the field, so both the URL and the request use the caller's
     * value. query is percent-encoded before it is concatenated into the URL.
     */
    public BaseRestRequest<SearchShopResult> requestGetSearchShopInfoByType(ContentType contentType, boolean hideMature,
                                                                            String query, int start, int length, String appcode, String token) {
        // Builds the query by hand in the order keyword, start, length, type, hideMature. For
        // example, BOOK, query "a b", start 0, length 20 and hideMature false give
        // app/{appcode}/widget/search?keyword=a%20b&start=0&length=20&type=book&hideMature=false.
        String url = getUrlapiPath().concat("app/");
        url = url.concat(appcode).concat("/widget/");
        url = url.concat("search?keyword=").concat(Uri.encode(query));
        url = url.concat("&start=").concat(String.valueOf(start));
        url = url.concat("&length=").concat(String.valueOf(length));

        // NONE means search every type. MAGAZINE and NEWSPAPER share the "magazine" value, and
        // BOOK, NOVEL and any type not named here fall back to "book".
        if (contentType == ContentType.NONE){
            url = url.concat("&type="+TYPE_SEARCH_ALL);
        }else if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER){
            url = url.concat("&type="+TYPE_SEARCH_MAGAZINE);
        }else if (contentType == ContentType.AUDIO){
            url = url.concat("&type="+TYPE_SEARCH_AUDIO);
        }else if (contentType == ContentType.DISNEYBOOK){
            url = url.concat("&type="+TYPE_SEARCH_DISNEY);
        }else if (contentType == ContentType.SKILLLANE){
            url = url.concat("&type="+TYPE_SEARCH_SKILLLANE);
        }else{
            url = url.concat("&type="+TYPE_SEARCH_BOOK);
        }

        url = setHideMatureContent(url,hideMature);
        // Uses the token passed in rather than the one in the current session.
        return new SearchShopRequest(url, appcode, token);
    }

    // ////////////Detail////////////

    public BaseRestRequest<MagazineDetailInfoResult> requestMagazineDetail(String issueCode) {
        // Looks up a single issue under "magazineissue" by issue code, with the session access
        // token attached.
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("magazineissue");
        builder.appendPath(issueCode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();
        return new MagazineDetailInfoRequest(
                newUrl, MagazineDetailInfoResult.class, appcode, UserSessionManager
                .getInstance().getUserSession().getAccount()
                .getToken().getAccessToken());
    }

    /**
     * Same as requestMagazineDetail but keyed by head code under "magazine", and parsed into the
     * same result class.
     */
    public BaseRestRequest<MagazineDetailInfoResult> requestMagazineDetailByHeadCode(String headCode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("magazine");
        builder.appendPath(headCode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();
        return new MagazineDetailInfoRequest(
                newUrl, MagazineDetailInfoResult.class, appcode, UserSessionManager
                .getInstance().getUserSession().getAccount()
                .getToken().getAccessToken());
    }

    /**
     * Builds app/{appcode}/{magazine|newspaper}/{headcode}/issue/{issueCode}. Any type other than
     * MAGAZINE or NEWSPAPER adds no type segment, and the hideMature flag comes from the caller.
     */
    public BaseRestRequest<DetailOtherIssueResult> requestMagazineUserAlsoBought(
            String magazineHeadcode, String issueCode, boolean isHideMature,
            ContentType contenttype) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        if (contenttype == ContentType.MAGAZINE) {
            builder.appendPath("magazine");
        } else if (contenttype == ContentType.NEWSPAPER) {
            builder.appendPath("newspaper");
        }
        builder.appendPath(magazineHeadcode);
        builder.appendPath("issue");
        builder.appendPath(issueCode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature));
        String newUrl = builder.build().toString();
        return new UserAlsoBoughtRequest(
                newUrl, appcode);
    }

    /**
     * Pages through a title's back issues, with start and length sent as given and followed by
     * hideMature from the preference.
     */
    public BaseRestRequest<DetailBackIssueResult> requestBackIssue(String magazineHeadcode, int start, int length) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("magazine");
        builder.appendPath(magazineHeadcode);
        builder.appendPath("backissue");
        builder.appendQueryParameter("start", String.valueOf(start));
        builder.appendQueryParameter("length", String.valueOf(length));
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();
        return new DetailBackIssueRequest(
                newUrl, appcode, UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken()
                .getAccessToken());
    }

    /**
     * DISNEYBOOK uses the "disney" segment and every other type uses "book". The author id is
     * turned into text as its own segment, for example
     * app/{appcode}/book/H/author/42?hideMature=….
     */
    public BaseRestRequest<DetailOtherIssueResult> requestIssueByAuthor(String headcode, int authorId, ContentType contentType) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        if (contentType == ContentType.DISNEYBOOK){
            builder.appendPath("disney");
        }else {
            builder.appendPath("book");
        }
        builder.appendPath(headcode);
        builder.appendPath("author");
        builder.appendPath(String.valueOf(authorId));
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();

        return new DefailOtherIssueRequest(
                newUrl, appcode, UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken()
                .getAccessToken());
    }

    /**
     * Returns items related to a book head code at app/{appcode}/book/{headcode}/relate.
     */
    public BaseRestRequest<DetailOtherIssueResult> requestRelatedBook(String headcode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("book");
        builder.appendPath(headcode);
        builder.appendPath("relate");
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();
        return new DefailOtherIssueRequest(
                newUrl, appcode, UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken()
                .getAccessToken());
    }

    /**
     * Passes the link through unchanged, with no hideMature parameter, and returns a raw request
     * whose result type is whatever resultClassType the caller gives.
     */
    public BaseRestRequest requestDetailInfoWithLinkUrl(String url, Class resultClassType) {
        return new DetailInfoRequest(url, resultClassType, appcode, UserSessionManager
                .getInstance().getUserSession().getAccount().getToken()
                .getAccessToken());
    }

    /**
     * Book counterpart of requestAudioDetailUserAlsoBought. It is built by string concatenation
     * with the caller's flag, giving .../book/{headcode}/alsoBought?&hideMature=….
     */
    public BaseRestRequest<DetailOtherIssueResult> requestBookDetailUserAlsoBought(String headcode, boolean isHideMature) {
        String url = getUrlapiPath() + "app/" + appcode + "/book/" + headcode + "/alsoBought?";
        url = setHideMatureContent(url,isHideMature);
        return new UserAlsoBoughtRequest(
                url, appcode);
    }

    /**
     * Fetches audio details at app/{appcode}/audio/{headcode} and attaches the session access
     * token.
     */
    public BaseRestRequest<AudioDetailJson> requestAudioDetail(String headcode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("audio");
        builder.appendPath(headcode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();
        return new AudioDetailRequest(
                newUrl, appcode,UserSessionManager
                .getInstance().getUserSession().getAccount().getToken()
                .getAccessToken());
    }

    /**
     * Fetches book details at app/{appcode}/book/{headcode} and attaches the session access token.
     */
    public BaseRestRequest<BookDetailInfoResult> requestBookDetail(String headcode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("book");
        builder.appendPath(headcode);
        builder.appendQueryParameter("hideMature", String.valueOf(isHideMature()));
        String newUrl = builder.build().toString();
        return new BookDetailInfoRequest(
                newUrl, appcode, UserSessionManager.getInstance()
                .getUserSession().getAccount().getToken()
                .getAccessToken());
    }

    /**
     * Appends only the caller's hideMature to the given URL and passes the same value to the
     * request.
     */
    public BaseRestRequest<CategorySortMenuJson> requestCategorySortMenuJson(
            String url, boolean hideMature) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("hideMature", String.valueOf(hideMature));
        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, CategorySortMenuJson.class, appcode, hideMature);
    }

    /**
     * Builds app/{issueCode}/bundle/{bundleId}, putting issueCode in the segment after "app". The
     * instance app code and parentCode go to BundleCheckerRequest instead of the URL, and no
     * hideMature parameter is added.
     */
    public BundleCheckerRequest requestBundleParentCode(String issueCode, String bundleId, String parentCode) {
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(issueCode);
        builder.appendPath("bundle");
        builder.appendPath(bundleId);
        String newUrl = builder.build().toString();
        BundleCheckerRequest result = new BundleCheckerRequest(
                newUrl, appcode, parentCode);

        return result;
    }

    // /// Skill Lane

    public BaseRestRequest<SkillLaneChapterStreamingUrlResult> requestSkillLaneStreamingUrl(String userAppCode, String parentId, int parentCode, int chapterId) {
        // Builds app/{userAppCode}/skilllane/course/{parentId}/chapter/{parentCode} using the
        // caller's app code instead of the field. That code is also passed to the request along
        // with hideMature from the preference.
        String url = getUrlapiPath();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendPath("app");
        builder.appendPath(userAppCode);
        builder.appendPath("skilllane");
        builder.appendPath("course");
        builder.appendPath(parentId);
        builder.appendPath("chapter");
        builder.appendPath(String.valueOf(parentCode));
        String newUrl = builder.build().toString();
        return new SkillLaneChapterStreamingUrlRequest(newUrl, userAppCode, isHideMature());
    }

    public BaseRestRequest<SkillLaneChapterStreamingUrlResult> requestCorpSkillLaneStreamingUrl(String userAppCode, String parentId, int parentCode, int chapterId) {
        // Starts from a fixed base instead of ServiceUrls, with the device id from AppConfig in
        // the segment after "app" and no "skilllane" segment. The path is
        // app/{deviceId}/course/{parentId}/chapter/{parentCode}.
        boolean useHttps = ServiceUrls.useHttps;
        String url = "http://corporate-courses.example/";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendPath("app");
        builder.appendPath(AppConfig.getInstance().getDeviceId());
        builder.appendPath("course");
        builder.appendPath(parentId);
        builder.appendPath("chapter");
        builder.appendPath(String.valueOf(parentCode));
        String newUrl = builder.build().toString();
        return new SkillLaneChapterStreamingUrlRequest(newUrl, userAppCode, isHideMature());
    }

    public BaseRestRequest<DetailSkillLaneRequestResultServiceV4> requestSkillLaneDetail(String linkURl) {
        // Defaults to false when no context is available, then reads the parental-control
        // preference.
        boolean isHideMature = false;
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            isHideMature = AppPreferences.isParentalControlOn(context);
        }

        // Chooses the request class by substring. Any link containing "skilllanesvc" is parsed by
        // the buffet request, and every other link by the course request. linkURl must not be
        // null, because contains is called on it.
        if (linkURl.contains("skilllanesvc")) {
            //Request to learn more buffet
            return new ObGetSkillLaneServiceBuffet(linkURl, appcode, isHideMature);
        } else {
            //Request to the normal course
            return new ObGetSkillLaneServiceV4(linkURl, appcode, isHideMature);
        }
    }

    public BaseRestRequest<WidgetRequestResultServiceV4> requestSkillLaneFeature(boolean isFree) {
        // Builds app/{appcode}/widgets/skilllane/highlight. The isfree=true parameter is added
        // only when isFree is set, and hideMature reaches the request only through the
        // constructor, not the query.
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app");
        builder.appendPath(appcode);
        builder.appendPath("widgets");
        builder.appendPath("skilllane");
        builder.appendPath("highlight");
        if (isFree) {
            builder.appendQueryParameter("isfree", "true");
        }

        String newUrl = builder.build().toString();
        return new ObGetWidgetV2<>(
                newUrl, WidgetRequestResultServiceV4.class, appcode, isHideMature());
    }
}
