/*
 * Loads the one-off purchase options and the subscription options for a content item in parallel
 * through a shared SpiceManager and reports each reply to a PurchaseOptionsCallback. Each reply,
 * success or failure, marks its side as loaded, and the reply that completes the pair also
 * triggers onAllOptionsLoaded with both results, null for a side with no successful reply. The
 * content type given at construction chooses which purchase API is called.
 */
package melnevex.libv3.purchase;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.config.AppFeatureFlags;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;

public class PurchaseOptionsLoader {
    private boolean optionsLoaded = false;
    private boolean subscriptionLoaded = false;
    /**
     * Counts successful replies only. Once it reaches 2, loadPurchaseOptions does nothing;
     * failures leave it below 2, so a later call sends both requests again.
     */
    private int completedCount = 0;

    private ContentType contentType;

    private SpiceManager spiceManager;
    //result
    private PurchaseOptionsCore purchaseOptions;
    /**
     * Hold the latest successful replies and are passed, possibly null, to every callback.
     */
    private PurchaseSubscriptionOptionsCore subscriptionOptions;

    public PurchaseOptionsLoader(ContentType contentType, SpiceManager spiceManager) {
        this.contentType = contentType;
        this.spiceManager = spiceManager;

        completedCount = 0;
        subscriptionLoaded = false;
        optionsLoaded = false;
    }


    public boolean isAllLoaded() {
        return optionsLoaded && subscriptionLoaded;
    }

    /**
     * Sends both requests without waiting for either; the subscription request gets parentId, not
     * contentId. The loaded flags are not reset between calls, so after a first complete round
     * every reply of a later round fires onAllOptionsLoaded again.
     */
    public void loadPurchaseOptions(String contentId, String parentId, final PurchaseOptionsCallback callback) {
        if (completedCount != 2) {
            requestPurchaseOptions(contentId, parentId, new RequestListener<PurchaseOptionsCore>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    optionsLoaded = true;
                    // On failure the previous result is passed along, which is null on a first
                    // attempt.
                    callback.onPurchaseOptionsResult(false, purchaseOptions);
                    if (isAllLoaded())
                        callback.onAllOptionsLoaded(purchaseOptions, subscriptionOptions);

                }

                @Override
                public void onRequestSuccess(PurchaseOptionsCore purchaseOptionsCore) {
                    purchaseOptions = purchaseOptionsCore;
                    optionsLoaded = true;
                    completedCount += 1;
                    callback.onPurchaseOptionsResult(true, purchaseOptions);

                    if (isAllLoaded())
                        callback.onAllOptionsLoaded(purchaseOptions, subscriptionOptions);

                }
            });

            requestSubscriptionOptions(parentId, new RequestListener<PurchaseSubscriptionOptionsCore>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    subscriptionLoaded = true;

                    callback.onSubscriptionOptionsResult(false, subscriptionOptions);

                    if (isAllLoaded())
                        callback.onAllOptionsLoaded(purchaseOptions, subscriptionOptions);

                }

                @Override
                public void onRequestSuccess(PurchaseSubscriptionOptionsCore purchaseSubscriptionOptionsCore) {
                    subscriptionOptions = purchaseSubscriptionOptionsCore;
                    subscriptionLoaded = true;
                    completedCount += 1;

                    callback.onSubscriptionOptionsResult(true, subscriptionOptions);

                    if (isAllLoaded())
                        callback.onAllOptionsLoaded(purchaseOptions, subscriptionOptions);

                }
            });
        }
    }

    /**
     * Newspapers and magazines pass parentId as well as contentId. AUDIO, SKILLLANE and every
     * other type pass contentId alone, each through its own API. All use the current account's
     * access token, and the request runs with contentId as its cache key under the default cache
     * policy.
     */
    public void requestPurchaseOptions(String contentId, String parentId, RequestListener<PurchaseOptionsCore> listener) {
        SpringAndroidSpiceRequest spiceRequest = null;
        if (contentType == ContentType.NEWSPAPER || contentType == ContentType.MAGAZINE) {
            spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazinePurchaseOptions(parentId, contentId, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        } else if (contentType == ContentType.AUDIO) {
            spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetAudioBookPurchaseOptions(contentId, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        } else if (contentType == ContentType.SKILLLANE) {
            spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetSkillanePurchaseOptions(contentId, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        } else {
            spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetBookPurchaseOptions(contentId, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        }

        spiceManager.execute(spiceRequest, contentId, AppFeatureFlags.CachePolicy.DEFAULT, listener);
    }

    /**
     * Only newspaper and magazine types send a request. For any other type the listener is never
     * called, so subscriptionLoaded stays false and onAllOptionsLoaded is not reached.
     */
    public void requestSubscriptionOptions(String contentId, RequestListener<PurchaseSubscriptionOptionsCore> listener) {
        if (contentType == ContentType.NEWSPAPER || contentType == ContentType.MAGAZINE) {
            SpringAndroidSpiceRequest spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazineSubscriptionOptions(contentId, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
            spiceManager.execute(spiceRequest, listener);
        }
    }

    /**
     * Each per-side callback gets isComplete true on success and false on failure.
     */
    public interface PurchaseOptionsCallback {
        void onPurchaseOptionsResult(boolean isComplete, PurchaseOptionsCore optionsCore);

        void onAllOptionsLoaded(PurchaseOptionsCore options, PurchaseSubscriptionOptionsCore subOptions);

        void onSubscriptionOptionsResult(boolean isComplete, PurchaseSubscriptionOptionsCore options);
    }
}
