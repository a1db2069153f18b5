/*
 * Starts a checkout for a cart of PayItemInfo entries with one of several payment providers, then
 * opens the payment page the provider returns. startPayment stores the cart, the total amount and
 * a completion listener in fields, sets a request code from the group and method strings, and
 * calls one request method. Each request method reorders the items, sends a request through the
 * SpiceManager or a TaskRequest, and on success opens BuyWebMainView for a result or an external
 * browser. Each network call here follows a showProgress call, and its result and failure
 * callbacks close that dialog through the shared progressDialog field. purchaseBook and addLibrary
 * handle single-item and library adds and report back through a PanelListener.
 */
package melnevex.libv3.older;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.PaysbuyRequestInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.IntActionListener;
import melnevex.libv3.listener.VoidListener;
import melnevex.libv3.purchase2.StringPair;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.service.shop.payment.AirPayPaymentCore;
import melnevex.libv3.service.shop.payment.MPayPaymentCore;
import melnevex.libv3.service.shop.payment.OMISEPaymentCore;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.service.shop.payment.Payment123Core;
import melnevex.libv3.service.shop.payment.PaymentResultCore;
import melnevex.libv3.service.shop.payment.PayplusPaymentCore;
import melnevex.libv3.service.shop.payment.SmartClaimCore;
import melnevex.libv3.service.shop.payment.SmartPaymentTransactionCore;
import melnevex.libv3.service.shop.payment.dialog.SMARTAirtimeDialog;
import melnevex.libv3.service.shop.payment.iPayPaymentCore;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;

/**
 * Holds one checkout at a time. Each startPayment call overwrites items, amount, requestCode and
 * listener. Callbacks read listener and requestCode when they run, not when the request was sent,
 * so a second startPayment before an earlier callback fires changes what that callback uses.
 */
public class PurchasePaymentManager {
    public static int ordinalZero = 0;

    public static int ordinalOne = 1;

    /**
     * Progress state values for showProgress. Only PROGRESS_SMS, PROGRESS_CHECKING and
     * DIALOG_TYPE_C get their own message; any other value, including PROGRESS_STATE_4, which
     * every caller in this class passes, shows the default resource message.
     */
    private static final int PROGRESS_STATE_0 = 0;

    private static final int PROGRESS_STATE_1 = 1;

    private static final int PROGRESS_STATE_2 = 2;

    private static final int PROGRESS_STATE_3 = 3;

    private static final int PROGRESS_STATE_4 = 4;

    private static final int PROGRESS_STATE_5 = 5;

    private static final int PROGRESS_STATE_6 = 6;

    private static final int PROGRESS_STATE_8 = 8;

    private static final int PROGRESS_CHECKING = 9;

    private static final int PROGRESS_SMS = 7;

    /**
     * Issue type strings that purchaseBook puts on the PayItemInfo it builds.
     */
    public final static String SUBSCRIBE_TYPE = "Subscribe";
    public final static String SKILLLANE_TYPE = "Skilllane";
    public final static String BOOK_TYPE = "Book";

    /**
     * Payment method codes. startPayment and requestMPayPayment compare them with
     * equalsIgnoreCase. CASH_CODE_TH and CASH_CODE_TH_ALT hold the same value, as do PAYPLUS_CODE
     * and PAYPLUS_CODE_ALT, so either name of a pair matches the same input.
     */
    public final static String CREDIT_CARD_CODE = "CC";
    public final static String CASH_CODE_TH = "CS";
    public final static String CASH_CODE_TH_ALT = "CS";

    public final static String OB_CODE = "OB";
    public final static String SMART_CLAIM_CODE = "SC";
    public final static String TRUE_MONEY_CODE = "TN";
    public final static String SMART_CODE = "SM";
    public final static String OMISE_CODE = "OM";
    public final static String AIRPAY_CODE = "AP";
    public final static String PAYPLUS_CODE = "PP";
    public final static String PAYPLUS_CODE_ALT = "PP";
    public final static String MOBILE_BANK_CODE = "MB";
    public final static String AIRTIME_ONLY_CODE = "AO";
    public final static String RAB_ONLINE_CODE = "RO";
    public final static String HOME_LINK_CODE = "HL";

    /**
     * MPay method codes. startPayment and requestMPayPayment map them to request codes: MW to 151,
     * MS to 152, MA to 153, MC to 154 and MP to 155.
     */
    public final static String MPAY_WALLET_CODE = "MW";
    public final static String MPAY_STATION_CODE = "MS";
    public final static String MPAY_ATM_CODE = "MA";
    public final static String MPAY_MC_CODE = "MC";
    public final static String MPAY_MP_CODE = "MP";

    /**
     * Integer payment codes. The ones used in this class serve as the request code for
     * startActivityForResult and as the "type" extra given to BuyWebMainView, so the activity's
     * result handling can tell which provider finished.
     */
    public static final int NO_PAYMENT_TYPE = -1;
    public static final int PAYMENT_TYPE_GENERIC = 100;
    public static final int PAYMENT_TYPE_LEGACY = 50;
    public static final int WEB_TH_CS_TYPE = 101;
    public static final int WEB_TH_CC_TYPE = 102;
    public static final int COUNTER_SERVICE_TYPE = 103;
    public static final int OMISE_TYPE = 104;
    public static final int PAYMENT123_TYPE = 105;
    public final static int AIRPAY_TYPE = 106;
    public final static int PAYPLUS_TYPE = 107;

    public final static int PAYMENT_TYPE_200 = 200;
    public static final int PHP_CC_TYPE = 202;
    public static final int PHP_CS_TYPE = 201;
    public static final int PHP_PP_TYPE = 206;
    public static final int SMART_TN_TYPE = 205;
    public static final int SMART_SC_TYPE = 204;
    public static final int SMART_SM_TYPE = 203;

    public static final int REGULAR_SHOPPING_CART_TYPE = 207;
    public static final int ONE_TIME_CLICK_TYPE = 208;

    private final static int DIALOG_TYPE_AIRTIME_FLOW = 10;
    private final static int DIALOG_TYPE_B = 11;
    private final static int DIALOG_TYPE_C = 12;
    private final static int DIALOG_TYPE_D = 13;
    private final static int DIALOG_TYPE_E = 14;

    public static final int PAYMENT_TYPE_300 = 300;
    public static final int NGAN_LOUNG_TYPE = 301;
    public static final int PAYMENT_TYPE_400 = 400;
    public static final int PAYMENT_TYPE_401 = 401;
    public static final int PAYMENT_TYPE_402 = 402;
    public static final int PAYMENT_TYPE_RESULT_403 = 403;

    /**
     * Request codes for the five MPay methods, each paired with its own result and finish URL
     * below.
     */
    public static final int MPAY_WALLET_TYPE = 151;
    public static final int MPAY_STATION_TYPE = 152;
    public static final int MPAY_ATM_TYPE = 153;
    public static final int MPAY_CREDIT_TYPE = 154;
    public static final int MPAY_ALL_TYPE = 155;

