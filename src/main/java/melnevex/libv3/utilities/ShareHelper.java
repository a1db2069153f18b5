/*
 * Shares one content item's link through a system chooser, email, SMS, Facebook, Line or Twitter.
 * The constructor starts a fetch of the share link without a loading dialog, choosing the request
 * by content type: audio items use an audio share-detail request and other items use an issue-info
 * request. The link that comes back is stored in shareText. Each public shareBy method uses
 * shareText when it is non-empty; otherwise it fetches again with a loading dialog, stores the
 * link and then runs the matching private shareTo method. All of these calls share spiceManager
 * and loadingDialog; the manager is started as needed before a fetch and asked to stop after a
 * result.
 */
package melnevex.libv3.utilities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.core.api.model.ZItemListRequest;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audioapi.ShareInfoResponse;
import melnevex.libv3.R.StringIds;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;

public class ShareHelper {

    /**
     * Set to the same activity as the field below; of the methods shown, only the Line fallback to
     * the store page reads it.
     */
    private FragmentActivity hostActivity;
    private FragmentActivity activity;
    /**
     * Holds the magazine or newspaper name for those content types and the url for every other
     * type; none of the methods shown read it after the constructor.
     */
    private String subject = "";
    private String url = "";
    /**
     * Compared against ContentType int values: AUDIO selects the audio share-detail request in
     * fetchShareLink, and any other value goes to the issue-info request.
     */
    private int contentType;
    /**
     * Not started here; fetchShareLink starts it with the activity the first time a fetch runs and
     * again after it has been stopped.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Empty means no link has arrived yet, or the server gave no link; the shareBy methods test
     * for this to decide whether to fetch first.
     */
    private String shareText = "";
    /**
     * Created lazily by ensureDialog and reused for every fetch that shows loading.
     */
    private AutoDismissDialog loadingDialog;

    /**
     * Receives the fetched link, or "" when the response had no usable link; it is not called when
     * a request fails.
     */
    public interface ShareLinkCallback {
        void onLinkReceived(String link);
    }

