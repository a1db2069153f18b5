/*
 * Builds RoboSpice request objects for a user library REST service. Each public method composes an
 * endpoint URL from ServiceUrls.getUserLibraryUrl() plus app, user and content identifiers, then
 * wraps it in a typed request for the caller to execute. URLs are built in two ways. String
 * concatenation relies on the slashes embedded in the constants, while Uri.Builder.appendPath
 * strips those slashes and encodes each segment. SkillLane course and chapter requests also read
 * the parental-control preference when they are built, and the constructor gives the same base URL
 * to the alacarte factory exposed by getIxvavelFactory.
 */
package melnevex.lib.ookbeeme.service.libraryapi;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.account2.ProfileRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryRenameRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibrarySyncRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.ContentRevisionRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.DeleteAlacarteJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.GetMagazineLibraryJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.InitSyncLibraryRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.RestoreAlacarteJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneCanPurchaseRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneChapterStreamingUrlRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneCourseInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLanePurchaseFreeRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkDeleteRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkSubmitRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkUpdateRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLatestPageGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLatestPageSubmitRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLibraryRequest;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

public class ClientLibraryAPIService {

    /**
     * ACTION_APP and PATH_USR end in a slash for concatenation. The Uri.Builder methods strip it
     * with replace("/", ""), because appendPath would otherwise encode the slash into the segment.
     */
    private static final String ACTION_APP = "app/";
    private static final String PATH_USR = "user/";
    private static final String PATH_BOOK = "book/";
    /**
     * The /library constants begin with a slash because they follow an appId that has none, e.g.
     * base + "user/" + "42" + "/" + "app/" + "x1" + "/library/magazine".
     */
    private static final String ACTION_GET_MAGAZINE_LIBRARY = "/library/magazine";
    private static final String ACTION_GET_BOOK_LIBRARY = "/library/book";
    private static final String ACTION_GET_ALL_LIBRARY = "/library/all";
    private static final String ACTION_GET_DELETE_ITEM = "/library/remove";
    private static final String ACITON_PDF_SAMPLE = "%s/download/pdf/sample";
    private static final String ACTION_PDF_SAMPLE_CONTENTASSET = "/contentAssets";
    private static final String ACTION_LIBRARY = "/library";
    private static final String ACTION_GET_ALL_INCLUDE_AUDIO_LIBRARY = "/library/include/audio/all";
    private static final String ACTION_CHECK_USER_TEST = "/flags";
    private static final String ACTION_SHELF = "/shelf";
    /**
     * Created eagerly so getIxvavelFactory never returns null.
     */
    private IxvavelAlacarteRequestFactory ixvavelFactory = new IxvavelAlacarteRequestFactory();

    /**
     * Hands the factory the base URL as it is at construction time, whereas this class's own
     * methods call getUrlapiPath afresh for every request.
     */
    public ClientLibraryAPIService() {

        ixvavelFactory.setUrl(getUrlapiPath());
    }

    /**
     * All endpoints except the two corporate SkillLane ones are built on this base. The
     * concatenating methods append "app/" or "user/" directly, so the base must end with a slash.
     */
    private String getUrlapiPath() {

        return ServiceUrls.getUserLibraryUrl();
    }


    public IxvavelAlacarteRequestFactory getIxvavelFactory() {
        return ixvavelFactory;
    }

    /**
     * Produces base/app/{appId}/user/{userId}/skilllane/course/{courseId}/redeem/free. appendPath
     * percent-encodes each value, so a courseId containing "/" stays a single segment.
     */
    public SpringAndroidSpiceRequest<SuccessResponse> purchaseSkilllaneFreeProduct(String appId, int userId, String courseId) {
        final String url = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath(ACTION_APP.replace("/", ""))
                .appendPath(appId)
                .appendPath(PATH_USR.replace("/", ""))
                .appendPath(String.valueOf(userId))
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("redeem")
                .appendPath("free")
                .build()
                .toString();

        return new SkillLanePurchaseFreeRequest(url, appId);
    }