    /**
     * Result URLs are sent to the provider request and also passed to BuyWebMainView as
     * "key_callback_url", so the web view can detect when the provider page has reached the result
     * address.
     */
    public final static String COUNTER_SERVICE_711_RESULT_URL = "http://counterservice_711.result/info.aspx";

    /**
     * Static finals built from AppConfig.getInstance().getExtraKey() are computed once, when this
     * class is first initialized. The extra key in effect at that moment stays in these strings
     * for the life of the process.
     */
    public final static String IPAY_FINISH_URL = AppConfig.getInstance().getExtraKey() + "://on_purchase/finish";

    public final static String OMISE_RESULT_URL = "http://omise.result/info.aspx";

    /**
     * Given to the AirPay request as its return address; AirPay's page opens in an external
     * browser rather than in BuyWebMainView.
     */
    public final static String AIRPAY_RESULT_URI = "exampleapp://airpay.result";

    public final static String PAYMENT123_RESULT_URL = "http://123payment.result/info.aspx";
    /**
     * Puts the in-app result URL after the app's own scheme prefix. request123Payment sends this
     * form to the service on platforms below API 19.
     */
    public final static String PAYMENT123_FINISH_URL = AppConfig.getInstance().getExtraKey() + "://on_purchase/finish/" + PAYMENT123_RESULT_URL;

    public final static String PAYPLUS_RESULT_URL = "http://payplus.result/info.aspx";

    public final static String MPAY_RESULT_URL = "http://mpay.result/info.aspx";
    /**
     * Each MPay finish URL is the scheme prefix followed by the matching result URL. For example,
     * the station form ends in "on_purchase/finish/" followed by MPAY_STATION_RESULT_URL.
     */
    public final static String MPAY_FINISH_URL = AppConfig.getInstance().getExtraKey() + "://on_purchase/finish/" + MPAY_RESULT_URL;
    public final static String MPAY_WALLET_RESULT_URL = "http://mpay.result/info.aspx/wallet";
    public final static String MPAY_WALLET_FINISH_URL = AppConfig.getInstance().getExtraKey() + "://on_purchase/finish/" + MPAY_WALLET_RESULT_URL;
    public final static String MPAY_STATION_RESULT_URL = "http://mpay.result/info.aspx/station";
    public final static String MPAY_STATION_FINISH_URL = AppConfig.getInstance().getExtraKey() + "://on_purchase/finish/" + MPAY_STATION_RESULT_URL;
    public final static String MPAY_ATM_RESULT_URL = "http://mpay.result/info.aspx/atm";
    public final static String MPAY_ATM_FINISH_URL = AppConfig.getInstance().getExtraKey() + "://on_purchase/finish/" + MPAY_ATM_RESULT_URL;
    public final static String MPAY_CREDIT_RESULT_URL = "http://mpay.result/info.aspx/credit";
    public final static String MPAY_CREDIT_FINISH_URL = AppConfig.getInstance().getExtraKey() + "://on_purchase/finish/" + MPAY_CREDIT_RESULT_URL;
    public final static String MPAY_ALL_RESULT_URL = "http://mpay.result/info.aspx/all";
    public final static String MPAY_ALL_FINISH_URL = AppConfig.getInstance().getExtraKey() + "://on_purchase/finish/" + MPAY_ALL_RESULT_URL;

    public final static String NGAN_LOUNG_RESULT_URL = "http://partner-result.example/info.aspx";

    public final static String CART_RESULT_URL = "http://shop-result.example/info.aspx";

    public final static String MALAYSIA_IPAY_RESULT_URL = "http://malaysia_ipay.result/info.aspx";

    public final static String AUDIO_TYPE = "Audio";

    private final String purchaseTitle = "Purchase ";


    // Maps a SMART payment type to the carrier name expected by the payment service.
    private String getPaymentCategory(int paymentType) {
        if (paymentType == SMART_SM_TYPE) {
            return "smart";
        }
        else if (paymentType == SMART_SC_TYPE) {
            return "sun";
        }
        else if (paymentType == SMART_TN_TYPE) {
            return "talkntext";
        }
        else {
            // Any other type yields an empty category. This includes a requestCode left over from
            // a non-SMART checkout, because the cart requests read the field rather than a
            // parameter.
            return "";
        }
    }


    private SpiceManager spiceManager;
    private Activity activity;
    private ProgressDialog progressDialog;

    /**
     * Cart items for the current checkout. startPayment clears and refills this list; the request
     * methods copy it in a new order and leave this list as it is.
     */
    private List<PayItemInfo> items = new ArrayList<>();

    /**
     * Cart total. Most request methods send it as Float.toString, so 150f goes out as "150.0" and
     * 99.5f as "99.5"; the SMART cart requests pass the float itself.
     */
    private float amount = 0;

    /**
     * Set by startPayment from the group and method. getPaymentCategory reads it in the SMART cart
     * requests, and paysbuyCallback reads it as the request code for the web view.
     */
    private int requestCode;
    /**
     * Optional; each provider flow calls onTrigger after it has launched a payment page. It is
     * replaced on every startPayment call.
     */
    private VoidListener listener;

    /**
     * Keeps the host activity for dialogs, toasts and intents, and the SpiceManager that runs the
     * provider requests. Nothing is sent until one of the public entry points is called.
     */
    public PurchasePaymentManager(Activity activity, SpiceManager spiceManager) {
        this.activity = activity;
        this.spiceManager = spiceManager;
    }

    /**
     * With no FragmentTabs.accessToken, the user must first choose a billing mode in
     * SMARTAirtimeDialog, which reports back through airtimeListener. With a token already held,
     * the claim request goes out at once.
     */
    private void showSmartAirtimeDialog(int requestCode) {
        if (FragmentTabs.accessToken == null) {
            SMARTAirtimeDialog dialog = new SMARTAirtimeDialog(activity, airtimeListener, requestCode);
            // Touching outside the dialog does not close it, so the flow only moves on through the
            // dialog's own controls.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else {
            // The profile user id is converted to a string for the claim request.
            String userId = String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
            requestSmartClaim(FragmentTabs.accessToken, userId);

        }
    }

