/*
 * Builds the list of price entries for one content item and hands it to a caller's callback.
 * requestPurchaseOptions starts the flow: an issue that is already readable gets a single-issue
 * marker and an "already bought" entry with no network call; otherwise a single-issue options
 * request, chosen by content type, runs through the SpiceManager. For magazines and newspapers
 * every outcome of the single-issue phase chains into a subscription options request, and only
 * that request's listener delivers the result. All phases append to one shared list field, so
 * entries keep the order in which the phases ran, and the callback receives that same list
 * instance.
 */
package melnevex.libv3.servicev4.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import common.concurrent.task.BackgroundTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.data.services4.purchase.model.taxIncludeInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.widget.PurchaseListAdapter;
import melnevex.libv3.purchase2.SourcedPurchaseItem;
import melnevex.libv3.purchase.options.content.ContentInfo;
import melnevex.libv3.purchase.item.FreePriceItem;
import melnevex.libv3.purchase.item.GooglePlayPriceItem;
import melnevex.libv3.purchase.item.OthersPriceItem;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.purchase.item.SandboxPriceItem;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.FreePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.GooglePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsInfo;
import melnevex.libv3.servicev4.purchase.model.SandboxPurchaseInfo;
import melnevex.libv3.utilities.LibraryUtils;
import common.util.collection.CollectionUtils;

public class PurchaseOptionsServiceManager {

    /**
     * Used for the readability check and for error toasts; toasts appear only when it is an
     * Activity.
     */
    private final Context context;
    private final SpiceManager spiceManager;
    /**
     * The content being priced: its type picks the endpoint and whether the subscription phase
     * runs, and its author, content type and isDisney flag are copied into each price item built
     * here apart from the SourcedPurchaseItem markers.
     */
    private final ContentInfo priceDialogInfo;
    /**
     * Set once in the constructor: the parent code when it is non-empty, else the issue code;
     * every price endpoint and every built item uses this value.
     */
    private final String issueCodeToRequestPrice;
    /**
     * Shared by every phase and never cleared, so a second requestPurchaseOptions call on the same
     * instance appends to what the first one left.
     */
    private List<PriceItem> mListPriceItemInfo = new ArrayList<>();
    /**
     * Fixed at construction from LibraryUtils; decides whether the single-issue network request is
     * skipped.
     */
    private final boolean ableToOpen;
    /**
     * Stored by requestPurchaseOptions; the asynchronous listeners check it for null before
     * delivering the list.
     */
    private BackgroundTask.ResultCallback<List<PriceItem>> jobFinishListener;

    /**
     * Handles the single-issue response. For magazines and newspapers all three outcomes hand off
     * to requestSubscriptionIssues and return; other types deliver the list as it stands, which on
     * failure is still empty for a fresh instance.
     */
    private final RequestListener<PurchaseOptionsCore> mSingleIssueRequestListener = new RequestListener<PurchaseOptionsCore>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The error toast is a side effect only; the flow continues whether or not the context
            // is an Activity.
            if (context instanceof Activity)
                DialogUtils.showToast((Activity) context, spiceException.getMessage(), Toast.LENGTH_LONG);
            if(isMagazine() ||isNewsPaper()){
                requestSubscriptionIssues();
                return;
            }

