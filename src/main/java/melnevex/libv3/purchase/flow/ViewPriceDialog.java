/*
 * Dialog fragment that shows an issue's cover, title and purchase options, and turns taps into
 * purchases or opening the issue. setIssueInfo must be called before the fragment is created,
 * because onCreate, setupPriceList and initService all read issueInfo. onCreateView inflates and
 * fills the list once. onStart starts the request manager and in-app billing, whose result
 * triggers price queries, and fetches free-access info that may append buffet and free items.
 * onStop stops both services, and subclasses decide what a purchase or buffet request does.
 */
package melnevex.libv3.purchase.flow;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import app.config.AppFeatureFlags;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.purchase2.FreeIssueItem;
import melnevex.libv3.purchase2.SourcedPurchaseItem;
import melnevex.libv3.purchase.options.content.ContentInfo;
import melnevex.libv3.purchase.item.GooglePlayPriceItem;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.service.play.billing.BillingHelper;
import melnevex.libv3.service.shop.ObMeFreeInfo;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.widget.PurchaseListAdapter;

import org.json.JSONObject;

public abstract class ViewPriceDialog extends BaseAnalyticsFragment {

	private PurchaseListAdapter priceAdapter;
	/**
	 * Handed to the adapter in setupPriceList. queryInAppPrice changes price text on these same
	 * items and then redraws the list.
	 */
	private List<PriceItem> priceItems = new ArrayList<>();

	private FragmentActivity activity;
	private RecyclerView recyclerView;

	private ContentInfo issueInfo;
	private ImageView coverImage;
	private TextView titleText;
	private TextView subtitleText;
	private ImageView closeButton;

	private BillingHelper billingService;
	/**
	 * Runs the free-info requests and is given to each purchase flow; it is started in onStart and
	 * stopped in onStop.
	 */
	private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

	/**
	 * Integer content type code, compared with ContentType int values to choose the subtitle and
	 * the free-info request.
	 */
	private int contentType;

	private ImageView freeBadge;
	private ImageView closeIcon;

	/**
	 * Cached root view, so the views and list are set up only once per dialog instance.
	 */
	private View contentView;

	/**
	 * Keeps the free items from being appended again when initService runs on a later onStart.
	 */
	private boolean priceLoaded = false;
	/**
	 * Set in onCreate; onItemClick uses it to choose between buying the item and opening the
	 * accessible issue.
	 */
	private boolean canAccess;

	/**
	 * Copies the given items into this dialog's own list, so later changes to the caller's list
	 * don't affect it.
	 */
	public ViewPriceDialog(FragmentActivity activity, int contentType, List<PriceItem> priceItemList) {
		this.activity = activity;
		this.contentType = contentType;
		this.priceItems.clear();
		this.priceItems.addAll(priceItemList);
		priceLoaded = false;
	}

	@Override
	public void update(Observable observable, Object o) {

	}

	@Override
	protected String getScreenName() {
		return null;
	}

