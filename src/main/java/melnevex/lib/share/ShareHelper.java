/*
 * Shows the Facebook share dialog for a link, filling in a default description from string
 * resources when the caller gives none. The constructor fixes the context and a category code.
 * shareLink builds a fresh dialog and callback manager each time, and getCallbackManager hands
 * that manager to the caller so activity results can reach the callback.
 */
package melnevex.lib.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import melnevex.lib.AppResources;

public class ShareHelper {

    public static final String MAGAZINE_ISSUE_URL = "http://www.digital-shop.example/Shop/Magazine/issue/";
    public static final String BOOK_URL = "http://www.digital-shop.example/Shop/Book/";
    public static final String AUDIO_URL = "http://www.digital-shop.example/shop/audio/";
    public static final String MAGAZINE_ISSUE_URL_ALT = "http://www.digital-shop.example/shop/magazine/issue/";

    /**
     * These category codes are compared with the constructor's category. Any other value keeps the
     * generic default description.
     */
    private static final int CATEGORY_MAGGAZINE = 1;
    private static final int CATEGORY_AUDIO_BOOK = 3;


    private Context context;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private int category;

    /**
     * context must be an Activity, because shareLink casts it to create the dialog. Any other
     * Context type makes that cast throw ClassCastException.
     */
    public ShareHelper(Context context, int category) {
        this.context = context;
        this.category = category;
    }

    /**
     * @param contentDescription Text Message
     */
    public void shareLink(String titleName, String contentDescription, String imageUrl, Uri uri, FacebookCallback<Sharer.Result> mCallback) {
        // A new callback manager is created on every share; the caller must forward activity
        // results to this one, from getCallbackManager(), for the callback to fire.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(callbackManager, mCallback);

        String title = titleName;
        String descriptions = contentDescription;
        // Starts from the generic prefix, then replaces it for magazines (1) or audio books (3).
        // Each form is the prefix, a space, the title, a space, the title suffix and the message
        // end, followed by a newline. A non-empty description from the caller is used as it is.
        if (TextUtils.isEmpty(descriptions)) {
            descriptions = context.getResources().getString(AppResources.StringIds.shareDefaultPrefix) + " " + title + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareMessageEnd) + "\n";

            if (category == CATEGORY_MAGGAZINE) {
                descriptions = context.getResources().getString(AppResources.StringIds.shareMagazinePrefix) + " " + title + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareMessageEnd) + "\n";
            } else if (category == CATEGORY_AUDIO_BOOK) {
                descriptions = context.getResources().getString(AppResources.StringIds.shareAudioBookPrefix) + " " + title + " " + context.getResources().getString(AppResources.StringIds.shareTitleSuffix) + context.getResources().getString(AppResources.StringIds.shareMessageEnd) + "\n";
            }
        }

        // When the dialog cannot show link content, nothing is shown and this method does not
        // invoke the callback registered above.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setImageUrl(Uri.parse(imageUrl))
                    .setContentDescription(descriptions)
                    .setContentUrl(uri)
                    .build();

            shareDialog.show(linkContent);
        }


    }

    /**
     * Returns null until shareLink has run once; after each call, it returns the manager made by
     * that call.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
