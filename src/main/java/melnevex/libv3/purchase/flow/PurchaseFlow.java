package melnevex.libv3.purchase.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.purchase.options.content.ContentInfo;
import melnevex.libv3.R;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.purchase.item.PriceItem;

/**
 * Buys one price item of a content: asks for a login first, reports an owned item as already
 * purchased, refreshes the library for a free item, and hands store items to the Play billing
 * screen. The outcome reaches the three callbacks the caller implements.
 */
public abstract class PurchaseFlow {
    public static final int REQUEST_CODE_IN_APP_BILLING = 230;

    final Activity activity;
    final Object requestOwner;
    final int contentType;
    final ContentInfo contentInfo;
    boolean showConfirmation;
    private AlertDialog progressDialog;

    public PurchaseFlow(Activity activity, Object requestOwner, int contentType, ContentInfo contentInfo) {
        this.activity = activity;
        this.requestOwner = requestOwner;
        this.contentType = contentType;
        this.contentInfo = contentInfo;
    }

    public abstract void onAlreadyPurchased();

    public abstract void onPurchaseFinished();

    public abstract void onLoginRequired();

    /**
     * Buys the item for a logged-in user; a logged-out user gets onLoginRequired and nothing else.
     */
    public void purchaseItem(PriceItem item, boolean showConfirmation) {
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
            onLoginRequired();
            return;
        }
        startPurchase(item, showConfirmation);
    }

    public void startPurchase(PriceItem item, boolean showConfirmation) {
        this.showConfirmation = showConfirmation;
        if (item == null) {
            onPurchaseFinished();
            return;
        }
        switch (item.getPriceItemType()) {
            case CUSTOM_ALREADYBUY:
                onAlreadyPurchased();
                break;
            case FREE:
                new BuyRequestListener(this, item).onRequestSuccess(null);
                break;
            case INAPP:
            case INAPP_ONEPRICE:
                startStorePurchase(item);
                onPurchaseFinished();
                break;
            default:
                onPurchaseFinished();
                break;
        }
    }

    private void startStorePurchase(PriceItem item) {
        Intent intent = new Intent(activity, InAppBillingActivity.class);
        intent.putExtra("sku_type", item.getPurchaseCode());
        intent.putExtra("product_id", item.getPurchaseCode());
        intent.putExtra("item_type", "inapp");
        intent.putExtra("Currency", item.getCurrencyString());
        intent.putExtra("valueToSum", String.valueOf(item.getPrice()));
        activity.startActivityForResult(intent, REQUEST_CODE_IN_APP_BILLING);
    }

    public void showProgress(String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissProgress();
        progressDialog = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false).create();
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Tells the user the item is in the library; closing the message ends the flow.
     */
    public void showPurchaseConfirmation(PriceItem item) {
        if (activity == null || activity.isFinishing()) {
            onPurchaseFinished();
            return;
        }
        final DialogActionListener listener = new DialogActionListener(this, item);
        new AlertDialog.Builder(activity)
                .setTitle(item.getTitle())
                .setMessage(activity.getString(R.string.purchased))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onShow();
                    }
                })
                .show();
    }
}