    /**
     * Checks out one item through checkOutFreeBooksEx by wrapping it in a one-element list. No
     * progress dialog is opened here; purchaseBook opens it before calling in, and this callback
     * closes it.
     */
    private void purchaseSingleItem(PayItemInfo priceItem, final PanelListener panelListener) {
        List<PayItemInfo> list = new ArrayList<>();
        list.add(priceItem);
        TaskRequest<PaysbuyRequestInfo> taskRequest =
                AppContext.getInstance().getPaysbuyApi().checkOutFreeBooksEx(String.valueOf(UserSessionManager.getInstance().getUserSession()
                        .getAccount().getProfile().getUserId()), list);
        taskRequest.setListener(new RequestCallback<PaysbuyRequestInfo>() {
            @Override
            public void onResult(LoadResult<PaysbuyRequestInfo> result) {
                // The dialog is closed before branching, so it goes away for both success and
                // failure.
                dismissProgress();
                if (result.isSuccess()) {
                    // Success needs two checks: the transport result and the flag inside the
                    // response data. Only when both pass is the panel hidden; otherwise a toast
                    // explains and the panel is shown again.
                    if (result.getData().isIssucess()) {
                        panelListener.onHide();
                    }
                    else {
                        DialogUtils.showToast(activity,
                                "false : " + result.getData().getErrorMessage(),
                                Toast.LENGTH_LONG);

                        panelListener.onShow();
                    }
                }
                else {
                    DialogUtils.showToast(activity,
                            "Buy fail Please try again later" + result.getMessage(),
                            Toast.LENGTH_LONG);
                    panelListener.onShow();
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        taskRequest.start(activity);
    }

    /**
     * Bridge from SMARTAirtimeDialog. A select starts the regular cart payment and a deselect
     * starts the one-time-click payment, and the action id becomes the activity request code in
     * both.
     */
    private IntActionListener airtimeListener = new IntActionListener() {
        @Override
        public void onSelect(int actionId) {
            requestRegularPayment(actionId);
        }

        @Override
        public void onDeselect(int actionId) {
            requestOneTimeClickPayment(actionId);
        }
    };


    /**
     * Asks the one-time-click endpoint for a payment URL and opens it in BuyWebMainView. The
     * requestCode parameter is only used for startActivityForResult; the carrier category comes
     * from the requestCode field that startPayment set for the SMART group.
     */
    private void requestOneTimeClickPayment(final int requestCode) {
        showProgress(PROGRESS_STATE_4);

        // Items with a single issue are placed at the front of the list.
        List<PayItemInfo> list = new ArrayList<>(items.size());
        // Each single-issue item is inserted at index 0, so those items end up in reverse order.
        // For example, [A(1), B(3), C(1)] becomes [A], then [A, B], then [C, A, B].
        for (PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentOneTimeClickShoppingCart(
                getPaymentCategory(this.requestCode),
                UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(),
                amount,
                PurchasePaymentManager.CART_RESULT_URL,
                list);
        spiceManager.execute(request, new RequestListener<SmartPaymentTransactionCore>() {
            @Override
            public void onRequestSuccess(SmartPaymentTransactionCore core) {
                dismissProgress();
                // A successful result gives the URI to load. The web view gets CART_RESULT_URL to
                // watch for and ONE_TIME_CLICK_TYPE as its type. Unlike the regular cart flow,
                // this path does not call the listener.
                if (core.getResult().isSuccess()) {
                    String url = core.getResult().getUri();

                    Intent intent = new Intent(activity, BuyWebMainView.class);
                    intent.putExtra("key_callback_url", PurchasePaymentManager.CART_RESULT_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("type", PurchasePaymentManager.ONE_TIME_CLICK_TYPE);
                    activity.startActivityForResult(intent, requestCode);
                }
                else {
                    // The server message is shown in a dialog with only an OK label; the title and
                    // the second button label are empty strings.
                    String errMessage = core.getResult().getMessage();
                    String title = "";
                    String yesLabel = activity.getResources().getString(ResourceIds.StringIds.button_ok);
                    String nolabel = "";

                    DialogHelper.showTwoButtonDialog(activity, false, title, errMessage, yesLabel, nolabel, false, true, null, null);
                }

            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // A transport failure only closes the progress dialog and shows a fixed toast; the
                // cart stays as it is for a retry.
                dismissProgress();
                Toast.makeText(activity, "OneTimeClick Connection fail.", Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * Same request shape as the one-time-click flow, sent to the regular cart endpoint. On success
     * it opens the web view with REGULAR_SHOPPING_CART_TYPE and then calls the listener.
     */
    private void requestRegularPayment(final int requestCode) {
        showProgress(PROGRESS_STATE_4);

        // Same single-issue-first reordering as in requestOneTimeClickPayment.
        List<PayItemInfo> list = new ArrayList<>(items.size());
        for (PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        // The category is taken from the requestCode field, not from the parameter, so it follows
        // the method that startPayment matched.
        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentRegularShoppingCart(
                getPaymentCategory(this.requestCode),
                UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(),
                amount,
                PurchasePaymentManager.CART_RESULT_URL,
                list);
        spiceManager.execute(request, new RequestListener<SmartPaymentTransactionCore>() {
            @Override
            public void onRequestSuccess(SmartPaymentTransactionCore core) {
                dismissProgress();

                if (core.getResult().isSuccess()) {
                    String url = core.getResult().getUri();

                    Intent intent = new Intent(activity, BuyWebMainView.class);
                    intent.putExtra("key_callback_url", PurchasePaymentManager.CART_RESULT_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("type", PurchasePaymentManager.REGULAR_SHOPPING_CART_TYPE);
                    activity.startActivityForResult(intent, requestCode);

                    // The listener runs right after the web view is started, before any payment
                    // result comes back.
                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
                else {
                    String errMessage = core.getResult().getMessage();
                    String title = "";
                    String yesLabel = activity.getResources().getString(ResourceIds.StringIds.button_ok);
                    String nolabel = "";

                    DialogHelper.showTwoButtonDialog(activity, false, title, errMessage, yesLabel, nolabel, false, true, null, null);
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();
                Toast.makeText(activity, "Regular Connection fail.", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Builds and sends an MPay request for one method code, then opens the returned URL. On API 19
     * and above it uses BuyWebMainView; below that it uses an external browser.
     */
    private void requestMPayPayment(final String paymentType) {
        showProgress(PROGRESS_STATE_4);

        // Stays 0 if the code matches none of the five MPay methods. That 0 is then used as the
        // web view type and the request code.
        int requestCode = 0;

        if (paymentType.equalsIgnoreCase(MPAY_WALLET_CODE)) requestCode = MPAY_WALLET_TYPE;
        else if (paymentType.equalsIgnoreCase(MPAY_STATION_CODE)) requestCode = MPAY_STATION_TYPE;
        else if (paymentType.equalsIgnoreCase(MPAY_ATM_CODE)) requestCode = MPAY_ATM_TYPE;
        else if (paymentType.equalsIgnoreCase(MPAY_MC_CODE)) requestCode = MPAY_CREDIT_TYPE;
        else if (paymentType.equalsIgnoreCase(MPAY_MP_CODE)) requestCode = MPAY_ALL_TYPE;

        List<PayItemInfo> list = new ArrayList<>();
        // Single-issue items go first, in reverse order, as in the other cart requests.
        for(PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        // Older platforms return to the app through its own scheme instead of the in-app web view.
        String finishUrl = Build.VERSION.SDK_INT >= 19 ?
                MPAY_RESULT_URL :
                paymentType.equalsIgnoreCase(MPAY_WALLET_CODE) ?
                        MPAY_WALLET_FINISH_URL :
                        paymentType.equalsIgnoreCase(MPAY_STATION_CODE) ?
                                MPAY_STATION_FINISH_URL :
                                paymentType.equalsIgnoreCase(MPAY_ATM_CODE) ?
                                        MPAY_ATM_FINISH_URL :
                                        paymentType.equalsIgnoreCase(MPAY_MC_CODE) ?
                                                MPAY_CREDIT_FINISH_URL :
                                                paymentType.equalsIgnoreCase(MPAY_MP_CODE) ?
                                                        MPAY_ALL_FINISH_URL :
                                                        MPAY_FINISH_URL;

        // The request carries the numeric user id, converted to a string, together with the
        // account's access token.
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String userAuthorizeCode = String.valueOf(authorizeInfo.getNumericUserId());
        List<String> discountKeyList = new ArrayList<>();

        // Discounts are looked up by the method code here (for example "MW"). At most one discount
        // key is sent, and an empty list is sent when no discount is stored for that code.
        Map<String, StringPair> lastDiscounts = DiscountCartDialog.PurchaseCartState.getLastDiscounts();
        StringPair pair = lastDiscounts.get(paymentType);
        if (pair != null) {
            discountKeyList.add(pair.getKey());
        }

        SpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentMPay(
                StorageHelper.folderName,
                userAuthorizeCode,
                authorizeInfo.getAccessToken(),
                finishUrl,
                Float.toString(amount),
                list,
                discountKeyList,
                paymentType);
        // The local requestCode is reassigned above, so it is not effectively final. It is copied
        // into a final variable so the anonymous listener can capture it.
        final int mpayRequestCode = requestCode;
        spiceManager.execute(request, new RequestListener<MPayPaymentCore>() {
            @Override
            public void onRequestSuccess(MPayPaymentCore core) {
                dismissProgress();

                // The platform split matches the choice of finishUrl. Newer platforms load the
                // page in BuyWebMainView and watch for the plain result URL; older ones open an
                // external browser.
                if (Build.VERSION.SDK_INT >= 19) {

                    // If core is null, reading its message throws inside the try, and the catch
                    // shows the generic "Cannot Get Service URL" text instead. If only the URL is
                    // empty, the server message is shown.
                    if (core == null || TextUtils.isEmpty(core.getResult().getUrl())) {
                        try {
                            Toast.makeText(activity, "MPAY_PAYMENT Error : " + core.getResult().getMessage(), Toast.LENGTH_LONG).show();
                        }
                        catch(Exception ex) {
                            Toast.makeText(activity, "MPAY_PAYMENT Error : Cannot Get Service URL", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        if (core.getResult().isSuccess()) {
                            String url = core.getResult().getUrl();

                            String invoiceNumber = core.getResult().getInvoiceNumber();

                            Intent intent = new Intent(activity, BuyWebMainView.class);
                            intent.putExtra("key_callback_url", finishUrl);
                            intent.putExtra("url", url);
                            intent.putExtra("type", mpayRequestCode);
                            // The invoice number from the response goes to the web view along with
                            // the URL and the callback address.
                            intent.putExtra("InvoiceNumber", invoiceNumber);

                            activity.startActivityForResult(intent, mpayRequestCode);
                        }
                        else {
                            Toast.makeText(activity, "MPAY_PAYMENT : Return Data Not Success", Toast.LENGTH_LONG).show();
                        }

                        // On this path the listener runs whenever a URL came back, even when the
                        // result flag reports failure.
                        if (listener != null) {
                            listener.onTrigger();
                        }
                    }
                }
                else {
                    // Same null and empty-URL handling as above, but here the listener is only
                    // called after a successful launch in an external browser.
                    if (core == null || TextUtils.isEmpty(core.getResult().getUrl())) {
                        try {
                            Toast.makeText(activity, "MPAY_PAYMENT Error : " + core.getResult().getMessage(), Toast.LENGTH_LONG).show();
                        }
                        catch(Exception ex) {
                            Toast.makeText(activity, "MPAY_PAYMENT Error : Cannot Get Service URL", Toast.LENGTH_LONG).show();
                        }
                    }
                    else if (core.getResult().isSuccess()) {
                        Uri webpage = Uri.parse(core.getResult().getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        activity.startActivity(intent);

                        if (listener != null) {
                            listener.onTrigger();
                        }
                    }
                    else {
                        Toast.makeText(activity, "MPAY_PAYMENT : Return Data Not Success", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();

                // A failure with no message closes the progress dialog and shows nothing else.
                if (e != null) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Sends a cart request to the endpoint chosen by the method code, along with the group name,
     * and opens the returned URL in BuyWebMainView.
     */
    private void requestPhpPayment(final String group, final String paymentType) {
        showProgress(PROGRESS_STATE_4);

        // Single-issue items first, as in the other cart requests.
        List<PayItemInfo> list = new ArrayList<>(items.size());
        for (PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        String url;
        // A String switch compares exactly, so only "CC", "CS" and "PP" in that case select an
        // endpoint; any other code leaves the endpoint URL empty.
        switch (paymentType) {
            case CREDIT_CARD_CODE :
                url = "https://pymt-dragonpay.api.example/payment/creditcard/request/";
                break;
            case CASH_CODE_TH_ALT :
                url = "https://pymt-dragonpay.api.example/payment/other/request/";
                break;
            case PAYPLUS_CODE_ALT :
                url = "https://pymt-dragonpay.api.example/payment/paypal/request/";
                break;
            default :
                url = "";
                break;
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentShoppingCart(
                url,
                UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(),
                paymentType,
                Float.toString(amount),
                PurchasePaymentManager.CART_RESULT_URL,
                list,
                group);
        spiceManager.execute(request, new RequestListener<PaymentResultCore>() {

            @Override
            public void onRequestSuccess(PaymentResultCore core) {
                dismissProgress();

                if (core.getResult().isSuccess()) {
                    String url = core.getResult().getUrl();
                    Intent intent = new Intent(activity, BuyWebMainView.class);
                    intent.putExtra("key_callback_url", PurchasePaymentManager.CART_RESULT_URL);
                    intent.putExtra("url", url);
                    // This flow uses PHP_CC_TYPE as both the web view type and the request code,
                    // whichever of the three methods was chosen.
                    intent.putExtra("type", PHP_CC_TYPE);
                    activity.startActivityForResult(intent, PHP_CC_TYPE);

                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
                else {
                    Toast.makeText(activity, core.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // A transport failure here only closes the progress dialog; no message is shown.
            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();
            }
        });
    }

    /**
     * Starts a Paysbuy checkout through a TaskRequest. The outcome is handled by the shared
     * paysbuyCallback, which opens the payment page using the requestCode field.
     */
    private void requestPaysbuyPayment(String paymentType) {
        showProgress(PROGRESS_STATE_4);
        List<PayItemInfo> list = new ArrayList<>(items.size());
        for (PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        TaskRequest<PaysbuyRequestInfo> taskRequest =
                AppContext.getInstance().getPaysbuyApi().payWithPaysbuyEx(String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId()), Float.toString(amount), list, paymentType);
        // The callback is a field, not a new object, so its behavior depends on requestCode and
        // listener as they are when the result arrives.
        taskRequest.setListener(paysbuyCallback);
        taskRequest.start(activity);
    }

    /**
     * 123 payment flow. startPayment passes the group name "123_PAYMENT" as paymentType, so the
     * discount lookup below uses that name as its key.
     */
    private void request123Payment(String paymentType) {
        showProgress(PROGRESS_STATE_4);

        List<PayItemInfo> list = new ArrayList<>();
        for(PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        // API 19 and above watch for the plain result URL inside the web view; older platforms get
        // the scheme-wrapped finish URL.
        String finishUrl = Build.VERSION.SDK_INT >= 19 ?
                PAYMENT123_RESULT_URL :
                PAYMENT123_FINISH_URL;

        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String userAuthorizeCode = String.valueOf(authorizeInfo.getNumericUserId());
        List<String> discountKeyList = new ArrayList<>();

        Map<String, StringPair> lastDiscounts = DiscountCartDialog.PurchaseCartState.getLastDiscounts();
        // At most one discount key is sent; an empty list goes out when none is stored under this
        // key.
        StringPair pair = lastDiscounts.get(paymentType);
        if (pair != null) {
            discountKeyList.add(pair.getKey());
        }

        SpiceRequest request = ObServicePaymentContext.getInstance().requestPayment123(
                StorageHelper.folderName,
                userAuthorizeCode,
                authorizeInfo.getAccessToken(),
                finishUrl,
                Float.toString(amount),
                list,
                discountKeyList);
        spiceManager.execute(request, new RequestListener<Payment123Core>() {

            @Override
            public void onRequestSuccess(Payment123Core core) {
                dismissProgress();

                // Success handling has the same structure as MPay, with PAYMENT123_TYPE as the
                // request code on the web view path.
                if (Build.VERSION.SDK_INT >= 19) {

                    if (core == null || TextUtils.isEmpty(core.getResult().getUrl())) {
                        try {
                            Toast.makeText(activity, "123_PAYMENT Error : " + core.getResult().getMessage(), Toast.LENGTH_LONG).show();
                        }
                        catch(Exception ex) {
                            Toast.makeText(activity, "123_PAYMENT Error : Cannot Get Service URL", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        if (core.getResult().isSuccess()) {
                            String url = core.getResult().getUrl();
                            String invoiceNumber = core.getResult().getInvoiceNumber();

                            Intent intent = new Intent(activity, BuyWebMainView.class);
                            intent.putExtra("key_callback_url", finishUrl);
                            intent.putExtra("url", url);
                            intent.putExtra("type", PAYMENT123_TYPE);
                            intent.putExtra("InvoiceNumber", invoiceNumber);

                            activity.startActivityForResult(intent, PAYMENT123_TYPE);
                        }
                        else {
                            Toast.makeText(activity, "123_PAYMENT : Return Data Not Success", Toast.LENGTH_LONG).show();
                        }

                        // The listener runs whenever a URL was returned on this path, even if the
                        // result flag was false.
                        if (listener != null) {
                            listener.onTrigger();
                        }
                    }
                }
                else {
                    if (core == null || TextUtils.isEmpty(core.getResult().getUrl())) {
                        try {
                            Toast.makeText(activity, "123_PAYMENT Error : " + core.getResult().getMessage(), Toast.LENGTH_LONG).show();
                        }
                        catch(Exception ex) {
                            Toast.makeText(activity, "123_PAYMENT Error : Cannot Get Service URL", Toast.LENGTH_LONG).show();
                        }
                    }
                    else if (core.getResult().isSuccess()) {
                        Uri webpage = Uri.parse(core.getResult().getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        activity.startActivity(intent);

                        if (listener != null) {
                            listener.onTrigger();
                        }
                    }
                    else {
                        Toast.makeText(activity, "123_PAYMENT : Return Data Not Success", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();

                if (e != null) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Counter Service cart payment. The discount lookup uses the key startPayment passes, which is
     * the group name "COUNTER_SERVICE".
     */
    private void requestCounterService711Payment(final String paymentType) {
        showProgress(PROGRESS_STATE_4);

        List<PayItemInfo> list = new ArrayList<>(items.size());
        List<String> discountKeyList = new ArrayList<>();

        // The discount key is collected before the item list is built; the two steps do not depend
        // on each other.
        Map<String, StringPair> lastDiscounts = DiscountCartDialog.PurchaseCartState.getLastDiscounts();
        StringPair pair = lastDiscounts.get(paymentType);
        if (pair != null) {
            discountKeyList.add(pair.getKey());
        }

        // Single-issue items first, as elsewhere.
        for (PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentCounterService711ShoppingCart(
                UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(),
                Float.toString(amount),
                PurchasePaymentManager.COUNTER_SERVICE_711_RESULT_URL,
                list,
                discountKeyList);
        spiceManager.execute(request, new RequestListener<PaymentResultCore>() {

            @Override
            public void onRequestSuccess(PaymentResultCore core) {
                dismissProgress();

                // On success the web view gets COUNTER_SERVICE_711_RESULT_URL to watch for and
                // COUNTER_SERVICE_TYPE as both type and request code.
                if (core.getResult().isSuccess()) {
                    String url = core.getResult().getUrl();
                    Intent intent = new Intent(activity, BuyWebMainView.class);
                    intent.putExtra("key_callback_url", PurchasePaymentManager.COUNTER_SERVICE_711_RESULT_URL);
                    intent.putExtra("url", url);
                    intent.putExtra("type", PurchasePaymentManager.COUNTER_SERVICE_TYPE);
                    activity.startActivityForResult(intent, PurchasePaymentManager.COUNTER_SERVICE_TYPE);

                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
                else {
                    Toast.makeText(activity, core.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // A transport failure only closes the progress dialog.
            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();
            }
        });
    }

    /**
     * AirPay flow. It sends AIRPAY_RESULT_URI as the return address and opens the returned page in
     * an external browser on every platform level, so no activity result comes back from this
     * launch.
     */
    private void requestAirPayPayment(String paymentType) {
        showProgress(PROGRESS_STATE_4);

        List<PayItemInfo> list = new ArrayList<>();
        for(PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String userAuthorizeCode = String.valueOf(authorizeInfo.getNumericUserId());
        List<String> discountKeyList = new ArrayList<>();

        // The key here is the group name "AIRPAY", because that is what startPayment passes as
        // paymentType.
        Map<String, StringPair> lastDiscounts = DiscountCartDialog.PurchaseCartState.getLastDiscounts();
        StringPair pair = lastDiscounts.get(paymentType);
        if (pair != null) {
            discountKeyList.add(pair.getKey());
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentAirPay(
                StorageHelper.folderName,
                userAuthorizeCode,
                authorizeInfo.getAccessToken(),
                AIRPAY_RESULT_URI,
                Float.toString(amount),
                list,
                discountKeyList);
        spiceManager.execute(request, new RequestListener<AirPayPaymentCore>() {
            @Override
            public void onRequestSuccess(AirPayPaymentCore core) {
                dismissProgress();

                // A null core and an empty URL both lead to the same fixed message. Core is
                // checked first, so getResult is never called on null.
                if (core == null || TextUtils.isEmpty(core.getResult().getUrl())) {
                    Toast.makeText(activity, "AIRPAY : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                }
                else {
                    if (core.getResult().isSuccess()) {
                        Uri webpage = Uri.parse(core.getResult().getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        activity.startActivity(intent);
                    }
                    else {
                        Toast.makeText(activity, "AIRPAY : Return Data Not Success", Toast.LENGTH_LONG).show();
                    }

                    // The listener runs once a URL has come back, whether or not the result
                    // reported success.
                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();

                if (e != null) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * OMISE flow. The returned URL and invoice number open in BuyWebMainView with OMISE_TYPE,
     * watching for OMISE_RESULT_URL.
     */
    private void requestOmisePayment(String paymentType) {
        showProgress(PROGRESS_STATE_4);

        List<PayItemInfo> list = new ArrayList<>();
        for(PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String userAuthorizeCode = String.valueOf(authorizeInfo.getNumericUserId());
        List<String> discountKeyList = new ArrayList<>();

        // The discount is looked up under the group name "OMISE", as passed by startPayment.
        Map<String, StringPair> lastDiscounts = DiscountCartDialog.PurchaseCartState.getLastDiscounts();
        StringPair pair = lastDiscounts.get(paymentType);
        if (pair != null) {
            discountKeyList.add(pair.getKey());
        }

        SpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentOMISE(
                StorageHelper.folderName,
                userAuthorizeCode,
                authorizeInfo.getAccessToken(),
                PurchasePaymentManager.OMISE_RESULT_URL,
                Float.toString(amount),
                list,
                discountKeyList);
        spiceManager.execute(request, new RequestListener<OMISEPaymentCore>() {

            @Override
            public void onRequestSuccess(OMISEPaymentCore core) {
                dismissProgress();

                // The null check comes first, so a missing response gives the fixed message rather
                // than an exception.
                if (core == null || TextUtils.isEmpty(core.getResult().getUrl())) {
                    Toast.makeText(activity, "OMISE : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                }
                else {
                    if (core.getResult().isSuccess()) {
                        String url = core.getResult().getUrl();
                        String invoiceNumber = core.getResult().getInvoiceNumber();

                        Intent intent = new Intent(activity, BuyWebMainView.class);
                        intent.putExtra("key_callback_url", PurchasePaymentManager.OMISE_RESULT_URL);
                        intent.putExtra("url", url);
                        intent.putExtra("type", PurchasePaymentManager.OMISE_TYPE);
                        intent.putExtra("InvoiceNumber", invoiceNumber);

                        activity.startActivityForResult(intent, PurchasePaymentManager.OMISE_TYPE);
                    }
                    else {
                        Toast.makeText(activity, "OMISE : Return Data Not Success", Toast.LENGTH_LONG).show();
                    }

                    // Called when a URL was returned, whether or not the result flag was set.
                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();

                if (e != null) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * PayPlus flow, the same shape as OMISE. It opens the page in BuyWebMainView with PAYPLUS_TYPE
     * and watches for PAYPLUS_RESULT_URL.
     */
    private void requestPayPlusPayment(String paymentType) {
        showProgress(PROGRESS_STATE_4);

        List<PayItemInfo> list = new ArrayList<>();
        for(PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String userAuthorizeCode = String.valueOf(authorizeInfo.getNumericUserId());
        List<String> discountKeyList = new ArrayList<>();

        // The discount is looked up under the group name "PAYPLUS", as passed by startPayment.
        Map<String, StringPair> lastDiscounts = DiscountCartDialog.PurchaseCartState.getLastDiscounts();
        StringPair pair = lastDiscounts.get(paymentType);
        if (pair != null) {
            discountKeyList.add(pair.getKey());
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPayPlus(
                StorageHelper.folderName,
                userAuthorizeCode,
                authorizeInfo.getAccessToken(),
                PAYPLUS_RESULT_URL,
                Float.toString(amount),
                list,
                discountKeyList);
        spiceManager.execute(request, new RequestListener<PayplusPaymentCore>() {

            @Override
            public void onRequestSuccess(PayplusPaymentCore core) {
                dismissProgress();

                // Null core or empty URL both show the fixed "Cannot Get Service URL" message.
                if (core == null || TextUtils.isEmpty(core.getResult().getUrl())) {
                    Toast.makeText(activity, "PAYPLUS : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
                }
                else {
                    if (core.getResult().isSuccess()) {
                        String url = core.getResult().getUrl();
                        String invoiceNumber = core.getResult().getInvoiceNumber();

                        Intent intent = new Intent(activity, BuyWebMainView.class);
                        intent.putExtra("key_callback_url", PurchasePaymentManager.PAYPLUS_RESULT_URL);
                        intent.putExtra("url", url);
                        intent.putExtra("type", PurchasePaymentManager.PAYPLUS_TYPE);
                        intent.putExtra("InvoiceNumber", invoiceNumber);

                        activity.startActivityForResult(intent, PurchasePaymentManager.PAYPLUS_TYPE);
                    }
                    else {
                        Toast.makeText(activity, "PAYPLUS : Return Data Not Success", Toast.LENGTH_LONG).show();
                    }

                    // Runs whenever a URL came back, even if the result flag was false.
                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();

                if (e != null) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Ngan Luong cart payment. The method string from startPayment goes in the slot where the
     * other cart requests send a method code.
     */
    private void requestNganLoungPayment(final String group, final String nganLoungUrl) {
        showProgress(PROGRESS_STATE_4);

        List<PayItemInfo> list = new ArrayList<>();
        for (PayItemInfo item : items) {
            // A null entry anywhere in the cart stops the whole request before anything is sent:
            // the user sees a toast and the progress dialog is closed. Entries before the null are
            // simply dropped with the local list.
            if (item == null) {
                Toast.makeText(activity, "No price list", Toast.LENGTH_LONG).show();
                dismissProgress();
                return;

            }
            else if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        // Uses the same requestPaymentShoppingCart call as the PHP flow, with a fixed endpoint and
        // NGAN_LOUNG_RESULT_URL as the address to watch for.
        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentShoppingCart(
                "https://pymt-nganloung.api.example/vn/payment/nganloung/request",
                UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(),
                nganLoungUrl,
                Float.toString(amount),
                PurchasePaymentManager.NGAN_LOUNG_RESULT_URL,
                list,
                group);
        spiceManager.execute(request, new RequestListener<PaymentResultCore>() {

            @Override
            public void onRequestSuccess(PaymentResultCore core) {
                dismissProgress();

                if (core.getResult().isSuccess()) {
                    String url = core.getResult().getUrl();
                    Intent intent = new Intent(activity, BuyWebMainView.class);
                    intent.putExtra("key_callback_url", PurchasePaymentManager.NGAN_LOUNG_RESULT_URL);
                    intent.putExtra("url", url);
                    // No "type" extra is set here; only the request code NGAN_LOUNG_TYPE marks
                    // this flow in the activity result.
                    activity.startActivityForResult(intent, NGAN_LOUNG_TYPE);

                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
                else {
                    Toast.makeText(activity, core.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // A transport failure only closes the progress dialog.
                dismissProgress();
            }
        });
    }

    /**
     * Sends a SMART claim using a token the app already holds, with FragmentTabs.pendingUrl passed
     * alongside the amount and the reordered items.
     */
    private void requestSmartClaim(final String accessToken, String userId) {
        showProgress(PROGRESS_STATE_4);

        List<PayItemInfo> list = new ArrayList<>(items.size());
        for (PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance().requestSmartClaimWithAccessToken(
                userId,
                accessToken,
                FragmentTabs.pendingUrl,
                Float.toString(amount),
                list);
        spiceManager.execute(request, new RequestListener<SmartClaimCore>() {

            @Override
            public void onRequestSuccess(SmartClaimCore core) {
                dismissProgress();

                // Only failure is shown to the user. A successful claim closes the progress dialog
                // without opening a page or calling the listener.
                if (!core.getResult().isSuccess()) {
                    Toast.makeText(activity, core.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();
                Toast.makeText(activity, "RequestClaimWithAccessToken Fail.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens a new blocking ProgressDialog and stores it in progressDialog. The title always comes
     * from resources, while the message depends on state.
     */
    private void showProgress(int state) {
        Resources resources = activity.getResources();
        if (state == PROGRESS_SMS) {
            progressDialog = ProgressDialog.show(activity, resources.getString(ResourceIds.StringIds.progress_title), "Sending Sms...");
        } else if (state == PROGRESS_CHECKING) {
            progressDialog = ProgressDialog.show(activity, resources.getString(ResourceIds.StringIds.progress_title), CHECKING_TRANSACTION_MESSAGE);
        } else if (state == DIALOG_TYPE_C) {
            progressDialog = ProgressDialog.show(activity, resources.getString(ResourceIds.StringIds.progress_title), PURCHASING_MESSAGE);
        } else {
            // Default branch, reached by PROGRESS_STATE_4 and by any state not tested above.
            progressDialog = ProgressDialog.show(activity, resources.getString(ResourceIds.StringIds.progress_title), activity.getString(ResourceIds.StringIds.progress_message));
        }
    }

    private static final String CHECKING_TRANSACTION_MESSAGE = "Checking transaction please wait...";
    private static final String PURCHASING_MESSAGE = "Purchaseing...";

    /**
     * Closes the current dialog and clears the field, so calling this again, or before any
     * showProgress, does nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Adds a free audio item to the user's library through the audio API, using the session token,
     * the order string and a fixed numeric argument. A true value in the response hides the panel;
     * false shows a toast and the panel again.
     */
    public void addLibrary(String order, final PanelListener panelListener) {
        showProgress(PROGRESS_STATE_4);

        SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient()
                .getAudioApi().getFreeAudioRequest(
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken(),
                        order,
                        2);
        spiceManager.execute(request, new RequestListener<BooleanResponse>() {

            @Override
            public void onRequestSuccess(BooleanResponse result) {
                dismissProgress();

                // The response's boolean value decides whether the add worked; a successful
                // transport alone is not enough.
                if (result.getData().getValue()) {
                    panelListener.onHide();
                }
                else {
                    Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
                    panelListener.onShow();
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();
                // A transport failure shows the toast but does not call panelListener.
                Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shared callback for Paysbuy checkout results. On success it opens the Paysbuy pay page in
     * BuyWebMainView, using the reference string from the response, and then calls the listener.
     */
    private RequestCallback<PaysbuyRequestInfo> paysbuyCallback = new RequestCallback<PaysbuyRequestInfo>() {
        @Override
        public void onResult(LoadResult<PaysbuyRequestInfo> result) {
            dismissProgress();
            // The request must succeed and carry data before getData's own success flag is read.
            if (!result.isSuccess() || result.getData() == null) {
                Toast.makeText(activity, "Buy fail Please try again later" + result.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (result.getData().isIssucess()) {

                // The reference string from the response is appended as the refid query value.
                String url = "https://www.paysbuy.com/api_payment/paynow.aspx?refid="
                        + result.getData().getRefString();
                Intent intent = new Intent(activity, BuyWebMainView.class);
                intent.putExtra("url", url);
                // No callback URL extra is given here. The request code comes from the requestCode
                // field, which startPayment sets to WEB_TH_CC_TYPE or WEB_TH_CS_TYPE.
                activity.startActivityForResult(intent, requestCode);

                if (listener != null) {
                    listener.onTrigger();
                }

            } else {
                // The call succeeded but the payload reported failure, so the server's own error
                // text is shown.
                Toast.makeText(activity, result.getData().getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled() {

        }
    };

    /**
     * Buys a single priced item. It picks an issue type, builds one PayItemInfo with the given
     * quantity and hands it to purchaseSingleItem, whose callback closes the progress dialog shown
     * here.
     */
    public void purchaseBook(PriceItem priceItem, int quantity,
                             final PanelListener panelListener) {
        showProgress(PROGRESS_STATE_4);

        String issueType;
        // Subscription is checked first, so a subscription item whose content type is SKILLLANE is
        // still sent as "Subscribe". Only non-subscription SKILLLANE items get "Skilllane", and
        // everything else is "Book".
        if (priceItem.isSubscriptionIssues()) {
            issueType = SUBSCRIBE_TYPE;
        }
        else if (priceItem.getContentType() == ContentType.SKILLLANE) {
            issueType = SKILLLANE_TYPE;
        }
        else {
            issueType = BOOK_TYPE;
        }

        purchaseSingleItem(new PayItemInfo(priceItem.getPurchaseCode(),
                quantity, issueType,
                priceItem.getPrice(), priceItem.getTitle(), priceItem.getIssueCode()), panelListener);

    }

    /**
     * iPay flow, public so it can be called directly, though it relies on items and amount set by
     * an earlier startPayment. It sends IPAY_FINISH_URL as the return address and opens the
     * returned page in an external browser.
     */
    public void requestIpayPayment() {
        showProgress(PROGRESS_STATE_4);

        List<PayItemInfo> list = new ArrayList<>();
        for(PayItemInfo item : items) {
            if (item.getIssueCount() == 1) {
                list.add(0, item);
            }
            else {
                list.add(item);
            }
        }

        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        String userAuthorizeCode = String.valueOf(authorizeInfo.getNumericUserId());

        SpiceRequest request = ObServicePaymentContext.getInstance().requestPaymentWithIpay(
                StorageHelper.folderName,
                userAuthorizeCode,
                authorizeInfo.getAccessToken(),
                IPAY_FINISH_URL,
                Float.toString(amount),
                list);
        spiceManager.execute(request, new RequestListener<iPayPaymentCore>() {

            @Override
            public void onRequestSuccess(iPayPaymentCore core) {
                dismissProgress();

                // The browser opens only when the response, its success flag, its data and the
                // data's own success flag all check out. Any other outcome closes the progress
                // dialog without a message.
                if (core != null && core.isSuccess() && core.getData() != null && core.getData().isSuccess()) {
                    Uri webpage = Uri.parse(core.getData().getRequestPaymentUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    activity.startActivity(intent);

                    if (listener != null) {
                        listener.onTrigger();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                dismissProgress();

                if (e != null) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        DialogUtils.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Main entry point. It stores the listener, cart and amount first, because every request
     * method reads those fields while building its request. Then it dispatches on the group name,
     * ignoring case.
     */
    public void startPayment(String paymentGroup, float amount, String paymentMethod, List<PayItemInfo> items, VoidListener listener) {
        this.listener = listener;
        // The caller's list is copied into the field's own list, so later changes to the caller's
        // list do not affect this checkout. The PayItemInfo objects themselves are shared.
        this.items.clear();
        this.items.addAll(items);
        this.amount = amount;
        // If the group matches none of the branches, the fields are updated but no request is sent
        // and no progress dialog appears.
        if (paymentGroup.equalsIgnoreCase("MPAY")) {
            if (paymentMethod.equalsIgnoreCase(MPAY_WALLET_CODE)) this.requestCode = MPAY_WALLET_TYPE;
            else if (paymentMethod.equalsIgnoreCase(MPAY_STATION_CODE)) this.requestCode = MPAY_STATION_TYPE;
            else if (paymentMethod.equalsIgnoreCase(MPAY_ATM_CODE)) this.requestCode = MPAY_ATM_TYPE;
            else if (paymentMethod.equalsIgnoreCase(MPAY_MC_CODE)) this.requestCode = MPAY_CREDIT_TYPE;
            else if (paymentMethod.equalsIgnoreCase(MPAY_MP_CODE)) this.requestCode = MPAY_ALL_TYPE;

            // MPAY is the only group that passes the method code onward; most other branches pass
            // the group name, which then serves as the discount lookup key.
            requestMPayPayment(paymentMethod);
        }
        else if (paymentGroup.equalsIgnoreCase("AIRPAY")) {
            this.requestCode = AIRPAY_TYPE;
            requestAirPayPayment(paymentGroup);
        }
        else if (paymentGroup.equalsIgnoreCase("PAYPLUS")) {
            this.requestCode = AIRPAY_TYPE;
            requestPayPlusPayment(paymentGroup);
        }
        else if (paymentGroup.equalsIgnoreCase("WEB_TH")) {
            // Within WEB_TH, only "CC" and "CS" start a Paysbuy checkout; any other method does
            // nothing.
            if (paymentMethod.equalsIgnoreCase(CREDIT_CARD_CODE)) {
                this.requestCode = WEB_TH_CC_TYPE;
                requestPaysbuyPayment(paymentMethod);
            }
            else if (paymentMethod.equalsIgnoreCase(CASH_CODE_TH)) {
                this.requestCode = WEB_TH_CS_TYPE;
                requestPaysbuyPayment(paymentMethod);
            }
        }
        else if (paymentGroup.equalsIgnoreCase("COUNTER_SERVICE")) {
            // Counter Service, OMISE and 123 payment each run only when the method code matches
            // the one code checked; otherwise nothing is sent.
            if (paymentMethod.equalsIgnoreCase(CASH_CODE_TH)) {
                this.requestCode = COUNTER_SERVICE_TYPE;
                requestCounterService711Payment(paymentGroup);
            }
        }
        else if (paymentGroup.equalsIgnoreCase("OMISE")) {
            if (paymentMethod.equalsIgnoreCase(OMISE_CODE)) {
                this.requestCode = OMISE_TYPE;
                requestOmisePayment(paymentGroup);
            }
        }
        else if (paymentGroup.equalsIgnoreCase("123_PAYMENT")) {
            if (paymentMethod.equalsIgnoreCase(CASH_CODE_TH)) {
                this.requestCode = PAYMENT123_TYPE;
                request123Payment(paymentGroup);
            }
        }
        else if (paymentGroup.equalsIgnoreCase("WEB_PHP")) {
            // The outer check limits WEB_PHP to CC, CS and PP, so the inner chain always assigns
            // one of the three PHP request codes before the request is sent.
            if (paymentMethod.equalsIgnoreCase(CREDIT_CARD_CODE) || paymentMethod.equalsIgnoreCase(CASH_CODE_TH_ALT) || paymentMethod.equalsIgnoreCase(PAYPLUS_CODE_ALT)) {
                if (paymentMethod.equalsIgnoreCase(CREDIT_CARD_CODE)) {
                    this.requestCode = PHP_CC_TYPE;
                }
                else if (paymentMethod.equalsIgnoreCase(CASH_CODE_TH_ALT)) {
                    this.requestCode = PHP_CS_TYPE;
                }
                else if (paymentMethod.equalsIgnoreCase(PAYPLUS_CODE_ALT)) {
                    this.requestCode = PHP_PP_TYPE;
                }
                requestPhpPayment(paymentGroup, paymentMethod);
            }
        }
        else if (paymentGroup.equalsIgnoreCase("SMART")) {
            // An unmatched SMART method leaves requestCode at its previous value, which is then
            // passed to the dialog and later used to pick the carrier category.
            if (paymentMethod.equalsIgnoreCase(SMART_CODE)) this.requestCode = SMART_SM_TYPE;
            else if (paymentMethod.equalsIgnoreCase(SMART_CLAIM_CODE)) this.requestCode = SMART_SC_TYPE;
            else if (paymentMethod.equalsIgnoreCase(TRUE_MONEY_CODE)) this.requestCode = SMART_TN_TYPE;

            showSmartAirtimeDialog(requestCode);
        }
        else if (paymentGroup.equalsIgnoreCase("WEB_VN")) {
            // WEB_VN sends the method string through unchanged as nganLoungUrl.
            this.requestCode = NGAN_LOUNG_TYPE;
            requestNganLoungPayment(paymentGroup, paymentMethod);
        }
        else if (paymentGroup.equalsIgnoreCase("WEB_MY")) {
            // WEB_MY ignores the method string and sends an iPay request with the stored cart.
            this.requestCode = PAYMENT_TYPE_RESULT_403;
            requestIpayPayment();
        }
    }

}
