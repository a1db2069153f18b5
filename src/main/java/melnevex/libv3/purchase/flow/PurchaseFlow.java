package melnevex.libv3.purchase.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.octo.android.robospice.SpiceManager;

import app.config.AppFeatureFlags;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.services4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.purchase.options.content.ContentInfo;
import melnevex.libv3.R;
import melnevex.libv3.older.PurchasePaymentManager;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.service.play.billing.BuyActivity;

/**
 * Buys one price item of a content: asks for a login first, reports an owned item as already
 * purchased, refreshes the library for a free item, hands store items to BuyActivity and pays
 * other items through their payment channels. The outcome reaches the three callbacks the caller
 * implements.
 */
public abstract class PurchaseFlow {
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
                if (contentType == ContentType.SKILLLANE.getIntValue()) {
                    // a free course is claimed into the user's library first, a new purchase the
                    // main screen's library loads when it is back in front
                    ((SpiceManager) requestOwner).execute(UserSessionManager.getInstance().getUserClient().getLibraryApi()
                            .purchaseSkilllaneFreeProduct(StorageHelper.folderName, UserSessionManager.getInstance().getUserSession()
                                    .getAccount().getToken().getUserId(), contentInfo.getIssueCode()), new BuyRequestListener(this, item) {
                        @Override
                        public void onRequestSuccess(SuccessResponse result) {
                            AppFeatureFlags.hasNewPurchase = true;
                            super.onRequestSuccess(result);
                        }
                    });
                    break;
                }
                new BuyRequestListener(this, item).onRequestSuccess(null);
                break;
            case INAPP:
            case INAPP_ONEPRICE:
                startStorePurchase(item);
                onPurchaseFinished();
                break;
            case OTHERS:
                startLocalPayment(item);
                onPurchaseFinished();
                break;
            default:
                onPurchaseFinished();
                break;
        }
    }

    /**
     * BuyActivity buys the item at Play, redeems the purchase with the server and consumes it.
     */
    private void startStorePurchase(PriceItem item) {
        Intent intent = new Intent(activity, BuyActivity.class);
        intent.putExtra(BuyActivity.EXTRA_SKU, item.getPurchaseCode());
        intent.putExtra(BuyActivity.EXTRA_BUY_TYPE, contentType);
        intent.putExtra(BuyActivity.EXTRA_PRICE_INFO, contentInfo);
        intent.putExtra(BuyActivity.EXTRA_PRICE_ITEM_INFO, item);
        activity.startActivity(intent);
    }

    /**
     * Pays the item through one of its payment channels as the cart does: at once with one
     * channel, else with the one the user picks. The payment's page reports to the activity.
     */
    private void startLocalPayment(final PriceItem item) {
        final List<OthersLocalPaymentChannelInfo> channels = item.getLocalPaymentInfos();
        String[] names = new String[channels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = channels.get(i).getName();
        }
        DialogInterface.OnClickListener pay = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<PayItemInfo> items = new ArrayList<>();
                items.add(new PayItemInfo(item.getPurchaseCode(), item.getIssueCount(), item.isSubscriptionIssues()
                        ? PurchasePaymentManager.SUBSCRIBE_TYPE : PurchasePaymentManager.BOOK_TYPE,
                        item.getPrice(), item.getTitle(), item.getIssueCode()));
                new PurchasePaymentManager(activity, AppConfig.getInstance().getServiceProvider().getSpiceManager())
                        .startPayment(item.getPurchaseMethod(), item.getPrice(), channels.get(which).getCode(), items, null);
            }
        };
        if (names.length == 1) {
            pay.onClick(null, 0);
        } else if (names.length > 1) {
            new AlertDialog.Builder(activity).setItems(names, pay).show();
        }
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
