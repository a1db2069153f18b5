/*
 * Runs one in-app purchase of a single sku and then redeems it with the backend. onCreate reads
 * the sku, buy type and price objects from the launching intent and sets up BillingHelper. Once
 * the helper reports ready, an owned but unredeemed purchase of the same sku is redeemed first;
 * otherwise the store purchase flow starts with REQUEST_CODE. The store result arrives in
 * onActivityResult, is parsed and tracked in handlePurchaseResult, and is passed to
 * redeemPurchase. That method submits it through the Spice manager and consumes the sku only after
 * the server reports success. Every finish call is preceded by a refresh of the settings listener.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;

import app.config.AppFeatureFlags;
import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.VendorPurchaseResponse;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.purchase.options.content.ContentInfo;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.lib.ui.dialog.DialogUtils;

import org.json.JSONObject;

public class BuyActivity extends Activity {
    public static final String EXTRA_SKU = "buy_sku";
    public static final String EXTRA_WIDGET_ID = "buy_widget_id";
    public static final String EXTRA_BUY_TYPE = "buy_type";
    /**
     * Carries a serialized ContentInfo, read into priceInfo. It feeds the server purchase logs,
     * the analytics content type and the issue code sent on redeem.
     */
    public static final String EXTRA_PRICE_INFO = "key_extra_priceinfo";
    /**
     * Carries a serialized PriceItem. Its item type picks the redeem API, and its title, price and
     * currency go to analytics.
     */
    public static final String EXTRA_PRICE_ITEM_INFO = "key_extra_priceiteminfo";
    /**
     * Request code handed to BillingHelper.purchase; onActivityResult ignores results carrying any
     * other code.
     */
    public static final int REQUEST_CODE = 1001;
    private BillingHelper billingHelper;
    private String sku;
    private String widgetId;
    /**
     * Compared with the ContentType BOOK and AUDIO int values to choose the redeem type code, and
     * also passed to BillingHelper.
     */
    private int buyType;
    private ContentInfo priceInfo;
    private PriceItem priceItemInfo;
    /**
     * Started in onStart and stopped in onStop, so redeem requests go out while the activity is
     * started.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    public BuyActivity() {
    }

    //== RESTORE PENDING PURCHASE, if any >= 1
    private boolean restorePendingPurchase(){
        // restore pending order
        String data = null, signature = null;
        Bundle bundlePending = null;
        ArrayList<String> ownedSkus = null;
        ArrayList<String> skusData  = null;
        ArrayList<String> skusSignature = null;

        // Lists purchases the store still reports as owned. An item stays owned until it is
        // consumed, and this class consumes only after a successful redeem, so a purchase whose
        // redeem failed appears here again.
        bundlePending = billingHelper.getPurchaseBundle("inapp");
        // If bundlePending is null, these reads throw and the exception is swallowed. The lists
        // then stay null and the method returns false.
        try {
            ownedSkus = bundlePending.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            skusData  = bundlePending.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            skusSignature = bundlePending.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        } catch (Exception e) {
        }
        if (bundlePending != null && ownedSkus!=null && skusData!=null && skusSignature!=null) {
            // The three lists are parallel, with index i referring to the same purchase in each.
            // Only the first entry matching the current sku is used; for example, owned [a, b]
            // with sku b takes the data and signature at index 1.
            for (int i = 0; i < bundlePending.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size(); i++) {
                if(ownedSkus.get(i).equals(sku)){
                    data = skusData.get(i);
                    if (skusSignature.get(i) != null) {
                        signature = skusSignature.get(i);
                    } else {
                        // A missing signature is replaced by "-" so redeem always receives a
                        // non-null string.
                        signature = "-";
                    }
                    break;
                }
            }
        }

        // Returning true tells the setup callback not to start a new purchase.
        if (data != null) {
            // >= 1 pending invoke restore
            redeemPurchase(data,signature);
            Toast.makeText(this, "Wait for reload Item.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    private void logPurchaseSuccess(UserPurchaseLogInfo data) {
        // Stores the log record under the current user's id. This needs a logged-in session,
        // because the id is read from the account token.
        SharedPreferenceUtils.savePurchase(this,
                String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()), "purchaseGooglePlayAlacartSuccess", data);
    }

    //== HANDLE PURCHASE RESULT in ACTIVITY RESULT =======
    private void handlePurchaseResult(int requestCode, int resultCode, Intent data){
        // get extra data from purchase response
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String perchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        TaggedLog.debug("Audio.Response", "RequestCode : " + requestCode);

        try {
            // The store purchase data is a JSON string. productId and orderId must both be
            // present, or getString throws and the catch branch runs.
            JSONObject jo = new JSONObject(perchaseData);
            String SKU = jo.getString("productId");
            String orderId = jo.getString("orderId");
            TaggedLog.debug("Audio.Billing.Buy", "You have bought the " + SKU + ". Excellent!");
            if (priceInfo != null) {
                UserPurchaseLogInfo userLogInfo = UserPurchaseLogInfo
                        .with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE)
                        .setReceipt(dataSignature);
                userLogInfo.logResponseToServer(200, true);
                logPurchaseSuccess(userLogInfo);
            }

            String contentTypeName;
            // priceInfo is dereferenced here without a null check. A null priceInfo therefore
            // throws and jumps to the catch branch, skipping analytics and redeem.
            contentTypeName = ShareAndFileUtils.getContentTypeName(priceInfo.getContentType());

            // The application context must be an AnalyticsApplication, or this cast throws into
            // the catch branch.
            AnalyticsApplication analytic = (AnalyticsApplication) AppConfig.getInstance().getContext();
            analytic.trackPurchase(orderId, priceItemInfo.getTitle(), SKU, contentTypeName, priceItemInfo.getPrice(), priceItemInfo.getPrice(), 1, "in-app", priceItemInfo.getCurrencyString(), "");
            // Redeem runs last, so an exception in any earlier step of this try block prevents it.
            redeemPurchase(perchaseData, dataSignature);

        } catch (Exception e) {
            // Any exception from the try block lands here. The failure is logged to the server and
            // stored locally, and no redeem is attempted.
            if (priceInfo != null) {
                UserPurchaseLogInfo userLogInfo = UserPurchaseLogInfo
                        .with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE)
                        .setReceipt(dataSignature);
                userLogInfo.logResponseToServer(200, false);
                logPurchaseSuccess(userLogInfo);
            }
            TaggedLog.debug("Audio.Billing.Buy", "You haven't bought it. Sorry, for some reasons!");
            e.printStackTrace();
        }
    }

    //== REDEEM PURCHASE on server =====
    private void redeemPurchase(String purchaseData, final String signature) {
        if (priceInfo != null) {
            UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.BEFORE_USER_REDEEM)
                    .setReceipt(signature)
                    .logToServer();
        }

        String acReference = "";
        String type = "";

        // Book purchases send type "ob" with reference prefix "book.", and audio sends "au" with
        // "audio-". Any other buy type leaves both strings empty.
        if (buyType == ContentType.BOOK.getIntValue()) {
            type = "ob";
            acReference = "book.";
        } else if (buyType == ContentType.AUDIO.getIntValue()) {
            type = "au";
            acReference = "audio-";
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =null;
        // INAPP sends only the purchase data, signature and type. INAPP_ONEPRICE also sends the
        // reference prefix and the issue code, or null for the issue code when priceInfo is null.
        if (priceItemInfo.getPriceItemType() == PriceItem.PriceItemType.INAPP) {
            request =  UserSessionManager.getInstance().getUserClient().getPurchaseApi().submitVendorPurchase(purchaseData, signature, type);
        }else if(priceItemInfo.getPriceItemType() == PriceItem.PriceItemType.INAPP_ONEPRICE){
            request =  UserSessionManager.getInstance().getUserClient().getPurchaseApi().submitVendorPurchaseWithProduct(purchaseData, signature, type, acReference, priceInfo != null ? priceInfo.getIssueCode() : null);
        }
        TaggedLog.debug("Audio.Billing.Buy", "Sending data to  server!");
        // Both callbacks of this listener end by refreshing the settings listener and finishing
        // the activity.
        spiceManager.loadWithoutCache(request, new ResultCallback<VendorPurchaseResponse>() {
            @Override
            public void onRequestSuccess(VendorPurchaseResponse baseBeanResult) {
                // A request that completes can still report a rejected redeem, which isSuccess
                // distinguishes.
                if (baseBeanResult.isSuccess()) {
                    if (priceInfo != null) {
                        UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM)
                                .setReceipt(signature)
                                .logResponseToServer(200, true);
                    }

                    Toast.makeText(BuyActivity.this, "Success.", Toast.LENGTH_SHORT).show();
                    TaggedLog.debug("Audio.Billing.Buy", "Buy Success");
                    // The sku is consumed only after the server accepted the redeem. A return of 0
                    // is shown as success, and any other value as failure.
                    int isSetconsume = billingHelper.consume(sku, "inapp");
                    if (isSetconsume == 0) {
                        DialogUtils.showToast(BuyActivity.this, "Set Consumable success.", Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(BuyActivity.this, "Set Consumable fail.", Toast.LENGTH_SHORT);
                    }

                    // Sets the shared hasNewPurchase flag; nothing in this class resets it.
                    AppFeatureFlags.hasNewPurchase = true;
                } else {
                    // On a rejected redeem the sku is not consumed, so restorePendingPurchase
                    // finds it again the next time this sku is bought.
                    if (priceInfo != null) {
                        UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM)
                                .logResponseToServer(200, false);
                    }
                    Toast.makeText(BuyActivity.this, "RequestSuccess / Buy Failed", Toast.LENGTH_SHORT).show();
                    TaggedLog.debug("Audio.Billing.Buy", "onRequestSuccess Failed, we will retry it shortly.");

                }
                SettingManager.getInstance().getListener().refreshAll();
                finish();
            }

            @Override
            public void onRequestFailure(ErrorData errorData) {
                // A transport or server error logs the code from ErrorData, and the sku is not
                // consumed here either.
                if (priceInfo != null) {
                    UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM)
                            .setReceipt(signature)
                            .logResponseToServer(errorData.getCode(), false);
                }

                String msg = "RequestFailure" + errorData.getMessage();
                Toast.makeText(BuyActivity.this, msg, Toast.LENGTH_SHORT).show();
                TaggedLog.debug("Audio.Billing.Buy", "onRequestFailure, we will retry it shortly.");
                SettingManager.getInstance().getListener().refreshAll();
                finish();
            }

        });
    }

    //== CALLBACK on ACTIVITY RESULT =====================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying other request codes are only passed to super.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                handlePurchaseResult(requestCode, resultCode, data);
            } else {
                // Any result other than RESULT_OK, such as a user cancel, is logged with code 500
                // and ends the screen.
                if (priceInfo != null) {
                    UserPurchaseLogInfo.with(priceInfo, sku, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE)
                            .logResponseToServer(500, false);
                }
                TaggedLog.debug("Audio.Billing", "result code : " + resultCode);
                SettingManager.getInstance().getListener().refreshAll();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.M4);

        Intent intent = getIntent();
        Math.random();
        // getExtras() must be non-null, so the launching intent has to carry these extras or
        // onCreate throws. A missing buy type reads as 0.
        sku = getIntent().getExtras().getString(EXTRA_SKU);
        widgetId = intent.getExtras().getString(EXTRA_WIDGET_ID);
        buyType = intent.getExtras().getInt(EXTRA_BUY_TYPE);
        // priceInfo may be null, which only skips the server purchase logs. priceItemInfo is read
        // without null checks during purchase handling and redeem.
        priceInfo = (ContentInfo) intent.getSerializableExtra(EXTRA_PRICE_INFO);
        priceItemInfo = (PriceItem) intent.getSerializableExtra(EXTRA_PRICE_ITEM_INFO);

        TaggedLog.debug("Audio.Billing", "sku : " + sku + ", widget_id : " + widgetId);

        // The listener is set before setup so that the helper's setup outcome reaches it.
        billingHelper = new BillingHelper(this, buyType);
        billingHelper.setListener(new BillingHelper.BillingCallback() {
            @Override
            public void onResult(int response) {
                TaggedLog.debug("Audio.Billing", "on setup");
                // A pending owned purchase of this sku is redeemed instead of being bought again.
                if (!restorePendingPurchase()) {
                    billingHelper.purchase(sku, REQUEST_CODE, BuyActivity.this);
                }
            }

            @Override
            public void onFailure(int response) {
                // A billing setup failure closes the screen without buying.
                SettingManager.getInstance().getListener().refreshAll();
                finish();
            }

            @Override
            public void onSuccess() {
                billingHelper.purchase(sku, REQUEST_CODE, BuyActivity.this);
            }

            @Override
            public void onComplete() {
            }
        });

        billingHelper.setup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.dispose();
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        // Stops the Spice manager before the activity stops, pairing with the start in onStart.
        spiceManager.shouldStop();
        super.onStop();
    }
}