    /**
     * For example, a MAGAZINE contentType with magazineName "Weekly" sets subject to "Weekly",
     * while an AUDIO contentType sets subject to the url.
     */
    public ShareHelper(FragmentActivity activity, String url, String magazineName, int contentType) {
        this.hostActivity = activity;
        this.activity = activity;
        this.contentType = contentType;
        this.url = url;
        if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            this.subject = magazineName;
        } else {
            this.subject = url;
        }
        // This fetch shows no dialog. If a shareBy method runs before it returns, shareText is
        // still "", so a second fetch starts.
        fetchShareLink(new ShareLinkCallback() {
            @Override
            public void onLinkReceived(String link) {
                shareText = link;
            }
        }, false);
    }

    /**
     * Sends the link to the Twitter app by package name; when no activity matches that package,
     * opens the web tweet intent in a browser instead.
     */
    private void shareToTwitter() {
        // The tracking call sits in try/catch, so an activity that is not an ObAppCompatActivity
        // throws a ClassCastException that is swallowed and the share goes on.
        try {
            ((ObAppCompatActivity) activity).getTracker().logEvent("Share", "Twitter");
        } catch (Exception e) {

        }
        String shareData = shareText;
        Intent twitterIntent = new Intent(Intent.ACTION_SEND);
        twitterIntent.putExtra(Intent.EXTRA_TITLE, shareData);
        twitterIntent.putExtra(Intent.EXTRA_TEXT, shareData);
        twitterIntent.setType("text/plain");
        twitterIntent.setPackage("com.twitter.android");

        try {
            activity.startActivity(twitterIntent);
        } catch (ActivityNotFoundException e) {
            Intent i = null;
            try {
                // URLEncoder turns spaces into "+" and escapes "&", so shareText "a b&c" becomes
                // text=a+b%26c, and the url is encoded the same way into the t parameter.
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/intent/tweet?text="
                                + URLEncoder.encode(shareData, "UTF-8") + "&t="
                                + URLEncoder.encode(url, "UTF-8")));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            activity.startActivity(i);
        }
    }


    /**
     * Loading is shown only when isShowLoading is true; both request branches dismiss the dialog
     * on success and on failure, so a shown dialog does not stay up after a result.
     */
    private void fetchShareLink(final ShareLinkCallback callback, final boolean isShowLoading) {
        if (isShowLoading) {
            showDialog("");
        }
        // Restarts the manager if an earlier callback stopped it, so repeated share calls can each
        // run a request.
        if (!spiceManager.isStarted()) {
            spiceManager.start(activity);
        }

        if (contentType == ContentType.AUDIO.getIntValue()) {
            AppConfig config = AppConfig.getInstance();
            String baseUrl = config.getServerConfig().getBaseUrl();
            // Fetch audio share
            ShareAndFileUtils.loadAudioShareDetail(activity, url, new
                    RequestListener<ShareInfoResponse>() {

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            TaggedLog.debug("test", "Fail");
                            dismissDialog();
                            if (spiceManager.isStarted()) {
                                spiceManager.shouldStop();
                                TaggedLog.debug("test", "mSpiceManager.shouldStop()");
                            }
                        }

                        @Override
                        public void onRequestSuccess(ShareInfoResponse audioShareCore) {
                            TaggedLog.debug("test", "onRequestSuccess");

                            dismissDialog();

                            // Only a non-null response with data and a non-empty link URL counts;
                            // anything else is reported as "" so callers never receive null.
                            if (audioShareCore != null && audioShareCore.getData() != null && !TextUtils.isEmpty(audioShareCore.getData().getLinkUrl())) {
                                callback.onLinkReceived(audioShareCore.getData().getLinkUrl());
                                TaggedLog.debug("test", "onRequestSuccess audioShareCore.getData().getLinkUrl() " + audioShareCore.getData().getLinkUrl());

                            } else {
                                callback.onLinkReceived("");
                                TaggedLog.debug("test", "onRequestSuccess  StringUtils.EMPTY");
                            }

                            // The manager is stopped after the callback has run, whether or not a
                            // link was found.
                            if (spiceManager.isStarted()) {
                                spiceManager.shouldStop();
                                TaggedLog.debug("test", "mSpiceManager.shouldStop()");
                            }
                        }
                    });

        } else {

            // Uses the base URL from AppConfig with the item url and contentType to look up issue
            // info.
            ShareAndFileUtils.loadIssueInfo(AppConfig.getInstance().getBaseUrl(),
                    url,
                    contentType,
                    new ShareAndFileUtils.InfoCallback() {
                        @Override
                        public void onInfoLoaded(ZItemListRequest response) {
                            dismissDialog();
                            // Like the audio branch, a missing response, data or link is passed on
                            // as "" instead of null.
                            callback.onLinkReceived(response != null && response.getData() != null && response.getData().getLinkUrl() != null ? response.getData().getLinkUrl() : "");
                        }

                        // As in the audio branch, failure only dismisses the dialog and skips the
                        // callback; this branch does not stop spiceManager.
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dismissDialog();
                        }
                    });
        }

    }

    /**
     * The dialog is bound to activity when it is first created and reused after that.
     */
    private void ensureDialog() {
        if (loadingDialog == null) {
                loadingDialog = new AutoDismissDialog(activity);

        }
    }

    /**
     * Does nothing when the dialog was never created or is not showing, so the silent constructor
     * fetch can call it as well.
     */
    private void dismissDialog(){
        if(loadingDialog != null && loadingDialog.isDialogShowing()){
            loadingDialog.dismissDialog();
        }
    }

    /**
     * ensureDialog runs before the null check on activity. An empty message falls back to the
     * loading string resource.
     */
    private void showDialog(String message) {
        ensureDialog();
        if (activity == null) return;
        if (message.isEmpty()) {
            loadingDialog.show(false, activity.getString(StringIds.loading));
        } else {
            loadingDialog.show(false, message);
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException exception) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }


    /**
     * Builds a chooser around a message/rfc822 intent and adds a text/plain intent for each app
     * that handles plain-text sends, passed as initial intents with their own labels and icons.
     */
    private void shareToChooser() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logEvent("Share", "ETC");
        } catch (Exception e) {

        }
        String shareData = shareText;
        final Resources resources = activity.getResources();
        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TITLE, "Pagebloom");
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareData);
        emailIntent.setType("message/rfc822");

        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The chooser is created from emailIntent, so the package that the loop may set on
        // emailIntent below is already part of the chooser's target.
        Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(StringIds.share_via));

        // Queries the apps that handle a plain-text ACTION_SEND; the order of this list decides
        // which apps get extra entries.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Wrap the target in a LabeledIntent with its label and icon
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // A package name containing "android.email" also becomes the package of emailIntent,
            // and it is still added to the list below.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("line")) {
                break;
            }
            Intent intent = new Intent();
            // An explicit component points each extra intent at the exact activity that was found,
            // not just the package.
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, "Pagebloom");
            intent.putExtra(Intent.EXTRA_TEXT, shareData);
            intent.setType("text/plain");
            // LabeledIntent uses the package name as the source package for loading the label and
            // icon that the chooser shows.
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        try {
            // If nothing can handle the chooser, the exception is swallowed and nothing happens.
            activity.startActivity(openInChooser);
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * Sends plain text without naming a package, so any app that handles text/plain can receive
     * it; if none exists, an alert asks the user to install an email app.
     */
    private void shareToEmail() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logEvent("Share", "Email");
        } catch (Exception e) {

        }
        String shareData = shareText;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, "Pagebloom");
        intent.putExtra(Intent.EXTRA_TEXT, shareData);
        intent.setType("text/plain");
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {

            new AlertDialog.Builder(activity)
                    .setTitle(
                            Html.fromHtml("<font color='#000000'>You don't have email application!</font>"))
                    .setMessage("Please install some application email..")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    /**
     * Uses the Facebook SDK share dialog with the link as its content URL when that dialog can
     * show link content; otherwise opens the web sharer page.
     */
    private void shareToFacebook() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logEvent("Share", "Facebook");
        } catch (Exception e) {

        }
        String shareData = shareText;

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareData))
                    .build();
            ShareDialog.show(activity, linkContent);
        } else {
            // The link is appended without URL encoding, unlike the Twitter fallback.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/sharer.php?u="
                            + shareData));
            activity.startActivity(i);
        }
    }

    /**
     * Sends the link directly to the Line app package; if that package cannot take the intent, its
     * store page opens through openPlayStore.
     */
    private void shareToLine() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logEvent("Share", "Line");
        } catch (Exception e) {

        }
        String shareData = shareText;
        final String appPackageName = "jp.naver.line.android";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, shareData);
        intent.putExtra(Intent.EXTRA_TEXT, shareData);
        intent.setType("text/plain");
        intent.setPackage(appPackageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openPlayStore(hostActivity, appPackageName);
        }
    }

    /**
     * Opens the default SMS app through the sms: scheme with the link as the sms_body extra; any
     * exception, not only a missing app, shows a toast.
     */
    private void shareToSms() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logEvent("Share", "Message");
        } catch (Exception e) {

        }
        String shareData = shareText;
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", shareData);
            activity.startActivity(sendIntent);

        } catch (Exception e) {
            Toast.makeText(activity, "Something went wrong while share via SMS.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Scans every installed application for an exact package name match, returning true at the
     * first match and false if none matches.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName))
                return true;
        }
        return false;
    }


    public void share() {
        // Unlike some sibling methods, this does not check shareText for null. shareText does
        // not become null because both fetch branches pass on "" instead of a null link.
        if (!shareText.isEmpty()) {
            shareToChooser();
        } else {
            // Shows loading while fetching. The callback stops the manager, stores the link and
            // opens the chooser even when the link is "".
            fetchShareLink(new ShareLinkCallback() {
                @Override
                public void onLinkReceived(String link) {
                    try {
                        if (spiceManager.isStarted()) {
                            spiceManager.shouldStop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareText = link;
                    shareToChooser();
                }
            }, true);
        }

    }

    /**
     * Same pattern as share, but it also treats a null shareText as missing and ends in the email
     * intent.
     */
    public void shareByEmail() {
        if (shareText != null && !shareText.isEmpty()) {
            shareToEmail();
        } else {
            // If the fetch fails, the callback is not called and no email intent is started.
            fetchShareLink(new ShareLinkCallback() {
                @Override
                public void onLinkReceived(String link) {
                    try {
                        if (spiceManager.isStarted()) {
                            spiceManager.shouldStop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareText = link;
                    shareToEmail();
                }
            }, true);
        }
    }

    /**
     * Like share, this tests only for empty text. A fetched "" still reaches shareToFacebook,
     * which then parses an empty URI.
     */
    public void shareByFacebook() {
        if (!shareText.isEmpty()) {
            shareToFacebook();
        } else {
            fetchShareLink(new ShareLinkCallback() {
                @Override
                public void onLinkReceived(String link) {
                    try {
                        if (spiceManager.isStarted()) {
                            spiceManager.shouldStop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareText = link;
                    shareToFacebook();
                }
            }, true);
        }
    }

    /**
     * Same fetch-then-share pattern as the other shareBy methods, ending in the SMS intent.
     */
    public void shareBySms() {
        if (shareText != null && !shareText.isEmpty()) {
            shareToSms();
        } else {
            fetchShareLink(new ShareLinkCallback() {
                @Override
                public void onLinkReceived(String link) {
                    try {
                        if (spiceManager.isStarted()) {
                            spiceManager.shouldStop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareText = link;
                    shareToSms();
                }
            }, true);
        }
    }

    /**
     * Same fetch-then-share pattern; the Line share falls back to the store page when the app is
     * missing.
     */
    public void shareByLine() {
        if (shareText != null && !shareText.isEmpty()) {
            shareToLine();
        } else {
            fetchShareLink(new ShareLinkCallback() {
                @Override
                public void onLinkReceived(String link) {
                    try {
                        if (spiceManager.isStarted()) {
                            spiceManager.shouldStop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareText = link;
                    shareToLine();
                }
            }, true);
        }
    }

    /**
     * Same fetch-then-share pattern; the Twitter share falls back to the web intent when the app
     * is missing.
     */
    public void shareByTwitter() {
        if (shareText != null && !shareText.isEmpty()) {
            shareToTwitter();
        } else {
            fetchShareLink(new ShareLinkCallback() {
                @Override
                public void onLinkReceived(String link) {
                    try {
                        if (spiceManager.isStarted()) {
                            spiceManager.shouldStop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareText = link;
                    shareToTwitter();
                }
            }, true);
        }
    }

}
