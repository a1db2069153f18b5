/*
 * Turns shop navigation events into page loads. Each onOpen method extracts an item id from a link
 * and picks book or magazine loading by the content type fixed at construction. It then hands off
 * to BookActionHelper, DeepLinkHandler or ContentActions. Many handlers first store a numeric
 * action code in a shared field, and the next helper they build receives that code; onOpenBook
 * sets none, so it passes whichever code was stored last. Helper add and remove results are
 * forwarded, with a position, to the single ContentActionCallback given through setCallback.
 */
package melnevex.libv3.listener;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import common.concurrent.task.BackgroundTask;
import common.util.collection.CollectionUtils;
import app.support.TaggedLog;
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.library.action.ContentActions;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;

/**
 * Every open path reads fragment.getActivity() or getContext() at call time rather than at
 * construction, so each call uses the fragment's current host.
 */
public class ContentActionHandler implements BookActionListener {
    private SpiceManager spiceManager;
    private Fragment fragment;
    /**
     * Compared against ContentType.getIntValue() in every branch; the -1 initializer is always
     * overwritten by the only constructor.
     */
    private int contentType = -1;
    /**
     * Stored by the handler methods and passed to each BookActionHelper they build. It stays -1
     * until one of them sets it and is never reset, so a value carries over from one call to the
     * next.
     */
    private int actionCode = -1;
    /**
     * Single listener for helper add and remove results. Each anonymous ActionCallback reads this
     * field when a result fires, not when the helper is built, so it may be set after an open
     * call.
     */
    private ContentActionCallback callback;

    /**
     * Only stores the collaborators; no request is made until a handler method runs.
     */
    public ContentActionHandler(Fragment fragment, SpiceManager spiceManager, int contentType) {
        this.fragment = fragment;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
    }

    /**
     * Builds an issue deep link for the given type. For example, BOOK with itemCode "123" gives
     * appId + "://shop/" + the bookPath string + "/issue?id=123". NEWSPAPER reuses the magazine
     * path string.
     */
    private String buildContentUrl(ContentType contentType, String itemCode) {
        String type = "";
        if(contentType == ContentType.BOOK ) {
            type = AppConfig.getInstance().getContext().getString(StringIds.bookPath);
        }else if(contentType == ContentType.MAGAZINE) {
            type = AppConfig.getInstance().getContext().getString(StringIds.magazinePath);
        }else if(contentType == ContentType.NEWSPAPER) {
            type = AppConfig.getInstance().getContext().getString(StringIds.magazinePath);
        }else if(contentType == ContentType.DISNEYBOOK) {
            type = AppConfig.getInstance().getContext().getString(StringIds.disneyBookPath);
        }else if(contentType == ContentType.NOVEL) {
            type = AppConfig.getInstance().getContext().getString(StringIds.novelPath);
        }

        // NONE, null or any unlisted type leaves type empty, and the empty result makes
        // onOpenFeatureWidget skip navigation.
        if(contentType == ContentType.NONE || type.isEmpty()) {
            return "";
        }

        return StorageHelper.appId + "://shop/" + type + "/issue?id=" + itemCode;
    }

    @Override
    public void onOpenBook(String value, ActionMenu action) {
        // Book opens are ignored for the two content types listed. Every other type goes to
        // loadByUrl with the raw value and whatever actionCode an earlier handler stored.
        if(contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue())
            return;

        new BookActionHelper(
                fragment.getActivity(),
                contentType,
                actionCode,
                spiceManager
        ).loadByUrl(value, action);
    }

    @Override
    public void onOpenMagazine(String value, ActionMenu action) {
        actionCode = 3;
        String id = value.substring(value.indexOf("?id=")+4, value.length());
        // Book and novel screens load a book page under the BOOK type even for this magazine
        // event; every other type uses a MAGAZINE helper.
        if(contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            new BookActionHelper(fragment.getActivity(), ContentType.BOOK.getIntValue(), actionCode, spiceManager).loadBookPage(id);
        }else {
            BookActionHelper helper = new BookActionHelper(fragment.getActivity(), ContentType.MAGAZINE.getIntValue(), actionCode, spiceManager);

            // Separates a magazine's own page from an issue. ".../magazine?id=5" matches and loads
            // the page, while ".../magazine/issue?id=5" does not match and loads issue 5.
            if(value.contains("magazine?id=")) {
                helper.loadMagazinePage(id);
            }else {
                helper.loadMagazineIssue(id);
            }
        }
    }

    @Override
    public void onOpenUrl(String value, String title) {
        // No sibling list is passed, with position 0 and the mature-content flag false.
        List<WidgetInfo> list = null;
        int selectedPosition = 0;

        DeepLinkHandler.openDeepLink(value,
                title,
                list, selectedPosition,
                fragment.getActivity(),
                spiceManager, contentType, false);
    }