            if (jobFinishListener != null){
                jobFinishListener.onResult(mListPriceItemInfo);
            }

        }

        @Override
        public void onRequestSuccess(PurchaseOptionsCore purchaseOptionsCore) {
            if (purchaseOptionsCore != null && purchaseOptionsCore.getData() != null) {
                PurchaseOptionsInfo data = purchaseOptionsCore.getData();
                // The SINGLE_ISSUE marker is appended before classifying, so the single-issue
                // items follow it in the list.
                mListPriceItemInfo.add(new SourcedPurchaseItem(PurchaseListAdapter.ProductType.SINGLE_ISSUE));
                classifySingleIssuePriceItem(data);
                if(isMagazine() ||isNewsPaper()){
                    requestSubscriptionIssues();
                    return;
                }

                if (jobFinishListener != null){
                    jobFinishListener.onResult(mListPriceItemInfo);
                }

            } else {
                // A null body or null data adds no marker and no items; periodicals still go on to
                // the subscription phase.
                if( isMagazine() ||isNewsPaper()){
                    requestSubscriptionIssues();
                    return;
                }
                if (jobFinishListener != null){
                    jobFinishListener.onResult(mListPriceItemInfo);
                }
            }
        }
    };

    /**
     * Entry point. On the readable path the callback is called directly, so it must be non-null
     * there when the content is not a magazine or newspaper.
     */
    public void requestPurchaseOptions(BackgroundTask.ResultCallback<List<PriceItem>> jobFinishListener) {
        this.jobFinishListener = jobFinishListener;

        // Readable issue: the list becomes the SINGLE_ISSUE marker followed by the synthetic
        // already-bought entry, and periodicals still fetch subscription options after it.
        if (ableToOpen) {
            mListPriceItemInfo.add(new SourcedPurchaseItem(PurchaseListAdapter.ProductType.SINGLE_ISSUE));
            mListPriceItemInfo.add(getAlreadyBuyPriceItem());
            if (isMagazine() || isNewsPaper()){
                requestSubscriptionIssues();
            }else{
                jobFinishListener.onResult(mListPriceItemInfo);
            }
        } else {
            // Not readable: the result arrives later in mSingleIssueRequestListener.
            requestSingleIssues(mSingleIssueRequestListener);
        }
    }

    /**
     * The four type checks compare the ContentType of priceDialogInfo by identity; they decide
     * both the endpoint in requestSingleIssues and the subscription chaining.
     */
    private boolean isAudio() {
        return priceDialogInfo.getContentType() == ContentType.AUDIO;
    }

    private boolean isSkillLane() {
        return priceDialogInfo.getContentType() == ContentType.SKILLLANE;
    }

    private boolean isNewsPaper() {
        return priceDialogInfo.getContentType() == ContentType.NEWSPAPER;
    }

    private boolean isMagazine() {
        return priceDialogInfo.getContentType() == ContentType.MAGAZINE;
    }

    /**
     * Appends single-issue items in a fixed order: every others-channel entry, then at most one
     * free or sandbox entry, then one or two Google entries. The fourth constructor argument is
     * false for every item built here and true for every item built in
     * classifySubscriptionPriceItem.
     */
    private void classifySingleIssuePriceItem(PurchaseOptionsInfo data) {
        if (data.getListOthersPurchaseInfos() != null && !data.getListOthersPurchaseInfos().isEmpty()) {
            for (OthersPurchaseInfo itemTemp : data.getListOthersPurchaseInfos()) {
                OthersPriceItem othersItem = new OthersPriceItem(priceDialogInfo.getAuthor(), itemTemp, issueCodeToRequestPrice, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                mListPriceItemInfo.add(othersItem);
            }
        }

        // Free and sandbox are exclusive: a free entry wins, and sandbox is only considered
        // without one, when the session is in test mode or its token reports isGlobleTest.
        if (data.getFreePurchaseInfo() != null) {
            mListPriceItemInfo.add(new FreePriceItem(priceDialogInfo.getAuthor(), data.getFreePurchaseInfo(), issueCodeToRequestPrice, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney()));
        } else if((UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode() || UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest())
        && data.getSandboxPurchaseInfo() != null){
            mListPriceItemInfo.add(new SandboxPriceItem(priceDialogInfo.getAuthor(), data.getSandboxPurchaseInfo(), issueCodeToRequestPrice, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney()));
        }

        // Example: with both Google infos present, the "AIS_102" data file or isGlobleTest adds
        // two items, one-price first, while any other case adds only the one-price item; with only
        // the purchase info, both branches add that one.
        boolean hasListOnePrice = data.getGoogleOnePrice() != null;
        boolean hasListPurchase = data.getGooglePurchaseInfo() != null;
        // AIS payment or sandbox shows both Google options; otherwise the one-price option takes precedence
        if ("AIS_102".equals(AppConfig.getInstance().getDataFileName()) || UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
            if (hasListOnePrice) {
                GooglePurchaseInfo googlePurchaseInfo = data.getGoogleOnePrice();
                // The fifth argument is true only for the one-price item and false for the
                // purchase-info item.
                GooglePlayPriceItem googleItem = new GooglePlayPriceItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, issueCodeToRequestPrice, false, true, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                mListPriceItemInfo.add(googleItem);
            }

            if (hasListPurchase) {
                GooglePurchaseInfo googlePurchaseInfo = data.getGooglePurchaseInfo();
                GooglePlayPriceItem googleItem = new GooglePlayPriceItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, issueCodeToRequestPrice, false, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                mListPriceItemInfo.add(googleItem);
            }
        } else {
            if (hasListOnePrice) {
                GooglePurchaseInfo googlePurchaseInfo = data.getGoogleOnePrice();
                GooglePlayPriceItem googleItem = new GooglePlayPriceItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, issueCodeToRequestPrice, false, true, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                mListPriceItemInfo.add(googleItem);
            } else if (hasListPurchase) {
                GooglePurchaseInfo googlePurchaseInfo = data.getGooglePurchaseInfo();
                GooglePlayPriceItem googleItem = new GooglePlayPriceItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, issueCodeToRequestPrice, false, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                mListPriceItemInfo.add(googleItem);
            }
        }
    }

    /**
     * Terminal phase for magazines and newspapers: the request is keyed by the head code rather
     * than the issue code, and both success and failure deliver the list to the callback.
     */
    private void requestSubscriptionIssues() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazineSubscriptionOptions(priceDialogInfo.getHeadCode(), StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        spiceManager.execute(spiceRequest, new RequestListener<PurchaseSubscriptionOptionsCore>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // On failure the list keeps whatever the single-issue phase already added.
                if (context instanceof Activity)
                    DialogUtils.showToast((Activity) context, e.getMessage(), Toast.LENGTH_LONG);

                if (jobFinishListener != null){
                    jobFinishListener.onResult(mListPriceItemInfo);
                }

            }

            @Override
            public void onRequestSuccess(PurchaseSubscriptionOptionsCore purchaseSubscriptionOptionsCore) {
                if (purchaseSubscriptionOptionsCore != null && purchaseSubscriptionOptionsCore.getData() != null) {
                    PurchaseSubscriptionOptionsInfo data = purchaseSubscriptionOptionsCore.getData();
                    // The SUBSCRIBE marker is added only when the free or others subscription list
                    // is non-empty, so data holding only Google entries yields subscription items
                    // with no marker before them.
                    if (isItemNotEmptySubscribtionPurchaseOption(data)) {
                        mListPriceItemInfo.add(new SourcedPurchaseItem(PurchaseListAdapter.ProductType.SUBSCRIBE));
                    }
                    classifySubscriptionPriceItem(data);
                }
                // Delivery happens even when the response or its data is null, so the callback
                // always sees the list once this listener runs.
                if (jobFinishListener != null){
                    jobFinishListener.onResult(mListPriceItemInfo);
                }
            }
        });
    }

    /**
     * True when at least one free or others subscription entry exists; Google and sandbox lists
     * are not considered.
     */
    private boolean isItemNotEmptySubscribtionPurchaseOption(PurchaseSubscriptionOptionsInfo data) {
        return data.getListFreePurchaseInfos().size() > 0 || data.getListOthersPurchaseInfos().size() > 0;
    }

    /**
     * Single-issue counterpart: others, free, one-price or sandbox info counts, while the plain
     * Google purchase info does not.
     */
    private boolean isItemNotEmptySingleIssuePurchaseOption(PurchaseOptionsInfo data) {
        return data.getListOthersPurchaseInfos().size() > 0 || data.getFreePurchaseInfo() != null || data.getGoogleOnePrice() != null || data.getSandboxPurchaseInfo() != null;
    }

    /**
     * Appends subscription items: each others entry, optionally followed by a matching sandbox
     * entry, then all free entries, then Google entries.
     */
    private void classifySubscriptionPriceItem(PurchaseSubscriptionOptionsInfo data) {

        if (data.getListOthersPurchaseInfos() != null && !data.getListOthersPurchaseInfos().isEmpty()) {
            for (OthersPurchaseInfo itemTemp : data.getListOthersPurchaseInfos()) {
                OthersPriceItem othersItem = new OthersPriceItem(priceDialogInfo.getAuthor(), itemTemp, issueCodeToRequestPrice, true, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                mListPriceItemInfo.add(othersItem);

                // In test mode or isGlobleTest, each others entry is followed by the first sandbox
                // entry with the same issue amount. Example: others amounts 3 and 6 with sandbox
                // amounts 6 and 6 give others-3, others-6, then the first sandbox-6; a sandbox
                // entry whose amount matches no others entry is never added.
                if( (UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().isTestMode() || UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest())
                        && data.getListSandboxPurchaseInfos() != null && !data.getListSandboxPurchaseInfos().isEmpty()){
                    for (SandboxPurchaseInfo itemTemp1 : data.getListSandboxPurchaseInfos()){
                        if(itemTemp.getIssueAmount() == itemTemp1.getIssueAmount()){
                            SandboxPriceItem sandboxPriceItem = new SandboxPriceItem(priceDialogInfo.getAuthor(), itemTemp1, issueCodeToRequestPrice, true, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                            mListPriceItemInfo.add(sandboxPriceItem);
                            break;
                        }
                    }
                }
            }
        }

        // Free subscription entries go after all others and sandbox entries, in list order.
        if (data.getListFreePurchaseInfos() != null && !data.getListFreePurchaseInfos().isEmpty()) {
            for (FreePurchaseInfo itemTemp : data.getListFreePurchaseInfos()) {
                mListPriceItemInfo.add(new FreePriceItem(priceDialogInfo.getAuthor(), itemTemp, issueCodeToRequestPrice, true, priceDialogInfo.getContentType(), priceDialogInfo.isDisney()));
            }
        }

        // Unlike the single-issue case, these flags test whole lists, and every Google item built
        // in this method passes false as the fifth argument, for one-price entries too.
        boolean hasListOnePrice = CollectionUtils.isNotEmpty(data.getListGoogleOnePrice());
        boolean hasListPurchase = CollectionUtils.isNotEmpty(data.getListGooglePurchaseInfos());

        // Same rule as for single issues, applied per list: the "AIS_102" data file or
        // isGlobleTest takes both lists, otherwise the one-price list takes precedence.
        if ("AIS_102".equals(AppConfig.getInstance().getDataFileName()) || UserSessionManager.getInstance().getUserSession().getAccount().getToken().isGlobleTest()) {
            if (hasListOnePrice) {
                for (GooglePurchaseInfo itemTemp : data.getListGoogleOnePrice()) {
                    GooglePlayPriceItem googleItem = new GooglePlayPriceItem(priceDialogInfo.getAuthor(), itemTemp, issueCodeToRequestPrice, true, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                    mListPriceItemInfo.add(googleItem);
                }
            }if (hasListPurchase) {
                for (GooglePurchaseInfo itemTemp : data.getListGooglePurchaseInfos()) {
                    GooglePlayPriceItem googleItem = new GooglePlayPriceItem(priceDialogInfo.getAuthor(), itemTemp, issueCodeToRequestPrice, true, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                    mListPriceItemInfo.add(googleItem);
                }
            }
        } else {
            if (hasListOnePrice) {
                for (GooglePurchaseInfo itemTemp : data.getListGoogleOnePrice()) {
                    GooglePlayPriceItem googleItem = new GooglePlayPriceItem(priceDialogInfo.getAuthor(), itemTemp, issueCodeToRequestPrice, true, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                    mListPriceItemInfo.add(googleItem);
                }
            } else if (hasListPurchase) {
                for (GooglePurchaseInfo itemTemp : data.getListGooglePurchaseInfos()) {
                    GooglePlayPriceItem googleItem = new GooglePlayPriceItem(priceDialogInfo.getAuthor(), itemTemp, issueCodeToRequestPrice, true, false, priceDialogInfo.getContentType(), priceDialogInfo.isDisney());
                    mListPriceItemInfo.add(googleItem);
                }
            }
        }
    }

    /**
     * Synthetic entry for an issue the user can already open: price 0, issue count 1, empty
     * currency, purchase code and method, no tax info, type CUSTOM_ALREADYBUY, not a subscription.
     * Its getters read priceDialogInfo on each call rather than copying values.
     */
    private PriceItem getAlreadyBuyPriceItem() {
        return new PriceItem() {
            @Override
            public String getAuthor() {
                return priceDialogInfo.getAuthor();
            }

            @Override
            public List<Integer> getImageResources() {
                return Collections.emptyList();
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            @Override
            public String getCurrencyString() {
                return "";
            }

            @Override
            public String getIssueCode() {
                return priceDialogInfo.getIssueCode();
            }

            @Override
            public int getIssueCount() {
                return 1;
            }

            @Override
            public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
                return new ArrayList<>();
            }

            @Override
            public String getPriceText() {
                // The text comes from the already_bought string resource through the application
                // context held by AppConfig, not through this manager's context.
                return AppConfig.getInstance().getContext().getString(ResourceIds.StringIds.already_bought);
            }

            @Override
            public float getPrice() {
                return 0;
            }

            @Override
            public String getPurchaseCode() {
                return "";
            }

            @Override
            public String getPurchaseMethod() {
                return "";
            }

            @Override
            public PriceItemType getPriceItemType() {
                return PriceItemType.CUSTOM_ALREADYBUY;
            }

            @Override
            public String getTextPromotion() {
                // Example: an issue named "May" gives "Single Issue(May)".
                return "Single Issue(" + priceDialogInfo.getIssueName() + ")";
            }

            @Override
            public String getTitle() {
                return "";
            }

            @Override
            public boolean isDisney() {
                return priceDialogInfo.isDisney();
            }

            @Override
            public ContentType getContentType() {
                return priceDialogInfo.getContentType();
            }

            @Override
            public boolean isSubscriptionIssues() {
                return false;
            }

            @Override
            public taxIncludeInfo gettaxIncludeInfo() {
                return null;
            }
        };
    }

    /**
     * The parameter shadows the callback field and is the RequestListener that receives the
     * response. Every endpoint gets the folder name and the session's access token.
     */
    private void requestSingleIssues(final RequestListener<PurchaseOptionsCore> jobFinishListener) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest;
        // Books are the fallback: the first test excludes all four special types, so only content
        // of another type reaches the book endpoint.
        if(!isNewsPaper() && !isMagazine() && !isAudio() && !isSkillLane()){
            spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetBookPurchaseOptions(issueCodeToRequestPrice, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        }else if (isMagazine() || isNewsPaper()) {
            // Only the magazine and newspaper endpoint also takes the head code alongside the
            // price code.
            spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazinePurchaseOptions(priceDialogInfo.getHeadCode(), issueCodeToRequestPrice, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        } else if (isAudio()) {
            spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetAudioBookPurchaseOptions(issueCodeToRequestPrice, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        } else {
            spiceRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetSkillanePurchaseOptions(issueCodeToRequestPrice, StorageHelper.folderName, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
        }
        spiceManager.execute(spiceRequest, jobFinishListener);
    }

    /**
     * Example: parent code "P1" with issue code "I9" prices with "P1"; an empty or null parent
     * code prices with "I9". Readability is always checked with the issue code itself.
     */
    private PurchaseOptionsServiceManager(Builder builder, ContentInfo priceDialogInfo) {
        this.priceDialogInfo = priceDialogInfo;
        this.context = builder.context;
        this.spiceManager = builder.spiceManager;
        if (!TextUtils.isEmpty(priceDialogInfo.getParentCode())) {
            issueCodeToRequestPrice = priceDialogInfo.getParentCode();
        } else {
            issueCodeToRequestPrice = priceDialogInfo.getIssueCode();
        }
        // Evaluated once, so a purchase completed after construction does not change the path that
        // requestPurchaseOptions takes.
        ableToOpen = LibraryUtils.getInstance2().isIssueReadable(context, priceDialogInfo.getContentType().getIntValue(), priceDialogInfo.getIssueCode());
    }

    /**
     * Collects the three inputs; all derived state is computed in the private constructor that
     * build calls.
     */
    public static class Builder {

        private final Context context;
        private final SpiceManager spiceManager;
        private final ContentInfo priceDialogInfo;

        public Builder(Context context, SpiceManager spiceManager, ContentInfo priceDialogInfo) {
            this.context = context;
            this.spiceManager = spiceManager;
            this.priceDialogInfo = priceDialogInfo;
        }

        /**
         * Each call creates a new manager with its own empty list, the way to price again without
         * entries piling up.
         */
        public PurchaseOptionsServiceManager build() {
            return new PurchaseOptionsServiceManager(this, priceDialogInfo);
        }
    }
}
