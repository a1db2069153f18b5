/*
 * Restores store purchases for a registered user. Tapping the restore button sets up two billing
 * helpers one after the other, reads owned one-time and subscription purchases from them, and
 * shows these in a sectioned list. Each row is then sent to a server for verification. One-time
 * rows go through validatePurchase, which consumes the purchase on the device after the server
 * accepts it. Subscription and excluded rows go through verifyItem, which refreshes the tab
 * listener and reloads account info once a shared completion count reaches buffetCount. The items
 * list is both the list's data and the index space that the pending callbacks use. Every verified
 * row is also serialized and posted as a log.
 */
package melnevex.libv3.ui.base.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.account2.SubscriptionRequest;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.inappbilling.InAppBillingHelper;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.play.billing.BillingHelper;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import app.support.TaggedLog;
import common.util.collection.CollectionUtils;
import app.config.AppFeatureFlags;

public class RestorePurchaseFragment extends BaseAnalyticsFragment {

    /**
     * One owned purchase, or a synthetic section header made by buildAdapter. The label starts as
     * the sku, and assignProductLabels replaces it on subscription and excluded rows. The
     * verification callbacks set processed so the list can mark the row.
     */
    public class PurchaseItem {

        private String sku;
        private String label;
        /**
         * True for items loaded with the subs type and for the first header row. loadPurchases
         * uses it to pick verifyItem over validatePurchase, and the long-click handler skips rows
         * that have it set.
         */
        private boolean buffetHeader;
        private boolean processed;

        /**
         * The raw purchase payload and its signature from the store bundle, passed unchanged to
         * the verify calls. Both are null on header rows.
         */
        private String purchaseData;
        private String signature;

        /**
         * Substrings tested by isDigitalContent; a sku that contains any of them counts as
         * consumable credit.
         */
        private final String bookPackage = "com.melnevex.ookbeeapp.digitalbook";
        private final String audioPackage = "com.melnevex.ookbeeapp.audiobook";
        private final String magazinePackage = "com.melnevex.ookbeeapp.digitalmagazine";

        /**
         * Skus grouped with subscriptions even though they arrive in the inapp list.
         */
        private String[] excludedSkus = {
                "com.melnevex.ookbeeapp.single.premium.1m.promo.1get1"
        };

        public String getPurchaseData() {
            return purchaseData;
        }

        public String getSignature() {
            return signature;
        }

        public String getSku() {
            return sku;
        }

        public String getLabel() {
            return label;
        }

        public boolean isBuffetHeader() {
            return buffetHeader;
        }

        /**
         * Uses an exact match, so a sku with an extra suffix is not excluded. A null sku gives
         * false, because equals is called on the constant.
         */
        public boolean isExcludedSku() {
            for (String excludedSku : excludedSkus) {
                if (excludedSku.equals(sku))
                    return true;
            }

            return false;
        }

        /**
         * Substring test that throws on a null sku. Matching items skip server validation and go
         * to the consumable credit section.
         */
        public boolean isDigitalContent() {
            return sku.contains(magazinePackage) || sku.contains(bookPackage) ||
                    sku.contains(audioPackage);
        }

        public boolean isProcessed() {
            return processed;
        }

        /**
         * The label defaults to the raw sku until assignProductLabels changes it.
         */
        private PurchaseItem(String sku, boolean processed,
                             String purchaseData, String signature, boolean buffetHeader) {
            this.sku = sku;
            this.processed = processed;
            this.purchaseData = purchaseData;
            this.signature = signature;
            this.buffetHeader = buffetHeader;
            this.label = sku;
        }
    }