    @Override
    public void onOpenItemAt(String value, ActionMenu action, int position) {
        actionCode = 4;
        String id = value.substring(value.indexOf("?id=")+4, value.length());
        BookActionHelper helper;

        // Only BOOK takes the book path here; NOVEL and every other type, including NEWSPAPER, go
        // through the MAGAZINE helper with the same page-versus-issue test as onOpenMagazine.
        if(contentType == ContentType.BOOK.getIntValue()) {
            helper = new BookActionHelper(fragment.getActivity(), ContentType.BOOK.getIntValue(), actionCode, spiceManager);
            helper.loadBookPage(id);
        }else {
            helper = new BookActionHelper(fragment.getActivity(), ContentType.MAGAZINE.getIntValue(), actionCode, spiceManager);
            if(value.contains("magazine?id=")) {
                helper.loadMagazinePage(id);
            }else {
                helper.loadMagazineIssue(id);
            }
        }

        // The callback is attached after the open call has been made. onAdded reports onSuccess
        // and onRemoved reports onFailure, which the wishlist takes as the row to drop.
        helper.setActionCallback(new BookActionHelper.ActionCallback() {
            @Override
            public void onAdded() {
                if(callback != null) {
                    callback.onSuccess(position);
                }
            }

            @Override
            public void onRemoved() {
                if(callback != null) {
                    callback.onFailure(position);
                }
            }
        });
    }

    @Override
    public void onOpenIssue(String value) {
        actionCode = 5;
        openContent(value);
    }

    @Override
    public void onOpenAuthor(String value) {
        // Other content types ignore this event and leave actionCode unchanged.
        if(contentType == ContentType.NEWSPAPER.getIntValue() || contentType == ContentType.MAGAZINE.getIntValue()) {
            actionCode = 6;
            openIssueList(value, contentType == ContentType.NEWSPAPER.getIntValue() ? ContentType.NEWSPAPER : ContentType.MAGAZINE);
        }
    }

    /**
     * Unlike the onOpen methods, this takes the id after "?id=" only when that marker is present,
     * so a bare id such as "77" is used as is.
     */
    public void openIssueList(String value, final ContentType type) {
        String id = value;
        if(value.contains("?id=")) {
            id = value.substring(value.indexOf("?id=")+4, value.length());
        }

        // An empty id, for example from "x?id=", returns before any dialog appears.
        if(TextUtils.isEmpty(id))
            return;

        // Shown before the request and dismissed first thing in onResult, whatever the result
        // holds.
        final AutoDismissDialog dialog = new AutoDismissDialog(fragment.getActivity());
        dialog.show(true, fragment.getContext().getString(StringIds.loadingMessage));

        ContentActions.create(spiceManager, fragment.getActivity(), type)
                .requestMagazineIssueInfo(id, new BackgroundTask.ResultCallback<MagazineIssueRequestResult>() {
                    @Override
                    public void onResult(MagazineIssueRequestResult result) {
                        dialog.dismissDialog();

                        // A null result or an empty list only closes the dialog. Otherwise only
                        // the first BookInfo is shown, through a fresh ContentActions for the same
                        // type.
                        if(result != null) {
                            if(!CollectionUtils.isNullOrEmpty(result.getResult())) {
                                BookInfo book = result.getResult().get(0);
                                ContentActions.create(spiceManager, fragment.getActivity(), type)
                                        .showBookDialog(book);
                            }
                        }
                    }
                });
    }

    @Override
    public void onOpenCategory(String value) {
        actionCode = 13;
        openContent(value);
    }

    /**
     * Shorthand used by the handlers that set a code; the callback then receives the -1 position.
     */
    protected void openContent(String value) {
        openContentAt(value, -1);
    }

    @Override
    public void onOpenSearch(String value) {
        // Search opens only for the three book-like types. Magazine and newspaper screens ignore
        // it, and actionCode is left as it was.
        if(contentType == ContentType.BOOK.getIntValue()
                || contentType == ContentType.NOVEL.getIntValue()
                || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            actionCode = 0;
            openContent(value);
        }
    }

    @Override
    public void onOpenWidget(WidgetInfo info, String title) {
        TaggedLog.info("shopdebug", "check select book");

        // Set when the title carries one of the two banner markers. It switches navigation from
        // openDeepLink to openWidgets, which takes no title.
        boolean isFlurry = false;
        if(title != null && (title.contains("BANNER_FLURRY") || title.contains("BANNER_GROUP_FLURRY"))) {
            try {
                TrackedFragment page = (TrackedFragment)fragment;
                String flurryId = info.getLinkUrl().substring(info.getLinkUrl().lastIndexOf("id=")+3, info.getLinkUrl().length());
                page.getSessionTracker().logLink(info.getTitle(), flurryId);
            }catch(Exception e) {
                // tracking is best effort
            }

            // Either branch leaves the title empty, so the marker text is dropped before
            // navigation.
            if(title.equals("BANNER_GROUP_FLURRY")) {
                title = title.replace("BANNER_GROUP_FLURRY", "");
            }else {
                title = "";
            }

            isFlurry = true;
        }

        List<WidgetInfo> list = null;
        int selectedPosition = 0;
        // A widget with a link opens that link. A widget without one falls back to the widget list
        // URL built from its id, for example appId + "://widget/list?id=12".
        if(info.getLinkUrl() != null && !info.getLinkUrl().isEmpty()) {
            if(isFlurry)
                DeepLinkHandler.openWidgets(
                        info.getLinkUrl(),
                        list, selectedPosition,
                        fragment.getActivity(),
                        spiceManager, contentType, info.isMatureContent());
            else
                DeepLinkHandler.openDeepLink(
                        info.getLinkUrl(),
                        title,
                        list, selectedPosition,
                        fragment.getActivity(),
                        spiceManager, contentType, info.isMatureContent());

        }else {
            String url = StorageHelper.appId + "://widget/list?id=" + info.getId();

            if(isFlurry)
                DeepLinkHandler.openWidgets(
                        url,
                        list, selectedPosition,
                        fragment.getActivity(),
                        spiceManager, contentType, info.isMatureContent());
            else
                DeepLinkHandler.openDeepLink(
                        url,
                        title,
                        list, selectedPosition,
                        fragment.getActivity(),
                        spiceManager, contentType, info.isMatureContent());
        }
    }