    /**
     * Uses the same path as the free redeem request but ends in canpurchase instead of
     * redeem/free, and the answer is parsed as ValueBooleanCore.
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestCanPurchaseSkillLane(String appId, int userId, String courseId) {

        final String url = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath(ACTION_APP.replace("/", ""))
                .appendPath(appId)
                .appendPath(PATH_USR.replace("/", ""))
                .appendPath(String.valueOf(userId))
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("canpurchase")
                .build()
                .toString();
        return new SkillLaneCanPurchaseRequest(url, appId);
    }

    /**
     * The order here is user first, then app: base + "user/" + "42" + "/" + "app/" + "x1" +
     * "/flags".
     */
    public SpringAndroidSpiceRequest<ProfileRequest> requestCheckIsUserTest(String userId, String appId, final String accessToken) {

        return new BaseRestRequest<ProfileRequest>(getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appId + ACTION_CHECK_USER_TEST, ProfileRequest.class, appId) {
            @Override
            public ProfileRequest loadDataFromNetwork() throws Exception {
                // Token version and token are set inside loadDataFromNetwork, so they are applied
                // only when the request runs, right before the header-aware template performs the
                // GET. accessToken is final because the anonymous class captures it.
                setTokenVersion(TOKEN_VERSION_2);
                setAuthorzieToken(accessToken);
                return getCustomHeaderRest().getForObject(getUrl(), ProfileRequest.class);
            }
        };
    }

    /**
     * For appId x1, userId 42 and contentId c9 this yields base +
     * "app/x1/user/42/content/revision/c9".
     */
    public SpringAndroidSpiceRequest<ValueIntegerCore> requestContentRevision(String appId, int userId, String contentId) {
        String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/content/revision"
                + "/" + contentId;
        return new ContentRevisionRequest(url, appId);
    }

    public SpringAndroidSpiceRequest<SkillLaneCourseResult> requestCorpSkillLaneCourse(String appId, String courseId, int userId) {
        // read only; the corporate host below does not depend on it
        boolean isProduction = !ServiceUrls.isDebug;
        // Builds on a fixed corporate host instead of getUrlapiPath. The device id from AppConfig
        // goes in the segment after app, where library-host URLs put appId, giving
        // host/app/{deviceId}/course/{courseId}.
        final String url = Uri.parse("https://corporate-courses.api.example/")
                .buildUpon()
                .appendPath(ACTION_APP.replace("/", ""))
                .appendPath(AppConfig.getInstance().getDeviceId())
                .appendPath("course")
                .appendPath(courseId)
                .build()
                .toString();

        // Parental control stays false when AppConfig has no context yet, so the request is still
        // built rather than failing on a null context.
        boolean parentalControlStatus = false;
        if (AppConfig.getInstance().getContext() != null) {
            parentalControlStatus = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        }

        return new SkillLaneCourseInfoRequest(url, appId, parentalControlStatus);
    }

    public SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> requestCorpSkillLaneStreamingUrl(String appId, String courseId, int chapterId, int userId) {
        // Same corporate host and device-id layout as the course request, extended with
        // chapter/{chapterId}.
        final String url = Uri.parse("https://corporate-courses.api.example/")
                .buildUpon()
                .appendPath(ACTION_APP.replace("/", ""))
                .appendPath(AppConfig.getInstance().getDeviceId())
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("chapter")
                .appendPath(String.valueOf(chapterId))
                .build()
                .toString();

        boolean parentalControlStatus = false;
        if (AppConfig.getInstance().getContext() != null) {
            parentalControlStatus = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        }

        return new SkillLaneChapterStreamingUrlRequest(url, appId, parentalControlStatus);
    }

