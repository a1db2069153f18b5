/*
 * Builds and launches Android share intents for catalog items: a system chooser, a plain-text
 * send, Facebook, Twitter, Google+, LINE and SMS. Many share methods first fetch the item's share
 * data through requestShareData, which wraps ShareAndFileUtils.loadIssueInfo with an optional
 * progress dialog, and then build the intent inside the success callback from the URL in the
 * response. Share text is assembled from string resources picked by the contentType given to the
 * constructor. App presence is checked through PackageManager; when an app is absent, either
 * appMissingListener receives its package name or a web or store page is opened instead. Every
 * launch goes through the Context passed to the constructor.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppResources;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.core.api.model.ZItemListRequest;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineIssueInfo;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ui.dialog.DialogHelper;

/**
 * Each instance is bound to one Context and one content type; the asynchronous load callbacks
 * reuse both after the calling method has returned, so the Context is held for as long as a
 * request is pending.
 */
public class SocialShareHelper {

    private Context context;
    /**
     * Compared against ContentType int values to choose the intro string, and forwarded unchanged
     * to loadIssueInfo and to ShareHelper.
     */
    private int contentType;
    /**
     * May stay null; every use in this class checks for null first, and then a missing app simply
     * produces no launch.
     */
    public OnAppMissingListener appMissingListener;

    public static final String BOOK_STORE_URL = "https://www.bookshop.example/Shop/Book/";
    public static final String AUDIO_URL = "https://www.bookshop.example/Audio/";
    public static final String MAGAZINE_ISSUE_URL = "http://www.bookshop.example/Shop/Magazine/issue/";
    public static final String BOOK_SHOP_URL = "https://www.bookshop.example/Shop/Book/";

    /**
     * Package names serve two roles: setPackage restricts an intent to that one app, and the same
     * string is passed to onAppMissing so the listener knows which app was absent.
     */
    private final String facebookPackage = "com.facebook.katana";
    public final static String TWITTER_PACKAGE = "com.twitter.android";
    private final String googlePlusPackage = "com.google.android.apps.plus";
    public final static String LINE_PACKAGE = "jp.naver.line.android";


    /**
     * Nothing is loaded here; resources and PackageManager are read from the context only when a
     * share method runs.
     */
    public SocialShareHelper(Context context, int contentType) {
        this.context = context;
        this.contentType = contentType;
    }

