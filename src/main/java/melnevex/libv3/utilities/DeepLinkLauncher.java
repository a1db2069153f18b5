/*
 * Turns deep-link URIs into screens. handleDeepLink reads the url and hint query parameters, maps
 * the hint to a ContentType and to a DeepLinkType constant, and passes both to openLink. openLink
 * can ask for confirmation when parental control is on; then openByType either opens a detail
 * screen or shows a widget-list dialog fragment. Content types travel as int values and are turned
 * back into ContentType with parseType where needed. buildShopUri separately rewrites an incoming
 * intent's data URI into a shop URI.
 */
package melnevex.libv3.utilities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import common.concurrent.task.BackgroundTask;
import app.support.TaggedLog;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.detail.loader.DetailLoader;
import melnevex.libv3.freemium.sort.ArticleWidgetFragment;
import melnevex.libv3.freemium.sort.GenericWidgetFragment;
import melnevex.libv3.freemium.sort.SkillLaneWidgetFragment;
import melnevex.libv3.ui.shop.list.BaseWidgetListFragment;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;

public final class DeepLinkLauncher {
    /**
     * Every hint other than the two exact ones maps here, and openLink returns at once for it.
     */
    public static final int NO_TYPE = -404;
    public static final int TYPE_SKILLLANE = 801;
    public static final int TYPE_WIDGET_SKILLLANE = 802;
    public static final String TAG = TaggedLog.tagOf(DeepLinkLauncher.class);

    /**
     * Any int other than the two handled constants falls to the default branch and does nothing.
     */
    private static void openByType(FragmentActivity activity, @DeepLinkType int type, final String url, String title, int contentType) {
        switch (type) {
            case TYPE_SKILLLANE:
                openDetail(activity, url, title, contentType);
                break;
            case TYPE_WIDGET_SKILLLANE:
                showDialogFragment(activity, url, title, contentType);
                break;
            default:
                break;

        }
    }

    /**
     * Example: with url=X and hint=widget.skilllane, the content type is SKILLLANE and the type is
     * TYPE_WIDGET_SKILLLANE. openLink then shows the widget dialog with an empty title and no
     * parental check.
     */
    public static void handleDeepLink(final String deepLink, final FragmentActivity activity) {
        final Uri uri = Uri.parse(deepLink);
        // Both parameters must be present; if either is missing, handling ends silently.
        if (uri.getQueryParameter("url") == null || uri.getQueryParameter("hint") == null) {
            return;
        }

        String postType = uri.getQueryParameter("hint");

        // A hint that is present but empty also stops here, since no type can be derived from it.
        if (TextUtils.isEmpty(postType)) {
            return;
        }

        // The content type is matched by substring, but the link type below needs an exact match.
        // A hint such as book therefore yields BOOK but also NO_TYPE, and nothing opens.
        ContentType contentType = parseContentType(postType);

        @DeepLinkType int type;
        if (TextUtils.equals(postType, "widget.skilllane")) {
            type = TYPE_WIDGET_SKILLLANE;
        } else if (TextUtils.equals(postType, "skilllane")) {
            type = TYPE_SKILLLANE;
        } else {
            type = NO_TYPE;
        }

        openLink(activity, type, uri.getQueryParameter("url"), "", contentType.getIntValue(), false);
    }

    private static void openDetail(FragmentActivity activity, String url, String title, int contentType) {
        // SKILLLANE opens its own activity with the url and title as extras. Every other type goes
        // through a DetailLoader built with the network config's SpiceManager.
        if (ContentType.parseType(contentType) == ContentType.SKILLLANE) {
            Intent intent = new Intent(activity, SkillLaneDetailActivity.class);
            intent.putExtra("LINK_URL_KEY", url);
            intent.putExtra("DETAIL_TITLE_KEY", title);
            activity.startActivity(intent);
        } else {
            DetailLoader.create(ContentType.parseType(contentType), AppConfig.getInstance().getNetworkConfig().getSpiceManager(), activity)
                    .newLinkUrlLoader(url, ContentType.parseType(contentType))
                    .load(title);
        }
    }

