/*
 * Builds RoboSpice request objects for the store, widget, catalog, payment, messaging,
 * subscription and SkillLane endpoints. Most builder methods join a base URL from ServiceUrls with
 * an endpoint name or path. They hand that URL, with the app code held in appcode, to a request
 * class, and the caller runs the result through a spice manager. A static Android context stored
 * by createInstance decides whether parental control hides mature content; most builders use false
 * when no context is stored. The message methods delegate to the current user client's message
 * API, and startGetAudioWidgetPackage is the only method that executes a request itself, copying
 * package links into AppFeatureFlags.
 */
package melnevex.libv3.service.shop;

import android.content.Context;
import android.net.Uri;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.core.api.model.ZItemListRequest;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailList;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailListLoader;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore;
import melnevex.lib.storage.AppPreferences;
import melnevex.libv3.service.shop.payment.CanPurchaseProductGooglePlayRequest;
import melnevex.libv3.service.shop.payment.CanPurchaseProductRequest;
import melnevex.libv3.service.shop.payment.PaymentResultCore;
import melnevex.libv3.service.shop.payment.PreparePurchaseOnePriceGooglePlayRequest;
import melnevex.libv3.service.subscription.SubscriptionRequest;
import melnevex.libv3.service.subscription.model.SubscriptionResponse;
import melnevex.libv3.servicev4.profile.DefaultValueSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.profile.ObGetSkillLaneConnectServiceV4;
import melnevex.libv3.servicev4.profile.ObGetSkillLaneProfileConnectedServiceV4;
import melnevex.libv3.servicev4.profile.ProfileSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.category.CategorySortMenuJson;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import app.support.TaggedLog;
import app.config.AppFeatureFlags;

public class ObServiceContext {
  /**
   * Static, so it is shared by every instance, including ones made through the public constructor.
   * It stays null until createInstance runs, and the parental-control lookups below check it
   * before use.
   */
  private static Context mContext;
  /**
   * Public and not final, so callers can replace it. Because it is built during class
   * initialisation, its appcode is taken from StorageHelper.folderName at that moment.
   */
  public static ObServiceContext INSTANCE = new ObServiceContext();
  /**
   * Captured once when the instance is constructed. A later change to StorageHelper.folderName
   * does not reach an existing instance. This value is sent with nearly every store request below.
   */
  private String appcode = StorageHelper.folderName;

  public ObServiceContext() {
  }

  public static ObServiceContext getInstance() {
    return INSTANCE;
  }

  /**
   * Writes the shared static context, so the call affects every instance and not just this one.
   * Call it before building requests that read parental control, or those requests will treat
   * parental control as off.
   */
  public void createInstance(Context context) {
    mContext = context;
  }


  public Context getContext() {
    return mContext;
  }