    public SpringAndroidSpiceRequest<RestoreAlacarteCore> requestDeleteItem(String itemId, String userId, String appId, String accessToken) {

        // Builds base + "app/x1/user/42/library/item7". This URL is identical to
        // requestRestoreItem's, so only the request class distinguishes a delete from a restore.
        return new DeleteAlacarteJsonRequest(getUrlapiPath() + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + ACTION_LIBRARY + "/" + itemId, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestDeleteSyncBookmark(String appId, int userId, String accessToken, int bookMarkId) {
        // Addresses the bookmark by its numeric id, while requestGetSyncBookmarkInfo puts a
        // content id in the same position.
        final String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/usersync/bookmark/" + bookMarkId;
        return new SyncBookmarkDeleteRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetAllLibrary(String userId, String appId, String accessToken) {
        // The four GetMagazineLibraryJsonRequest methods share the user-first prefix
        // base/user/{userId}/app/{appId} and differ only in their suffix. All of them parse into
        // GetMagazineLibraryCore, including the book and all lists.
        return new GetMagazineLibraryJsonRequest(getUrlapiPath()
                + PATH_USR + userId
                + "/" + ACTION_APP + appId
                + ACTION_GET_ALL_LIBRARY, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetBookLibrary(String userId, String appId, String accessToken) {
        return new GetMagazineLibraryJsonRequest(getUrlapiPath()
                + PATH_USR + userId
                + "/" + ACTION_APP + appId
                + ACTION_GET_BOOK_LIBRARY, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<CollectionLibraryCore> requestGetCollectionLibrary(int userId, String appId, String accessToken) {
        // Reaches the collection endpoint on the library host, whereas CollectionLibraryAPIService
        // builds the same request type on the collection host with the app segment first.
        final String url = getUrlapiPath()
                + PATH_USR + userId
                + "/" + ACTION_APP + appId
                + "/collection";

        return new CollectionLibraryGetInfoRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetDeleteItem(String userid, String appId, String accessToken) {

        // Lists removed library items through /library/remove, using the same request and result
        // types as the library listings.
        return new GetMagazineLibraryJsonRequest(getUrlapiPath()
                + PATH_USR + userid
                + "/" + ACTION_APP + appId
                + ACTION_GET_DELETE_ITEM, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetMagazineLibrary(String userId, String appId, String accessToken) {
        return new GetMagazineLibraryJsonRequest(getUrlapiPath()
                + PATH_USR + userId
                + "/" + ACTION_APP + appId
                + ACTION_GET_MAGAZINE_LIBRARY, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<UserSyncBookMarkCore> requestGetSyncBookmarkInfo(String appId, int userId, String accessToken, String contentId) {
        // Looks up by content id under usersync/bookmark; the same prefix is also used for delete,
        // submit and update.
        final String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/usersync/bookmark/" + contentId;
        return new SyncBookmarkGetInfoRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<UserSyncLastPageCore> requestGetSyncLatestPage(String appId, int userId, String accessToken, String contentId) {
        // The path segment is spelled "lastestpage", and requestSubmitSyncLatestPage uses the same
        // spelling, so both must match the server as written.
        final String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/usersync/lastestpage/" + contentId;
        return new SyncLatestPageGetInfoRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestInitSyncLibrary(String appId, int userId, List<RemovedItemInfo> body) {
        // No access token is passed, unlike the bookmark and collection calls. The list of removed
        // items is handed to the request as the body.
        final String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/initsync";
        return new InitSyncLibraryRequest(url, appId, body);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestRenameCollection(int userId, String appId, String accessToken, List<UserMatchingLibraryInfo> body) {
        // Uses the user-first layout like the collection get and sync calls, ending in
        // /collection/rename/sync. The answer is a boolean core rather than the collection itself.
        final String url = getUrlapiPath()
                + PATH_USR + userId
                + "/" + ACTION_APP + appId
                + "/collection/rename/sync";
        return new CollectionLibraryRenameRequest(url, appId, accessToken, body);
    }

    public SpringAndroidSpiceRequest<RestoreAlacarteCore> requestRestoreItem(String itemId, String userId, String appId, String accessToken) {

        // Same URL as requestDeleteItem; RestoreAlacarteJsonRequest decides how the server is
        // asked to bring the item back.
        return new RestoreAlacarteJsonRequest(getUrlapiPath() + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + ACTION_LIBRARY + "/" + itemId, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<SkillLaneCourseResult> requestSkillLaneCourse(String appId, String courseId, int userId) {
        // Same course lookup as requestCorpSkillLaneCourse, but on the library host with
        // app/{appId}/user/{userId} in place of the device id, and with the same parental-control
        // read.
        final String url = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath(ACTION_APP.replace("/", ""))
                .appendPath(appId)
                .appendPath(PATH_USR.replace("/", ""))
                .appendPath(String.valueOf(userId))
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .build()
                .toString();

        boolean parentalControlStatus = false;
        if (AppConfig.getInstance().getContext() != null) {
            parentalControlStatus = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        }

        return new SkillLaneCourseInfoRequest(url, appId, parentalControlStatus);
    }

    public SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> requestSkillLaneStreamingUrl(String appId, String courseId, int chapterId, int userId) {
        // Library-host version of the chapter streaming URL, built from the course path plus
        // chapter/{chapterId}.
        final String url = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath(ACTION_APP.replace("/", ""))
                .appendPath(appId)
                .appendPath(PATH_USR.replace("/", ""))
                .appendPath(String.valueOf(userId))
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("chapter")
                .appendPath(String.valueOf(chapterId))
                .build()
                .toString();

        boolean parentalControlStatus = false;
        if (AppConfig.getInstance().getContext() != null) {
            parentalControlStatus = AppPreferences.isParentalControlOn(AppConfig.getInstance().getContext());
        }

        return new SkillLaneChapterStreamingUrlRequest(url, appId, parentalControlStatus);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestSubmitSyncBookmark(String appId, int userId, String accessToken, String mediaAssetId, SubmitSyncBookMarkRequestInfo body) {
        // Submitting is keyed by mediaAssetId with a trailing /sync, while
        // requestUpdateSyncBookmark keys by contentId and ends in /update.
        final String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/usersync/bookmark/" + mediaAssetId + "/sync";
        return new SyncBookmarkSubmitRequest(url, appId, accessToken, body);
    }

    public SpringAndroidSpiceRequest<SuccessResponse> requestSubmitSyncLatestPage(String appId, int userId, String accessToken, String mediaAssetId, String bookId, int pageId) {
        // Every value travels in the path and no body is passed. For example, mediaAssetId m1,
        // bookId b2 and pageId 15 end in usersync/lastestpage/m1/b2/page/15.
        final String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/usersync/lastestpage/" + mediaAssetId + "/" + bookId + "/page/" + pageId;
        return new SyncLatestPageSubmitRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<CollectionLibraryCore> requestSyncCollectionLibrary(int userId, String appId, String accessToken, List<UserMatchingLibraryInfo> body) {
        // Uses the same prefix as requestGetCollectionLibrary, with /sync appended and the matched
        // library entries sent as the body.
        final String url = getUrlapiPath()
                + PATH_USR + userId
                + "/" + ACTION_APP + appId
                + "/collection/sync";

        return new CollectionLibrarySyncRequest(url, appId, accessToken, body);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestSyncLibrary(String appId, int userId, List<SyncLibraryRequestIncludeAudioInfo> body) {
        // Sends the list of audio-inclusive library entries to
        // app/{appId}/user/{userId}/sync/library. No access token is passed to this request.
        final String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/sync/library";
        return new SyncLibraryRequest(url, appId, body);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestUpdateSyncBookmark(String appId, int userId, String accessToken, String contentId, UpdateSyncBookmarkRequestInfo body) {
        // Uses the same bookmark prefix as the get-info call, with /update appended and an
        // UpdateSyncBookmarkRequestInfo body.
        final String url = getUrlapiPath()
                + ACTION_APP + appId
                + "/" + PATH_USR + userId
                + "/usersync/bookmark/" + contentId + "/update";
        return new SyncBookmarkUpdateRequest(url, appId, accessToken, body);
    }
}
