/*
 * Factory for bookstore API request objects. Each method joins getKey() from CompositeKey with a
 * fixed method name to form the request URL, then returns the request unsent for the caller to
 * execute. The constructor passes the base URL and suffix to CompositeKey. No method caches or
 * reuses a request, so each call yields a new object.
 */
package melnevex.lib.shop.bookstore;

import java.util.List;

import melnevex.lib.magazine.api.BookInfosRequest;
import melnevex.lib.magazine.api.BookInfosResponse;
import melnevex.lib.magazine.api.MagazineInfosExRequest;
import melnevex.lib.magazine.api.MagazineInfosExResponse;
import melnevex.lib.magazine.api.MagazineIssueInfosRequest;
import melnevex.lib.magazine.api.MagazineIssueInfosResponse;
import melnevex.lib.magazine.api.MetaBookInfosResponse;
import melnevex.lib.magazine.api.MetaBookSearchRequest;
import melnevex.lib.magazine.api.MetaMagazineInfosResponse;
import melnevex.lib.magazine.api.MetaMagazineSearchRequest;
import melnevex.lib.magazine.api.session.AuthContext;
import melnevex.lib.magazine.api.session.WidgetInfoRequest;
import melnevex.lib.magazine.api.session.WidgetInfoResponse;
import melnevex.lib.ookbeeme.service.CompositeKey;

public class BookstoreService extends CompositeKey {

    /**
     * These method names are appended verbatim to getKey(); renaming one changes the URL that the
     * matching request targets.
     */
    private static final String WIDGET_INFO_METHOD = "GetWidgetInfo";
    private static final String MAGAZINE_ISSUE_INFOS_METHOD = "GetMagazineIssueInfos";
    private static final String MAGAZINE_INFOS_EX_METHOD = "GetMagazineInfosEx";
    private static final String BOOK_INFOS_METHOD = "GetBookInfos";
    private static final String PLACEHOLDER_1 = "";
    private static final String PLACEHOLDER_2 = "";
    private static final String META_BOOK_INFOS_METHOD = "GetMetaBookInfos";
    private static final String META_MAGAZINE_INFOS_METHOD = "GetMetaMagazineInfos";

    public BookstoreService(String baseUrl, String suffix) {
        super(baseUrl, suffix);
    }

    /**
     * The ISBN list and auth context go to BookInfosRequest unchanged; an empty list is passed
     * through as it is.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<BookInfosResponse> getBookInfos(AuthContext authContext, List<String> isbns) {
        return new BookInfosRequest(getKey() + BOOK_INFOS_METHOD, isbns, authContext);
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<MagazineIssueInfosResponse> getMagazineIssueInfos(AuthContext authContext, List<String> isbns) {
        return new MagazineIssueInfosRequest(getKey() + MAGAZINE_ISSUE_INFOS_METHOD, isbns, authContext);
    }

    /**
     * Parameters arrive as length then offset but go to the constructor as offset then length, so
     * the two orders must be kept apart whenever either signature changes.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<MetaBookInfosResponse> getMetaBookInfos(String categoryCode, String keyword, int length, int offset, AuthContext authContext) {
        return new MetaBookSearchRequest(getKey() + META_BOOK_INFOS_METHOD, categoryCode, keyword, offset, length, authContext);
    }

    /**
     * Uses the same argument reordering as getMetaBookInfos, aimed at the magazine search method
     * name.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<MetaMagazineInfosResponse> getMetaMagazineInfos(String categoryCode, String keyword, int length, int offset, AuthContext authContext) {
        return new MetaMagazineSearchRequest(getKey() + META_MAGAZINE_INFOS_METHOD, categoryCode, keyword, offset, length, authContext);
    }

    /**
     * Takes a single widget ID rather than an ISBN list; the constructor receives the auth context
     * before the ID.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetInfoResponse> getWidgetInfo(AuthContext authContext, String widgetId) {
        return new WidgetInfoRequest(getKey() + WIDGET_INFO_METHOD, authContext, widgetId);
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<MagazineInfosExResponse> getMagazineInfosEx(AuthContext authContext, List<String> isbns) {
        return new MagazineInfosExRequest(getKey() + MAGAZINE_INFOS_EX_METHOD, isbns, authContext);
    }

}