    /**
     * NO_TYPE is dropped here, before any confirmation dialog could be shown.
     */
    public static void openLink(FragmentActivity activity, @DeepLinkType int type, final String url, String title, int contentType, boolean checkParental) {
        if (type == NO_TYPE) {
            return;
        }

        if (!checkParental) {
            openByType(activity, type, url, title, contentType);
        } else {
            // With parental control on, the link opens only when the confirmation callback reports
            // true; otherwise nothing opens.
            if (AppPreferences.isParentalControlOn(activity)) {
                DialogHelper.getInstance().requestConfirmation(activity, new BackgroundTask.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result) {
                            openByType(activity, type, url, title, contentType);
                        }
                    }
                });
            } else {
                openByType(activity, type, url, title, contentType);
            }
        }
    }

    private static void showDialogFragment(FragmentActivity activity, String url, String title, int contentType) {
        BaseWidgetListFragment dialogFragment;
        // SKILLLANE and ARTICLE have their own fragment factories. All other types share
        // GenericWidgetFragment and pass it the parsed ContentType.
        if (contentType == ContentType.SKILLLANE.getIntValue()) {
            dialogFragment = SkillLaneWidgetFragment.newSkillLaneInstance(url, title);
        } else if (contentType == ContentType.ARTICLE.getIntValue()) {
            dialogFragment = ArticleWidgetFragment.newArticleInstance(url, title);
        } else {
            dialogFragment = GenericWidgetFragment.newInstance(url, title, ContentType.parseType(contentType));
        }

        if (dialogFragment != null) {
            // The title also serves as the fragment manager tag.
            dialogFragment.show(activity.getSupportFragmentManager(), title);
        } else {
            TaggedLog.debug(TAG, "DialogFragment is null maybe type not matched");
        }

    }

    private static ContentType parseContentType(String postType) {
        ContentType contentType;

        // Checks run in order and the first match wins, so a hint containing both skilllane and
        // book maps to SKILLLANE.
        if (postType.contains("skilllane")) {
            contentType = ContentType.SKILLLANE;
        } else if (postType.contains("book")) {
            contentType = ContentType.BOOK;
        } else if (postType.contains("magazine")) {
            contentType = ContentType.MAGAZINE;
        } else if (postType.contains("newspaper")) {
            contentType = ContentType.NEWSPAPER;
        } else if (postType.contains("audio")) {
            contentType = ContentType.AUDIO;
        } else if (postType.contains("novel")) {
            contentType = ContentType.NOVEL;
        } else if (postType.contains("disney")) {
            contentType = ContentType.DISNEYBOOK;
        } else {
            contentType = ContentType.NONE;
        }
        return contentType;
    }

    /**
     * Searches the whole lower-cased URI string, so a keyword in the host or query counts as well
     * as one in the path. The id is the third path segment in its original case. Example: a path
     * of /x/book/42 gives the shop URI with /book/issue?id=42.
     */
    public static Uri buildShopUri(final Intent intent) {
        try {
            Uri initUri = intent.getData();
            List<String> pathList = initUri.getPathSegments();
            String uri = initUri.toString();

            String targetPath = "";
            uri = uri.toLowerCase();

            // book is tested first, then magazine, audio and course. If none matches, targetPath
            // stays empty and the result is the bare shop URI.
            if (uri.contains("book")) {
                targetPath = "/book/issue?id=" + pathList.get(2);
            } else if (uri.contains("magazine")) {
                targetPath = "/magazine?id=" + pathList.get(2);
            } else if (uri.contains("audio")) {
                targetPath = "/audio?id=" + pathList.get(2);
            } else if (uri.contains("course")) {
                targetPath = "/course?id=" + pathList.get(2);
            }

            return Uri.parse("melnevex://shop" + targetPath).buildUpon().build();
        } catch (Exception e) {
            // Missing intent data, fewer than three path segments or any other exception all fall
            // back to the root URI of the same scheme.
            return Uri.parse("melnevex://").buildUpon().build();
        }
    }

    /**
     * The source-only IntDef lets lint check that only the three constants are passed wherever
     * DeepLinkType is annotated.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NO_TYPE, TYPE_SKILLLANE, TYPE_WIDGET_SKILLLANE})
    public @interface DeepLinkType {
    }
}
