/*
 * Interprets one link string as soon as the object is constructed and turns it into calls on a
 * DownloadCallback. Links with scheme me are dispatched by host and then by their first path
 * segment; codes are cut out of the raw url text, and issue links first ask the server for the
 * magazine code. Links with scheme http open in WebViewPageActivity. Any other scheme launches an
 * installed app named after id=, or falls back to a browser. The last action and content type live
 * in static fields shared by all instances, and parseUrl separately splits a query string into
 * key-value items.
 */
package melnevex.libv3.servicemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.analytic.LaunchItem;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.SchemeMagazineIssueInfoCore;
import melnevex.libv3.buffet.activity.WebViewPageActivity;
import melnevex.libv3.download.callback.DownloadCallback;
import melnevex.libv3.download.callback.DownloadController;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandler {

    private static final String SEG_DISNEY_BOOK = "ad";
    private static final String SEG_TOKEN = "t";
    private static final String SEG_READ = "r";
    private static final String SEG_SUBSCRIBE = "s";
    private static final String SEG_FREE = "f";
    private static final String SEG_LOGIN = "l";
    private static final String SEG_SPECIAL_PROMO = "sp";
    public static final String SEG_NEW = "new";
    private static final String SEG_INBOX = "inbox";
    private static final String SEG_NEWS = "news";
    private static final String QUERY_PUBLISHER = "?pub";
    private static final String QUERY_CATEGORY = "?cat";
    private static final String SEG_BOOK = "book";
    private static final String SEG_MAGAZINE = "mag";
    private static final String SEG_AUDIO = "audio";
    private static final String SEG_DISNEY = "disney";
    private static final String SEG_SKU = "sku";
    private static final String SEG_VIEW = "view";
    private static final String SEG_ADD = "add";

    private static final String SEG_PURCHASE = "purchase";
    private static final String SEG_EMAIL = "email";

    private static final String KEY_MAGAZINE_CODE = "Magazine code";
    private static final String KEY_ISSUE_CODE = "Magazine issue code";


    /**
     * Only these values can come back from findKnownSegment; segments such as view, add, purchase
     * and email are never matched.
     */
    private String[] knownSegments = new String[]{
            SEG_TOKEN,
            SEG_READ,
            SEG_SUBSCRIBE,
            SEG_FREE,
            SEG_LOGIN,
            SEG_SPECIAL_PROMO,
            SEG_INBOX,
            SEG_NEWS,
            SEG_NEW,
            QUERY_PUBLISHER,
            QUERY_CATEGORY,
            SEG_BOOK,
            SEG_MAGAZINE,
            SEG_AUDIO,
            SEG_DISNEY,
            SEG_SKU

    };

    /**
     * Filled by parseQueryRest and cleared at the start of each parseUrl call. It is the list
     * handed to onListLoaded when the url has several pairs.
     */
    private List<LaunchItem> parsedParams = new ArrayList<>();

    private static final String PATH_SEPARATOR = "/";
    /**
     * Static, and only ever overwritten, never cleared. A link with an unknown host or a scheme
     * other than me leaves the previous action in place.
     */
    public static String currentAction = "";
    /**
     * Set only by the magazine, book and issue handlers; every other link keeps the prior value.
     */
    public static int currentContentType;

    private ServiceObserveManager contentApi;

    private List<String> segmentNames;

    private Context context;

    private static final String SCHEME_HTTP = "http";
    public static final String HOST_MAGAZINE = "m";
    public static final String HOST_BOOK = "b";
    public static final String HOST_AUDIO = "au";
    public static final String HOST_MAGAZINE_ISSUE = "mi";
    private static final String HOST_MY_PACK = "mypack";
    public static final String HOST_BUY_PACK = "buypack";
    public static final String PROMOTION_PATH = "promotion";
    public static final String HOST_SHELF = "shelf";
    private static final String HOST_SHOP = "shop";
    private static final String HOST_EXPLORE = "explore";
    private static final String HOST_USER = "u";
    private static final String HOST_MESSAGE = "message";
    private static final String HOST_AUDIO_TYPE = "aa";
    private static final String HOST_BOOK_TYPE = "ab";
    private static final String HOST_AM = "am";

    private DownloadCallback actions;
    private String url;

    public DeepLinkHandler(
            ServiceObserveManager downloadManager,
            Context context,
            String deeplink,
            DownloadCallback controller
    ) {

        contentApi = downloadManager;

        this.context = context;

        this.actions = controller;

        this.url = deeplink;

        // The fields must be assigned before this call, because the handlers read url, context,
        // contentApi and actions. Callbacks that are not server-bound fire before the constructor
        // returns.
        handleDeepLink(deeplink);
    }

    /**
     * Splits "key=value" at the first separator. The value runs from after the separator to the
     * first "&": "a=1&b=2" gives key "a" and value "1".
     */
    private LaunchItem parseKeyValue(String paramString, String separator) {

        LaunchItem item = new LaunchItem();
        // Null or empty input yields an item with neither key nor value set. Otherwise the string
        // must contain the separator, because its position bounds the key.
        if (paramString != null && !paramString.isEmpty()) {
            int posEqual = paramString.indexOf(separator);

            // key
            String key = paramString.substring(0, posEqual);
            item.setKey(key);

            // value
            if (paramString.contains("&")) {
                int posAnd = paramString.indexOf("&");
                String keyValue = paramString.substring(posEqual + separator.length(), posAnd);
                item.setValue(keyValue);
            } else {
                String keyValue = paramString.substring(posEqual + separator.length());
                item.setValue(keyValue);
            }
        }

        return item;
    }


    private String findKnownSegment() {

        String result = "";
        if (segmentNames.size() > 0) {
            String lastSegment = segmentNames.get(0);

            for (String seg : knownSegments) {
                if (seg.equals(lastSegment)) {
                    result = seg;
                    break;
                }
            }
        }

        return result;
    }

    private ContentType toContentTypeFromHost(String segment) {
        // Falls back to MAGAZINE, so host am and any unmatched value map to the magazine type.
        ContentType type = ContentType.MAGAZINE;

        if (segment.equals(HOST_AUDIO_TYPE)) {
            type = ContentType.AUDIO;
        } else if (segment.equals(HOST_BOOK_TYPE)) {
            type = ContentType.BOOK;
        } else if (segment.equals(SEG_DISNEY_BOOK)) {
            type = ContentType.DISNEYBOOK;
        }

        return type;
    }

    private ContentType toContentTypeFromSegment(String segment) {
        // Returns null for an unmatched or empty segment, and handleShop passes that null on.
        ContentType result = null;

        if (segment.equals(SEG_AUDIO)) {
            result = ContentType.AUDIO;
        } else if (segment.equals(SEG_BOOK)) {
            result = ContentType.BOOK;
        } else if (segment.equals(SEG_DISNEY)) {
            result = ContentType.DISNEYBOOK;
        } else if (segment.equals(SEG_MAGAZINE)) {
            result = ContentType.MAGAZINE;
        }

        return result;
    }

    private LaunchItem parseQuery(String scheme) {

        // Takes everything after the first question mark; with none, indexOf gives -1 and the
        // whole string is parsed. For example, x?a=1&b=2 gives key a and value 1.
        int posQuestionMark = scheme.indexOf("?");
        String paramString = scheme.substring(posQuestionMark + 1);


        return parseKeyValue(paramString, "=");
    }

    /**
     * Recursively collects the pairs after the first one. For x?a=1&b=2&c=3, the first call adds
     * b=2 from b=2&c=3, the next adds c=3 and stops because no & remains. The first pair is left
     * to parseQuery.
     */
    private void parseQueryRest(String scheme) {

        int posAnd = scheme.indexOf("&");
        String paramString = scheme.substring(posAnd + 1);
        LaunchItem item = parseKeyValue(paramString, "=");
        parsedParams.add(item);

        if (paramString.contains("&")) {

            parseQueryRest(paramString);
        }
    }

    /**
     * Returns true only when token.ob exists in the app's files directory and its JSON builds a
     * UserInfo that is then logged in. A malformed file is printed and yields false.
     */
    private boolean restoreSessionFromToken() {

        boolean success = false;
        File token = new File(context.getFilesDir(), "token.ob");

        if (token.exists()) {
            byte[] jsonBytes = LibraryFileUtils.readFileBytes(token);
            try {
                // The bytes are decoded with the platform default charset.
                JSONObject object = new JSONObject(new String(jsonBytes));
                UserInfo account = new UserInfo(object);
                UserSessionManager session = UserSessionManager.getInstance();
                session.login(account, account.getToken(), true);
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Static and independent of any instance. Returns false, starting nothing, when the package
     * has no launcher intent.
     */
    public static boolean launchInstalledApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

        boolean result = false;

        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launchIntent);
            result = true;
        }

        return result;
    }

    private void handleExplore() {
        // The action is recorded even when there is no callback. A first segment of audio, book,
        // mag or disney selects the type; anything else triggers no call.
        currentAction = HOST_EXPLORE;
        if (actions == null) {
            return;
        }
        String type = findKnownSegment();

        if (type.equals(SEG_AUDIO)) {
            actions.onTypeRemoved(ContentType.AUDIO);
        } else if (type.equals(SEG_BOOK)) {
            actions.onTypeRemoved(ContentType.BOOK);
        } else if (type.equals(SEG_MAGAZINE)) {
            actions.onTypeRemoved(ContentType.MAGAZINE);
        } else if (type.equals(SEG_DISNEY)) {
            actions.onTypeRemoved(ContentType.DISNEYBOOK);
        }

    }

    private void handleDeepLink(String what) {
        if (what != null) {
            handleUri(Uri.parse(what));
        }

    }

    private void handleBuyPack() {
        currentAction = HOST_BUY_PACK;
        if (actions == null) {
            return;
        }

        String magCode = "";
        String iCode = "";
        String result = findKnownSegment();
        // Without a known first segment, including buypack/promotion links, both codes stay empty.
        if (result.isEmpty()) {
            String temp = url;
            if (temp.contains(HOST_BUY_PACK + "/" + PROMOTION_PATH)) {
                if (!temp.contains("?")) {
                    iCode = "";
                    magCode = "";
                }
            }
        }
        if (!result.isEmpty() && result.equals(SEG_SKU)) {
            int posSku = url.indexOf("sku/");
            int prefix = posSku + 3 + 1;
            String paramSubtring = url.substring(prefix);
            int posSlash = paramSubtring.indexOf("/");
            magCode = paramSubtring.substring(0, posSlash);
            iCode = paramSubtring.substring(posSlash + 1);
        }

        // Called for every buypack link that has a callback, with empty strings when no sku part
        // was parsed.
        actions.onMessage(magCode, iCode);
    }

    private void handleMagazineOrBook(int contentType) {
        currentContentType = contentType;
        // Maps the content type back to its host text (b, au, ad, or m for anything else) so the
        // code can be found after it in the url.
        currentAction = contentType == ContentType.BOOK.getIntValue() ? HOST_BOOK : contentType == ContentType.AUDIO.getIntValue() ? HOST_AUDIO : contentType == ContentType.DISNEYBOOK.getIntValue() ? SEG_DISNEY_BOOK : HOST_MAGAZINE;
        int pos = url.indexOf(currentAction + "/");

        int prefix = pos + currentAction.length() + 1;
        String magCode = url.substring(prefix);

        if (actions != null) {
            // The code is passed as cut, so any query or extra path after it stays part of it.
            actions.onFailed(magCode, contentType);
            TaggedLog.debug("scheme", "schemeKindMagazine " + magCode);
        }
    }

    private void handleMagazineIssue(int contentType) {
        currentContentType = contentType;
        currentAction = HOST_MAGAZINE_ISSUE;
        int pos = url.indexOf(currentAction + "/");
        int prefix = pos + 2 + 1;
        String isCode = url.substring(prefix);
        // The issue is resolved on the server, and the callback receives the magazine code and
        // issue code from the response. When the request fails, only a toast is shown and actions
        // gets no call.
        contentApi.requestMagazineIssueInfoForScheme(isCode, new ResultCallback<SchemeMagazineIssueInfoCore>() {
            @Override
            public void onRequestFailure(ErrorData errorData) {

                Toast.makeText(context, "Invalid url magazine issue code", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(final SchemeMagazineIssueInfoCore result) {
                // Reached asynchronously.
                if (actions != null) {
                    actions.onFinished(result.getData().getMagazineCode(), result.getData().getCode(), contentType);
                }

            }
        });

    }

    private void handleUserAction() {
        currentAction = HOST_USER;
        String tempSegment = findKnownSegment();
        if (!tempSegment.isEmpty()) {

            if (tempSegment.equals(SEG_LOGIN)) {
                currentAction = SEG_LOGIN;
                // A failed restore hands a null controller to the callback; a successful restore
                // makes no callback at all.
                if (!restoreSessionFromToken()) {

                    if (actions != null) {
                        actions.onControllerReady(null);
                    }
                }
            } else if (tempSegment.equals(SEG_FREE)) {
                // no action for this segment
            } else if (tempSegment.equals(SEG_READ)) {
                currentAction = SEG_READ;
                if (actions != null) {
                    int pos = url.indexOf(PATH_SEPARATOR + tempSegment + PATH_SEPARATOR);
                    String magCode = url.substring(pos + 3);
                    if (pos == -1) {
                        actions.onRemoved("");
                    } else {
                        actions.onRemoved(magCode);
                    }
                }
            } else if (tempSegment.equals(SEG_SUBSCRIBE)) {
                // no action for this segment
            } else if (tempSegment.equals(SEG_TOKEN)) {
                currentAction = SEG_TOKEN;
                if (actions != null) {
                    actions.onStart();
                }

            } else if (tempSegment.equals(SEG_SPECIAL_PROMO)) {
                currentAction = SEG_SPECIAL_PROMO;
                if (actions == null) {
                    return;
                }
                final int pos = url.indexOf("sp/");
                final int prefix = pos + 2 + 1;
                final String issueCode = url.substring(prefix);
                // Without a restored session the issue is not opened now. The controller given to
                // the callback opens it when onPause or onResume is invoked on it. With a session,
                // the issue opens at once.
                if (!restoreSessionFromToken()) {

                    if (actions != null) {
                        actions.onControllerReady(new DownloadController() {

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onPause() {
                                actions.onIssueSelected(issueCode);
                            }

                            @Override
                            public void onResume() {
                                actions.onIssueSelected(issueCode);
                            }
                        });
                    }
                } else {
                    actions.onIssueSelected(issueCode);
                }

            }

        }

    }

    private void handleShelf() {
        currentAction = HOST_SHELF;
        if (actions != null) {
            actions.onReset();
        }

    }

    private void handleMessage() {
        currentAction = HOST_MESSAGE;
        String tempSegment = findKnownSegment();
        // Only an inbox first segment passes true; any other or missing segment passes false.
        if (!tempSegment.isEmpty() && tempSegment.equals(SEG_INBOX)) {
            if (actions != null) {
                actions.onPaused(true);
            }
        } else {
            if (actions != null) {
                actions.onPaused(false);
            }
        }
    }

    private void handleMyPack() {
        currentAction = HOST_MY_PACK;

        if (actions != null) {
            actions.onClear();
        }
    }

    private void handleContent(String segment, String url) {
        currentAction = segment;

        if (actions == null) {
            return;
        }

        if (url.contains(QUERY_CATEGORY) || url.contains(QUERY_PUBLISHER)) {
            actions.onTypeUpdated(toContentTypeFromHost(segment), url);
        } else {
            // The first path segment is compared here; every other link falls through to the
            // Disney path.
            if (findKnownSegment().equals(SEG_NEW)) {

                // A first path segment of new passes the literal new instead of the url.
                actions.onTypeUpdated(toContentTypeFromHost(segment), SEG_NEW);
            } else {


                // This replaces the currentAction set above with ad and sets currentContentType to
                // the DISNEYBOOK value.
                handleMagazineOrBook(ContentType.DISNEYBOOK.getIntValue());
            }
        }
    }


    private void handleShop() {
        currentAction = HOST_SHOP;

        if (actions == null) {
            return;
        }

        String result = findKnownSegment();

        // Passes null when the first segment is not audio, book, disney or mag.
        actions.onTypeChanged(
                toContentTypeFromSegment(result)
        );

    }

    private void handleUri(Uri uri) {

        // Falls back to the application context from AppConfig when none was given.
        if (context == null) {
            context = AppConfig.getInstance().getContext();
        }

        if (uri != null && uri.getScheme() != null) {

            // The scheme comparison is exact and case-sensitive: https does not match http below
            // and goes to the package-launch branch.
            if (uri.getScheme().equals("me")) {


                String host = uri.getHost();
                // The path segments are stored for findKnownSegment before any handler runs. A
                // host not listed below is ignored without a callback.
                segmentNames = uri.getPathSegments();
                if (host.equals(HOST_MAGAZINE)) {
                    handleMagazineOrBook(ContentType.MAGAZINE.getIntValue());
                } else if (host.equals(HOST_BOOK)) {
                    handleMagazineOrBook(ContentType.BOOK.getIntValue());
                } else if (host.equals(HOST_AUDIO)) {
                    handleMagazineOrBook(ContentType.AUDIO.getIntValue());
                } else if (host.equals(HOST_MAGAZINE_ISSUE)) {
                    // Issue links are always handled with content type 0.
                    handleMagazineIssue(0);
                } else if (host.equals(HOST_MY_PACK)) {
                    handleMyPack();
                } else if (host.equals(HOST_BUY_PACK)) {
                    handleBuyPack();
                } else if (host.equals(HOST_SHELF)) {
                    handleShelf();
                } else if (host.equals(HOST_USER)) {
                    handleUserAction();
                } else if (host.equals(HOST_SHOP)) {
                    handleShop();
                } else if (host.equals(HOST_MESSAGE)) {
                    handleMessage();
                } else if (host.equals(HOST_AM) || host.equals(HOST_BOOK_TYPE) || host.equals(HOST_AUDIO_TYPE) || host.equals(SEG_DISNEY_BOOK)) {
                    handleContent(host, uri.toString());

                } else if (host.equals(HOST_EXPLORE)) {
                    handleExplore();
                }

            } else if (uri.getScheme().equals(SCHEME_HTTP)) {
                if (context == null) {
                    return;
                }
                try {
                    Intent i = new Intent(context, WebViewPageActivity.class);
                    // The raw link string is passed, not the parsed Uri, and a missing activity is
                    // ignored.
                    i.putExtra("url", url);
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            } else {
                if (context == null || url.isEmpty()) {
                    return;
                }

                String urlString = uri.toString();
                int index = urlString.indexOf("id=");
                String appname = urlString.substring((index + 3));

                // An installed package is launched. Otherwise the link goes to ACTION_VIEW, and a
                // missing handler for it is ignored.
                if (isAppInstalled(context, appname)) {
                    launchInstalledApp(context, appname);
                } else {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        context.startActivity(browserIntent);
                    } catch (ActivityNotFoundException ex) {

                    }
                }
            }

        } else {
            // Reached when Uri.parse finds no scheme, as for a bare code such as ABC.
            if (context == null) {
                return;
            }
            Toast.makeText(context, "Invalid url", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same launch-intent test as launchInstalledApp, so a package with no launcher
     * activity counts as not installed.
     */
    public boolean isAppInstalled(Context context, String pack) {

        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(pack) != null;
    }


    /**
     * Reports through onListLoaded: the first pair as key and value plus any further pairs, or
     * null key and value when there is no question mark. Null or empty input reports nothing.
     */
    public void parseUrl(String url) {

        if (url != null && (!url.isEmpty())) {
            // Cleared here so items from a previous call don't carry over. The & case hands this
            // same list object to the callback, so a later call empties it.
            parsedParams.clear();
            if (url.contains("?")) {
                if (url.contains("&")) {
                    LaunchItem main = parseQuery(url);
                    parseQueryRest(url);
                    if (actions != null) {
                        actions.onListLoaded(url, main.getKey(), main.getValue(), parsedParams);
                    }

                } else {
                    // A single pair gets a fresh empty list rather than parsedParams.
                    LaunchItem main = parseQuery(url);
                    List<LaunchItem> params = new ArrayList<>();
                    if (actions != null) {
                        actions.onListLoaded(url, main.getKey(), main.getValue(), params);
                    }
                }

            } else {
                List<LaunchItem> params = new ArrayList<>();
                if (actions != null) {
                    actions.onListLoaded(url, null, null, params);
                }

            }
        }
    }

}
