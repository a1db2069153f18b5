/*
 * Shows a subscription-plan picker dialog: it loads payment-provider items, the user's plan
 * availability and a dynamic store list, reveals the plan cards that list allows, fetches a price
 * for each entry, and lets the user pay through Google Play billing or a web payment page. Loading
 * is a chain: binding the billing service in onStart triggers loadPurchasableItems, which fills
 * purchasableItemsByProvider and calls loadPurchasablePlan, which fetches subscriptionStatus for
 * registered users and then runs loadDynamicStore, whose result drives applyPlanVisibility and one
 * startPurchase price query per entry. Prices come back through applyPriceStoreInfo into the
 * PriceIItemView cards and priceStoreInfoByCode, which the monthly/yearly toggle, the
 * price-difference labels and the payment chooser all read. A tap on a price card opens
 * showPaymentChoices; showPurchaseConfirm then checks with the server before launching
 * InAppBillingActivity or BuyWebMainView, and onActivityResult handles both outcomes.
 */
package melnevex.libv3.discover;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.DisplayUtils;
import melnevex.lib.activity.ActivityResult;
import melnevex.lib.activity.MainThreadBus;
import melnevex.lib.analytic.FacebookEventLogger;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.analytic.event.InsiderTracker;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AccessLevels;
import melnevex.lib.ookbeeme.service.account2.PurchaseAvailability;
import melnevex.lib.ookbeeme.service.account2.SubscriptionStatus;
import melnevex.lib.ookbeeme.service.account2.SubscriptionStatusResult;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusList;
import melnevex.lib.ookbeeme.service.catalogapi.BannerPromotionInfo;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogAudioInfo;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogInfo;
import melnevex.lib.ookbeeme.service.catalogapi.DynamicStoreCore;
import melnevex.lib.ookbeeme.service.catalogapi.DynamicStoreInfo;
import melnevex.lib.ookbeeme.service.catalogapi.ListDynamicStoreInfo;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ookbeeme.service.payment.PaymentChannel;
import melnevex.lib.ookbeeme.service.payment.PurchasableItem;
import melnevex.lib.ookbeeme.service.payment.PurchasableItemsRequest;
import melnevex.lib.ookbeeme.service.payment.PurchasableItemsResponse;
import melnevex.lib.ookbeeme.service.payment.otp.PaymentRequests;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.utils.DateUtils2;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.buffet.itemview.PriceIItemView;
import melnevex.libv3.download.callback.DownloadCallbackAdapter;
import melnevex.libv3.catalog.CatalogStore;
import melnevex.libv3.servicemanager.AppPreferences;
import melnevex.libv3.servicemanager.DeepLinkHandler;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.library.action.PriceUpdateListener;
import melnevex.libv3.log.WebLog;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.TaggedLog;

/**
 * Dialog fragment that is also the GoogleApiClient callback, whose three callbacks are empty here,
 * and the PriceUpdateListener handed to every price card. Its view fields are all set by initViews
 * and must exist before any price or visibility update runs.
 */
public class BuyPackageFragment extends ManagedDialogFragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, PriceUpdateListener {

	/**
	 * Plan codes as returned by DynamicStoreInfo.getPackagePlanCode; findPlanView maps each one to
	 * its card view. Each SKU below is one of these codes with a .1m or .1y suffix, e.g.
	 * PLAN_DISNEY_TOP_FULL gives dsny-topf.1m and dsny-topf.1y.
	 */
	public static final String PLAN_FULL = "full", PLAN_PREMIUM = "prem", PLAN_DISNEY = "dsny", PLAN_BACK = "back", PLAN_DISNEY_FULL = "dsny-full", PLAN_DISNEY_PREMIUM = "dsny-prem", PLAN_DISNEY_TOP_FULL = "dsny-topf", PLAN_DISNEY_TOP_PREMIUM = "dsny-topp";

	private static final int PLAN_STATE_HIDDEN = 0, PLAN_STATE_SHOWN = 1;
	/**
	 * Display names for payment rows. showPaymentChoices and its click handler choose the payment
	 * path by comparing getPaymentName against these exact strings, so changing one changes which
	 * branch a row takes.
	 */
	private static final String PAYMENT_NAME_CREDIT_CARD = "CreditCard", PAYMENT_NAME_AIS = "AIS Number", PAYMENT_NAME_GOOGLE_PLAY = "Google Play";
	/**
	 * Per-feature states held in the three plan-state arrays and read by bindPlanRow: BASIC,
	 * PREMIUM and the dsny value each pick an icon, and UNAVAILABLE or any other value hides the
	 * row. These are non-final statics, so bindPlanRow compares against whatever values they hold
	 * at that moment.
	 */
	public static int PLAN_TYPE_PREMIUM = 0, PLAN_TYPE_BASIC = 1, PLAN_TYPE_DISNEY = 2, PLAN_TYPE_UNAVAILABLE = 3;
	/**
	 * Request code for the web payment page started by openWebPayment; onActivityResult reads the
	 * purchase_result and inv extras only for this code.
	 */
	public static final int REQUEST_CODE_PURCHASE = 234;
	/**
	 * Request code for InAppBillingActivity; an OK result refreshes settings and hides the trial
	 * menu.
	 */
	private static final int REQUEST_CODE_IN_APP_BILLING = 220;
	/**
	 * Argument and saved-state keys: newInstance writes both, and onCreate looks for both in saved
	 * state to resume a purchase.
	 */
	public static String KEY_BUNDLE_SKU = "key_bundle_sku", KEY_BUNDLE_PACKAGE_ID = "key_bundle_package_id";
	public static String KEY_TYPE = "Type", LABEL_PREMIUM = "PREMIUM", LABEL_BASIC = "BASIC", KEY_VALUE = "Value";
	public static final String LABEL_DISNEY = "DISNEY";
	public static final String LABEL_PREMIUM_DISNEY = "Premium + Disney";
	public static final String DSNY_FULL_MONTHLY_SKU = "dsny-full.1m";
	public static final String DSNY_FULL_YEARLY_SKU = "dsny-full.1y";
	public static final String LABEL_BASIC_DISNEY = "Basic + Disney";
	public static String LABEL_PREMIUM_DISNEY_TOP_UP = "Premium + Disney(Top up)";
	public static String LABEL_BASIC_DISNEY_TOP_UP = "Basic + Disney(Top up)";
	public static final String PAYMENT_CHANNEL_2C2P = "2c2p_payment";
	public static final String PAYMENT_CHANNEL_SMART = "smart_payment";
	public static final String SKU_BACK_MONTHLY = "back.1m";
	public static final String SKU_BACK_YEARLY = "back.1y";
	public static final String SKU_FULL_MONTHLY = "full.1m";
	public static final String SKU_FULL_YEARLY = "full.1y";
	public static final String SKU_PREMIUM_MONTHLY = "prem.1m";
	public static final String SKU_PREMIUM_YEARLY = "prem.1y";
	public static final String SKU_DISNEY_YEARLY = "dsny.1y";
	public static final String SKU_DISNEY_MONTHLY = "dsny.1m";
	/**
	 * Derived SKUs follow the code.period pattern, so SKU_DISNEY_TOP_PREMIUM_YEARLY is
	 * dsny-topp.1y.
	 */
	public static final String SKU_DISNEY_TOP_PREMIUM_YEARLY = PLAN_DISNEY_TOP_PREMIUM + ".1y";
	public static final String SKU_DISNEY_TOP_PREMIUM_MONTHLY = PLAN_DISNEY_TOP_PREMIUM + ".1m";
	public static final String SKU_DISNEY_TOP_FULL_YEARLY = PLAN_DISNEY_TOP_FULL + ".1y";
	public static final String SKU_DISNEY_TOP_FULL_MONTHLY = PLAN_DISNEY_TOP_FULL + ".1m";
	public static final String SKU_DISNEY_PREMIUM_YEARLY = PLAN_DISNEY_PREMIUM + ".1y";
	public static final String SKU_DISNEY_PREMIUM_MONTHLY = PLAN_DISNEY_PREMIUM + ".1m";

	private LinearLayout bannerContainer;
	private PriceIItemView premiumMonthlyItem;
	/**
	 * Entries of the last bound dynamic store. Its size is the number of price results
	 * applyPriceStoreInfo waits for before it marks prices as loaded.
	 */
	private List<DynamicStoreInfo> dynamicStoreInfos;
	private PriceIItemView premiumYearlyItem;

	/**
	 * Set while the billing service is connected and cleared on disconnect; onDestroy unbinds only
	 * when it is non-null.
	 */
	IInAppBillingService billingService;
	private PriceIItemView fullMonthlyItem;
	/**
	 * Becomes true once every dynamic store entry has reported a price. While it is false, each
	 * reconnect of the billing service reloads the purchasable items.
	 */
	private boolean pricesLoaded;
	private PriceIItemView fullYearlyItem;
	/**
	 * Cached store response, so onRootLayoutCreated can rebind without another request.
	 */
	private DynamicStoreCore dynamicStoreCore;
	private LinearLayout disneyPlanLayout;
	private LinearLayout fullPlanLayout;
	private LinearLayout premPlanLayout;
	private RadioButton monthlyRadio;
	/**
	 * Which period is shown; updatePriceDifferences reads it to pick .1m or .1y SKUs. initViews
	 * leaves it false by clicking the yearly radio.
	 */
	private boolean isMonthlySelected;
	/**
	 * Plan availability for a registered user. It is null for guests, or until loadPurchasablePlan
	 * succeeds, and a null value makes applyPlanVisibility use the guest rules.
	 */
	private SubscriptionStatus subscriptionStatus;
	private RadioButton yearlyRadio;
	private WebView webView;
	private PriceIItemView disneyMonthlyItem;
	private PriceIItemView disneyYearlyItem;
	private Dialog networkErrorDialog;
	private PriceIItemView disneyPremiumMonthlyItem;
	private PriceIItemView disneyPremiumYearlyItem;
	private PriceIItemView disneyFullMonthlyItem;
	private PriceIItemView disneyFullYearlyItem;
	private PriceIItemView disneyTopFullMonthlyItem;
	private PriceIItemView disneyTopFullYearlyItem;
	private PriceIItemView disneyTopPremiumYearlyItem;
	private PriceIItemView disneyTopPremiumMonthlyItem;
	/**
	 * Set by loadPromotion. When it is present and active for a SKU, the Google Play row takes the
	 * promotion's product description as its name and buys the promotion's in-app SKU instead.
	 */
	BannerPromotionInfo promotionInfo;
	/**
	 * Progress dialog shown while the server confirms that a purchase may proceed;
	 * startInAppBilling dismisses any that is still open.
	 */
	private AutoDismissDialog waitDialog;
	/**
	 * SKU and price of the web payment in progress, set by startWebPayment and read back in
	 * onActivityResult to save the purchase and report analytics. selectedPrice must parse as a
	 * double at that point.
	 */
	private String selectedSku;
	private String selectedPrice;
	/**
	 * Started in onStart, and asked to stop in onStop or when the wait dialog is cancelled.
	 */
	protected JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
	/**
	 * Period suffixes passed to each PriceIItemView. onCreateView sets them before initViews, so
	 * they exist when prices arrive.
	 */
	private String monthlyPriceSuffix;
	private String yearlyPriceSuffix;
	/**
	 * Root layout inflated by onCreateView or onRootLayoutCreated; initViews and
	 * setupMagazinePremiumButton search only inside it.
	 */
	private View rootView;
	private PaymentRequests paymentRequests = new PaymentRequests();
	private List<PurchasableItem> purchasableItems = new ArrayList<>();
	private ServiceObserveManager serviceObserveManager = new ServiceObserveManager();
	/**
	 * Payment-provider catalogues keyed first by channel (PAYMENT_CHANNEL_2C2P or
	 * PAYMENT_CHANNEL_SMART) and then by trimmed product code. For example,
	 * get(PAYMENT_CHANNEL_2C2P).get("full.1y") gives the credit-card item for that SKU. Lookups
	 * elsewhere use SKU strings as the inner key.
	 */
	private Map<String, Map<String, NewPurchasableItemInfo>> purchasableItemsByProvider = new HashMap<>();