    /**
     * Display names that assignProductLabels maps sku fragments to.
     */
    private static String PREMIUM_DISNEY_YEAR = "PREMIUM + DISNEY (YEAR)";
    private static String PREMIUM_DISNEY_TOPUP_MONTH ="PREMIUM + DISNEY(TOP UP) MONTH";
    private static String BASIC_DISNEY_TOPUP_MONTH ="BASIC + DISNEY(TOP UP) MONTH";
    private static String BASIC_DISNEY_MONTH ="BASIC + DISNEY (MONTH)";
    private static String PREMIUM_DISNEY_TOPUP_YEAR ="PREMIUM + DISNEY(TOP UP) YEAR";
    private static String BASIC_DISNEY_TOPUP_YEAR ="BASIC + DISNEY(TOP UP) YEAR";
    private static String PREMIUM_MONTH_PROMO = "PREMIUM MONTH (PROMOTION)";
    private static String PREMIUM_ONE_DAY = "PREMIUM ONE DAY";
    private static String PREMIUM_MONTH = "PREMIUM MONTH";
    private static String PREMIUM_YEAR = "PREMIUM YEAR";
    private static String BASIC_MONTH = "BASIC MONTH";
    private static String BASIC_YEAR = "BASIC YEAR";
    private static String VALUE_MONTH = "VALUE MONTH";
    private static String VALUE_YEAR = "VALUE YEAR";
    private static String DISNEY_MONTH = "DISNEY MONTH";
    private static String DISNEY_YEAR = "DISNEY YEAR";
    private static String PREMIUM_DISNEY_MONTH = "PREMIUM + DISNEY (MONTH)";
    private static String BASIC_DISNEY_YEAR = "BASIC + DISNEY (YEAR)";

    /**
     * Created in startBilling and startInAppBilling, and disposed in onStop. fetchBundle reads the
     * inapp type from billingHelper and every other type from inAppHelper.
     */
    private BillingHelper billingHelper;
    private InAppBillingHelper inAppHelper;

    /**
     * Built in onCreate, shown while the helpers set up, and dismissed when inAppHelper finishes
     * its setup.
     */
    private ProgressDialog loadingDialog;

    private LinearLayout stateLayout;
    private ListView listView;
    private TextView messageView;
    private FrameLayout container;
    private View rootView;

    /**
     * A separate dialog, used only while syncAccount reloads user info.
     */
    private AutoDismissDialog progressDialog;

    private PurchaseAdapter adapter;

    /**
     * Keys of the three parallel lists in the helpers' purchase Bundle; fetchBundle reuses them as
     * map keys.
     */
    private String itemListKey = "INAPP_PURCHASE_ITEM_LIST";
    private String dataListKey = "INAPP_PURCHASE_DATA_LIST";
    private String signatureListKey = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * Number of buffet-section rows as counted by buildAdapter. verifyItem compares completedCount
     * against it and sets it back to zero once they match.
     */
    private int buffetCount = 0;

    /**
     * Rows shown and verified. loadPurchases rebuilds it, and the callbacks address it by the
     * index they were given when their request was sent.
     */
    private ArrayList<PurchaseItem> items = new ArrayList<>();

    /**
     * Sku fragments matched by substring in assignProductLabels, where the first matching branch
     * wins.
     */
    private final String premiumMonthSku = "magazinepremium.1m";
    private final String premiumYearSku = "magazinepremium.1y";
    private final String basicMonthSku = "magazinebasic.1m";
    private final String basicYearSku = "magazinebasic.1y";
    private final String valueMonthSku = "magazinevalue.1m";
    private final String valueYearSku = "magazinevalue.1y";
    private final String disneyMonthSku = "disneypack.1m";
    private final String disneyYearSku = "disneypack.1y";

    private final String basicDisneyMonthSku = "basicplusdisney.1m";
    private final String basicDisneyYearSku = "basicplusdisney.1y";
    private final String premiumDisneyMonthSku = "premiumplusdisney.1m";
    private final String premiumDisneyYearSku = "premiumplusdisney.1y";
    private final String disneyBasicTopupMonthSku = "disneybasictopup.1m";
    private final String disneyBasicTopupYearSku = "disneybasictopup.1y";
    private final String disneyPremiumTopupMonthSku = "disneypremiumtopup.1m";
    private final String disneyPremiumTopupYearSku = "disneypremiumtopup.1y";

