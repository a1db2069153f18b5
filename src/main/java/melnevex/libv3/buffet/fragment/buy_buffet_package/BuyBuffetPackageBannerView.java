/*
 * Shows a buffet-package purchase page in a WebView, resizes the view to a fixed aspect ratio when
 * a page finishes loading, and sends links the page opens to the app's deep-link purchase flow
 * instead of loading them in place. Every constructor calls setupWebView, which enables JavaScript
 * and installs the client. For a registered user, a clicked link on the same host and scheme as
 * getUrl gets the user id and access token appended before it reaches DeepLinkHandler with the
 * shared paymentHelper. Callers load with loadPage, pair attachPayment with detachPayment, and
 * learn of completed purchases through PurchaseListener.
 */
package melnevex.libv3.buffet.fragment.buy_buffet_package;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.DisplayUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPrefs;
import melnevex.lib.debug.serviceurl.model.DebugServiceUrl;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.download.callback.DownloadCallbackAdapter;
import melnevex.libv3.servicemanager.DeepLinkHandler;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.ui.base.setting.SettingManager;

public class BuyBuffetPackageBannerView extends WebView {

    /**
     * Shared by every DeepLinkHandler this view creates; attachPayment and detachPayment start and
     * stop it.
     */
    private ServiceObserveManager paymentHelper = new ServiceObserveManager();
    private PurchaseListener purchaseListener;

    public BuyBuffetPackageBannerView(Context context) {
        super(context);
        setupWebView();
    }

    /**
     * Unwraps the ContextWrapper chain until an Activity appears, returning null when the chain
     * ends first, so analytics may receive a null activity.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;

            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void setupWebView() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);

        setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean handleUrlRequest(WebView view, WebResourceRequest request) {
                // Same handling as shouldOverrideUrlLoading below, but reads the URL from the
                // request object.
                String url = request.getUrl().toString();
                trackLinkClick(url);

                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    if (isBannerHostUrl(url)) {
                        url = url + "?userid=" + String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
                        url = url + "&accesstoken=" + String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
                    }
                }

                openPurchaseUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tracking runs before the session check, so links are logged for unregistered
                // users too.
                trackLinkClick(url);
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    if (isBannerHostUrl(url)) {
                        url = url + "?userid=" + String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
                        url = url + "&accesstoken=" + String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
                    }
                }
                openPurchaseUrl(url);
                // Returning true stops the WebView from navigating, so the banner page stays
                // displayed and only the deep-link handler acts on the link.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Both sizes are zeroed first so only the branch below decides them.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;

                // Keep the banner at a 1536:553 aspect ratio along the matched dimension
                if (isTabletLayout()) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Example: widthPixels 1080 gives 553 * 1080 / 1536 = 388 after integer
                    // division; a result of 0 or less falls back to 1536.
                    int appropHeight = 553 * getContext().getResources().getDisplayMetrics().widthPixels / 1536;
                    layoutParams.height = appropHeight > 0 ? appropHeight : 1536;

                } else {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Same ratio applied to heightPixels to get the width, falling back to 553
                    // when the product rounds to 0 or less.
                    int appropWidth = 553 * getContext().getResources().getDisplayMetrics().heightPixels / 1536;
                    layoutParams.width = appropWidth > 0 ? appropWidth : 553;
                }

                setLayoutParams(layoutParams);
                requestLayout();
                invalidate();
            }
        });
    }

    /**
     * Compares against the URL from getUrl, which depends on the current layout type, rather than
     * the page actually loaded; host and scheme are matched case-insensitively and a URL without a
     * host never matches.
     */
    private boolean isBannerHostUrl(String url) {
        if (url == null) return false;
        Uri target = Uri.parse(url);
        Uri banner = Uri.parse(getUrl());
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(banner.getHost())
                && banner.getScheme() != null
                && banner.getScheme().equalsIgnoreCase(target.getScheme());
    }

    private boolean isTabletLayout() {
        // Reads the orientation of the activity AppConfig reports as current, not necessarily the
        // activity hosting this view.
        int layoutType = DisplayUtils.getScreenOrientation(AppConfig.getInstance().getCurrentActivity());
        return layoutType == 1 ||
                layoutType == 9;
    }

    private void openPurchaseUrl(String url) {
        new DeepLinkHandler(paymentHelper, getContext(), url, new DownloadCallbackAdapter() {
            @Override
            public void onMessage(String id, String type) {
                // When no user is registered, the loading indicator is cleared and the listener is
                // not told of a purchase.
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }

                if (purchaseListener != null)
                    purchaseListener.onPurchaseCompleted();
            }
        });
    }

    @Override
    public String getUrl() {
        if (isTabletLayout()) {
            // When the catalog key has no stored entry, the environment defaults to 0, which
            // selects the shop address.
            DebugServiceUrl catalogDebugUrl = (DebugServiceUrl) AppPrefs.ServiceUrlPrefs.getServiceUrlMap().get("key_debug_url_catalog_service");
            int endPointType = catalogDebugUrl != null ? catalogDebugUrl.getEnvironment() : 0;

            if (endPointType == 1)
                return "https://dev-web.example/external/buffetpackage/h";

            return "https://shop.example/external/buffetpackage/h";
        }

        return "https://shop.example/external/buffetpackage/v";
    }

    private void trackLinkClick(String link) {
        AnalyticsApplication application = (AnalyticsApplication) AppConfig.getInstance().getContext();
        application.trackEventNoValue("buy-package-banner", "link", link, findActivity());
    }

    /**
     * Loads whichever address getUrl picks for the current layout type, so calling it after an
     * orientation change can load a different page.
     */
    public void loadPage() {
        loadUrl(getUrl());
    }

    public void attachPayment() {
        paymentHelper.start(getContext());
    }

    public void detachPayment() {
        paymentHelper.stop();
    }

    /**
     * Collapses the view to zero size; a later onPageFinished sets the size again.
     */
    public void hideBanner() {
        getLayoutParams().width = 0;
        getLayoutParams().height = 0;
        requestLayout();
        invalidate();
    }

    public void setOnClickedPurchase(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public BuyBuffetPackageBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public BuyBuffetPackageBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupWebView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BuyBuffetPackageBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupWebView();
    }

    /**
     * Called from the deep-link callback only for a registered user.
     */
    public interface PurchaseListener {
        void onPurchaseCompleted();
    }
}
