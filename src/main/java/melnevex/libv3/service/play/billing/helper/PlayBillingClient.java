package melnevex.libv3.service.play.billing.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play in-app billing service (API version 3): binds to it, checks that in-app
 * billing is supported, and queries the inventory (owned products and product details). Results
 * are delivered on the main thread.
 */
public class PlayBillingClient {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private static final String[] RESPONSE_DESC = {
			"0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable", "4:Item unavailable",
			"5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"};

	private final Context context;
	private final String publicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	private boolean setupDone;
	private boolean disposed;

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface OnInventoryListener {
		void onInventoryQueried(BillingResult result, BillingInventory inventory);
	}

	public PlayBillingClient(Context context, String publicKey) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.publicKey = publicKey;
	}

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < RESPONSE_DESC.length) {
			return RESPONSE_DESC[code];
		}
		return code + ":Unknown error";
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	/**
	 * Binds to the billing service. When it cannot be bound, the listener hears "billing
	 * unavailable" right away.
	 */
	public void startSetup(final OnSetupFinishedListener listener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (disposed) {
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					notifySetup(listener, new BillingResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					notifySetup(listener, new BillingResult(response, "Error checking for billing v3 support."));
					return;
				}
				setupDone = true;
				notifySetup(listener, new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) {
			serviceConnection = null;
			notifySetup(listener, new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private void notifySetup(OnSetupFinishedListener listener, BillingResult result) {
		if (listener != null) {
			listener.onSetupFinished(result);
		}
	}

	/**
	 * Reads the owned products and, when querySkuDetails is set, the details of the given
	 * products on a worker thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final OnInventoryListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BillingResult result;
				final BillingInventory inventory = new BillingInventory();
				if (!setupDone || service == null) {
					result = new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
				} else {
					result = queryInventory(inventory, querySkuDetails, moreSkus);
				}
				final BillingResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!disposed && listener != null) {
							listener.onInventoryQueried(finalResult, inventory);
						}
					}
				});
			}
		}).start();
	}

	private BillingResult queryInventory(BillingInventory inventory, boolean querySkuDetails, List<String> moreSkus) {
		try {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			if (owned == null || owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
				return new BillingResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> ownedSkus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			if (ownedSkus != null) {
				for (String sku : ownedSkus) {
					inventory.addOwnedSku(sku);
				}
			}
			if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
				if (details == null || !details.containsKey("DETAILS_LIST")) {
					int response = details == null ? IABHELPER_BAD_RESPONSE : details.getInt("RESPONSE_CODE");
					return new BillingResult(response, "Error refreshing inventory (querying prices of items).");
				}
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					inventory.addSkuDetails(new BillingInventory.SkuDetails(ITEM_TYPE_INAPP, json));
				}
			}
			return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		} catch (RemoteException e) {
			return new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (Exception e) {
			return new BillingResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
	}

	public void dispose() {
		disposed = true;
		setupDone = false;
		if (serviceConnection != null) {
			try {
				context.unbindService(serviceConnection);
			} catch (IllegalArgumentException e) {
				// already unbound
			}
		}
		serviceConnection = null;
		service = null;
	}
}