	private void bindViews(View contentView) {
		coverImage = (ImageView) contentView.findViewById(R.id.iv_cover);
		titleText = (TextView) contentView.findViewById(R.id.tv_title);
		subtitleText = (TextView) contentView.findViewById(R.id.tv_subtitle);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_price);
		closeButton = (ImageView) contentView.findViewById(R.id.iv_close_button);
		freeBadge = (ImageView) contentView.findViewById(R.id.iv_free_badge);
	}

	@Override
	protected void onRootLayoutCreated() {

	}

	/**
	 * Each call builds a new flow bound to this dialog's request manager, content type and issue.
	 * A completed or already-owned purchase calls onPurchaseRequested, and a finished flow
	 * dismisses the dialog. A required login shows a toast, clears the loading state and
	 * dismisses.
	 */
	private PurchaseFlow createPurchaseDialog() {

		return new PurchaseFlow(activity, spiceManager, contentType, issueInfo) {
			@Override
			public void onAlreadyPurchased() {
				onPurchaseRequested();
			}

			@Override
			public void onPurchaseFinished() {

				DialogUtils.dismissSafely(ViewPriceDialog.this, true);
			}

			@Override
			public void onLoginRequired() {
				DialogUtils.showToast(ViewPriceDialog.this.getActivity(), "Please Login", Toast.LENGTH_SHORT);
				SettingManager.getInstance().getListener().setLoading(false);
				DialogUtils.dismissSafely(ViewPriceDialog.this, true);
			}
		};
	}

	/**
	 * Queries store prices only for billing items of the two in-app kinds; every other item keeps
	 * the price text it came with.
	 */
	private void consumePendingPurchases() {
		for (PriceItem item : priceItems) {
			if (item instanceof GooglePlayPriceItem && (item.getPriceItemType() == PriceItem.PriceItemType.INAPP
					|| item.getPriceItemType() == PriceItem.PriceItemType.INAPP_ONEPRICE)) {
				queryInAppPrice((GooglePlayPriceItem) item);
			}
		}
	}

	/**
	 * Posted through runOnUiThread from the billing callback to redraw the list after price text
	 * changes.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshPriceList();
		}
	};

	/**
	 * Returns an empty list when the bundle or its item list is missing or empty, so callers can
	 * iterate without null checks.
	 */
	private List<String> getOwnedSkus(BillingHelper billingService) {
		ArrayList<String> ownedSkus = new ArrayList<>();
		Bundle ownedItems = billingService.getPurchaseBundle("inapp");
		if (ownedItems != null
				&& ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null
				&& ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size() > 0) ownedSkus
						.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
		return ownedSkus;
	}

	/**
	 * Needs bindViews to have run first, because it uses the list view and header views found
	 * there.
	 */
	private void setupPriceList() {
		priceAdapter = new PurchaseListAdapter(getActivity(), priceItems);
		priceAdapter.setListener(new PurchaseListAdapter.PurchaseActionListener() {
			@Override
			public void onItemClick(PriceItem priceItem, int position) {
				// A tap starts a purchase when the issue isn't accessible or the item is a
				// subscription. Otherwise it opens the issue from the local library, asking for
				// storage permission first.
				if (!canAccess || priceItem.isSubscriptionIssues()) {
					showAddedToCart();
					if (priceItem.getPriceItemType() == PriceItem.PriceItemType.INAPP_ONEPRICE
							|| priceItem.getPriceItemType() == PriceItem.PriceItemType.INAPP) {
						// Only the in-app kinds log the buy click to the server before the flow
						// starts.
						UserPurchaseLogInfo
								.with(issueInfo, priceItem.getPurchaseCode(),
										UserPurchaseLogInfo.ActionCode.USER_CLICK_BUY_BUTTON)
								.logToServer();
					}
					createPurchaseDialog().startPurchase(priceItem, true);
				} else {
					final PermissionRequest permission = new PermissionRequest(activity,
							getString(R.string.permission_storage_message), PermissionRequest.STORAGE_PERMISSIONS);
					if (permission.hasPermissions()) {
						// Opening stops here when the app config doesn't allow the current open
						// mode.
						if (!AppConfig.getInstance().isAllowedToOpen(AppConfig.getInstance().getOpenMode(), -1)) {
							return;
						}
						// The library database is per user, keyed by the user id from the current
						// session's token.
						OrmUserLibraryDatabaseManager ormDb = OrmUserLibraryDatabaseManager
								.getInstance(
										getActivity(),
										String.valueOf(UserSessionManager.getInstance()
												.getUserSession().getAccount().getToken().getUserId()));
						final UserLibraryInfo userLib = ormDb
								.getUserLibraryInfoByIssueCode(issueInfo.getIssueCode());
						// If the issue isn't in the local library, nothing opens.
						if (userLib != null) {
							LoadingDialog loadingDialog = new LoadingDialog(
									getActivity());
							loadingDialog.setCanceledOnTouchOutside(false);
							loadingDialog.startView(getActivity(), userLib,
									userLib.isMatureContent());
						}
					} else {
						permission.start();
					}
				}
			}

			@Override
			public void onFreeInfoUpdate(ObMeFreeInfo freeInfo, boolean buffetPermission) {

				// Unregistered users only get the loading state cleared. Registered users with
				// access trigger the buffet request once storage permission is held. Without
				// access, the buffet click is logged and a detail screen is opened with empty
				// arguments.
				if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
					if (LibraryUtils.canAccessWithPermission(getActivity(), freeInfo.getPermissionLevel(), buffetPermission, false)) {
						final PermissionRequest permission = new PermissionRequest(activity,
								activity.getString(R.string.permission_storage_message), PermissionRequest.STORAGE_PERMISSIONS);
						if (permission.hasPermissions()) {
							onBuffetRequested(freeInfo);
						} else {
							permission.start();
						}
					} else {
						logBuyBuffet();
						SettingManager.getInstance().getListener().openDetail("", "");
					}
				} else {
					SettingManager.getInstance().getListener().setLoading(false);
				}
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
				// Example with three rows: position 0 gets only bottom spacing, position 1 gets
				// both, and position 2 gets only top spacing.
				super.getItemOffsets(outRect, v, parent, state);
				// Spacing above every row but the first, below every row but the last
				if (parent.getChildAdapterPosition(v) > 0) {
					outRect.top = (int) ViewPriceDialog.this.getContext().getResources().getDimension(R.dimen.price_item_spacing);
				}
				if (parent.getChildAdapterPosition(v) < parent.getAdapter().getItemCount() - 1) {
					outRect.bottom = (int) ViewPriceDialog.this.getContext().getResources().getDimension(R.dimen.price_item_spacing);
				}
			}
		});
		recyclerView.setAdapter(priceAdapter);
		priceAdapter.notifyDataSetChanged();
		Glide.with(activity).load(issueInfo.getCoverUrl()).into(coverImage);
		this.titleText.setText(issueInfo.getMagazineName());
		// Magazines and newspapers show the issue name as the subtitle; every other type shows the
		// author.
		if (this.contentType == ContentType.MAGAZINE.getIntValue()
				|| this.contentType == ContentType.NEWSPAPER.getIntValue()) {
			this.subtitleText.setText(issueInfo.getIssueName());
		} else {
			this.subtitleText.setText(issueInfo.getAuthor());
		}
	}

	/**
	 * It only notifies the adapter, so it must not run before setupPriceList has created it.
	 */
	protected void refreshPriceList() {
		priceAdapter.notifyDataSetChanged();
	}

	/**
	 * Reached through the purchase flow's already-purchased hook, for both completed and
	 * already-owned purchases.
	 */
	public abstract void onPurchaseRequested();

	/**
	 * Called from a free-info row once the user is registered, has access and holds storage
	 * permission.
	 */
	public abstract void onBuffetRequested(ObMeFreeInfo freeInfo);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Access is decided once, from the issue code and the session's permission level, so
		// issueInfo must already be set.
		canAccess = LibraryUtils.getInstance2()
				.isIssueAccessible(getActivity(), contentType, issueInfo.getIssueCode(),
						UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel());
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title feature is requested here, right after the dialog is created and before any
		// content is set, which is when the window accepts it.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Later calls return the cached view as it is, keeping its listeners and adapter.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.dialog_view_price, container, false);
			closeIcon = (ImageView) contentView.findViewById(R.id.iv_close_icon);
			closeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
					dismiss();
				}
			});
			bindViews(contentView);
			setupPriceList();
			refreshPriceList();
			return contentView;
		} else {
			return contentView;
		}
	}

	private void showAddedToCart() {
		((AnalyticsApplication) AppConfig.getInstance().getContext())
				.trackEventNoValue("purchase-option-item-click", "buy-alacarte", issueInfo.getMagazineName(), getActivity());
	}

	private void logBuyBuffet() {
		((AnalyticsApplication) AppConfig.getInstance().getContext())
				.trackEventNoValue("purchase-option-item-click", "buy-buffet-package", issueInfo.getMagazineName(), getActivity());
	}

	/**
	 * Fetches the product's details and sets its price text. The text is "Consume" when the code
	 * is among the owned products, the store price otherwise, and "N/A" when the details are
	 * missing or can't be parsed. Every path sets the price to -404 and redraws the list if the
	 * activity is still alive.
	 */
	private void queryInAppPrice(final GooglePlayPriceItem googlePlayPriceItem) {
		billingService.queryPurchaseBundle(googlePlayPriceItem.getPurchaseCode(), new BillingHelper.BundleCallback() {
			@Override
			public void onBundleReceived(Bundle skuDetails) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				if (responseList != null && responseList.size() > 0) {
					final String thisResponse = responseList.get(0);
					try {
						JSONObject object = new JSONObject(thisResponse);
						final String sku = object.getString("price");
						// Example with owned codes a and b: for item b, code a first writes the
						// store price, then b overwrites it with "Consume" and the loop stops. For
						// item c, both codes write the store price. Codes are compared ignoring
						// case.
						if (getOwnedSkus(billingService).size() > 0) {
							for (String owned : getOwnedSkus(billingService)) {
								if (owned.equalsIgnoreCase(googlePlayPriceItem.getPurchaseCode())) {
									googlePlayPriceItem.setPriceText("Consume");
									break;
								} else {
									googlePlayPriceItem.setPriceText(sku);
								}
							}
						} else {
							googlePlayPriceItem.setPriceText(sku);
						}
						googlePlayPriceItem.setPrice(-404);
						// Skipped when the fragment is detached or the activity is finishing,
						// since there is no UI left to redraw.
						if (getActivity() != null && !getActivity().isFinishing()) {
							getActivity().runOnUiThread(refreshTask);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						googlePlayPriceItem.setPrice(-404);
						googlePlayPriceItem.setPriceText("N/A");
						if (getActivity() != null && !getActivity().isFinishing()) {
							getActivity().runOnUiThread(refreshTask);
						}
					}
				} else {
					googlePlayPriceItem.setPrice(-404);
					googlePlayPriceItem.setPriceText("N/A");
					if (getActivity() != null && !getActivity().isFinishing()) {
						getActivity().runOnUiThread(refreshTask);
					}
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Started only if not running; onStop stops it, so a later onStart starts it again.
		if (!spiceManager.isStarted()) {
			spiceManager.start(getActivity());
		}
		// A new helper is created when there is none or its setup isn't done. Its result callback
		// runs consumePendingPurchases, so price queries start from there.
		if (billingService == null || !billingService.isSetupDone()) {
			billingService = new BillingHelper(getActivity(), 0);
			billingService.setListener(new BillingHelper.BillingCallback() {
				@Override
				public void onFailure(int responseCode) {
				}

				@Override
				public void onComplete() {

				}

				@Override
				public void onResult(int responseCode) {
					consumePendingPurchases();
				}

				@Override
				public void onSuccess() {

				}
			});
			billingService.setup();
		}
		initService();
	}

	/**
	 * On success, the free badge shows only when the issue code is non-empty and the app config
	 * grants free permission. In that case a buffet item and a free item built from the result are
	 * appended, once per dialog and only if the adapter exists. A failed request leaves the dialog
	 * unchanged.
	 */
	protected void initService() {
		Log.d("20210424", "ViewPriceDialog initService()");
		requestFreeInfo(issueInfo.getIssueCode(), contentType, new RequestListener<ObMeFreeRequestResult>() {
			@Override
			public void onRequestSuccess(ObMeFreeRequestResult obMeFreeRequestResult) {
				String issueCode = issueInfo.getIssueCode();
				if (issueCode != null && !issueCode.isEmpty()) {
					boolean hasFreePermission = AppConfig.getInstance().hasFreePermission();
					if (hasFreePermission) {
						freeBadge.setVisibility(View.VISIBLE);
						if (priceAdapter != null && !priceLoaded) {
							List<PriceItem> freeItems = new ArrayList<>();
							freeItems.add(new SourcedPurchaseItem(PurchaseListAdapter.ProductType.BUFFET));
							freeItems.add(new FreeIssueItem(obMeFreeRequestResult.getResult(), issueInfo.getContentType(), issueInfo.isDisney()));
							priceAdapter.addItems(freeItems, false);
							priceAdapter.notifyDataSetChanged();
							priceLoaded = true;
						}
					} else {
						freeBadge.setVisibility(View.GONE);
					}
				} else {
					freeBadge.setVisibility(View.GONE);
				}
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}
		});
	}

	/**
	 * BOOK, DISNEYBOOK and NOVEL share one request, AUDIO has its own, and every other type uses
	 * the general request.
	 */
	public void requestFreeInfo(String issueCode, int contentType, RequestListener<ObMeFreeRequestResult> listener) {
		// The free-access request depends on the content type
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestFreeInfo;
		if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()
				|| contentType == ContentType.NOVEL.getIntValue()) {
			requestFreeInfo = ObServiceContext.getInstance()
					.requestMelnevexMeFreeForBook(issueCode, AppConfig.getInstance().getUserToken());
		} else if (contentType == ContentType.AUDIO.getIntValue()) {
			requestFreeInfo = ObServiceContext.getInstance()
					.requestMelnevexMeFreeForAudio(issueCode, AppConfig.getInstance().getUserToken());
		} else {
			requestFreeInfo = ObServiceContext.getInstance()
					.requestGetMelnevexMeFree(issueCode, AppConfig.getInstance().getUserToken());
		}
		// The cache key joins a fixed prefix with the issue code, so each issue's answer is cached
		// separately under the default expiry policy.
		spiceManager.execute(requestFreeInfo, "key_is_can_jump_to_melnevex_me" + issueCode,
				AppFeatureFlags.CachePolicy.DEFAULT_EXPIRY, listener);
	}

	@Override
	public void onStop() {
		// Mirrors onStart: it stops the request manager if it is running and releases billing only
		// while it is bound.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		if (billingService.isBound()) {
			billingService.dispose();
		}
		super.onStop();
	}

	/**
	 * Must be called before the fragment is created, because onCreate reads the issue code.
	 */
	public void setIssueInfo(ContentInfo issueInfo) {
		this.issueInfo = issueInfo;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Unless the default style flag is set, the frameless theme is applied before showing;
		// both show overloads do this so either entry point gets it.
		if (!AppFeatureFlags.USE_DEFAULT_DIALOG_STYLE) {
			setStyle(STYLE_NO_FRAME, R.style.ViewPriceDialogTheme);
		}
		super.show(manager, tag);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		if (!AppFeatureFlags.USE_DEFAULT_DIALOG_STYLE) {
			setStyle(STYLE_NO_FRAME, R.style.ViewPriceDialogTheme);
		}
		return super.show(transaction, tag);
	}
}