    /**
     * Request runner supplied by the creator. It is used by sendLogToServer, verifyItem and
     * syncAccount, while validatePurchase uses the app-wide request manager.
     */
    private JsonErrorSpiceRequest service;

    private void k2(){

    }

    public RestorePurchaseFragment(JsonErrorSpiceRequest service){
        this.service = service;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so that startBilling can show it without checking for null.
        createProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built only once, and later calls return the same container, so the bound view
        // fields stay valid.
        if (this.container == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragmentRestorePurchase, container, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.container = new FrameLayout(getActivity());
            this.container.setLayoutParams(params);

            // A clickable root consumes touches so they do not pass to views behind the fragment.
            rootView.setClickable(true);
            bindViews(rootView);

            this.container.addView(rootView);
        }


        return this.container;
    }

    @Override
    protected String getScreenName() {
        return "restore-purchase";
    }

    @Override
    protected void onRootLayoutCreated() {


    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start returns to the placeholder, so a previous list stays hidden until the user
        // taps restore again.
        showPlaceholder();
        sendScreenToTracker();
    }

    @Override
    public void onStop() {
        // Helpers are released on stop; the next restore tap creates new ones.
        if(billingHelper != null)
            billingHelper.dispose();

        if(inAppHelper != null)
            inAppHelper.dispose();

        super.onStop();
    }

    /**
     * If helpers from an earlier tap still exist, the completion count is reset and the list loads
     * at once. Setup then starts with billingHelper, and its onResult starts inAppHelper, whose
     * setup callback loads the purchases.
     */
    private void startBilling(){
        if(billingHelper != null && inAppHelper != null){
            completedCount = 0;
            loadPurchases();
        }

        loadingDialog.show();
        billingHelper = new BillingHelper(getActivity(), 0);
        billingHelper.setListener(new BillingHelper.BillingCallback(){
            @Override
            public void onFailure(int responseCode) {
            }
            @Override
            public void onSuccess() {
            }
            @Override
            public void onResult(int responseCode) {
                // Any response code, success or not, moves on to the second helper's setup.
                startInAppBilling();
            }
            @Override
            public void onComplete() {
            }
        });

        billingHelper.setup();
    }