    @Override
    public void onOpenPromotion(String value) {
        actionCode = 8;
        openContent(value);
    }

    @Override
    public void onOpenCollection(String value) {
        actionCode = 15;
        openContent(value);
    }

    @Override
    public void onOpenBanner(String value) {
        actionCode = 10;
        openContent(value);
    }

    /**
     * info is the tapped item and widget its container. info supplies the link test, item code and
     * id, while widget supplies the sub-widget list that is handed to DeepLinkHandler with the
     * position.
     */
    @Override
    public void onOpenFeatureWidget(WidgetInfo info, String title, WidgetInfo widget, int position) {
        TaggedLog.info("shopdebug", "select feature book 4");

        // When a link exists it is not opened directly. The target URL is instead rebuilt from the
        // item code and the content type through buildContentUrl.
        if(info.getLinkUrl() != null && !info.getLinkUrl().isEmpty()) {
            TaggedLog.info("shopdebug", "select feature book 6");

            // Without an item code nothing opens, even though a link exists.
            if(!TextUtils.isEmpty(info.getItemCode())) {
                TaggedLog.info("shopdebug", "select feature book 7");

                String url = buildContentUrl(ContentType.parseType(contentType), info.getItemCode());

                // An empty URL, which comes from NONE or an unmapped content type, ends the call
                // without navigation.
                if(!TextUtils.isEmpty(url)) {
                    TaggedLog.info("shopdebug", "select feature book 8");
                    WidgetInfo newWidget = new WidgetInfo();
                    newWidget.setLinkUrl(url);
                    newWidget.setIsMatureContent(info.isMatureContent());

                    DeepLinkHandler.openDeepLink(
                            url,
                            title,
                            widget.getSubListSubwidgets(), position,
                            fragment.getActivity(),
                            spiceManager, contentType, info.isMatureContent());
                }
            }

        }else {
            TaggedLog.info("shopdebug", "select feature book 5");
            // Without a link, the widget list for info's id opens, still with the container's
            // sub-widgets and position.
            DeepLinkHandler.openDeepLink(
                    StorageHelper.appId + "://widget/list?id=" + info.getId(),
                    title,
                    widget.getSubListSubwidgets(), position,
                    fragment.getActivity(),
                    spiceManager, contentType, info.isMatureContent());
        }
    }

    @Override
    public void onOpenNews(String value) {
        actionCode = 7;
        openContent(value);
    }

    @Override
    public void onOpenHome(String value) {
        actionCode = 9;
        openContent(value);
    }

    /**
     * Shared loader. It strips the id after "?id=" when that marker is present, picks book or
     * magazine loading by contentType, then attaches the callback that reports the position. A
     * type outside the five listed loads nothing, but the callback is still attached.
     */
    protected void openContentAt(String value, final int position) {
        String id = value;
        if(value.contains("?id=")) {
            id = value.substring(value.indexOf("?id=")+4, value.length());
        }

        // Built with the actionCode the calling handler has just stored.
        BookActionHelper helper = new BookActionHelper(fragment.getActivity(), contentType, actionCode, spiceManager);
        if(contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            helper.loadBookPage(id);
        }else if(contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            if(value.contains("magazine?id=")) {
                helper.loadMagazinePage(id);
            }else {
                helper.loadMagazineIssue(id);
            }
        }

        // As in onOpenItemAt, onAdded maps to onSuccess and onRemoved to onFailure.
        helper.setActionCallback(new BookActionHelper.ActionCallback() {
            @Override
            public void onAdded() {
                if(callback != null) {
                    callback.onSuccess(position);
                }
            }

            @Override
            public void onRemoved() {
                if(callback != null) {
                    callback.onFailure(position);
                }
            }
        });
    }

    /**
     * Replaces any earlier callback. Passing null also silences results from helpers already
     * started, since each one reads the field when it fires.
     */
    public void setCallback(ContentActionCallback callback) {
        this.callback = callback;
    }

    /**
     * position is the row index from onOpenItemAt, or -1 for paths through openContent.
     */
    public interface ContentActionCallback {
        void onSuccess(int position);
        void onFailure(int position);
    }
}