	/**
	 * Plan card containers found in initViews. The three *PriceGroup containers hold the feature
	 * tables and the monthly-equivalent labels.
	 */
	private ViewGroup	disneyGroup, premiumGroup, fullGroup, extraGroup, fullPriceGroup,
			premPriceGroup, disneyPriceGroup, disneyTopFullGroup, disneyTopPremiumGroup;
	private View disneyPremiumGroup, disneyFullGroup, unusedView;
	/**
	 * Plan views that applyPlanVisibility revealed through the subscription or guest rules, keyed
	 * by plan code. showMonthlyEquivalent writes a monthly figure only for plans found here, and
	 * does nothing while the map is empty.
	 */
	private Map<String, View> planViewsByCode = new HashMap<>();
	/**
	 * Extra-cost labels on the dsny-full and dsny-prem cards, filled by updatePriceDifferences.
	 */
	private TextView fullDiffView;
	private TextView premDiffView;
	/**
	 * Number of applyPriceStoreInfo calls so far, compared with dynamicStoreInfos.size() to detect
	 * that all prices are in.
	 */
	private int loadedPriceCount = 0;
	private ProgressBar progressBar;

	/**
	 * Connection to the Play billing service bound in onStart. On connect it starts the loading
	 * chain unless every price has already arrived.
	 */
	private ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName service, IBinder binder) {
			BuyPackageFragment.this.billingService = IInAppBillingService.Stub.asInterface(binder);
			if (!pricesLoaded)
				loadPurchasableItems();
		}

		@Override
		public void onServiceDisconnected(ComponentName service) {
			BuyPackageFragment.this.billingService = null;
		}
	};

	/**
	 * Subscriber registered on MainThreadBus between onStart and onStop. It forwards
	 * ActivityResult events to onActivityResult, which is how the result of InAppBillingActivity
	 * reaches this code, since that activity is launched from the host activity rather than the
	 * fragment.
	 */
	private Object activityResultListener = new Object() {
		@Subscribe
		public void onResult(ActivityResult result) {

			int requestCode = result.getRequestCode();
			int resultCode = result.getResultCode();
			Intent data = result.getData();

			onActivityResult(requestCode, resultCode, data);

		};
	};
	/**
	 * Maps a store package id to its product id and is filled by bindDynamicStore. Click handlers
	 * look it up with SKU constants, so they get a product id only when the store's package ids
	 * equal those SKU strings, and null otherwise.
	 */
	private HashMap<String, String> packageProductIds = new HashMap<>();

	/**
	 * Five feature states per plan table, indexed book, audio, magazine, magazine extra and the
	 * dsny feature. This is the same order as the labels and rows in bindPlanNames.
	 */
	private int[] basicPlanStates = new int[5];
	private int[] fullPlanStates = new int[5];
	private int[] disneyPlanStates = new int[5];
	/**
	 * Store price per SKU, filled by applyPriceStoreInfo; it feeds the currency lookups and the
	 * price differences.
	 */
	private HashMap<String, PriceStoreInfo> priceStoreInfoByCode = new HashMap<>();
	/**
	 * Installed by showPurchaseConfirm on its cancellable wait dialog.
	 */
	private DialogInterface.OnCancelListener waitDialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			spiceManager.shouldStop();
		}
	};

	/**
	 * Fills the two extra-cost labels of the dsny bundle cards with the bundle price minus the
	 * matching base plan price, for the selected period. Example: dsny-prem.1m at 179 and prem.1m
	 * at 129 shows 50, followed by the bundle's currency. With no prices stored it does nothing.
	 * The premium pair is checked first, so if either premium price is missing, the full pair is
	 * not updated either.
	 */
	private void updatePriceDifferences() {
		if (priceStoreInfoByCode.size() == 0)
			return;

		if (isMonthlySelected) {
			PriceStoreInfo prem = priceStoreInfoByCode.get(SKU_DISNEY_PREMIUM_MONTHLY);
			PriceStoreInfo basicPrem = priceStoreInfoByCode.get(PLAN_PREMIUM + ".1m");

			if (prem == null || basicPrem == null)
				return;

			String premDiff = (prem.getPrice() - basicPrem.getPrice()) + "";
			premDiffView.setText(premDiff + " " + prem.getPriceCurrency());

			PriceStoreInfo full = priceStoreInfoByCode.get(PLAN_DISNEY_FULL + ".1m");
			PriceStoreInfo basicFull = priceStoreInfoByCode.get(PLAN_FULL + ".1m");

			if (basicFull == null || full == null)
				return;

			String fullDiff = (full.getPrice() - basicFull.getPrice()) + "";
			fullDiffView.setText(fullDiff + " " + full.getPriceCurrency());

		} else {
			// The yearly branch mirrors the monthly one with .1y SKUs.
			PriceStoreInfo prem = priceStoreInfoByCode.get(PLAN_DISNEY_PREMIUM + ".1y");
			PriceStoreInfo basicPrem = priceStoreInfoByCode.get(PLAN_PREMIUM + ".1y");

			if (prem == null || basicPrem == null)
				return;

			String premDiff = (prem.getPrice() - basicPrem.getPrice()) + "";
			premDiffView.setText(premDiff + " " + prem.getPriceCurrency());

			PriceStoreInfo full = priceStoreInfoByCode.get(PLAN_DISNEY_FULL + ".1y");
			PriceStoreInfo basicFull = priceStoreInfoByCode.get(PLAN_FULL + ".1y");

			if (basicFull == null || full == null)
				return;

			String fullDiff = (full.getPrice() - basicFull.getPrice()) + "";
			fullDiffView.setText(fullDiff + " " + full.getPriceCurrency());
		}
	}

	/**
	 * Sets a payment row's price label. It returns early on a price text of "0", meaning a card
	 * with no formatted price, or when the row has no provider item. Otherwise the label stays
	 * hidden unless the prices differ across rows. Promo rows show the card's store price text
	 * with commas removed, e.g. "1,290" becomes "1290"; other rows show the provider item's own
	 * price. The currency always comes from itemInfo, so the Google Play row, which passes the
	 * credit-card item, shows nothing when that item is absent.
	 */
	private void setPlanPriceText(boolean hasDifferent, TextView targetTextView, NewPurchasableItemInfo itemInfo, String priceText, boolean isPromoInfo) {

		if (priceText.equals("0") || itemInfo == null)
			return;

		targetTextView.setVisibility(View.GONE);
		priceText = priceText.replace(",", "");
		String priceCurrency = itemInfo.getPriceCurrency();
		String rawPriceText = String.valueOf(itemInfo.getPrice());

		if (hasDifferent) {
			targetTextView.setVisibility(View.VISIBLE);

			if (isPromoInfo) {
				targetTextView.setText(priceText + " " + priceCurrency);
			} else {
				targetTextView.setText(rawPriceText + " " + priceCurrency);
			}
		}
	}

	/**
	 * Reveals disneyPlanLayout, hidden in initViews, when one of the three groups inside it
	 * becomes visible; any other view is ignored.
	 */
	private void showPlanGroupIfDisney(View planView) {
		if (planView.equals(disneyGroup) || planView.equals(disneyTopPremiumGroup) || planView.equals(disneyTopFullGroup)) {
			disneyPlanLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wires the full plan card. Both price items are found in the group by the shared monthly and
	 * yearly ids, and the fragment becomes their error callback. Each tap opens the payment
	 * chooser only for a registered user, passing the card's current price text, which is "0" when
	 * no price has loaded.
	 */
	private void initFullPlans(View viewGroup) {
		fullMonthlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.monthlyPriceItem);
		fullMonthlyItem.setOnErrorCallback(this);

		fullYearlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.yearlyPriceItem);
		fullYearlyItem.setOnErrorCallback(this);

		bindPlanCard(viewGroup, LABEL_BASIC, getResources().getString(ResourceIds.StringIds.basicPlanDescription));

		// The badge is shown and the title bar tinted with the plan colour; the dsny bundle cards
		// hide the badge instead.
		int color = getResources().getColor(ResourceIds.ColorIds.fullPlanColor);

		final LinearLayout normalLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.badgeLayout);
		final LinearLayout borderLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.titleBarLayout);

		normalLayout.setVisibility(View.VISIBLE);
		borderLayout.setBackgroundColor(color);

		fullMonthlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;

				showPaymentChoices(SKU_FULL_MONTHLY, packageProductIds.get(SKU_FULL_MONTHLY), getPriceText(fullMonthlyItem).toString());
			}
		});

		fullYearlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_FULL_YEARLY, packageProductIds.get(SKU_FULL_YEARLY), getPriceText(fullYearlyItem).toString());
			}
		});
	}

	/**
	 * Wires the dsny-full bundle card with a light grey background and no badge. A missing catalog
	 * only shows a toast, and the card is still wired.
	 */
	private void initDisneyFullPlans(View viewGroup) {
		viewGroup.setBackgroundColor(Color.rgb(245, 245, 245));

		disneyFullMonthlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.monthlyPriceItem);
		disneyFullMonthlyItem.setOnErrorCallback(this);

		disneyFullYearlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.yearlyPriceItem);
		disneyFullYearlyItem.setOnErrorCallback(this);

		CatalogInfo catalog = CatalogStore.getInstance().getSelectedCatalog();

		if (catalog == null) {
			Toast.makeText(getActivity(), "Data not available please try again later.", Toast.LENGTH_SHORT).show();
		}

		CatalogAudioInfo catalogAudio = catalog != null ? catalog.getCatalogAudio() : null;
		CatalogBookInfo catalogBook = catalog != null ? catalog.getCatalogBook() : null;
		String catalogText;
		if (catalogBook != null && catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else if (catalogBook != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else if (catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		}
		bindPlanCard(viewGroup, LABEL_BASIC_DISNEY, catalogText);

		LinearLayout normalLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.badgeLayout);

		normalLayout.setVisibility(View.GONE);

		disneyFullMonthlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(DSNY_FULL_MONTHLY_SKU, packageProductIds.get(DSNY_FULL_MONTHLY_SKU), getPriceText(disneyFullMonthlyItem).toString());
			}
		});

		disneyFullYearlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(DSNY_FULL_YEARLY_SKU, packageProductIds.get(DSNY_FULL_YEARLY_SKU), getPriceText(disneyFullYearlyItem).toString());
			}
		});
	}

	/**
	 * Wires the dsny-prem bundle card the same way as the dsny-full one, with its own SKUs and
	 * description resource.
	 */
	private void initDisneyPremiumPlans(View viewGroup) {
		viewGroup.setBackgroundColor(Color.rgb(245, 245, 245));

		disneyPremiumMonthlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.monthlyPriceItem);
		disneyPremiumMonthlyItem.setOnErrorCallback(this);

		disneyPremiumYearlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.yearlyPriceItem);
		disneyPremiumYearlyItem.setOnErrorCallback(this);

		CatalogInfo catalog = CatalogStore.getInstance().getSelectedCatalog();

		if (catalog == null) {
			Toast.makeText(getActivity(), "Data not available please try again later.", Toast.LENGTH_SHORT).show();
		}

		CatalogAudioInfo catalogAudio = catalog != null ? catalog.getCatalogAudio() : null;
		CatalogBookInfo catalogBook = catalog != null ? catalog.getCatalogBook() : null;
		String catalogText;
		if (catalogBook != null && catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyPremiumDescription);
		} else if (catalogBook != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyPremiumDescription);
		} else if (catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyPremiumDescription);
		} else {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyPremiumDescription);
		}
		bindPlanCard(viewGroup, LABEL_PREMIUM_DISNEY, catalogText);

		LinearLayout normalLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.badgeLayout);

		normalLayout.setVisibility(View.GONE);

		disneyPremiumMonthlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_DISNEY_PREMIUM_MONTHLY, packageProductIds.get(SKU_DISNEY_PREMIUM_MONTHLY), getPriceText(disneyPremiumMonthlyItem).toString());
			}
		});

		disneyPremiumYearlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_DISNEY_PREMIUM_YEARLY, packageProductIds.get(SKU_DISNEY_PREMIUM_YEARLY), getPriceText(disneyPremiumYearlyItem).toString());
			}
		});
	}

	/**
	 * Wires the dsny card with the shared price item ids and the error callback, shows its badge
	 * and tints its title bar with the dsny colour. Taps go through ensureLoggedIn before opening
	 * the payment chooser.
	 */
	private void initDisneyPlans(View viewGroup) {
		viewGroup.setBackgroundColor(Color.rgb(245, 245, 245));

		disneyMonthlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.monthlyPriceItem);
		disneyMonthlyItem.setOnErrorCallback(this);

		disneyYearlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.yearlyPriceItem);
		disneyYearlyItem.setOnErrorCallback(this);

		CatalogInfo catalog = CatalogStore.getInstance().getSelectedCatalog();

		if (catalog == null) {
			Toast.makeText(getActivity(), "Data not available please try again later.", Toast.LENGTH_SHORT).show();
		}

		CatalogAudioInfo catalogAudio = catalog != null ? catalog.getCatalogAudio() : null;
		CatalogBookInfo catalogBook = catalog != null ? catalog.getCatalogBook() : null;
		String catalogText;
		if (catalogBook != null && catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyDescription);
		} else if (catalogBook != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyDescription);
		} else if (catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyDescription);
		} else {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyDescription);
		}
		bindPlanCard(viewGroup, LABEL_DISNEY, catalogText);

		int color = getResources().getColor(ResourceIds.ColorIds.disneyPlanColor);
		LinearLayout normalLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.badgeLayout);
		LinearLayout borderLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.titleBarLayout);

		normalLayout.setVisibility(View.VISIBLE);
		borderLayout.setBackgroundColor(color);

		disneyMonthlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_DISNEY_MONTHLY, packageProductIds.get(SKU_DISNEY_MONTHLY), getPriceText(disneyMonthlyItem).toString());
			}
		});

		disneyYearlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_DISNEY_YEARLY, packageProductIds.get(SKU_DISNEY_YEARLY), getPriceText(disneyYearlyItem).toString());
			}
		});
	}

	/**
	 * Wires the top-up card built on the full plan. Here titleBarLayout takes the colour and
	 * badgeLayout is made visible, the reverse of the local variable names. The title text is then
	 * overwritten with a fixed label after bindPlanCard has set the localized one.
	 */
	private void initDisneyTopFullPlans(View viewGroup) {
		viewGroup.setBackgroundColor(Color.rgb(245, 245, 245));

		disneyTopFullMonthlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.monthlyPriceItem);
		disneyTopFullMonthlyItem.setOnErrorCallback(this);

		disneyTopFullYearlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.yearlyPriceItem);
		disneyTopFullYearlyItem.setOnErrorCallback(this);

		CatalogInfo catalog = CatalogStore.getInstance().getSelectedCatalog();

		if (catalog == null) {
			Toast.makeText(getActivity(), "Data not available please try again later.", Toast.LENGTH_SHORT).show();
		}

		CatalogAudioInfo catalogAudio = catalog != null ? catalog.getCatalogAudio() : null;
		CatalogBookInfo catalogBook = catalog != null ? catalog.getCatalogBook() : null;
		String catalogText;
		if (catalogBook != null && catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else if (catalogBook != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else if (catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		}
		bindPlanCard(viewGroup, LABEL_BASIC_DISNEY_TOP_UP, catalogText);

		int color = getResources().getColor(ResourceIds.ColorIds.disneyPlanColor);
		LinearLayout normalLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.titleBarLayout);
		LinearLayout borderLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.badgeLayout);
		TextView typeText = (TextView) viewGroup.findViewById(ResourceIds.ViewIds.planTitleText);

		borderLayout.setVisibility(View.VISIBLE);
		normalLayout.setBackgroundColor(color);
		typeText.setText("DISNEY");

		disneyTopFullMonthlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_DISNEY_TOP_FULL_MONTHLY, packageProductIds.get(SKU_DISNEY_TOP_FULL_MONTHLY), getPriceText(disneyTopFullMonthlyItem).toString());
			}
		});

		disneyTopFullYearlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_DISNEY_TOP_FULL_YEARLY, packageProductIds.get(SKU_DISNEY_TOP_FULL_YEARLY), getPriceText(disneyTopFullYearlyItem).toString());
			}
		});
	}

	/**
	 * Same top-up wiring as initDisneyTopFullPlans, for the premium-based card and its own SKUs.
	 */
	private void initDisneyTopPremiumPlans(View viewGroup) {
		viewGroup.setBackgroundColor(Color.rgb(245, 245, 245));

		disneyTopPremiumMonthlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.monthlyPriceItem);
		disneyTopPremiumMonthlyItem.setOnErrorCallback(this);

		disneyTopPremiumYearlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.yearlyPriceItem);
		disneyTopPremiumYearlyItem.setOnErrorCallback(this);

		CatalogInfo catalog = CatalogStore.getInstance().getSelectedCatalog();

		if (catalog == null) {
			Toast.makeText(getActivity(), "Data not available please try again later.", Toast.LENGTH_SHORT).show();
		}

		CatalogAudioInfo catalogAudio = catalog != null ? catalog.getCatalogAudio() : null;
		CatalogBookInfo catalogBook = catalog != null ? catalog.getCatalogBook() : null;
		String catalogText;
		if (catalogBook != null && catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else if (catalogBook != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else if (catalogAudio != null) {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		} else {
			catalogText = getResources().getString(ResourceIds.StringIds.disneyBundleDescription);
		}
		bindPlanCard(viewGroup, LABEL_PREMIUM_DISNEY_TOP_UP, catalogText);

		int color = getResources().getColor(ResourceIds.ColorIds.disneyPlanColor);
		LinearLayout normalLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.titleBarLayout);
		LinearLayout borderLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.badgeLayout);
		TextView typeText = (TextView) viewGroup.findViewById(ResourceIds.ViewIds.planTitleText);

		borderLayout.setVisibility(View.VISIBLE);
		normalLayout.setBackgroundColor(color);
		typeText.setText("DISNEY");

		disneyTopPremiumMonthlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_DISNEY_TOP_PREMIUM_MONTHLY, packageProductIds.get(SKU_DISNEY_TOP_PREMIUM_MONTHLY), getPriceText(disneyTopPremiumMonthlyItem).toString());
			}
		});

		disneyTopPremiumYearlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ensureLoggedIn())
					return;
				showPaymentChoices(SKU_DISNEY_TOP_PREMIUM_YEARLY, packageProductIds.get(SKU_DISNEY_TOP_PREMIUM_YEARLY), getPriceText(disneyTopPremiumYearlyItem).toString());
			}
		});
	}

	/**
	 * Wires the premium card. Its click handlers inline the ensureLoggedIn check, so a guest only
	 * has the loading state cleared and nothing else happens.
	 */
	private void initPremiumPlans(View viewGroup) {
		viewGroup.setBackgroundColor(Color.rgb(245, 245, 245));

		premiumMonthlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.monthlyPriceItem);
		premiumMonthlyItem.setOnErrorCallback(this);

		premiumYearlyItem = (PriceIItemView) viewGroup.findViewById(ResourceIds.ViewIds.yearlyPriceItem);
		premiumYearlyItem.setOnErrorCallback(this);

		bindPlanCard(viewGroup, LABEL_PREMIUM, "");

		int color = getResources().getColor(ResourceIds.ColorIds.premiumPlanColor);

		LinearLayout normalLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.badgeLayout);
		LinearLayout borderLayout = (LinearLayout) viewGroup.findViewById(ResourceIds.ViewIds.titleBarLayout);

		normalLayout.setVisibility(View.VISIBLE);
		borderLayout.setBackgroundColor(color);

		premiumMonthlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {

					SettingManager.getInstance().getListener().setLoading(false);
				} else {
					showPaymentChoices(SKU_PREMIUM_MONTHLY, packageProductIds.get(SKU_PREMIUM_MONTHLY), getPriceText(premiumMonthlyItem).toString());
				}
			}
		});

		premiumYearlyItem.getContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {

					SettingManager.getInstance().getListener().setLoading(false);
				} else {
					showPaymentChoices(SKU_PREMIUM_YEARLY, packageProductIds.get(SKU_PREMIUM_YEARLY), getPriceText(premiumYearlyItem).toString());
				}
			}
		});
	}

	/**
	 * Builds and shows the payment chooser for one SKU. Rows are, in order: a Google Play row
	 * always, a credit-card row when the PAYMENT_CHANNEL_2C2P map has this SKU, and one row per
	 * channel of the PAYMENT_CHANNEL_SMART item. Row prices are shown only if hasPriceDifference
	 * finds two adjacent rows with different prices. The chosen row decides the path: Google Play
	 * or the promotion goes to in-app billing, the credit card goes to the server check and web
	 * payment, and a smart channel only shows a toast.
	 */
	private void showPaymentChoices(final String sku, final String productId, final String price) {
		final ArrayList<NewPurchasableItemInfo> purchaseItems = new ArrayList<>();
		// Missing provider maps become empty maps, so the lookups below return null instead of
		// throwing.
		Map<String, NewPurchasableItemInfo> tempCreditPurchases = purchasableItemsByProvider.get(PAYMENT_CHANNEL_2C2P);

		if (tempCreditPurchases == null)
			tempCreditPurchases = new HashMap<>();

		final NewPurchasableItemInfo otherGateway = tempCreditPurchases.get(sku);

		Map<String, NewPurchasableItemInfo> tempSmartPurchases = purchasableItemsByProvider.get(PAYMENT_CHANNEL_SMART);

		if (tempSmartPurchases == null)
			tempSmartPurchases = new HashMap<>();

		final NewPurchasableItemInfo smartPayment = tempSmartPurchases.get(sku);

		NewPurchasableItemInfo googlePaymentInfo = new WebLog(PAYMENT_NAME_GOOGLE_PLAY);
		// The card's formatted price loses its commas and its fractional part, e.g. "1,290.50"
		// gives 1290; this is the value hasPriceDifference compares.
		googlePaymentInfo.setPrice((int) Double.parseDouble(price.replace(",", "")));

		// isPromoActive compares the SKU with the promotion's package id. On a match this row
		// takes the promotion description as its name, which later code checks for as well as the
		// Google Play name.
		if(isPromoActive(sku)){
			googlePaymentInfo.setPaymentName(promotionInfo.getDesctiption().getMobile().getProductDescription());
		}

		purchaseItems.add(googlePaymentInfo);

		if (otherGateway != null) {
			// Renames the map's own item, which the row click then matches against
			// PAYMENT_NAME_CREDIT_CARD.
			otherGateway.setPaymentName(PAYMENT_NAME_CREDIT_CARD);
			purchaseItems.add(otherGateway);
		}

		if (smartPayment != null) {

			List<PaymentChannel> channels = smartPayment.getPaymentChannelsList();

			if (channels != null) {
				for (int i = 0; i < channels.size(); i++) {
					PaymentChannel channel = channels.get(i);
					// Each smart channel gets its own row holding the parent item and its channel
					// index; getView uses that index to fetch the channel's icon URL.
					NewPurchasableItemInfo itemInfo = new WebLog();
					itemInfo.addOnPaymentChannel(smartPayment, channel.getName(), i);
					purchaseItems.add(itemInfo);
				}
			}
		}

		final boolean hasDifference = hasPriceDifference(purchaseItems);

		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View confirmView = inflater.inflate(ResourceIds.LayoutIds.paymentChoiceDialog, null);
		TextView msgLbl = (TextView) confirmView.findViewById(ResourceIds.ViewIds.dialogMessageText);
		msgLbl.setText(getResources().getString(ResourceIds.StringIds.choosePaymentTitle));

		final ListView list = (ListView) confirmView.findViewById(ResourceIds.ViewIds.paymentList);
		list.setAdapter(new ArrayAdapter<NewPurchasableItemInfo>(getActivity(), 0) {
			@Override
			public NewPurchasableItemInfo getItem(int position) {
				return purchaseItems.get(position);
			}

			@Override
			public int getCount() {
				return purchaseItems.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View row = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.LayoutIds.paymentChoiceRow, null);
				TextView paymentNameText = (TextView) row.findViewById(ResourceIds.ViewIds.paymentNameText);
				TextView priceText = (TextView) row.findViewById(ResourceIds.ViewIds.paymentPriceText);
				ImageView iconText = (ImageView) row.findViewById(ResourceIds.ViewIds.paymentIcon);
				final NewPurchasableItemInfo itemInfo = purchaseItems.get(position);

				List<PaymentChannel> channels = itemInfo.getPaymentChannelsList();
				String paymentName = itemInfo.getPaymentName();
				paymentNameText.setText(paymentName);

				// Rows named Google Play, or carrying the active promotion's description, take the
				// Play icon and show the card's price. The credit-card row shows its provider
				// item's price. Any other row is a smart channel, shown with its remote icon
				// loaded by Glide when a URL is set.
				if(paymentName.equals(PAYMENT_NAME_GOOGLE_PLAY)
						|| (isPromoActive(sku) && paymentName.equals(promotionInfo.getDesctiption().getMobile().getProductDescription()))){
					iconText.setImageResource(ResourceIds.DrawableIds.googlePlayIcon);
					setPlanPriceText(hasDifference, priceText, otherGateway, price, true);
				}else{

					if (paymentName.equals(PAYMENT_NAME_CREDIT_CARD)) {

						iconText.setImageResource(ResourceIds.DrawableIds.creditCardIcon);
						setPlanPriceText(hasDifference, priceText, otherGateway, price, false);
					} else {

						String url = channels.get(itemInfo.getChannelIndex()).getImageUrl();
						setPlanPriceText(hasDifference, priceText, smartPayment, price, false);

						if (!TextUtils.isEmpty(url))
							Glide.with(getActivity()).load(url).into(iconText);
					}
				}
				return row;
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(confirmView).create();
		dialog.show();

		// Tapping a row dismisses the chooser before any purchase path starts.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("buy-package-subscribe","checkout", sku, getActivity());
				dialog.dismiss();
				final NewPurchasableItemInfo itemInfo = (NewPurchasableItemInfo) parent.getItemAtPosition(position);
				String paymentName = itemInfo.getPaymentName();
				// A row counts as the promotion only when the promotion is active for this SKU and
				// the row carries its description.
				boolean isPromo = (isPromoActive(sku) && paymentName.equals(promotionInfo.getDesctiption().getMobile().getProductDescription()));
				InsiderTracker.getInstance().trackTag(getActivity(), "checkout");
				if (paymentName.equals(PAYMENT_NAME_GOOGLE_PLAY) || isPromo) {

					String priceString = price.replace(",", "");
					// Double.valueOf needs the comma-free price, e.g. "1290.00".
					FacebookEventLogger.getInstance().logCheckout(getActivity(), StorageHelper.magazinePath, "Subscription", sku, getPriceCurrency(sku), Double.valueOf(priceString));

					if (isPromo) {
						// The promotion buys its own SKU and package id as an in-app item,
						// skipping the server check that subscriptions go through.
						startInAppBilling(promotionInfo.getSku(), promotionInfo.getPackageId(), priceString, "inapp");
					} else {
						// Subscriptions go through showPurchaseConfirm with inApp true. Its
						// packageId parameter receives the SKU, and its productId parameter
						// receives the store product id looked up for the card.
						showPurchaseConfirm(sku, true, productId, priceString, "subs");
					}
				} else {

					if (itemInfo.getPaymentName().equals(PAYMENT_NAME_CREDIT_CARD)) {

						if (itemInfo != null)
							FacebookEventLogger.getInstance().logCheckout(getActivity(), StorageHelper.magazinePath, "Subscription", sku, getPriceCurrency(sku), itemInfo.getPrice());

						// inApp false sends a confirmed purchase to web payment, with the
						// provider's price as the value recorded later.
						showPurchaseConfirm(sku, false, "", String.valueOf(itemInfo.getPrice()), "subs");
					} else {

						Toast.makeText(getActivity(), "Wait for smart payment", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Launches InAppBillingActivity from the host activity, passing the promotion, item type, SKU,
	 * product id, screen name, currency and value as extras; the result comes back through
	 * activityResultListener. The currency is looked up with packageId, so it is "UN KNOW" unless
	 * a price was stored under that key.
	 */
	private void startInAppBilling(String sku, String packageId, String valueToSum, String itemType) {
		if (waitDialog != null)
			waitDialog.dismissDialog();

		Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
		intent.putExtra("google_promotion", promotionInfo);
		intent.putExtra("item_type", itemType);
		intent.putExtra("sku_type", sku);
		intent.putExtra("product_id", packageId);
		intent.putExtra("SCREEN_NAME", getScreenName());
		intent.putExtra("Currency", getPriceCurrency(packageId));
		intent.putExtra("valueToSum", valueToSum);
		getActivity().startActivityForResult(intent, REQUEST_CODE_IN_APP_BILLING);
	}

	/**
	 * Shows only the monthly price items across all seven cards, then refreshes the difference
	 * labels. All fourteen items must already be set by initViews.
	 */
	private void showMonthlyPlans() {
		isMonthlySelected = true;
		fullMonthlyItem.setVisibility(View.VISIBLE);
		premiumMonthlyItem.setVisibility(View.VISIBLE);
		disneyTopPremiumMonthlyItem.setVisibility(View.VISIBLE);
		disneyTopFullMonthlyItem.setVisibility(View.VISIBLE);
		disneyMonthlyItem.setVisibility(View.VISIBLE);
		disneyFullMonthlyItem.setVisibility(View.VISIBLE);
		disneyPremiumMonthlyItem.setVisibility(View.VISIBLE);

		fullYearlyItem.setVisibility(View.GONE);
		premiumYearlyItem.setVisibility(View.GONE);
		disneyYearlyItem.setVisibility(View.GONE);
		disneyTopFullYearlyItem.setVisibility(View.GONE);
		disneyTopPremiumYearlyItem.setVisibility(View.GONE);
		disneyFullYearlyItem.setVisibility(View.GONE);
		disneyPremiumYearlyItem.setVisibility(View.GONE);

		updatePriceDifferences();
	}

	/**
	 * Yearly counterpart of showMonthlyPlans. initViews calls it through the yearly radio, so
	 * yearly is the default.
	 */
	private void showYearlyPlans() {
		isMonthlySelected = false;
		fullYearlyItem.setVisibility(View.VISIBLE);
		premiumYearlyItem.setVisibility(View.VISIBLE);
		disneyTopPremiumYearlyItem.setVisibility(View.VISIBLE);
		disneyTopFullYearlyItem.setVisibility(View.VISIBLE);
		disneyYearlyItem.setVisibility(View.VISIBLE);
		disneyFullYearlyItem.setVisibility(View.VISIBLE);
		disneyPremiumYearlyItem.setVisibility(View.VISIBLE);

		fullMonthlyItem.setVisibility(View.GONE);
		premiumMonthlyItem.setVisibility(View.GONE);
		disneyMonthlyItem.setVisibility(View.GONE);
		disneyTopPremiumMonthlyItem.setVisibility(View.GONE);
		disneyTopFullMonthlyItem.setVisibility(View.GONE);
		disneyFullMonthlyItem.setVisibility(View.GONE);
		disneyPremiumMonthlyItem.setVisibility(View.GONE);

		updatePriceDifferences();
	}

	/**
	 * Wires the magazine premium button to an in-app price query for a fixed product, passing the
	 * app's package name as the package id.
	 */
	private void setupMagazinePremiumButton() {
		TextView btnMagazinePremium = (TextView) rootView.findViewById(ResourceIds.ViewIds.magazinePremiumButton);
		btnMagazinePremium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPurchase("com.melnevex.ookbeeapp.magazinepremium.1d.android", FacebookSdk.getApplicationContext().getPackageName(), "inapp");
			}
		});
	}

	/**
	 * Returns true for a registered user. For a guest it clears the loading state through
	 * SettingManager's listener and returns false, and the caller stops.
	 */
	private boolean ensureLoggedIn() {
		if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
			SettingManager.getInstance().getListener().setLoading(false);
			return false;
		}

		return true;
	}

	/**
	 * Binds the store returned for a given code; onActivityResult calls this for request code
	 * 9999. Failures are ignored.
	 */
	private void loadStoreByCode(String test) {
		serviceObserveManager.requestDynamicStoreTest(test, new ResultCallback<DynamicStoreCore>() {
			@Override
			public void onRequestSuccess(DynamicStoreCore result) {
				bindDynamicStore(result);
			}

			@Override
			public void onRequestFailure(ErrorData error) {

			}
		});
	}

	/**
	 * Requests the dynamic store. Both outcomes hide the progress bar, and a success is cached in
	 * dynamicStoreCore before it is bound.
	 */
	private void loadDynamicStore() {
		serviceObserveManager.requestDynamicStore2(new ResultCallback<DynamicStoreCore>() {
			@Override
			public void onRequestFailure(ErrorData error) {
				progressBar.setVisibility(View.GONE);
				TaggedLog.debug("test", error.getMessage());
			}

			@Override
			public void onRequestSuccess(DynamicStoreCore result) {
				progressBar.setVisibility(View.GONE);
				dynamicStoreCore = result;
				bindDynamicStore(result);
			}
		});
	}

	/**
	 * Guests go straight to the store, with subscriptionStatus left null. For a registered user,
	 * the plan status is fetched without cache using the account token, and the store loads only
	 * after that succeeds. A failure shows a toast and stops the chain.
	 */
	private void loadPurchasablePlan() {

		if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
			loadDynamicStore();
			return;
		}

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestPurchaseablePlan(UserSessionManager.getInstance().getUserSession().getAccount().getToken());
		serviceObserveManager.getSpiceManager().loadWithoutCache(request, new ResultCallback<SubscriptionStatusResult>() {
			@Override
			public void onRequestFailure(ErrorData error) {
				Toast.makeText(getActivity(), "service has been problem , please try agian later", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRequestSuccess(SubscriptionStatusResult result) {
				subscriptionStatus = result.getData();
				loadDynamicStore();
			}
		});
	}

	/**
	 * Shows or hides the card for one plan code. dsny-prem and dsny-full are always shown and
	 * never recorded. Without subscriptionStatus, a guest's code containing "top" is hidden, and
	 * any other code is shown and recorded. With a status, a missing product map or entry shows
	 * the card; otherwise PurchaseAvailability.isVisible decides. Only the visible cases record
	 * the view in planViewsByCode. Example: for a guest, dsny-topf is hidden, while full is shown
	 * and recorded.
	 */
	private void applyPlanVisibility(String code) {
		if (code == null)
			return;

		// Unknown codes have no card and are skipped.
		View planView = findPlanView(code);

		if (planView == null)
			return;

		boolean isDisneyType = code.equals(PLAN_DISNEY_PREMIUM) || code.equals(PLAN_DISNEY_FULL);

		if (isDisneyType) {
			planView.setVisibility(View.VISIBLE);
		} else if (subscriptionStatus == null) {
			if (!UserSessionManager.getInstance().getUserSession().isRegistered() && code.contains("top")) {
				planView.setVisibility(View.GONE);
			} else {
				planView.setVisibility(View.VISIBLE);
				showPlanGroupIfDisney(planView);
				planViewsByCode.put(code, planView);
			}
		} else {

			AccessLevels accessLevels = subscriptionStatus.getProductMap();

			if (accessLevels == null) {
				planView.setVisibility(View.VISIBLE);
				planViewsByCode.put(code, planView);
				return;
			}

			PurchaseAvailability purchaseAvailability = accessLevels.getByKey(code);

			if (purchaseAvailability == null) {
				planView.setVisibility(View.VISIBLE);
				planViewsByCode.put(code, planView);
				return;
			}

			if (purchaseAvailability.isVisible()) {
				planView.setVisibility(View.VISIBLE);
				showPlanGroupIfDisney(planView);
				planViewsByCode.put(code, planView);
			} else {
				planView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Records the price under its SKU and hands it to the matching price card, together with the
	 * period suffix and the provider maps; yearly SKUs first update the monthly-equivalent text.
	 * Every call, matched or not, counts toward loadedPriceCount. When the count reaches the
	 * number of store entries, pricesLoaded is set and the difference labels are filled.
	 * dynamicStoreInfos must have been set by bindDynamicStore before the first call.
	 */
	final void applyPriceStoreInfo(PriceStoreInfo priceInfo, String sku) {
		priceStoreInfoByCode.put(sku, priceInfo);

		if (sku.equals(SKU_PREMIUM_MONTHLY)) {
			premiumMonthlyItem.setPriceStoreInfo(priceInfo, SKU_PREMIUM_MONTHLY, monthlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_FULL_MONTHLY)) {
			fullMonthlyItem.setPriceStoreInfo(priceInfo, SKU_FULL_MONTHLY, monthlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_PREMIUM_YEARLY)) {
			showMonthlyEquivalent(priceInfo, SKU_PREMIUM_YEARLY);
			premiumYearlyItem.setPriceStoreInfo(priceInfo, SKU_PREMIUM_YEARLY, yearlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_FULL_YEARLY)) {
			showMonthlyEquivalent(priceInfo, SKU_FULL_YEARLY);
			fullYearlyItem.setPriceStoreInfo(priceInfo, SKU_FULL_YEARLY, yearlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_DISNEY_MONTHLY)) {
			disneyMonthlyItem.setPriceStoreInfo(priceInfo, SKU_DISNEY_MONTHLY, monthlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_DISNEY_YEARLY)) {
			showMonthlyEquivalent(priceInfo, SKU_DISNEY_YEARLY);
			disneyYearlyItem.setPriceStoreInfo(priceInfo, SKU_DISNEY_YEARLY, yearlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_DISNEY_PREMIUM_MONTHLY)) {
			disneyPremiumMonthlyItem.setPriceStoreInfo(priceInfo, SKU_DISNEY_PREMIUM_MONTHLY, monthlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_DISNEY_PREMIUM_YEARLY)) {
			showMonthlyEquivalent(priceInfo, SKU_DISNEY_PREMIUM_YEARLY);
			disneyPremiumYearlyItem.setPriceStoreInfo(priceInfo, SKU_DISNEY_PREMIUM_YEARLY, yearlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(DSNY_FULL_MONTHLY_SKU)) {
			disneyFullMonthlyItem.setPriceStoreInfo(priceInfo, DSNY_FULL_MONTHLY_SKU, monthlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(DSNY_FULL_YEARLY_SKU)) {
			showMonthlyEquivalent(priceInfo, DSNY_FULL_YEARLY_SKU);
			disneyFullYearlyItem.setPriceStoreInfo(priceInfo, DSNY_FULL_YEARLY_SKU, yearlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_DISNEY_TOP_PREMIUM_MONTHLY)) {
			disneyTopPremiumMonthlyItem.setPriceStoreInfo(priceInfo, SKU_DISNEY_TOP_PREMIUM_MONTHLY, monthlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_DISNEY_TOP_PREMIUM_YEARLY)) {
			showMonthlyEquivalent(priceInfo, SKU_DISNEY_TOP_PREMIUM_YEARLY);
			disneyTopPremiumYearlyItem.setPriceStoreInfo(priceInfo, SKU_DISNEY_TOP_PREMIUM_YEARLY, yearlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_DISNEY_TOP_FULL_MONTHLY)) {
			disneyTopFullMonthlyItem.setPriceStoreInfo(priceInfo, SKU_DISNEY_TOP_FULL_MONTHLY, monthlyPriceSuffix, purchasableItemsByProvider);
		} else if (sku.equals(SKU_DISNEY_TOP_FULL_YEARLY)) {
			showMonthlyEquivalent(priceInfo, SKU_DISNEY_TOP_FULL_YEARLY);
			disneyTopFullYearlyItem.setPriceStoreInfo(priceInfo, SKU_DISNEY_TOP_FULL_YEARLY, yearlyPriceSuffix, purchasableItemsByProvider);
		}

		loadedPriceCount++;

		if (loadedPriceCount == dynamicStoreInfos.size()) {
			pricesLoaded = true;
			updatePriceDifferences();
		}
	}

	/**
	 * For each store entry, applies card visibility, records the package id to product id pair and
	 * starts a subscription price query; prices may come back in any order. A missing data object
	 * or list skips the loop, but the progress bar is still hidden.
	 */
	private void bindDynamicStore(DynamicStoreCore result) {

		ListDynamicStoreInfo listDynamicStoreData = null;

		if (result.getData() != null)
			listDynamicStoreData = (ListDynamicStoreInfo) result.getData();

		if (listDynamicStoreData != null) {
			dynamicStoreInfos = listDynamicStoreData.getList();

			if (dynamicStoreInfos != null) {
				for (DynamicStoreInfo dynamicStoreInfo : dynamicStoreInfos) {
					String packageId = dynamicStoreInfo.getPackageId();
					String code = dynamicStoreInfo.getPackagePlanCode();

					applyPlanVisibility(code);
					String productId = dynamicStoreInfo.getProductId();
					packageProductIds.put(packageId, productId);

					startPurchase(productId, packageId, "subs");

				}
			}
		}

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Maps three plan labels to localized names. Any other label, such as the bundle and top-up
	 * labels, is returned unchanged.
	 */
	private String localizePlanName(String label) {

		if (label.equals(LABEL_PREMIUM)) {
			label = getResources().getString(ResourceIds.StringIds.premiumPlanName);
		} else if (label.equals(LABEL_BASIC)) {
			label = getResources().getString(ResourceIds.StringIds.basicPlanName);
		} else if (label.equals(LABEL_DISNEY)) {
			label = getResources().getString(ResourceIds.StringIds.disneyPlanName);
		}

		return label;
	}

	/**
	 * Returns the currency of the stored price for a SKU, or the literal "UN KNOW" when no price
	 * has been stored under it.
	 */
	private String getPriceCurrency(String sku) {
		String priceCurrency = "UN KNOW";

		PriceStoreInfo priceStoreInfo = priceStoreInfoByCode.get(sku);

		if (priceStoreInfo != null) {
			priceCurrency = priceStoreInfo.getPriceCurrency();
		}

		return priceCurrency;
	}

	/**
	 * Returns "0" for a card with no formatted price yet. setPlanPriceText treats that as no
	 * price, and showPaymentChoices parses it as 0.
	 */
	private CharSequence getPriceText(PriceIItemView priceView) {
		CharSequence value = priceView.getFormattedPrice();

		if (TextUtils.isEmpty(value))
			value = "0";

		return value;
	}

	/**
	 * Returns the card view for a plan code, or null for any code not listed, which callers treat
	 * as nothing to do. Codes must be non-null; applyPlanVisibility checks that first.
	 */
	private View findPlanView(String code) {
		if (code.equals(PLAN_FULL)) {
			return fullPlanLayout;
		} else if (code.equals(PLAN_PREMIUM)) {
			return premPlanLayout;
		} else if (code.equals(PLAN_DISNEY)) {
			return disneyGroup;
		} else if (code.equals(PLAN_DISNEY_FULL)) {
			return disneyFullGroup;
		} else if (code.equals(PLAN_DISNEY_PREMIUM)) {
			return disneyPremiumGroup;
		} else if (code.equals(PLAN_DISNEY_TOP_FULL)) {
			return disneyTopFullGroup;
		} else if (code.equals(PLAN_DISNEY_TOP_PREMIUM)) {
			return disneyTopPremiumGroup;
		}

		return null;
	}

	/**
	 * Classifies selectedSku by substring: prem.1m gives monthly-subscription and full.1y gives
	 * yearly-subscription. A null or unmatched SKU gives "not found".
	 */
	private String getSubscriptionType() {
		if (selectedSku == null) {
			return "not found";
		}

		if (selectedSku.contains("1m")) {
			return "monthly-subscription";
		} else if (selectedSku.contains("1y")) {
			return "yearly-subscription";
		}

		return "not found";
	}

	/**
	 * Picks one of two banner pages by isThaiLocale. Both pages share one host, which isBannerHost
	 * compares against.
	 */
	private String getBannerUrl() {
		String bannerUrl;

		if (isThaiLocale()) {
			bannerUrl = "https://buffet.example/external/buffetpackage/h";
		} else {
			bannerUrl = "https://buffet.example/external/buffetpackage/v";
		}
		return bannerUrl;
	}

	/**
	 * True only for an https URL whose host equals the banner host, ignoring case. Any other
	 * scheme, a missing host or a different host gives false, and those URLs never get the user id
	 * and token appended.
	 */
	private boolean isBannerHost(String url) {
		Uri target = Uri.parse(url);
		String bannerHost = Uri.parse(getBannerUrl()).getHost();
		return "https".equalsIgnoreCase(target.getScheme()) && target.getHost() != null
				&& target.getHost().equalsIgnoreCase(bannerHost);
	}

	/**
	 * Compares each row's price with the next one, and the last row with itself, stopping at the
	 * first mismatch. Example: prices 129, 129, 149 give true at the second pair. An empty list or
	 * a single row gives false.
	 */
	private boolean hasPriceDifference(ArrayList<NewPurchasableItemInfo> purchaseItems) {
		boolean hasDifferent = false;
		int count = purchaseItems.size();
		for (int i = 0; i < count; i++) {

			int next = i + 1;
			if (next >= count)
				next = count - 1;

			NewPurchasableItemInfo item1 = purchaseItems.get(i);
			NewPurchasableItemInfo item2 = purchaseItems.get(next);
			if (item1.getPrice() != item2.getPrice()) {
				hasDifferent = true;
				break;
			}
		}
		return hasDifferent;
	}

	/**
	 * Finds every view, sets up the feature tables and plan cards, and configures the banner
	 * WebView and the period radios. Order matters: the plan layouts start hidden so that only
	 * applyPlanVisibility reveals them, and the catalog states are computed before bindPlanNames
	 * reads them. Every price item must also be wired before the final yearly click toggles their
	 * visibility. It runs from both onCreateView and onRootLayoutCreated, each time on a newly
	 * inflated root view.
	 */
	private void initViews() {
		bannerContainer = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.bannerContainer);
		disneyPlanLayout = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.disneyPlanLayout);
		fullPlanLayout = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.fullPlanLayout);
		premPlanLayout = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.premPlanLayout);
		progressBar = (ProgressBar) rootView.findViewById(ResourceIds.ViewIds.progressBar);
		premiumGroup = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.premiumPlanGroup);
		fullGroup = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.fullPlanGroup);
		disneyGroup = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.disneyPlanGroup);
		disneyTopFullGroup = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.disneyTopFullPlanGroup);
		disneyTopPremiumGroup = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.disneyTopPremiumPlanGroup);
		disneyPremiumGroup = rootView.findViewById(ResourceIds.ViewIds.disneyPremiumPlanGroup);
		disneyFullGroup = rootView.findViewById(ResourceIds.ViewIds.disneyFullPlanGroup);

		// Both difference labels share one view id, so each is searched for inside its own bundle
		// group.
		fullDiffView = (TextView) disneyFullGroup.findViewById(ResourceIds.ViewIds.priceDifferenceText);
		premDiffView = (TextView) disneyPremiumGroup.findViewById(ResourceIds.ViewIds.priceDifferenceText);

		loadCatalogInfo();

		disneyPlanLayout.setVisibility(View.GONE);
		fullPlanLayout.setVisibility(View.GONE);
		premPlanLayout.setVisibility(View.GONE);

		disneyPremiumGroup.setVisibility(View.GONE);
		disneyFullGroup.setVisibility(View.GONE);

		fullPriceGroup = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.fullFeatureGroup);
		disneyPriceGroup = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.disneyFeatureGroup);
		premPriceGroup = (ViewGroup) rootView.findViewById(ResourceIds.ViewIds.premFeatureGroup);

		// Each state array drives one feature table: basicPlanStates drives the disneyPriceGroup
		// table, fullPlanStates the fullPriceGroup table, and disneyPlanStates the premPriceGroup
		// table.
		bindPlanNames(basicPlanStates, disneyPriceGroup);
		bindPlanNames(fullPlanStates, fullPriceGroup);
		bindPlanNames(disneyPlanStates, premPriceGroup);

		initDisneyPlans(disneyGroup);
		initPremiumPlans(premiumGroup);
		initFullPlans(fullGroup);
		initDisneyPremiumPlans(disneyPremiumGroup);
		initDisneyFullPlans(disneyFullGroup);
		initDisneyTopPremiumPlans(disneyTopPremiumGroup);
		initDisneyTopFullPlans(disneyTopFullGroup);

		webView = (WebView) rootView.findViewById(ResourceIds.ViewIds.bannerWebView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Size the banner to its 1536x553 aspect ratio
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// isThaiLocale picks the axis. When it is true, the banner spans the width and
				// takes its height from it: a 1080-pixel-wide view gets 1080*553/1536 = 388, or
				// 1536 while the width is still 0. Otherwise the banner spans the height: a
				// 600-pixel-tall view gets width 600*553/1536 = 216, or 553 when the height is 0.
				// The container's orientation switches to match.
				boolean isThai = isThaiLocale();

				if (isThai) {
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					int width = view.getWidth() * 553 / 1536;
					params.height = width > 0 ? width : 1536;
					bannerContainer.setOrientation(LinearLayout.VERTICAL);

				} else {
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					int height = view.getHeight() * 553 / 1536;
					params.width = height > 0 ? height : 553;
					bannerContainer.setOrientation(LinearLayout.HORIZONTAL);
				}

				view.setLayoutParams(params);
			}

			// Every link tap is tracked and handed to DeepLinkHandler instead of loading in the
			// WebView, which is why this returns true. For registered users, links to the banner
			// host get the user id and access token appended as a query.
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("buy-package-banner","link", url, getActivity());
				if (UserSessionManager.getInstance().getUserSession().isRegistered() && isBannerHost(url)) {
					url += "?userid=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId() + "&accesstoken=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
				}

				// A message from the deep link starts an in-app price query for its URL and id,
				// but only for a registered user.
				new DeepLinkHandler(serviceObserveManager, getActivity(), url, new DownloadCallbackAdapter() {
					@Override
					public void onMessage(String url, String id) {
						if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {

							SettingManager.getInstance().getListener().setLoading(false);
							return;
						}

						startPurchase(url, id, "inapp");
					}
				});

				return true;
			}
		});

		webView.loadUrl(getBannerUrl());

		monthlyRadio = (RadioButton) rootView.findViewById(ResourceIds.ViewIds.monthlyRadio);
		yearlyRadio = (RadioButton) rootView.findViewById(ResourceIds.ViewIds.yearlyRadio);

		monthlyRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMonthlyPlans();
			}
		});

		yearlyRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showYearlyPlans();
			}
		});

		// Selects the yearly period by default, which also runs showYearlyPlans.
		yearlyRadio.performClick();
		rootView.requestLayout();
	}

	private void loadCatalogInfo() {
		applyCatalogAvailability(0);
	}

	/**
	 * Resets the three state arrays to their defaults, then marks a feature UNAVAILABLE in all
	 * three tables when the selected catalog lacks it: the book at index 0, audio at 1, the
	 * magazine at both 2 and 3, and the dsny books at 4. With no catalog yet, it registers a
	 * pending action on CatalogStore that reruns this later, and the defaults stay in place until
	 * then.
	 */
	private void applyCatalogAvailability(int id) {
		basicPlanStates[0] = PLAN_TYPE_PREMIUM;
		basicPlanStates[1] = PLAN_TYPE_PREMIUM;
		basicPlanStates[2] = PLAN_TYPE_PREMIUM;
		basicPlanStates[3] = PLAN_TYPE_PREMIUM;
		basicPlanStates[4] = PLAN_TYPE_BASIC;
		fullPlanStates[0] = PLAN_TYPE_PREMIUM;
		fullPlanStates[1] = PLAN_TYPE_PREMIUM;
		fullPlanStates[2] = PLAN_TYPE_BASIC;
		fullPlanStates[3] = PLAN_TYPE_PREMIUM;
		fullPlanStates[4] = PLAN_TYPE_DISNEY;
		disneyPlanStates[0] = PLAN_TYPE_BASIC;
		disneyPlanStates[1] = PLAN_TYPE_BASIC;
		disneyPlanStates[2] = PLAN_TYPE_BASIC;
		disneyPlanStates[3] = PLAN_TYPE_BASIC;
		disneyPlanStates[4] = PLAN_TYPE_DISNEY;

		CatalogInfo catalog = CatalogStore.getInstance().getSelectedCatalog();

		if (catalog == null) {
			Runnable action = new Runnable() {

				@Override
				public void run() {
					loadCatalogInfo();
				}
			};

			CatalogStore.getInstance().setPendingAction(action);
			return;
		}

		if (catalog.getCatalogBook() == null) {
			basicPlanStates[0] = PLAN_TYPE_UNAVAILABLE;
			fullPlanStates[0] = PLAN_TYPE_UNAVAILABLE;
			disneyPlanStates[0] = PLAN_TYPE_UNAVAILABLE;
		}

		if (catalog.getCatalogAudio() == null) {
			basicPlanStates[1] = PLAN_TYPE_UNAVAILABLE;
			fullPlanStates[1] = PLAN_TYPE_UNAVAILABLE;
			disneyPlanStates[1] = PLAN_TYPE_UNAVAILABLE;
		}

		if (catalog.getCatalogMagazine() == null) {
			basicPlanStates[2] = PLAN_TYPE_UNAVAILABLE;
			fullPlanStates[2] = PLAN_TYPE_UNAVAILABLE;
			disneyPlanStates[2] = PLAN_TYPE_UNAVAILABLE;

			basicPlanStates[3] = PLAN_TYPE_UNAVAILABLE;
			fullPlanStates[3] = PLAN_TYPE_UNAVAILABLE;
			disneyPlanStates[3] = PLAN_TYPE_UNAVAILABLE;
		}

		if (catalog.getCatalogDisneyBooks() == null) {
			basicPlanStates[4] = PLAN_TYPE_UNAVAILABLE;
			fullPlanStates[4] = PLAN_TYPE_UNAVAILABLE;
			disneyPlanStates[4] = PLAN_TYPE_UNAVAILABLE;
		}
	}

	/**
	 * True only when a promotion is loaded, flagged active, and its package id equals the given
	 * id; callers pass SKUs here.
	 */
	final boolean isPromoActive(final String packageId) {

		if(promotionInfo == null)
			return false;

		return promotionInfo.isPromoActive() && packageId.equals(promotionInfo.getPackageId());
	}

	/**
	 * Returns true only when DisplayUtils reports screen orientation 1 or 9 for the current
	 * activity; it reads no locale setting.
	 */
	private boolean isThaiLocale() {

		int id = DisplayUtils.getScreenOrientation(AppConfig.getInstance().getCurrentActivity());

		return id == 1 || id == 9;
	}

	/**
	 * Starts in-app billing directly from a store price, using its Google SKU, product id and
	 * price as the value.
	 */
	final void startPurchaseFromPriceStore(PriceStoreInfo storeInfo, String itemType) {
		startInAppBilling(storeInfo.getSkuFromGoogle(), storeInfo.getProductId(), String.valueOf(storeInfo.getPrice()), itemType);
	}

	/**
	 * Creates the fragment with a SKU and package id stored as arguments under KEY_BUNDLE_SKU and
	 * KEY_BUNDLE_PACKAGE_ID.
	 */
	public static BuyPackageFragment newInstance(String sku, String packageId) {
		BuyPackageFragment fragment = new BuyPackageFragment();

		Bundle args = new Bundle();
		args.putString(KEY_BUNDLE_SKU, sku);
		args.putString(KEY_BUNDLE_PACKAGE_ID, packageId);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Restarts a price query for the saved SKU and package id as an in-app item.
	 */
	private void restorePendingPurchase(final String sku, final String packageId) {
		startPurchase(sku, packageId, "inapp");
	}

	/**
	 * Shows a cancellable wait dialog, then asks the server whether the account may buy packageId.
	 * On a failure or a refusal it shows the server's message. On approval, inApp chooses between
	 * Play billing, where productId becomes the billing SKU, and the web payment page.
	 */
	void showPurchaseConfirm(final String packageId, final boolean inApp, final String productId, final String valueToSum, final String itemType) {

		waitDialog = new AutoDismissDialog(getActivity());
		waitDialog.showWithCancelListener(true, getResources().getString(ResourceIds.StringIds.pleaseWait), waitDialogCancelListener);

		serviceObserveManager.requestUserPreference(packageId, new ResultCallback<PurchaseStatusList>() {

			@Override
			public void onRequestFailure(ErrorData error) {
				waitDialog.dismissDialog();
				String title = "Error!";
				DialogHelper.showTwoButtonDialog(getActivity(), false, title, error.getMessage(), "OK", null, true, false, null, null);
			}

			@Override
			public void onRequestSuccess(PurchaseStatusList result) {
				waitDialog.dismissDialog();

				if (result.getData().getCanPurchase()) {

					if (inApp)
						startInAppBilling(productId, packageId, valueToSum, itemType);
					else{

						startWebPayment(packageId, valueToSum);
					}

				} else {
					String title = "Existing package found";
					DialogHelper.showTwoButtonDialog(getActivity(), false, title, result.getData().getUserMessage(), "OK", null, true, false, null, null);
				}
			}
		});
	}

	/**
	 * Fetches the promotion JSON with OkHttp, decodes its data object into BannerPromotionInfo
	 * with Gson, and then reloads the purchasable items. Unsuccessful responses, network failures
	 * and JSON errors leave promotionInfo as it was.
	 */
	private void loadPromotion() {

		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url("https://cdn.example/buffet/promotions/promotion.json")
				.build();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					try {
						JSONObject jsonResponse = new JSONObject(response.body().string());
						jsonResponse = jsonResponse.getJSONObject("data");

						com.google.gson.Gson gson = new com.google.gson.Gson();

						promotionInfo = gson.fromJson(jsonResponse.toString(), BannerPromotionInfo.class);

						loadPurchasableItems();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Request request, IOException exception) {

			}
		});
	}

	/**
	 * Shows the progress bar and fetches the device's payment items. A success builds a map from
	 * trimmed product code to item, putting null codes under the empty key and letting a later
	 * duplicate replace an earlier one. That map is stored as the PAYMENT_CHANNEL_2C2P catalogue,
	 * and the chain moves on to loadPurchasablePlan. A failure also moves on, but a null result or
	 * null data stops the chain.
	 */
	private void loadPurchasableItems() {
		progressBar.setVisibility(View.VISIBLE);
		final ResultCallback<PurchasableItemsRequest> callback = new ResultCallback<PurchasableItemsRequest>() {
			@Override
			public void onRequestSuccess(PurchasableItemsRequest result) {
				if (result == null || result.getData() == null)
					return;
				Map<String, NewPurchasableItemInfo> items = new HashMap<>();

				for (NewPurchasableItemInfo newPurchasableItemInfo : ((PurchasableItemsResponse) result.getData()).getItems()) {

					String productCode = newPurchasableItemInfo.getProductCode();

					if (newPurchasableItemInfo.getProductCode() == null)
						productCode = "";

					items.put(productCode.trim(), newPurchasableItemInfo);
				}

				purchasableItemsByProvider.put(PAYMENT_CHANNEL_2C2P, items);
				loadPurchasablePlan();
			}

			@Override
			public void onRequestFailure(ErrorData error) {
				loadPurchasablePlan();
			}
		};

		serviceObserveManager.requestPaymentTransactions(AppConfig.getInstance().getDeviceId(), callback);
	}

	/**
	 * Queries the price for one product on a BackgroundTask through PriceQueryTask, which receives
	 * this fragment, the package id, the product id and the item type, in that order.
	 */
	public void startPurchase(final String productId, final String packageId, final String itemType) {

		common.concurrent.task.BackgroundTask bg = new common.concurrent.task.BackgroundTask<>();
		bg.setTaskBody(new PriceQueryTask(this, packageId, productId, itemType));
		bg.execute();
	}

	/**
	 * Records the SKU and price text so onActivityResult can attribute the outcome, then opens the
	 * web payment page.
	 */
	private void startWebPayment(final String packageId, final String priceText) {
		selectedSku = packageId;
		selectedPrice = priceText;
		openWebPayment(packageId);
	}

	/**
	 * Fetches payment methods and stores them as the PAYMENT_CHANNEL_SMART catalogue, keyed the
	 * same way as in loadPurchasableItems, then reloads the PAYMENT_CHANNEL_2C2P items. Failures
	 * are ignored.
	 */
	private void loadSmartPaymentItems() {
		serviceObserveManager.requestPaymentMethods(new ResultCallback<PurchasableItemsRequest>() {

			@Override
			public void onRequestSuccess(PurchasableItemsRequest result) {
				if (result == null || result.getData() == null)
					return;
				Map<String, NewPurchasableItemInfo> items = new HashMap<>();

				for (NewPurchasableItemInfo newPurchasableItemInfo : ((PurchasableItemsResponse) result.getData()).getItems()) {

					String productCode = newPurchasableItemInfo.getProductCode();

					if (newPurchasableItemInfo.getProductCode() == null)
						productCode = "";

					items.put(productCode.trim(), newPurchasableItemInfo);
				}

				purchasableItemsByProvider.put(PAYMENT_CHANNEL_SMART, items);
				loadPurchasableItems();
			}

			@Override
			public void onRequestFailure(ErrorData error) {

			}
		});
	}

	/**
	 * Opens BuyWebMainView on the credit-card item's payment URL, with the user id and a redirect
	 * link appended, and passes that redirect as the callback URL. It needs a PAYMENT_CHANNEL_2C2P
	 * entry for packageId whenever any provider map exists. Because it is started from the
	 * fragment itself, its result arrives directly in onActivityResult with REQUEST_CODE_PURCHASE.
	 */
	private void openWebPayment(String packageId) {

		if (purchasableItemsByProvider.size() > 0) {

			Intent web = new Intent(getActivity(), BuyWebMainView.class);
			String linkRedirect = "http://payment-result.example/info.aspx";

			String paymentUrl = purchasableItemsByProvider.get(PAYMENT_CHANNEL_2C2P).get(packageId).getPaymentUrl() + "?userId=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId() + "&url=" + linkRedirect;

			web.putExtra("key_callback_url", linkRedirect);
			web.putExtra("url", paymentUrl);
			startActivityForResult(web, REQUEST_CODE_PURCHASE);
		}
	}

	/**
	 * Sends a screen view with the catalog's country code as custom dimension 10. Nothing is sent
	 * when no catalog or country code is known.
	 */
	private void trackScreenView(String buyPackage) {
		CatalogInfo catalog = CatalogStore.getInstance().getSelectedCatalog();

		if (catalog == null || catalog.getCountryCode() == null)
			return;

		com.google.android.gms.analytics.Tracker t = ((AnalyticsApplication) (getActivity().getApplication())).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
		t.setScreenName(buyPackage);
		t.send(((com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder) new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().setCustomDimension(10, catalog.getCountryCode())).build());
	}

	/**
	 * Binds the five feature rows of one table, pairing index i of the state array with the i-th
	 * label and row. The arrays must keep a length of five.
	 */
	private void bindPlanNames(int[] state, ViewGroup planGroup) {
		String[] labels = {
				getResources().getString(ResourceIds.StringIds.bookFeatureLabel),
				getResources().getString(ResourceIds.StringIds.audioFeatureLabel),
				getResources().getString(ResourceIds.StringIds.magazineFeatureLabel),
				getResources().getString(ResourceIds.StringIds.magazineExtraFeatureLabel),
				getResources().getString(ResourceIds.StringIds.disneyFeatureLabel),

		};

		View[] planRowViews = new View[] {
				planGroup.findViewById(ResourceIds.ViewIds.bookFeatureRow),
				planGroup.findViewById(ResourceIds.ViewIds.audioFeatureRow),
				planGroup.findViewById(ResourceIds.ViewIds.magazineFeatureRow),
				planGroup.findViewById(ResourceIds.ViewIds.magazineExtraFeatureRow),
				planGroup.findViewById(ResourceIds.ViewIds.disneyFeatureRow),
		};

		for (int i = 0; i < state.length; i++) {
			int plan = state[i];
			String label = labels[i];
			View row = planRowViews[i];

			bindPlanRow(plan, row, label);
		}
	}

	/**
	 * Saves a flag in the account preferences that hides the trial menu after a purchase.
	 */
	private void hideTrialMenu() {
		AppPreferences.getAccountPrefs(getActivity()).edit().putBoolean("key_hide_menu_trial", true).apply();
	}

	/**
	 * Labels a feature row and picks its icon by state, hiding the row for UNAVAILABLE or any
	 * unknown state.
	 */
	private void bindPlanRow(int state, View textView, String label) {
		ImageView image = (ImageView) textView.findViewById(ResourceIds.ViewIds.featureIcon);
		TextView labelText = (TextView) textView.findViewById(ResourceIds.ViewIds.featureLabel);

		labelText.setText(label);
		textView.setVisibility(View.VISIBLE);

		if (state == PLAN_TYPE_BASIC) {
			image.setImageResource(ResourceIds.DrawableIds.basicIncludedIcon);
		} else if (state == PLAN_TYPE_PREMIUM) {
			image.setImageResource(ResourceIds.DrawableIds.premiumIncludedIcon);
		} else if (state == PLAN_TYPE_DISNEY) {
			image.setImageResource(ResourceIds.DrawableIds.disneyIncludedIcon);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the card title from localizePlanName. The empty click listener makes the title
	 * container clickable, so taps on it are consumed there.
	 */
	private void bindPlanCard(View viewGroup, String label, String desc) {

		TextView title = (TextView) viewGroup.findViewById(ResourceIds.ViewIds.planTitleText);
		RelativeLayout titleContainer = (RelativeLayout) viewGroup.findViewById(ResourceIds.ViewIds.planTitleContainer);

		title.setText(localizePlanName(label));

		titleContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Writes a yearly price divided by 12 into a plan table's monthly-equivalent label, with
	 * grouping and at most two decimals: 1188 gives 99, 1290 gives 107.5, and 12990 gives 1,082.5.
	 * It only writes for plans recorded in planViewsByCode. The full and premium cases also
	 * require the recorded view to be that plan's layout. dsny SKUs other than dsny.1y and the two
	 * top-up yearly SKUs write nothing.
	 */
	public void showMonthlyEquivalent(PriceStoreInfo storeInfo, String sku) {

		if (planViewsByCode.size() == 0)
			return;

		String text = new DecimalFormat("#,###.##").format(storeInfo.getPrice() / 12.0);

		if (sku.equals(SKU_FULL_YEARLY)) {
			View fullView = planViewsByCode.get(PLAN_FULL);
			if (fullView == null)
				return;
			if (fullView.equals(fullPlanLayout)) {
				TextView monthlyText = (TextView) fullPriceGroup.findViewById(ResourceIds.ViewIds.monthlyEquivalentText);
				monthlyText.setText(text + " " + storeInfo.getPriceCurrency());
				monthlyText.setTextColor(getResources().getColor(ResourceIds.ColorIds.fullPlanColor));
			}
		} else if (sku.equals(SKU_PREMIUM_YEARLY)) {
			View premView = planViewsByCode.get(PLAN_PREMIUM);
			if (premView == null)
				return;
			if (premView.equals(premPlanLayout)) {
				TextView monthlyText = (TextView) premPriceGroup.findViewById(ResourceIds.ViewIds.monthlyEquivalentText);
				monthlyText.setText(text + " " + storeInfo.getPriceCurrency());
				monthlyText.setTextColor(getResources().getColor(ResourceIds.ColorIds.premiumPlanColor));
			}
		} else if (sku.contains(PLAN_DISNEY)) {
			View diasneyView;
			// All dsny cases share the single label in disneyPriceGroup, so the last yearly price
			// to arrive sets its text.
			TextView monthlyText = (TextView) disneyPriceGroup.findViewById(ResourceIds.ViewIds.monthlyEquivalentText);

			if (sku.equals(SKU_DISNEY_YEARLY)) {

				diasneyView = planViewsByCode.get(PLAN_DISNEY);

				if (diasneyView == null)
					return;

				monthlyText.setText(text + " " + storeInfo.getPriceCurrency());

			} else if (sku.equals(SKU_DISNEY_TOP_FULL_YEARLY)) {

				diasneyView = planViewsByCode.get(PLAN_DISNEY_TOP_FULL);

				if (diasneyView == null)
					return;

				monthlyText.setText(text + " " + storeInfo.getPriceCurrency());

			} else if (sku.equals(SKU_DISNEY_TOP_PREMIUM_YEARLY)) {

				diasneyView = planViewsByCode.get(PLAN_DISNEY_TOP_PREMIUM);

				if (diasneyView == null)
					return;

				monthlyText.setText(text + " " + storeInfo.getPriceCurrency());
			}
		}
	}

	/**
	 * Creates the error dialog once and reuses it. The dialog is shown only when it is not already
	 * showing, so failures from several price items open a single dialog.
	 */
	public void showNetworkErrorDialog() {
		if (networkErrorDialog == null) {
			networkErrorDialog = DialogHelper.createTwoButtonDialog(getActivity(), false,
					getContext().getString(ResourceIds.StringIds.networkErrorTitle), getContext().getString(ResourceIds.StringIds.networkErrorMessage), getContext().getString(ResourceIds.StringIds.networkErrorConfirm), getContext().getString(ResourceIds.StringIds.networkErrorCancel), false, false,
					new DialogHelper.OnConfirmListener() {
						@Override
						public void onConfirmClick() {
							networkErrorDialog.dismiss();
						}
					}, null, null);
		}

		if (networkErrorDialog != null && !networkErrorDialog.isShowing()) {
			DialogUtils.showDialog(getActivity(), networkErrorDialog);
		}
	}

	/**
	 * Inflates a fresh root view, runs initViews on it and adds it to the root, then binds the
	 * cached store or starts the load from loadPurchasablePlan.
	 */
	@Override
	protected void onRootLayoutCreated() {
		LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		rootView = inflater.inflate(ResourceIds.LayoutIds.buyPackageFragment, null);
		rootView.setBackgroundColor(Color.WHITE);
		initViews();

		addToRoot(rootView);

		// dynamicStoreCore is set only after a successful store load, so the first creation always
		// fetches.
		if (dynamicStoreCore == null)
			loadPurchasablePlan();
		else
			bindDynamicStore(dynamicStoreCore);
	}

	/**
	 * Each price card calls this as its error callback. The card's container stops responding to
	 * taps, so its payment chooser cannot open, and the network error dialog appears.
	 */
	@Override
	public void onPriceLoaded(final String sku, PriceIItemView request) {

		request.getContainer().setEnabled(false);
		request.getContainer().setClickable(false);
		showNetworkErrorDialog();
	}

	/**
	 * Handles three request codes. For REQUEST_CODE_PURCHASE, a non-OK result, missing data or a
	 * false purchase_result counts as failure. A success saves the timestamped credit-card item
	 * for the account, logs the purchase with selectedSku and selectedPrice, and refreshes
	 * everything when the dialog is confirmed. REQUEST_CODE_IN_APP_BILLING refreshes on OK, and
	 * code 9999 reloads the store for the TEST extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_PURCHASE) {
			if (resultCode != Activity.RESULT_OK || data == null) {
				getActivityTracker().trackSubscriptionResult(selectedSku, "No", "No");
				((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("buy-package-subscribe","purchase-cancel", selectedSku, getActivity());
				String title = "Purchase result";
				DialogHelper.showTwoButtonDialog(getActivity(), false, title, "Purchase fail", "OK", null, true, false, null, null);
				return;
			}

			boolean result = data.getExtras().getBoolean("purchase_result");
			data.getExtras().getString("message");
			final String inv = data.getExtras().getString("inv");

			if (result) {
				// Looks up the item for the SKU saved by startWebPayment; it must exist in the
				// PAYMENT_CHANNEL_2C2P map for the save to work.
				NewPurchasableItemInfo itemInfo = purchasableItemsByProvider.get(PAYMENT_CHANNEL_2C2P).get(selectedSku);
				itemInfo.setTimeStamp(DateUtils2.currentTimestamp());
				SharedPreferenceUtils.savePurchase(getActivity(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccountKey(), "purchase2c2pSuccess", itemInfo);

				getActivityTracker().trackSubscriptionResult(selectedSku, "No", "Yes");
				// selectedPrice is parsed as a double, e.g. "1290" gives 1290.0.
				FacebookEventLogger.getInstance().logPurchase(getActivity(), StorageHelper.magazinePath, "Subscription", selectedSku, getPriceCurrency(selectedSku), Double.valueOf(selectedPrice));
				InsiderTracker.getInstance().trackTag(getActivity(), "trackBuffetPackagePurchased");
				((AnalyticsApplication) AppConfig.getInstance().getContext()).trackPurchase(inv, selectedSku, packageProductIds.get(selectedSku), getSubscriptionType(), Double.valueOf(selectedPrice), Double.valueOf(selectedPrice), 1, "2c2p", getPriceCurrency(selectedSku), getScreenName());
				((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("buy-package-subscribe","purchased", selectedSku, getActivity());
				hideTrialMenu();
				String title ="Purchase result";
				DialogHelper.showTwoButtonDialog(getActivity(), false, title, "Purchase success", "OK", null, true, false, new DialogHelper.OnConfirmListener() {
					@Override
					public void onConfirmClick() {
						SettingManager.getInstance().getListener().refreshAll();
					}
				}, null);
			} else {
				getActivityTracker().trackSubscriptionResult(selectedSku, "No", "No");
				((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("buy-package-subscribe","purchase-cancel", selectedSku, getActivity());
				String title = "Purchase result";
				DialogHelper.showTwoButtonDialog(getActivity(), false, title, "Purchase fail", "OK", null, true, false, null, null);
			}
		} else if (requestCode == REQUEST_CODE_IN_APP_BILLING) {
			if (resultCode == Activity.RESULT_OK) {
				SettingManager.getInstance().getListener().refreshAll();
				hideTrialMenu();
			}
		} else if (requestCode == 9999) {
			if (resultCode == Activity.RESULT_OK) {
				progressBar.setVisibility(View.VISIBLE);
				loadStoreByCode(data.getStringExtra("TEST"));
			}
		}
	}

	/**
	 * The style is set before super.onCreate, so it is in place before the dialog is created. A
	 * saved state carrying both a SKU and a package id restarts that purchase as an in-app price
	 * query.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.buyPackageDialogTheme);
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			String sku = savedInstanceState.getString(KEY_BUNDLE_SKU);
			String packageId = savedInstanceState.getString(KEY_BUNDLE_PACKAGE_ID);

			if (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(packageId)) {
				restorePendingPurchase(sku, packageId);
			}
		}
	}

	/**
	 * Loads the period suffixes first because the price cards read them, then inflates and wires
	 * the root view and adds it to the root. It returns the superclass view, not rootView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		monthlyPriceSuffix = getActivity().getResources().getString(ResourceIds.StringIds.perMonthSuffix);
		yearlyPriceSuffix = getActivity().getResources().getString(ResourceIds.StringIds.perYearSuffix);
		rootView = inflater.inflate(ResourceIds.LayoutIds.buyPackageFragment, container, false);
		setupMagazinePremiumButton();
		initViews();
		addToRoot(rootView);

		return view;

	}

	@Override
	public void onConnected(Bundle arg0) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	/**
	 * Unbinds only while connected, since billingService is null both before the connection and
	 * after a disconnect.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (billingService != null)
			getActivity().unbindService(billingConnection);
	}

	/**
	 * Pauses ImageLoader while the fragment is paused; onResume resumes it.
	 */
	@Override
	public void onPause() {
		ImageLoader.getInstance().pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ImageLoader.getInstance().resume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds one fixed key/value pair to the saved state before the superclass writes its own.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Registers for forwarded results, tracks the screen, starts both request managers and binds
	 * the billing service. The Play store package is set explicitly because Android requires
	 * explicit intents to bind services. The connection callback then starts the data load.
	 */
	@Override
	public void onStart() {
		super.onStart();

		MainThreadBus.getInstance().register(activityResultListener);
		trackScreenView(getScreenName());
		spiceManager.start(getActivity());
		serviceObserveManager.start(getActivity());

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		getActivity().bindService(intent, billingConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Undoes the registrations made in onStart except the billing binding, which onDestroy
	 * releases.
	 */
	@Override
	public void onStop() {
		spiceManager.shouldStop();
		serviceObserveManager.stop();
		MainThreadBus.getInstance().unregister(activityResultListener);
		super.onStop();
	}

	@Override
	protected String getScreenName() {
		return "buy-package";
	}

	@Override
	public void update(Observable observable, Object data) {

	}


}