    /**
     * Produces intro, title, suffixes, newline, then url. For example, with title "Rain" and url
     * "U" the result is magazineIntro + " Rain " + titleSuffix + textSuffix + "\nU"; no space is
     * inserted between the two suffix strings.
     */
    private String buildShareText(final MagazineIssueInfo info, final String url){
        // The magazine intro is the default and stays for any contentType that matches neither
        // branch below.
        String shareText = context.getResources().getString(AppResources.StringIds.shareMagazineIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n" + url;
        // Book and audio both switch to the book intro here; only the intro string differs, the
        // rest of the text is identical.
        if (contentType == ContentType.BOOK.getIntValue()) {
            shareText = context.getResources().getString(AppResources.StringIds.shareBookIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n" + url;
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            shareText = context.getResources().getString(AppResources.StringIds.shareBookIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n" + url;
        }
        return shareText;
    }

    /**
     * Always shows the progress dialog; use requestShareDataWithProgress(false, ...) to load
     * without it.
     */
    public void requestShareData(final String itemCode, final ShareAndFileUtils.InfoCallback callback){
        requestShareDataWithProgress(true, itemCode, callback);
    }

    public void requestShareDataWithProgress(final boolean showProgress, final String itemCode, final ShareAndFileUtils.InfoCallback callback){

        // The dialog is created even when showProgress is false, so both callbacks can reference
        // it; it is shown and dismissed only when the flag is set.
        final ProgressDialogs.SimpleDialog dialog = new ProgressDialogs.SimpleDialog(context);

        if (showProgress)dialog.show();
        // The load uses the application context from AppConfig rather than this.context, while the
        // dialog uses this.context; contentType is forwarded so the loader knows which kind of
        // item the code refers to.
        ShareAndFileUtils.loadIssueInfo(AppConfig.getInstance().getContext(), itemCode, contentType, new ShareAndFileUtils.InfoCallback() {
            @Override
            public void onInfoLoaded(ZItemListRequest response) {

                // Dismissing before forwarding means the caller's callback, which usually starts
                // another activity, runs after the progress dialog is gone.
                if (showProgress) dialog.dismiss();
                callback.onInfoLoaded(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Failures are also forwarded after dismissal; what happens next depends entirely
                // on the caller's onRequestFailure.
                if (showProgress)dialog.dismiss();
                callback.onRequestFailure(spiceException);
            }
        });

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * how absence is detected; the returned info itself is ignored.
     */
    public boolean isFacebookInstalled() {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(facebookPackage, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same detection as isFacebookInstalled, for the Google+ package.
     */
    public boolean isGooglePlusInstalled() {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(googlePlusPackage, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same detection, for the LINE package.
     */
    public boolean isLineInstalled() {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(LINE_PACKAGE, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same detection, for the Twitter package.
     */
    public boolean isTwitterInstalled() {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(TWITTER_PACKAGE, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Replaces any earlier listener; passing null turns off missing-app notifications.
     */
    public void setAppMissingListener(OnAppMissingListener listener) {
        this.appMissingListener = listener;
    }

    /**
     * Opens a chooser whose main target is an rfc822 message intent and adds, in front of its
     * list, one labeled plain-text intent per app found by the query below. setShareText overrides
     * the generated text; url is only used when the text has to be built.
     */
    public void shareViaChooser(final MagazineIssueInfo info, final String setShareText, final String url) {

        String shareText = setShareText;

        // Only null triggers building the text; an empty string is sent as it is.
        if(shareText==null) {
            shareText = buildShareText(info, url);
        }

        Resources rs = context.getResources();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // This base intent is what the chooser resolves itself; the rfc822 type narrows it to apps
        // that declare message handling.
        intent.putExtra(Intent.EXTRA_TITLE, "Reading Hub");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("message/rfc822");

        PackageManager pm = context.getPackageManager();
        // This intent is never launched; it only serves as the query for every app that accepts
        // plain-text ACTION_SEND.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        Intent openInChooser = Intent.createChooser(intent, rs.getString(AppResources.StringIds.shareChooserTitle));

        // Flag 0 applies no extra filtering, so the list holds each matching activity the
        // PackageManager reports, in the order it returns them.
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(send, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo resolveInfo = resInfo.get(i);
            String packageName = resolveInfo.activityInfo.packageName;
            // Matching is by substring on the package name, so any package containing one of these
            // words counts. An email match pins the chooser's base intent to that package and,
            // with no continue, the same app is also added as a labeled entry below.
            if (packageName.contains("android.email")) {
                intent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("line")) {
                // stops collecting at the first Twitter, Facebook or LINE entry
                break;
            }
            // Each labeled entry targets the exact activity component found by the query, so
            // picking it bypasses any further resolution.
            Intent msgIntent = new Intent();
            msgIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
            msgIntent.setAction(Intent.ACTION_SEND);
            msgIntent.putExtra(Intent.EXTRA_TITLE, "Reading Hub");
            msgIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            msgIntent.setType("text/plain");
            // Label and icon come from the ResolveInfo so the entry looks like the app in the
            // chooser; packageName is the source package used to resolve that icon.
            intentList.add(new LabeledIntent(msgIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
        }
        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // EXTRA_INITIAL_INTENTS places these entries at the front of the chooser's list; with an
        // empty array only the base intent's targets appear.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        try {
            // If no activity can handle the chooser, a generic one-button error dialog is shown
            // instead of crashing.
            context.startActivity(openInChooser);
        } catch (ActivityNotFoundException ex) {
            DialogHelper.showTwoButtonDialog(context, false, rs.getString(AppResources.StringIds.errorDialogTitle),
                    rs.getString(AppResources.StringIds.errorDialogMessage), rs.getString(AppResources.StringIds.errorDialogOk), null,
                    false, false, null, null);
        }
    }

    /**
     * Sends only the item URL from the loaded data as plain text; no package and no email-only
     * type are set, so any app accepting plain-text ACTION_SEND may handle it.
     */
    public void shareViaEmail(final String itemCode) {
        requestShareData(itemCode, new ShareAndFileUtils.InfoCallback() {
            @Override
            public void onInfoLoaded(ZItemListRequest response) {
                Intent openEmailShare = new Intent(android.content.Intent.ACTION_SEND);
                openEmailShare.putExtra(Intent.EXTRA_TITLE, "Reading Hub");
                // response.getData() is read without a check, so the loader must return data
                // whenever it reports success.
                openEmailShare.putExtra(Intent.EXTRA_TEXT, response.getData().getUrl());
                openEmailShare.setType("text/plain");
                try {
                    context.startActivity(openEmailShare);
                } catch (ActivityNotFoundException ex) {
                    // Shown only when no app at all accepts the send; the title and message are
                    // fixed English strings, and the title is rendered through Html so the font
                    // tag sets its colour.
                    AlertDialog alertDialog;
                    AlertDialog.Builder alertbox =
                            new AlertDialog.Builder(context);
                    alertbox.setTitle(Html
                            .fromHtml("<font color='#000000'>You don't have email application!</font>"));
                    alertbox.setMessage("Please install some application email..");
                    alertbox.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int arg1) {
                                    // When you press OK , dialogue box will automatically close
                                    di.dismiss();
                                }
                            });
                    alertDialog = alertbox.create();
                    alertDialog.show();
                }
            }

            // On failure the wrapper has already dismissed the progress dialog and nothing else is
            // shown.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });

    }

    /**
     * Adds EXTRA_TITLE only for a non-null, non-empty title; description is put as given, even
     * null. Launch happens only after the install check passes, otherwise only the listener, if
     * set, is told.
     */
    public void shareToFacebook(final String title, final String description) {
        Intent openFacebookShare = new Intent(android.content.Intent.ACTION_SEND);
        if (title != null && !title.isEmpty())
            openFacebookShare.putExtra(Intent.EXTRA_TITLE, title);
        openFacebookShare.putExtra(Intent.EXTRA_TEXT, description);
        openFacebookShare.setType("text/plain");
        openFacebookShare.setPackage(facebookPackage);

        if (isFacebookInstalled()) {
            context.startActivity(openFacebookShare);
        } else {
            if (appMissingListener != null) {
                appMissingListener.onAppMissing(facebookPackage);
            }
        }
    }

    /**
     * Loads the item's share data and then shares the intro text plus the loaded URL to the
     * Facebook app or, when it is absent, through the web sharer page.
     */
    public void shareMagazineToFacebook(final String itemCode, final MagazineInfo info) {

        String shareText = context.getResources().getString(AppResources.StringIds.shareMagazineIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        // Here the book intro is picked when contentType equals the literal 1; any other value
        // keeps the magazine intro.
        if (contentType == 1) {
            shareText = context.getResources().getString(AppResources.StringIds.shareBookIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        }
        // A final copy is needed because the anonymous callback can only capture effectively final
        // locals.
        final String setShareText = shareText;
        requestShareData(itemCode, new ShareAndFileUtils.InfoCallback() {
            @Override
            public void onInfoLoaded(ZItemListRequest response) {
                Intent openFacebookShare = new Intent(android.content.Intent.ACTION_SEND);
                // The URL doubles as the title extra, and the text extra is the intro with the URL
                // appended after its trailing newline.
                openFacebookShare.putExtra(Intent.EXTRA_TITLE, response.getData().getUrl());
                openFacebookShare.putExtra(Intent.EXTRA_TEXT, setShareText + response.getData().getUrl());
                openFacebookShare.setType("text/plain");
                openFacebookShare.setPackage(facebookPackage);

                // shareToFacebook runs its own install check and then launches or notifies the
                // listener, using the URL as title and the combined text.
                shareToFacebook(response.getData().getUrl(), setShareText + response.getData().getUrl());
                // Independently of the call above, this check chooses between the prepared app
                // intent and the web sharer page.
                if (isFacebookInstalled()) {
                    context.startActivity(openFacebookShare);
                } else {
                    Intent openWebShare = null;
                    try {
                        openWebShare = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(setShareText, "UTF-8") +
                                URLEncoder.encode(response.getData().getUrl(), "UTF-8") + "&t=" + URLEncoder.encode(info.getCode(), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(openWebShare);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });

    }

    /**
     * Same flow as shareMagazineToFacebook but for an issue: book or audio content uses the book
     * intro and every other type the magazine intro, and there is no extra shareToFacebook call.
     */
    public void shareIssueToFacebook(final String itemCode, final MagazineIssueInfo info) {
        String textShare = context.getResources().getString(AppResources.StringIds.shareMagazineIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.AUDIO.getIntValue()) {
            textShare = context.getResources().getString(AppResources.StringIds.shareBookIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        }
        final String shareText = textShare;

        requestShareData(itemCode, new ShareAndFileUtils.InfoCallback() {
            @Override
            public void onInfoLoaded(ZItemListRequest response) {

                Intent openFacebookShare = new Intent(android.content.Intent.ACTION_SEND);
                openFacebookShare.putExtra(Intent.EXTRA_TITLE, response.getData().getUrl());
                openFacebookShare.putExtra(Intent.EXTRA_TEXT, shareText + response.getData().getUrl());
                openFacebookShare.setType("text/plain");
                openFacebookShare.setPackage(facebookPackage);

                // When the app is missing, the web page is opened instead of notifying
                // appMissingListener.
                if (isFacebookInstalled()) {
                    context.startActivity(openFacebookShare);
                } else {
                    Intent openWebShare = null;
                    try {
                        // Built the same way as the magazine variant: encoded text and URL joined
                        // in u=, item code in t=.
                        openWebShare = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(shareText, "UTF-8") +
                                URLEncoder.encode(response.getData().getUrl(), "UTF-8") + "&t=" + URLEncoder.encode(info.getCode(), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    context.startActivity(openWebShare);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });

    }

    /**
     * A new ShareHelper is created for every call with this helper's context and contentType; all
     * arguments are passed straight to shareLink, which reports through shareCallback.
     */
    public void shareWithFacebookSdk(String headerName, String text, String urlStr, Uri imageUri, FacebookCallback<Sharer.Result> shareCallback){
        new ShareHelper(context, contentType).shareLink(headerName,text, urlStr, imageUri, shareCallback);
    }

    /**
     * The data request is keyed by the issue code and only gates the share and shows progress; the
     * response itself is not read, and the text comes from setShareText or buildShareText.
     */
    public void shareIssueToLine(final MagazineIssueInfo info, final String setShareText, final String url) {
        requestShareData(info.getIssueCode(), new ShareAndFileUtils.InfoCallback() {
            @Override
            public void onInfoLoaded(ZItemListRequest response) {

                String shareText = setShareText;

                if(shareText==null) {
                    shareText = buildShareText(info, url);
                }

                try {
                    // With setPackage set to LINE, startActivity throws when LINE is not
                    // installed; the broad catch below handles that and any other launch error.
                    Intent openLineShare = new Intent(Intent.ACTION_SEND);
                    openLineShare.putExtra(Intent.EXTRA_TEXT, shareText);

                    openLineShare.setType("text/plain");
                    openLineShare.setPackage(LINE_PACKAGE);

                    context.startActivity(openLineShare);
                } catch (Exception e) {
                    // The listener takes precedence; without one, the store's market URI is tried,
                    // and if no store app handles it the same page is opened over https.
                    if (appMissingListener != null) {
                        appMissingListener.onAppMissing(LINE_PACKAGE);
                    } else {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.naver.line.android")));
                        }
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });

    }

    /**
     * Same gating request as shareIssueToLine, then opens the messaging composer with the share
     * text prefilled.
     */
    public void shareIssueBySms(final MagazineIssueInfo info, final String setShareText, final String url) {

        requestShareData(info.getIssueCode(), new ShareAndFileUtils.InfoCallback() {
            @Override
            public void onInfoLoaded(ZItemListRequest response) {

                String shareText = setShareText;

                if(shareText==null) {
                   shareText = buildShareText(info, url);
                }

                try {
                    Intent openLineShare = new Intent(Intent.ACTION_VIEW);

                    // An "sms:" URI with no number opens a blank composer, and the body is passed
                    // through the sms_body extra that messaging apps read.
                    openLineShare.setData(Uri.parse("sms:"));
                    openLineShare.putExtra("sms_body", (shareText));

                    context.startActivity(openLineShare);
                } catch (Exception e) {
                        // Any exception from the launch, not only a missing app, ends in the
                        // generic error dialog.
                        final Resources rs = context.getResources();
                        DialogHelper.showTwoButtonDialog(context, false, rs.getString(AppResources.StringIds.errorDialogTitle),
                                rs.getString(AppResources.StringIds.errorDialogMessage), rs.getString(AppResources.StringIds.errorDialogOk), null,
                                false, false, null, null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });

    }

    /**
     * Takes the other MagazineIssueInfo type and makes no data request; the text is built
     * immediately and the composer opened at once.
     */
    public void shareMagazineIssueBySms(final melnevex.lib.data.MagazineIssueInfo info, final String setShareText, final String url) {

        String shareText = setShareText;

        if(shareText==null) {
            // The issue code is appended directly after url, so url must already end where the
            // code belongs; for url "U/" and code "123" the link becomes "U/123".
            shareText = context.getResources().getString(AppResources.StringIds.shareMagazineIntro) + " " + info.getMagazineName() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n" + url + info.getMagazineIssueCode();
        }

        try {
            Intent openLineShare = new Intent(Intent.ACTION_VIEW);

            openLineShare.setData(Uri.parse("sms:"));
            openLineShare.putExtra("sms_body", (shareText));

            context.startActivity(openLineShare);
        } catch (Exception e) {
            final Resources rs = context.getResources();
            DialogHelper.showTwoButtonDialog(context, false, rs.getString(AppResources.StringIds.errorDialogTitle),
                    rs.getString(AppResources.StringIds.errorDialogMessage), rs.getString(AppResources.StringIds.errorDialogOk), null,
                    false, false, null, null);
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as shareToFacebook, restricted to the Google+ package.
     */
    public void shareToGooglePlus(final String title, final String description) {
        Intent openGoogleShare = new Intent(android.content.Intent.ACTION_SEND);
        if (title != null && !title.isEmpty())
            openGoogleShare.putExtra(Intent.EXTRA_TITLE, title);
        openGoogleShare.putExtra(Intent.EXTRA_TEXT, description);
        openGoogleShare.setType("text/plain");
        openGoogleShare.setPackage(googlePlusPackage);

        if (isGooglePlusInstalled()) {
            context.startActivity(openGoogleShare);
        } else {
            if (appMissingListener != null) {
                appMissingListener.onAppMissing(googlePlusPackage);
            }
        }
    }

    /**
     * Same pattern as shareToFacebook, restricted to the Twitter package.
     */
    public void shareToTwitter(final String title, final String description) {
        Intent openTwitterShare = new Intent(android.content.Intent.ACTION_SEND);
        if (title != null && !title.isEmpty())
            openTwitterShare.putExtra(Intent.EXTRA_TITLE, title);
        openTwitterShare.putExtra(Intent.EXTRA_TEXT, description);
        openTwitterShare.setType("text/plain");
        openTwitterShare.setPackage(TWITTER_PACKAGE);

        if (isTwitterInstalled()) {
            context.startActivity(openTwitterShare);
        } else {
            if (appMissingListener != null) {
                appMissingListener.onAppMissing(TWITTER_PACKAGE);
            }
        }
    }

    /**
     * Unlike shareIssueToTwitter, audio content gets its own audio intro here, while book content
     * gets the book intro and everything else the magazine intro.
     */
    public void shareMagazineToTwitter(final String itemCode, final MagazineInfo info) {

        String textShare = context.getResources().getString(AppResources.StringIds.shareMagazineIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        if (contentType == ContentType.BOOK.getIntValue()) {
            textShare = context.getResources().getString(AppResources.StringIds.shareBookIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            textShare = context.getResources().getString(AppResources.StringIds.shareAudioIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        }
        final String shareText = textShare;

        requestShareData(itemCode, new ShareAndFileUtils.InfoCallback() {
            @Override
            public void onInfoLoaded(ZItemListRequest response) {

                Intent openTwitterShare = new Intent(android.content.Intent.ACTION_SEND);
                openTwitterShare.putExtra(Intent.EXTRA_TITLE, response.getData().getUrl());
                openTwitterShare.putExtra(Intent.EXTRA_TEXT, shareText + response.getData().getUrl());
                openTwitterShare.setType("text/plain");
                openTwitterShare.setPackage(TWITTER_PACKAGE);

                Intent openWebShare = null;

                // No install check precedes the launch; a missing app shows up as
                // ActivityNotFoundException and switches to the web intent.
                try {
                    context.startActivity(openTwitterShare);
                } catch (ActivityNotFoundException ex) {
                    try {
                        // text= holds the encoded share text immediately followed by the encoded
                        // URL, and t= the encoded item code, built as in the Facebook sharer link.
                        openWebShare = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareText, "UTF-8") +
                                URLEncoder.encode(response.getData().getUrl(), "UTF-8") + "&t=" + URLEncoder.encode(info.getCode(), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    context.startActivity(openWebShare);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Issue variant of the Twitter share: book or audio content uses the book intro, and the app's
     * presence is checked up front instead of catching a failed launch.
     */
    public void shareIssueToTwitter(final String itemCode, final MagazineIssueInfo info) {
        String textShare = context.getResources().getString(AppResources.StringIds.shareMagazineIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.AUDIO.getIntValue()) {
            textShare = context.getResources().getString(AppResources.StringIds.shareBookIntro) + " " + info.getTitle() + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareTextSuffix) + "\n";
        }
        final String shareText = textShare;
        requestShareData(itemCode, new ShareAndFileUtils.InfoCallback() {
            @Override
            public void onInfoLoaded(ZItemListRequest response) {

                Intent openTwitterShare = new Intent(android.content.Intent.ACTION_SEND);
                openTwitterShare.putExtra(Intent.EXTRA_TITLE, response.getData().getUrl());
                openTwitterShare.putExtra(Intent.EXTRA_TEXT, shareText + response.getData().getUrl());
                openTwitterShare.setType("text/plain");
                openTwitterShare.setPackage(TWITTER_PACKAGE);

                // When Twitter is absent the web intent is used and appMissingListener is not
                // notified.
                if (isTwitterInstalled()) {
                    context.startActivity(openTwitterShare);
                } else {
                    Intent openWebShare = null;
                    try {
                        openWebShare = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareText, "UTF-8") +
                                URLEncoder.encode(response.getData().getUrl(), "UTF-8") + "&t=" + URLEncoder.encode(info.getCode(), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    context.startActivity(openWebShare);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    /**
     * Receives the package name of an app that a share needed but could not reach: called by the
     * three shareTo methods when their install check fails, and by shareIssueToLine when launching
     * LINE throws.
     */
    public interface OnAppMissingListener {
        void onAppMissing(String packageName);
    }

}