    private void startInAppBilling(){
        inAppHelper = new InAppBillingHelper(getActivity(), 0);
        inAppHelper.setListener(new InAppBillingHelper.PurchaseListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                // The dialog is dismissed before loading, so the empty-network toast and the list
                // appear without it.
                loadingDialog.dismiss();
                loadPurchases();
            }

            @Override
            public void onPurchaseResult(int responseCode) {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onComplete() {

            }
        });
        inAppHelper.startSetup(null);
    }


    /**
     * Returns true only the first time it is called for this activity's private preferences; it
     * stores the flag right away so later calls return false.
     */
    private boolean isFirstRun(){
        SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
        boolean b = sp.getBoolean("AlreadyRun", false);
        if(!b){
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("AlreadyRun", true);
            spe.apply();
        }
        return !b;
    }

    /**
     * Merges inapp and subs purchases, puts the subscription and excluded rows first with display
     * labels, and rebuilds the adapter. It then sends one verification request per row, in list
     * order, each tagged with its index.
     */
    private void loadPurchases(){

        // With no network nothing changes, and the placeholder or the earlier list stays on
        // screen.
        if(!AppUtils.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        messageView.setVisibility(View.GONE);

        List<PurchaseItem> inappItems = loadItems("inapp");
        List<PurchaseItem> subsItems = loadItems("subs");

        inappItems.addAll(subsItems);

        List<PurchaseItem> buffetItems = new ArrayList<>();
        List<PurchaseItem> rawItems = new ArrayList<>();

        for (PurchaseItem inappItem : inappItems) {

            // Subscriptions and excluded skus form the top group and get display labels; other
            // inapp items keep the sku as their label.
            if(inappItem.isBuffetHeader() || inappItem.isExcludedSku()) {
                buffetItems.add(inappItem);
            } else {
                rawItems.add(inappItem);
            }
        }

        items.clear();
        // This order fixes the indices the requests below carry, and buildAdapter counts its
        // sections from it.
        items.addAll(assignProductLabels(buffetItems));
        items.addAll(rawItems);
        buildAdapter();
        showList();
        adapter.notifyDataSetChanged();

        // With no purchases, the empty text is shown along with the placeholder and no requests
        // are sent.
        if(items.size() == 0){
            showMessage();
            return;
        }

        // i is the position in items, not the adapter position, because the adapter also holds
        // three header rows.
        int i = 0;
        for (PurchaseItem item : items) {
            if(!item.buffetHeader){
                String shard;
                // For example, a sku containing audio uses the au shard, and any other sku
                // (including a null one) uses ob.
                if(item.sku != null && item.sku.contains("audio"))
                    shard = "au";
                else
                    shard = "ob";

                validatePurchase(i, shard, item.sku, item.getPurchaseData(), item.getSignature());
            } else {
                verifyItem(i, item.getPurchaseData(), item.getSignature());
            }
            i++;
        }
    }

    /**
     * Successful verifications from both validatePurchase and verifyItem. It is reset only in
     * startBilling, and only when both helpers already exist.
     */
    private int completedCount = 0;

    /**
     * Verifies one inapp purchase through the app-wide request manager. When the server accepts
     * it, the row is marked, logged and consumed on the device, and the shared purchases flag is
     * raised. Digital-content rows return at once and never add to completedCount.
     */
    private void validatePurchase(final int index, String shard, String sku, String purchaseData, String signature){
        final PurchaseItem item = items.get(index);
        // digital content purchases are skipped here
        if(item.isDigitalContent()){
            return;
        }

        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getPurchaseApi().verifyPurchase(purchaseData, signature, shard);
        AppConfig.getInstance().getNetworkConfig().getServices().getRequestManager().execute(request, new RequestListener<SubscriptionRequest>() {
            @Override
            public void onRequestSuccess(SubscriptionRequest subscriptionRequest) {

                if (subscriptionRequest.isSuccess()) {
                    completedCount++;

                    if(!CollectionUtils.isEmpty(items)){
                        items.get(index).processed = true;
                        adapter.notifyDataSetChanged();
                    }

                    sendLogToServer(items.get(index));

                    // A return of 0 from consume is reported as success; this toast reflects only
                    // the local consume step, since the server has already accepted the purchase.
                    if(billingHelper.consume(sku, "inapp") == 0){
                        DialogUtils.showToast(getActivity(), "Success", Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(getActivity(), "Fail", Toast.LENGTH_SHORT);
                    }

                    SettingManager.getInstance().getListener().setPlaybackState(false, false);

                    AppFeatureFlags.purchasesChanged = true;
                } else {
                    // A rejected purchase shows the server message and stays unprocessed and
                    // unconsumed.
                    Toast.makeText(getActivity(), subscriptionRequest.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                String message = "";
                String cause = "";
                // Text is used only when both message and cause exist; otherwise the toast shows
                // just the prefix.
                if(spiceException.getMessage() != null && spiceException.getCause() != null) {
                    message = spiceException.getMessage();
                    cause = spiceException.getCause().toString();
                }

                DialogUtils.showToast(getActivity(), "RequestFailure" + message + " \n cause by : " + cause, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Serializes the item with Gson, Base64-encodes its UTF-8 bytes and posts them with the
     * account token. The outcome goes only to the debug log, and a null item sends nothing.
     */
    private void sendLogToServer(PurchaseItem item){
        if(item != null){
            String rawJson = new com.google.gson.Gson().toJson(item);

            try {
                byte[] data = rawJson.getBytes("UTF-8");
                // The DEFAULT flag adds line breaks to long output, and the encoded text is sent
                // as it is.
                String base64Data = Base64.encodeToString(data, Base64.DEFAULT);

                SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAccountApi().createLogRequest(base64Data, UserSessionManager.getInstance().getUserSession().getAccount().getToken());
                service.execute(request, new RequestListener<SuccessResponse>() {
                    @Override
                    public void onRequestSuccess(SuccessResponse successResponse) {
                        TaggedLog.debug("log.send.server", "" + successResponse.getData().isSuccess());
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        TaggedLog.debug("log.send.server", "" + spiceException.getMessage());
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the user to confirm before consuming an unprocessed row. If consume returns 0, the row
     * is removed from items and the list is redrawn; otherwise only a toast is shown.
     */
    private void confirmConsumable(final PurchaseItem item){

        if(item.isProcessed())
            return;

        Resources res = getActivity().getResources();

        DialogHelper.showTwoButtonDialog(getActivity(), true, "", "Make this item to consumable purchases ?",
                res.getString(ResourceIds.StringIds.ok), res.getString(ResourceIds.StringIds.cancel), true, true, new DialogHelper.OnConfirmListener(){
                    @Override
                    public void onConfirmClick() {
                        if(billingHelper.consume(item.sku, "inapp") == 0){
                            Toast.makeText(getActivity(), "Consumable success.", Toast.LENGTH_SHORT).show();
                            items.remove(item);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), "Consumable not success.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new DialogHelper.OnPositiveListener(){
                    @Override
                    public void onConfirm() {

                    }
                });
    }

    /**
     * Reads the three parallel lists from a helper's purchase Bundle. Each lookup has its own try
     * block, so one failed read leaves just that list null. A null Bundle makes all three lookups
     * throw, which gives three nulls.
     */
    private Map<String, ArrayList<String>> fetchBundle(String productType){
        Bundle buffetItems = null;
        if(productType == "inapp")
            buffetItems = billingHelper.getPurchaseBundle(productType);
        else
            buffetItems = inAppHelper.getPurchases(productType);

        Map<String, ArrayList<String>> items = new HashMap<>();

        ArrayList<String> itemList = null;
        ArrayList<String> dataList = null;
        ArrayList<String> signatureList = null;

        try {
            itemList = buffetItems.getStringArrayList(itemListKey);
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            dataList = buffetItems.getStringArrayList(dataListKey);
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            signatureList = buffetItems.getStringArrayList(signatureListKey);
        } catch (Exception e){
            e.printStackTrace();
        }

        items.put(itemListKey, itemList);
        items.put(dataListKey, dataList);
        items.put(signatureListKey, signatureList);

        return items;
    }

    /**
     * Zips the three lists by position and stops at the shortest one. For example, 3 skus with 2
     * payloads give 2 items, and a null list gives an empty result. Items from the subs type are
     * marked as buffet rows.
     */
    private List<PurchaseItem> loadItems(String productType){

        Map<String, ArrayList<String>> items = fetchBundle(productType);

        ArrayList<String> itemList = items.get(itemListKey);
        ArrayList<String> dataList = items.get(dataListKey);
        ArrayList<String> signatureList = items.get(signatureListKey);

        List<PurchaseItem> PurchaseItems = new ArrayList<>();
        boolean buffetHeader = productType.equals("subs");

        if(itemList != null && dataList != null && signatureList != null){
            for(int i = 0; i < itemList.size() && i < itemList.size() && i < dataList.size() && i < signatureList.size(); i++){
                PurchaseItem PurchaseItem = new PurchaseItem(itemList.get(i), false,
                        dataList.get(i), signatureList.get(i), buffetHeader);

                PurchaseItems.add(PurchaseItem);
            }
        }

        return PurchaseItems;
    }

    /**
     * Changes each item's label in place to the first display name whose fragment its sku
     * contains, and falls back to the sku. For example, a sku containing magazinepremium.1y
     * becomes PREMIUM YEAR. The same objects are returned in a new list.
     */
    private ArrayList<PurchaseItem> assignProductLabels(List<PurchaseItem> buffetItems){

        ArrayList<PurchaseItem> rPurchaseItems = new ArrayList<>();

        for (PurchaseItem item : buffetItems) {
            if(item.sku.contains(valueMonthSku)) {
                item.label = VALUE_MONTH;
            } else if(item.sku.contains(valueYearSku)){
                item.label = VALUE_YEAR;
            } else if(item.sku.contains(basicMonthSku)){
                item.label = BASIC_MONTH;
            } else if(item.sku.contains(basicYearSku)){
                item.label = BASIC_YEAR;
            } else if(item.sku.contains(premiumMonthSku)){
                item.label = PREMIUM_MONTH;
            } else if(item.sku.contains(premiumYearSku)){
                item.label = PREMIUM_YEAR;
            } else if(item.sku.contains(disneyMonthSku)){
                item.label = DISNEY_MONTH;
            } else if(item.sku.contains(disneyYearSku)){
                item.label = DISNEY_YEAR;
            } else if(item.sku.contains(basicDisneyMonthSku)){
                item.label = BASIC_DISNEY_MONTH;
            } else if(item.sku.contains(basicDisneyYearSku)){
                item.label = BASIC_DISNEY_YEAR;
            } else if(item.sku.contains(premiumDisneyMonthSku)){
                item.label = PREMIUM_DISNEY_MONTH;
            } else if(item.sku.contains(premiumDisneyYearSku)){
                item.label = PREMIUM_DISNEY_YEAR;
            } else if(item.sku.contains(disneyBasicTopupMonthSku)){
                item.label = BASIC_DISNEY_TOPUP_MONTH;
            } else if(item.sku.contains(disneyBasicTopupYearSku)){
                item.label = BASIC_DISNEY_TOPUP_YEAR;
            } else if(item.sku.contains(disneyPremiumTopupMonthSku)){
                item.label = PREMIUM_DISNEY_TOPUP_MONTH;
            } else if(item.sku.contains(disneyPremiumTopupYearSku)){
                item.label = PREMIUM_DISNEY_TOPUP_YEAR;
            } else if(item.sku.contains("com.melnevex.ookbeeapp.single.premium.1m.promo.1get1")){
                item.label = PREMIUM_MONTH_PROMO;
            } else {
                item.label = item.sku;
            }

            rPurchaseItems.add(item);
        }

        return rPurchaseItems;
    }

    /**
     * Checks one subscription. When the number of completions reaches buffetCount, the tab
     * listener is refreshed and the signed-in account is synced.
     */
    private void verifyItem(final int buffetPos, String purchaseData, String signature){
        // Sends the account's user id with the payload and signature, through the injected
        // runner's uncached load.
        SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getPurchaseApi().verifySubscription(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText(), purchaseData, signature);

        service.loadWithoutCache(spiceRequest, new ResultCallback<SubscriptionRequest>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                // A failure only shows a toast and does not add to completedCount.
                Toast.makeText(getActivity(),error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(SubscriptionRequest subscriptionRequest) {

                // Both validatePurchase and verifyItem add to this count. With 2 buffet rows and 1
                // validated inapp row, the refresh below runs on whichever success comes second.
                completedCount++;

                if(items.size() != 0){
                    items.get(buffetPos).processed = true;
                    adapter.notifyDataSetChanged();
                }

                sendLogToServer(items.get(buffetPos));

                if(completedCount == buffetCount){
                    // Resetting to zero stops later completions from matching again until
                    // buildAdapter counts the rows anew.
                    buffetCount = 0;

                    TabCallbacks tabListener = SettingManager.getInstance().getListener();
                    if (tabListener != null) {
                        tabListener.refreshAll();
                    }

                    syncAccount();
                }
            }
        });
    }

    /**
     * Shows the loading dialog and reloads user info with the session token. The dialog is hidden
     * on either outcome, and on success the tab listener is told to start refreshing.
     */
    private void syncAccount(){
        showLoading();

        UserInfoLoader.create()
                .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), service).setListener(new ResultCallback<PermissionRequest>() {
            @Override
            public void onRequestFailure(ErrorData error) {
                hideLoading();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(PermissionRequest userInfo) {
                hideLoading();

                TabCallbacks tabListener = SettingManager.getInstance().getListener();
                if(tabListener != null)
                    tabListener.setRefreshing(true);
            }
        })
                .load(getActivity());
    }

    /**
     * Looks up the state views on the rootView field, which is set just before this call, and
     * finds the button on the view passed in; the two are the same view here.
     */
    private void bindViews(View view){

        stateLayout = rootView.findViewById(ResourceIds.ViewIds.placeholderLayout);
        messageView = rootView.findViewById(ResourceIds.ViewIds.emptyText);
        listView = rootView.findViewById(ResourceIds.ViewIds.purchaseList);

        showPlaceholder();

        ((Button)view.findViewById(ResourceIds.ViewIds.restoreButton)).setOnClickListener(clickListener);
    }

    private void showPlaceholder(){
        stateLayout.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void createProgressDialog(){
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading. Please wait...");
        loadingDialog.setIndeterminate(true);
    }

    /**
     * A restore starts only for registered sessions; a tap from anyone else does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ResourceIds.ViewIds.restoreButton
                    && UserSessionManager.getInstance().getUserSession().isRegistered()) {
                startBilling();
            }
        }
    };

    /**
     * Builds a new adapter with three sections, each led by a header row that shows its count:
     * buffet rows (subs and excluded skus), consumable credit (digital content) and other
     * purchases. It also recomputes buffetCount. For example, 2 subs, 1 book sku and 1 other sku
     * give headers showing 2, 1 and 1.
     */
    private void buildAdapter(){

        buffetCount = 0;
        int inappCount = 0;
        int nonConsumable = 0;

        adapter = new PurchaseAdapter(getActivity());

        ArrayList<PurchaseItem> inapp = new ArrayList<>();
        ArrayList<PurchaseItem> nonConsumables = new ArrayList<>();
        ArrayList<PurchaseItem> buffets = new ArrayList<>();
        for (PurchaseItem item : items) {
            if(item.buffetHeader || item.isExcludedSku()){
                buffets.add(item);
                buffetCount++;
            } else {
                if(item.isDigitalContent()){
                    inapp.add(item);
                    inappCount++;
                } else {
                    nonConsumables.add(item);
                    nonConsumable++;
                }
            }
        }

        // Only this header is built with buffetHeader true, which keeps long-clicks from opening
        // the consume dialog on it.
        adapter.addHeaderItem(new PurchaseItem("Buffet package (" + buffetCount + " items)", false, null, null, true));
        adapter.addItems(buffets);
        adapter.addHeaderItem(new PurchaseItem("Consumable Credit (" + inappCount + " items)", false, null, null, false));
        adapter.addItems(inapp);
        adapter.addHeaderItem(new PurchaseItem("Un-Consumable Purchase (" + nonConsumable + " items)", false, null, null, false));
        adapter.addItems(nonConsumables);

        listView.setAdapter(adapter);
        // handle consumable with long click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i counts header rows too, so the row is taken from the adapter and not from
                // items.
                PurchaseItem item = (PurchaseItem) adapterView.getAdapter().getItem(i);
                if(!item.buffetHeader)
                    confirmConsumable(item);

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    /**
     * Any visible dialog is dismissed first, so repeated syncs do not stack dialogs.
     */
    private void showLoading() {
        hideLoading();
        progressDialog = new AutoDismissDialog(getActivity());
        progressDialog.show(false, getActivity().getString(ResourceIds.StringIds.loading));
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isDialogShowing()) {
            progressDialog.dismissDialog();
        }
    }

    private void showList(){
        listView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        stateLayout.setVisibility(View.GONE);
    }

    /**
     * The empty text is shown together with the placeholder layout.
     */
    private void showMessage(){
        messageView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Observer notifications are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {

    }

}