  /**
   * Starts from guest values ("Guest" and not a test user) and replaces them with the account
   * token's key and test flag only when the session is registered. The returned map always carries
   * the four keys TokenKey, IsTestUser, AppCode and TokenVersion, with TokenVersion fixed at 2.
   */
  public Map<String, Object> getDataTokenContext() {
    String tokenKey = "Guest";
    boolean isTestUser = false;
    if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
      tokenKey = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getTokenKey();
      isTestUser = UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest();
    }
    Map<String, Object> dataToken = new HashMap<>();
    dataToken.put("TokenKey", tokenKey);
    dataToken.put("IsTestUser", isTestUser);
    dataToken.put("AppCode", appcode);
    dataToken.put("TokenVersion", 2);
    return dataToken;
  }

  public SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> requestAudioWidget(String widgetId) {
    // Reads the token from the session account without the isRegistered check used in
    // getDataTokenContext, so a usable account and token must already exist in the session.
    String tokenKey = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getTokenKey();
    String webUrl = ServiceUrls.getWidgetUrl() + widgetId;
    boolean isParentalControl = false;
    if (mContext != null) {
      isParentalControl = AppPreferences.isParentalControlOn(mContext);
    }

    // The mature filter is appended as a query parameter. The separator depends on whether the URL
    // built so far already has a query. For example, "w1" gives "...w1?hideMature=true", while
    // "w1?start=0&length=20" gives "...w1?start=0&length=20&hideMature=true".
    if (isParentalControl) {
      if (webUrl.contains("?")) {
        webUrl = webUrl + "&hideMature=true";
      } else {
        webUrl = webUrl + "?hideMature=true";
      }
    }

    // The parental flag is passed to the request as well as being encoded in the URL.
    return new ObserviceAudioWidget(webUrl, appcode, tokenKey, BaseRestRequest.TOKEN_VERSION_2, isParentalControl);
  }

  public SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> requestAudioWidget(String widgetId
      , int start, int length) {
    // Paging is folded into the id string before delegating. The single-argument method then sees
    // the "?" and joins any hideMature flag with "&".
    return requestAudioWidget( widgetId + "?start=" + start + "&length=" + length);
  }

  public SpringAndroidSpiceRequest<AudioBookDetailList> requestAudioWidgetDetail(String widgetId) {
    // Unlike requestAudioWidget, this adds no token and no parental-control parameter to the URL.
    final String webUrl = ServiceUrls.getWidgetUrl() + widgetId;

    return new AudioBookDetailListLoader(webUrl);
  }

  public void startGetAudioWidgetPackage(final JsonErrorSpiceRequest spiceManager, final RequestListener requestListener) {
    // The widget id doubles as the RoboSpice cache key, and the default cache duration comes from
    // AppFeatureFlags. A cached result therefore also triggers the URL copying below.
    spiceManager.execute(getInstance().requestAudioWidget(AppFeatureFlags.audioPackageWidgetId)
        , AppFeatureFlags.audioPackageWidgetId
        , AppFeatureFlags.CachePolicy.defaultDuration
        , new RequestListener<ObAudioWidgetCoreRequestResult>() {
          @Override
          public void onRequestFailure(SpiceException spiceException) {
            // Failures are forwarded only when the caller supplied a listener; a null listener
            // means errors are silently dropped.
            if (requestListener != null) {
              requestListener.onRequestFailure(spiceException);
            }
          }

          @Override
          public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {
            // A null result returns before the caller's listener is notified, so the caller gets
            // neither success nor failure in that case.
            if (result == null) {
              return;
            }
            // Each widget name is compared against the six configured package names in order, and
            // the first match decides which static URL field receives the widget's link. Names
            // matching none of them are skipped. A later widget with the same name overwrites the
            // URL stored by an earlier one.
            for (AudioBookInfo2 widget : result.getResult().getWidgets()) {
              String nameEn = widget.getName();
              if (nameEn.equals(AppFeatureFlags.firstPackageName)) {
                AppFeatureFlags.firstPackageUrl = widget.getLinkUrl();
              } else if (nameEn.equals(AppFeatureFlags.secondPackageName)) {
                AppFeatureFlags.secondPackageUrl = widget.getLinkUrl();
              } else if (nameEn.equals(AppFeatureFlags.thirdPackageName)) {
                AppFeatureFlags.thirdPackageUrl = widget.getLinkUrl();
              } else if (nameEn.equals(AppFeatureFlags.fourthPackageName)) {
                AppFeatureFlags.fourthPackageUrl = widget.getLinkUrl();
              } else if (nameEn.equals(AppFeatureFlags.fifthPackageName)) {
                AppFeatureFlags.fifthPackageUrl = widget.getLinkUrl();
              } else if (nameEn.equals(AppFeatureFlags.sixthPackageName)) {
                AppFeatureFlags.sixthPackageUrl = widget.getLinkUrl();
              }
            }
            // The caller is told of success only after the package URLs have been updated, so a
            // listener can read them straight away.
            if (requestListener != null) {
              requestListener.onRequestSuccess(result);
            }
          }
        });
  }

  public SpringAndroidSpiceRequest<AudioBookDetailList> requestAudioWidgetDetailByAudioId(String audioId,
                                                                   String appId) {
    // Builds the path "app/{appId}/audio/{audioId}" under the widget base URL. For example, appId
    // "5" and audioId "77" give "{widgetUrl}app/5/audio/77".
    final String webUrl = ServiceUrls.getWidgetUrl().concat("app/").concat(appId+"/").concat("audio/")
        .concat(audioId);
    return new AudioBookDetailListLoader(webUrl);
  }


  public SpringAndroidSpiceRequest<BookRequestResult> requestBookInfos(String itemId) {
    // Wraps the single id in a one-element list so both overloads share one request path.
    List<String> requestLists = new ArrayList<>();
    requestLists.add(itemId);
    return requestBookInfos(requestLists);
  }

  public SpringAndroidSpiceRequest<BookRequestResult> requestBookInfos(List<String> itemId) {
    String webUrl = ServiceUrls.getStoreUrl() + "GetBookInfos";
    return new ObBookInfoRequest(webUrl, appcode, itemId);
  }

  public SpringAndroidSpiceRequest<BookPagesRequestResult> requestBookPages(String bookId) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetBookPages";
    return new ObBookPagesRequest(webUrl, appcode, bookId);
  }

  public SpringAndroidSpiceRequest<ItemChatRequestResult> requestItemChat(String itemId, int toLoadSize, int maxDisplayNumber, int sort) {
    String webUrl = ServiceUrls.getStoreUrl() + "GetItemMessage";
    return new ObItemChatRequest(webUrl, appcode, itemId, toLoadSize, maxDisplayNumber, sort);
  }

  public SpringAndroidSpiceRequest<ZItemListRequest> createItemRequest(String itemCode, int itemType) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetItemUrl";
    return new ObGetItemUrl(webUrl, appcode, itemType, itemCode);
  }

  public SpringAndroidSpiceRequest<ItemRatingRequestResult> requestItemRating(int itemType, String itemId) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetItemRating";
    return new ObItemRatingRequest(webUrl, appcode, itemType, itemId);
  }

  public SpringAndroidSpiceRequest<ItemReviewRequestResult> requestItemReview(String itemId, int toLoadSize, int maxDisplayNumber, int sort) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetItemReview";
    return new ObItemReviewRequest(webUrl, appcode, itemId, toLoadSize, maxDisplayNumber, sort);
  }

  public SpringAndroidSpiceRequest<MagazineRequestResult> requestMagazineInfo(String magazineId) {
    // The single-id form wraps the id in a one-element list and reuses the list overload.
    List<String> requestLists = new ArrayList<>();
    requestLists.add(magazineId);
    return requestMagazineInfo(requestLists);
  }

  public SpringAndroidSpiceRequest<MagazineRequestResult> requestMagazineInfo(List<String> magazineId) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetMagazineInfosEx";
    return new ObMagazineInfoRequest(webUrl, appcode, magazineId);
  }

  public SpringAndroidSpiceRequest<MagazineIssueRequestResult> requestMagazineIssueInfo(String issueId) {
    // The single-id form wraps the id in a one-element list and reuses the list overload.
    List<String> requestLists = new ArrayList<>();
    requestLists.add(issueId);
    return requestMagazineIssueInfo(requestLists);
  }

  public SpringAndroidSpiceRequest<MagazineIssueRequestResult> requestMagazineIssueInfo(List<String> issueId) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetMagazineIssueInfos";
    return new ObMagazineIssueRequest(webUrl, appcode, issueId);
  }

  public SpringAndroidSpiceRequest<MetaBookRequestResult> requestMetaBook(String metaBookId, int iStart, int iEnd) {
    String webUrl = ServiceUrls.getStoreUrl() + "GetMetaBookInfos";
    return new ObMetaBookRequest(webUrl, appcode, metaBookId, iStart, iEnd);
  }

  public SpringAndroidSpiceRequest<MetaMagazineIssueRequestResult> requestMetaMagazineIssue(String issueId, int iStart, int iEnd) {
    String webUrl = ServiceUrls.getStoreUrl() + "GetMetaMagazineIssueInfos";
    return new ObMetaMagazineIssueRequest(webUrl, appcode, issueId, iStart, iEnd);
  }


  // SEARCH && BROWSE
  public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseBookAuthor() {
    // Each browse, category, feature, new-release and top-seller method below only fixes a widget
    // id string. The parental-control flag is added inside requestGetWidgetByID.
    return requestGetWidgetByID("0.browse.author");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseBookPublisher() {
    return requestGetWidgetByID("0.browse.publisher_book");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseMagazinePublisher() {
    return requestGetWidgetByID("0.browse.publisher_magazine");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseMagazineTitle() {
    return requestGetWidgetByID("0.browse.magazine");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestCategories() {
    return requestGetWidgetByID("0.categories");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestCategoriesTop() {
    return requestGetWidgetByID("0.categories_top");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureBook() {
    return requestGetWidgetByID("0.feature_book");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureDisney() {
    return requestGetWidgetByID("0.feature_disney");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureMagazine() {
    return requestGetWidgetByID("0.feature_magazine");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureNewspaper() {
    return requestGetWidgetByID("0.feature_newspaper");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureNovel() {
    return requestGetWidgetByID("0.feature_novel");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseBookFree() {
    return requestGetWidgetByID("0.newrelease_book_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseBookPaid() {
    return requestGetWidgetByID("0.newrelease_book_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseDisneyFree() {
    return requestGetWidgetByID("0.newrelease_disney_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseDisneyPaid() {
    return requestGetWidgetByID("0.newrelease_disney_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseMagazineFree() {
    return requestGetWidgetByID("0.newrelease_magazine_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseMagazinePaid() {
    return requestGetWidgetByID("0.newrelease_magazine_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNewspaperFree() {
    return requestGetWidgetByID("0.newrelease_newspaper_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNewspaperPaid() {
    return requestGetWidgetByID("0.newrelease_newspaper_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNovelFree() {
    return requestGetWidgetByID("0.newrelease_novel_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNovelPaid() {
    return requestGetWidgetByID("0.newrelease_novel_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerBookFree() {
    return requestGetWidgetByID("0.topseller_book_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerBookPaid() {
    return requestGetWidgetByID("0.topseller_book_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerDisneyBookFree() {
    return requestGetWidgetByID("0.topseller_disney_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerDisneyBookPaid() {
    return requestGetWidgetByID("0.topseller_disney_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerMagazineFree() {
    return requestGetWidgetByID("0.topseller_magazine_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerMagazinePaid() {
    return requestGetWidgetByID("0.topseller_magazine_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNewspaperFree() {
    return requestGetWidgetByID("0.topseller_newspaper_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNewspaperPaid() {
    return requestGetWidgetByID("0.topseller_newspaper_paid");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNovelFree() {
    return requestGetWidgetByID("0.topseller_novel_free");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNovelPaid() {
    return requestGetWidgetByID("0.topseller_novel_paid");
  }

  public SpringAndroidSpiceRequest<SearchBookInfoResult> requestSearchBookInfo(String query, String category, int start, int length) {
    final String webUrl = ServiceUrls.getStoreUrl() + "SearchBookInfo";
    // The flag is false when no context has been stored. Note that length is handed to the request
    // ahead of start, the reverse of this method's parameter order.
    final boolean isParentalControl;
    if (mContext != null) {
      isParentalControl = AppPreferences.isParentalControlOn(mContext);
    }else{
      isParentalControl = false;
    }
    return new ObSearchBookInfo(webUrl, appcode, query, category, length, start,isParentalControl);
  }

  public SpringAndroidSpiceRequest<SearchDisneyInfoResult> requestSearchDisneyInfo(String query, String category, int start, int length) {
    final String webUrl = ServiceUrls.getStoreUrl() + "SearchDisneyInfo";
    // The same parental-control fallback as the book search applies, and length again precedes
    // start in the constructor call.
    final boolean isParentalControl;
    if (mContext != null) {
      isParentalControl = AppPreferences.isParentalControlOn(mContext);
    }else{
      isParentalControl = false;
    }
    return new ObSearchDisneyInfo(webUrl, appcode, query, category, length, start,isParentalControl);
  }

  public SpringAndroidSpiceRequest<SearchMagazineInfoResult> requestSearchMagazineInfo(String query, String category, int start, int length) {
    final String webUrl = ServiceUrls.getStoreUrl() + "SearchMagazineInfo";
    // The same parental-control fallback applies, and the arguments again pass length before
    // start.
    final boolean isParentalControl;
    if (mContext != null) {
      isParentalControl = AppPreferences.isParentalControlOn(mContext);
    }else{
      isParentalControl = false;
    }
    return new ObSearchMagazineInfo(webUrl, appcode, query, category, length, start,isParentalControl);
  }

  public SpringAndroidSpiceRequest<SearchNovelInfoResult> requestSearchNovelInfo(String query, String category, int start, int length) {
    final String webUrl = ServiceUrls.getStoreUrl() + "SearchNovelInfo";
    // The same parental-control fallback applies, and the arguments again pass length before
    // start.
    final boolean isParentalControl;
    if (mContext != null) {
      isParentalControl = AppPreferences.isParentalControlOn(mContext);
    }else{
      isParentalControl = false;
    }
    return new ObSearchNovelInfo(webUrl, appcode, query, category, length, start,isParentalControl);
  }

  @Deprecated
  public SpringAndroidSpiceRequest<MetaBookRequestResult> requestSearchBookInfo_Deprecated(final String metaBookId, int iStart, int iEnd) {
    // Hits the same GetMetaBookInfos endpoint as requestMetaBook but through a different request
    // class.
    final String webUrl = ServiceUrls.getStoreUrl() + "GetMetaBookInfos";
    return new ObSearchMetaBookInfoRequest(webUrl, appcode, metaBookId, iStart, iEnd);
  }

  public SpringAndroidSpiceRequest<MetaMagazineRequestResult> requestSearchMetaMagazineInfo(final String metaMagazineId, int iStart, int iEnd) {
    String webUrl = ServiceUrls.getStoreUrl() + "GetMetaMagazineInfos";
    return new ObSearchMetaMagazineInfoRequest(webUrl, appcode, metaMagazineId, iStart, iEnd);
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestSearchBookIDInfo() {
    return requestGetWidgetByID("0.search_book");
  }

  public SpringAndroidSpiceRequest<WidgetRequestResult> requestSearchMagazineIDInfo() {
    return requestGetWidgetByID("0.search_magazine");
  }

  /**
   * Shared by every fixed-id widget method above. The widget id goes to the request as a separate
   * argument rather than into the URL.
   */
  public SpringAndroidSpiceRequest<WidgetRequestResult> requestGetWidgetByID(String widgetId) {
    final boolean isParentalControl;
    if (mContext != null) {
      isParentalControl = AppPreferences.isParentalControlOn(mContext);
    }else{
      isParentalControl = false;
    }

    final String webUrl = ServiceUrls.getStoreUrl() + "GetWidgetInfo";
    return new ObGetWidgetByID(webUrl, appcode, widgetId,isParentalControl);
  }

  public SpringAndroidSpiceRequest<SubWidgetRequestResult> requestGetSubWidgetInfo(String widgetId, int iStart, int iEnd) {
    // The same parental-control fallback applies; iStart and iEnd give the paging window of the
    // sub-widget.
    final boolean isParentalControl;
    if (mContext != null) {
      isParentalControl = AppPreferences.isParentalControlOn(mContext);
    }else{
      isParentalControl = false;
    }

    final String webUrl = ServiceUrls.getStoreUrl() + "GetSubWidgetInfo";
    return new ObSubWidgetInfoRequest(webUrl, appcode, widgetId, iStart, iEnd, isParentalControl);
  }

  // return ListBookRelateResult
  public SpringAndroidSpiceRequest<ListBookRelateResult> requestDetailRelatedBook(int iStart, int iLimit, String id) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetBookRelate";
    return new ObDetailBookRelatedRequest(webUrl, appcode, id, iStart, iLimit);
  }

  public SpringAndroidSpiceRequest<Object> requestObSubmitChat(int itemType, String itemId, String displayName, String userId, String message) {
    String webUrl = ServiceUrls.getStoreUrl() + "SubmitItemMessage";
    return new ObSubmitChat(webUrl, appcode, itemType, itemId, displayName, userId, message);
  }

  public SpringAndroidSpiceRequest<Object> requestObSubmitReview(int itemType, String melnevexUserName, String itemId, String userId, int rating, String review) {
    String webUrl = ServiceUrls.getStoreUrl() + "SubmitItemReview";
    return new ObSubmitReview(webUrl, appcode, itemType, melnevexUserName, itemId, userId, rating, review);
  }

  public SpringAndroidSpiceRequest<WidgetListRequestResult> requestGetBackIssueByMagazineCode(final String magazineCode) {
    String webUrl = ServiceUrls.getStoreUrl() + "GetWidgetBackIssueMagazine";
    return new GetWidgetBackIssueMagazine(webUrl, appcode, magazineCode);
  }

  public SpringAndroidSpiceRequest<ObIsUerWishRequestResult> requestGetIsUserWishInfo(final int itemType, String itemId) {
    String webUrl;
    // Only the BOOK and NOVEL content types use the book wish endpoint. Every other type value,
    // whatever it is, goes to IsUserWishmagazine.
    if ((itemType == ContentType.BOOK.getIntValue()) || (itemType == ContentType.NOVEL.getIntValue())) {
      webUrl = ServiceUrls.getStoreUrl() + "IsUserWishBook";
    } else {
      webUrl = ServiceUrls.getStoreUrl() + "IsUserWishmagazine";
    }
    // Passes the stored context without the null fallback used elsewhere, so createInstance should
    // have run first.
    boolean isParentalControl = AppPreferences.isParentalControlOn(getContext());
    ObRequestIsUserWishInfo request = new ObRequestIsUserWishInfo(webUrl, appcode, itemId, itemType , isParentalControl);
    // This is the only builder here that sets a retry policy explicitly, using RoboSpice's default
    // retry policy.
    request.setRetryPolicy(new com.octo.android.robospice.retry.DefaultRetryPolicy());
    return request;
  }


  public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestMelnevexMeFreeForBook(String bookId, String directoryName) {
    // Catalog path "app/{directoryName}/book/{bookId}". For example, directory "D" and book "42"
    // give "{catalogUrl}app/D/book/42".
    String drmConfig = ServiceUrls.getCatalogUrl() + "app/" + directoryName + "/book/" + bookId;
    final ObserviceMelnevexMeFree request = new ObserviceMelnevexMeFree(drmConfig, directoryName);
    return request;
  }

  public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestMelnevexMeFreeForAudio(String audioId, String directoryName) {
    // Same shape as the book variant, with the "audio" segment.
    String drmConfig = ServiceUrls.getCatalogUrl() + "app/" + directoryName + "/audio/" + audioId;
    final ObserviceMelnevexMeFree request = new ObserviceMelnevexMeFree(drmConfig, directoryName);
    return request;
  }

  public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestGetMelnevexMeFree(String itemId, String directoryCode) {
    // Same shape as the book and audio variants, with the "magazineIssue" segment.
    String oomsFreeUrl = ServiceUrls.getCatalogUrl() + "app/" + directoryCode +
        "/magazineIssue/" + itemId;

    final ObserviceMelnevexMeFree request = new ObserviceMelnevexMeFree(oomsFreeUrl, directoryCode);
    return request;
  }

  /*UserInfo*/
  public SpringAndroidSpiceRequest<GetUserWishBookInfoResult> requestGetUserWishBookInfo(int iStart, int iEnd, String userId, int limitDay, boolean hideMature) {
    // The hideMature choice comes from the caller here rather than from the stored context.
    final String webUrl = ServiceUrls.getStoreUrl() + "GetUserWishBookInfo";
    return new ObRequestUserWishBookInfo(webUrl, appcode, iStart, iEnd, userId, limitDay, hideMature);
  }

  public SpringAndroidSpiceRequest<GetUserWishMagazineInfoResult> requestGetUserWishMagazineInfo(int iStart, int iEnd, String userId, int limitDay, boolean hideMature) {
    // As with the book wish list, the caller decides hideMature and limitDay.
    final String webUrl = ServiceUrls.getStoreUrl() + "GetUserWishMagazineInfo";
    return new ObRequestUserWishMagazineInfo(webUrl, appcode, iStart, iEnd, userId, limitDay, hideMature);
  }

  public BaseRestRequest<CategorySortMenuJson> requestInternalTestArticleSortMenuJson(String widgetId) {
    final String finalWebUrl = ServiceUrls.getArticleUrl() + widgetId;
    // The URL is parsed and rebuilt through Uri.Builder without adding parameters, so only Uri's
    // own normalisation can change it.
    final Uri.Builder builder = Uri.parse(finalWebUrl).buildUpon();
    final String url = builder.build().toString();
    // Uses the generic widget request with CategorySortMenuJson as the target type and the last
    // flag set to false.
    return new ObGetWidgetV2<CategorySortMenuJson>(url, CategorySortMenuJson.class, appcode, false);
  }

  public SpringAndroidSpiceRequest<SubscriptionOptionsRequestResult> requestSubscription(String subscriptionPcode) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetSubscriptionOptions";
    ObSubscriptionRequest request = new ObSubscriptionRequest(webUrl, this.appcode, subscriptionPcode);
    return request;
  }


  public SpringAndroidSpiceRequest<ValueBooleanCore> requestPreparePurchaseOnePriceGooglePlay(int userId, String oneCode, String productCode) {
    // The app code and the numeric user id are both embedded in the path, for example
    // "{userLibraryUrl}app/{appcode}/user/12/preparepurchase/google/oneprice".
    String webUrl = ServiceUrls.getUserLibraryUrl() + "app/"+ appcode +"/user/" +
        userId + "/preparepurchase/google/oneprice";
    return new PreparePurchaseOnePriceGooglePlayRequest(webUrl, appcode, oneCode, productCode);
  }


  public SpringAndroidSpiceRequest<CanPurchaseProductGooglePlayRequestResult> requestCanPurchaseProductGooglePlay(String productPurchaseCode) {
    final String webUrl = ServiceUrls.getPaymentUrl() + "CanPurchaseProductGooglePlay";
    CanPurchaseProductGooglePlayRequest request = new CanPurchaseProductGooglePlayRequest(webUrl, appcode, productPurchaseCode);
    return request;
  }


  public SpringAndroidSpiceRequest<PaymentResultCore> requestCanPurchaseProduct(final String productPurchaseCode, int userid, String accesskey, String appCode) {
    // The accesskey fills the app segment of the path, and the purchase code is appended to the
    // query as given. The appCode parameter, not the appcode field, goes to the request.
    final String webUrl = ServiceUrls.getUserLibraryUrl() +
        "user/"+ userid +"/app/"+ accesskey +"/canPurchase?purchaseCode=" + productPurchaseCode;
    return new CanPurchaseProductRequest(webUrl, accesskey, appCode);
  }

  public SpringAndroidSpiceRequest<GetUserFollowRequestResult> requestGetUserFollowInfo(List<Byte> userIdList) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetUserFollowInfo";
    return new ObserviceGetUserFollowInfo(webUrl, appcode, userIdList);
  }

  public SpringAndroidSpiceRequest<GetPromotionRequestResult> requestGetPromotionInfo(String promotionId, int iStart, int iLimit) {
    final String webUrl = ServiceUrls.getStoreUrl() + "GetPromotionInfo";
    return new ObserviceGetPromotionInfo(webUrl, appcode, promotionId, iStart, iLimit);
  }


  public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestCountNewMessage(String userId, String appId) {
    return UserSessionManager.getInstance().getUserClient().getMessageApi()
        .requestCountNewMessage(userId, Integer.parseInt(appId));
  }

  public SpringAndroidSpiceRequest<GetMessageCore> requestMessageInfo(String userId, final String userKey, String appId,
                                                final int limitDays , boolean hideContent) {
    return UserSessionManager.getInstance().getUserClient().getMessageApi()
        .requestGetMessageInfo(userId, userKey, appId, limitDays, hideContent);
  }

  public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitAppMessageRead(String messageId,
                                                                final int messageType) {
    return UserSessionManager.getInstance().getUserClient().getMessageApi()
        .requestSubmitAppMessageRead(messageId, null,
            messageType, BaseRestRequest.TOKEN_VERSION_2);
  }

  public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitUserMessageRead(String userId, String appId,
                                                                 final int messageType) {
    // The user key sent with the read receipt is the token's numeric user id turned into a string,
    // not a value supplied by the caller.
    final long userKey = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
    return UserSessionManager.getInstance().getUserClient().getMessageApi()
        .requestSubmitUserMessageRead(userId, String.valueOf(userKey),
            appId, messageType, BaseRestRequest.TOKEN_VERSION_2);

  }

  public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestUserCountNewMessage(String userId, String userKey
      , String appId
      , long auditDate) {
    // Logs the audit date under the "message" tag with an "a" prefix.
    TaggedLog.debug("message", "a" + auditDate);
   // The audit date is sent as a decimal string in the second position. appId is parsed to an int,
   // so a non-numeric appId throws NumberFormatException.
   return UserSessionManager.getInstance().getUserClient().getMessageApi()
        .requestUserCountNewMessage(userId, String.valueOf(auditDate), userKey,
            Integer.parseInt(appId),
            BaseRestRequest.TOKEN_VERSION_2);

  }

  public SpringAndroidSpiceRequest<GetNotificationsCore> requestGetUserNotificationInfo(final String userId, final String userKey
      , final String data
      , final String ref1id
      , final int pageSize
      , final long lastNotificationId) {
	  // The last notification id is turned into a string and sent in the second position, while
	  // pageSize limits how many notifications come back.
	  return UserSessionManager.getInstance().getUserClient().getMessageApi()
        .requestGetUserNotificationsInfo(userId, String.valueOf(lastNotificationId),
             userKey, data, ref1id,
            pageSize, BaseRestRequest.TOKEN_VERSION_2);
  }

  public SpringAndroidSpiceRequest<GetMessageCore> requestUserMessageInfo(String userId, String userKey
      , final String appId
      , final String data
      , final int limitDays
      , boolean hideContent) {
    // Despite the variable name, this holds the session token's user id, and that value is sent as
    // the second argument.
    long lastNotificationId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
    // Logs that id under the "message" tag with a "b" prefix.
    TaggedLog.debug("message", "b" + lastNotificationId);
    return UserSessionManager.getInstance().getUserClient().getMessageApi()
        .requestGetUserMessageInfo(userId, String.valueOf(lastNotificationId),
            userKey, appId, data,
            limitDays, BaseRestRequest.TOKEN_VERSION_2, hideContent);
  }


  // User Library Subscribe::
  public SpringAndroidSpiceRequest<SubscriptionResponse> requestSubscriptionList(int userId
      , String displayName
      , String tokenKey
  ) {
    // The displayName argument fills the app segment of the path, for example
    // "{userLibraryUrl}user/12/app/{displayName}/subscription/all", and is also passed to the
    // request along with the token key.
    final String finalWebUrl = ServiceUrls.getUserLibraryUrl() +
        "user/" + userId + "/app/" + displayName + "/subscription/all";
    final SubscriptionRequest webRequest = new SubscriptionRequest(finalWebUrl, displayName, tokenKey);
    return webRequest;
  }


  // account connect skilllane
  public SpringAndroidSpiceRequest<ProfileSkillLaneRequestResultServiceV4> requestCheckSkillLaneConnected(int userId, String displayName) {
    // These SkillLane URLs use a fixed app code literal rather than the appcode field, under the
    // user-library entry URL.
    String finalWebUrl = ServiceUrls.getUserLibraryEntryUrl() + "app/"+ "MELNEVEX_ANDROID_001" +"/user/" + userId + "/skilllane/profile";
    return new ObGetSkillLaneProfileConnectedServiceV4(finalWebUrl, displayName);
  }

  public SpringAndroidSpiceRequest<DefaultValueSkillLaneRequestResultServiceV4> requestConnectSkillLane(int userId, String displayName) {
    // Shares the path prefix of the profile check and ends in "skilllane/connect".
    String finalWebUrl = ServiceUrls.getUserLibraryEntryUrl() + "app/"+ "MELNEVEX_ANDROID_001" +"/user/" + userId + "/skilllane/connect";
    return new ObGetSkillLaneConnectServiceV4(finalWebUrl, displayName);
  }

  public SpringAndroidSpiceRequest<DefaultValueSkillLaneRequestResultServiceV4> requestConfirmConnectSkillLane(int userId, String displayName, String token) {
    // The confirmation token is appended to the query as given. The request uses the same class as
    // the connect call.
    String finalWebUrl = ServiceUrls.getUserLibraryEntryUrl() + "app/"+ "MELNEVEX_ANDROID_001" +"/user/" + userId + "/skilllane/connect/confirm?token="+token;
    return new ObGetSkillLaneConnectServiceV4(finalWebUrl, displayName);
  }

  public SpringAndroidSpiceRequest<DefaultValueSkillLaneRequestResultServiceV4> requestDisconnectSkillLane(int userId, String displayName) {
    // Uses the same request class as connect and confirm, with only the final "disconnect" path
    // segment changed.
    String finalWebUrl = ServiceUrls.getUserLibraryEntryUrl() + "app/"+ "MELNEVEX_ANDROID_001" +"/user/" + userId + "/skilllane/disconnect";
    return new ObGetSkillLaneConnectServiceV4(finalWebUrl, displayName);
  }
}
