/*
 * Shows a shop detail screen (book, magazine or audio) that adds a freemium reading timer, an
 * extend-time flow and subscription purchase on top of the shop detail screen it extends. Freemium
 * state comes from the FreemiumManager singleton: onStart subscribes this fragment and onStop
 * unsubscribes it, and onTimeUpdate and login/logout events drive refreshFreemiumView, which
 * restyles the type label and shows or hides the time bar. A tap on the bottom bar either borrows
 * the issue for freemium reading or, when time is up, leads through the time-up dialog and a
 * purchase chooser to the legal notice dialog. Confirming that notice checks eligibility and then
 * starts in-app billing, OMISE payment or web payment. Price lists arrive through the billing
 * callbacks and must be set before any product lookup runs.
 */
package melnevex.libv3.freemium.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import common.concurrent.task.BackgroundTask;
import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.PermissionRequest;
import melnevex.lib.ookbeeme.service.status.legacy.StatusResponseLegacy;
import melnevex.lib.ookbeeme.service.subscription.plan.PurchaseStatusList;
import melnevex.lib.ookbeeme.service.catalogapi.BannerPromotionInfo;
import melnevex.lib.ookbeeme.service.catalogapi.PriceStoreInfo;
import melnevex.lib.ookbeeme.service.payment.NewPurchasableItemInfo;
import melnevex.lib.ookbeeme.service.userapi.freemium.config.FreemiumConfig;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.ads2.AdTrackerFactory;
import melnevex.libv3.ui.base.BuyWebMainView;
import melnevex.libv3.buffet.custom.FreemiumReaderTimeBar;
import melnevex.libv3.buffet.inappbilling.InAppBillingActivity;
import melnevex.libv3.listener.BooleanListener;
import melnevex.libv3.purchase.BillingManager;
import melnevex.libv3.purchase.InAppBillingManager;
import melnevex.libv3.dialog.PurchaseChooserDialog;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.account.UserInfoLoader;
import melnevex.libv3.service.freemium.FreemiumManager;
import melnevex.libv3.service.shop.payment.OMISEPaymentCore;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.BaseModernDialog;
import melnevex.libv3.ui.base.dialog.BaseModernDialogFragment;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumFirstOpenDialog;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumTimeExtendedSuccessDialog;
import melnevex.libv3.ui.dialog.freemium_dialog.FreemiumTimeExtendingDialogFragment;
import melnevex.libv3.ui.dialog.freemium_dialog.NormalModernDialogFragment;
import melnevex.libv3.shop.detail.ShopDetailFragment;
import melnevex.libv3.shop.detail.issue.AudioDetailItem;
import melnevex.libv3.shop.detail.issue.BookDetailItem;
import melnevex.libv3.shop.detail.issue.DetailItem;
import melnevex.libv3.shop.detail.issue.MagazineDetailItem;
import melnevex.libv3.utilities.FreemiumBorrowHandler;
import melnevex.libv3.utilities.LibraryItemFactory;

public class FreemiumDetailFragment extends ShopDetailFragment
    implements FreemiumManager.FreemiumListener, PurchaseChooserDialog.PurchaseChooserListener, BillingManager.BillingListener {
  private static final String TAG = "FreemiumDetailFragment";
  /**
   * Request codes that let onActivityResult tell the billing activity's result apart from the web
   * payment screen's result.
   */
  private static final int REQUEST_CODE_IN_APP_BILLING = 220;
  private static final int REQUEST_CODE_WEB_PAYMENT = 234;
  /**
   * Passed both to the OMISE payment request and to BuyWebMainView under key_callback_url.
   */
  public static final String PAYMENT_OMISE_RESULT_URL = "https://shop-dev.example/package/paymentomiseresult";
  /**
   * Started in onStart and stopped in onStop; handed to the InAppBillingManager built in onCreate.
   */
  private ServiceObserveManager libraryRequestManager = new ServiceObserveManager();
  /**
   * Carries the purchase-eligibility check and the OMISE request, with its own start/stop
   * lifecycle tied to onStart and onStop.
   */
  private ServiceObserveManager purchaseRequestManager = new ServiceObserveManager();
  private InAppBillingManager freemiumController;
  private FreemiumReaderTimeBar timeBar;
  private AutoDismissDialog loadingDialog;
  /**
   * Filled by onPricesReloaded or onLocalPricesChanged; the lookup helpers iterate it, so it must
   * be set before any purchase or price selection runs.
   */
  private List<NewPurchasableItemInfo> purchasableItems;
  private List<PriceStoreInfo> priceStoreItems;
  private LinearLayout legalDialogCancelLayout;
  private LinearLayout legalDialogConfirmLayout;
  private Dialog legalDialog;
  private TextView termsText;
  private TextView privacyText;
  private BannerPromotionInfo promotionInfo;
  private RelativeLayout bannerContainer;
  /**
   * Billing callback source built in the constructor with this fragment as its listener; connected
   * in onStart and disconnected in onStop.
   */
  private BillingManager freemiumTracker;
  private AutoDismissDialog purchaseLoadingDialog;
  private FreemiumBorrowHandler detailHelper;
  private AdTrackerFactory analyticsTracker;
  /**
   * Cancelling the purchase loading dialog cancels every pending request on spiceManager, not only
   * the eligibility check.
   */
  private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
    @Override public void onCancel(DialogInterface dialog) {
      spiceManager.cancelAllRequests();
    }
  };
  private BaseModernDialog extendedSuccessDialog;
  /**
   * Chosen by selectProduct from the current price lists; either may be null when no entry matches
   * the plan code, and the time-up dialog only starts a purchase when both are set.
   */
  private NewPurchasableItemInfo selectedPurchasable;
  private PaymentListener paymentListener;
  private PriceStoreInfo selectedPriceStore;

  /**
   * The billing tracker is built here, before any lifecycle callback, so that it exists when
   * onStart connects it.
   */
  public FreemiumDetailFragment() {
    freemiumTracker = new BillingManager();
    freemiumTracker.setCachingEnabled(false);
    // isPurchaseEnabled is called from the constructor, so a subclass override runs before the
    // subclass's own fields are initialized and must not depend on them.
    freemiumTracker.setBuffetEnabled(isPurchaseEnabled());
    freemiumTracker.setListener(this);
  }

  protected boolean isPurchaseEnabled() {
    return false;
  }

  /**
   * Handles a bottom-bar tap: falls back to the superclass behaviour when the issue is owned, is a
   * free back issue, is not a freemium issue, or when time is up and no extension is offered;
   * otherwise it borrows the issue for freemium reading. The borrow callbacks show loading on
   * start, dismiss it on result and open the time-up dialog when the time-extend state changes.
   */
  private void onFreemiumClick(View view) {
    if (isPremiumActive() || isFreeAccessContent() || !isFreemiumEnabled()
        || (FreemiumManager.getInstance().isTimeUp() && !FreemiumManager.getInstance().isDisplayTimeExtend())) {
      super.onClick(view);
      return;
    }

    analyticsTracker.createShopDetailAds().freemiumReadEvent().send();
    final UserLibraryInfo libraryInfo = getLibraryIssueInfo2();
    this.detailHelper.borrowItem(libraryInfo, new FreemiumBorrowHandler.BorrowCallback() {
      @Override public void onResult(boolean isSuccess) {
        dismissLoading();
      }

      @Override public void onTimeExtendChanged(boolean isTimeUp) {
        showTimeUpDialog(libraryInfo);
      }

      @Override public void onStart() {
        showLoading();
      }

      @Override public void onDialogShown(boolean isShown) {

      }
    });
  }

  /**
   * The controller and helpers need the activity and spiceManager, so they are created here after
   * super.onCreate rather than in the constructor.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.freemiumController = new InAppBillingManager(libraryRequestManager, this, getScreenName());
    detailHelper = new FreemiumBorrowHandler(getActivity(), spiceManager);
    analyticsTracker = new AdTrackerFactory(getActivity());
  }

  /**
   * Each factory stores the content type and issue code as arguments and attaches the
   * already-loaded detail model directly, so the model is not part of the saved arguments.
   */
  public static FreemiumDetailFragment newAudioInstance2(ContentType contentType, String issueCode,
      AudioDetailJson.AudioDetailInfo audioDetailInfo) {
    Bundle bundle = new Bundle();
    FreemiumDetailFragment freemiumDetail = new FreemiumDetailFragment();
    bundle.putInt("ARG_KEY_DETAIL_TYPE", contentType.getIntValue());
    bundle.putString("ARG_KEY_ISSUECODE", issueCode);
    freemiumDetail.setArguments(bundle);
    freemiumDetail.setAudioDetail(audioDetailInfo);
    return freemiumDetail;
  }

  public static FreemiumDetailFragment newBookInstance2(ContentType contentType, String issueCode, BookDetailInfo bookDetailInfo) {
    Bundle bundle = new Bundle();
    FreemiumDetailFragment freemiumDetail = new FreemiumDetailFragment();
    bundle.putInt("ARG_KEY_DETAIL_TYPE", contentType.getIntValue());
    bundle.putString("ARG_KEY_ISSUECODE", issueCode);
    freemiumDetail.setArguments(bundle);
    freemiumDetail.setBookDetail(bookDetailInfo);
    return freemiumDetail;
  }

  public static FreemiumDetailFragment newMagazineInstance2(ContentType contentType, String issueCode,
      MagazineDetailInfo magazineDetailInfo) {
    Bundle bundle = new Bundle();
    FreemiumDetailFragment freemiumDetail = new FreemiumDetailFragment();
    bundle.putInt("ARG_KEY_DETAIL_TYPE", contentType.getIntValue());
    bundle.putString("ARG_KEY_ISSUECODE", issueCode);
    freemiumDetail.setArguments(bundle);
    freemiumDetail.setMagazineDetail(magazineDetailInfo);
    return freemiumDetail;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    initViews(view);
    return view;
  }

  /**
   * Binds the time bar to the freemium state; called from onCreateView, so timeBar is set before
   * onStart uses it.
   */
  private void initViews(View view) {
    bannerContainer = (RelativeLayout) view.findViewById(R.id.detail_root);
    timeBar = (FreemiumReaderTimeBar) view.findViewById(R.id.freemium_time_bar);
    if (isFreemiumEnabled()) {
      timeBar.setVisibility(View.VISIBLE);
      // contentFragment is assumed to be a FreemiumTooltipFragment, which holds because the
      // create*Content overrides below build only that type.
      if (contentFragment != null) {
        TaggedLog.info("pzd27","init view set true");
        ((FreemiumTooltipFragment) contentFragment).updateTimeIcon(true);
      }
    }
    timeBar.setOnTimeBarCLickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Guests are sent to the login dialog; this cast requires the hosting activity to be a
        // FragmentTabs.
        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
          ((FragmentTabs) getActivity()).displayLoginDialog(false, true);
        } else {
          if (isFreemiumEnabled()) {
            // When time is up and an extension is offered, a network check decides between the
            // library path and the no-internet dialog; in every other freemium case the first-open
            // explanation dialog is shown.
            if (FreemiumManager.getInstance().isTimeUp() && FreemiumManager.getInstance().isDisplayTimeExtend()) {
              if (AppUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                showLibraryError(getLibraryIssueInfo2());
              } else {
                showInternetErrorDialog();
              }
            } else {
              new FreemiumFirstOpenDialog.Builder().createDialog(getContext()).show();
            }
          }
        }
      }
    });
    timeBar.setOnCloseButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        timeBar.collapseTimeBar();
        analyticsTracker.createShopDetailAds().timeBarCloseEvent().send();
      }
    });
    // The bottom bar is brought to front last so it stays above the time bar inside the shared
    // container.
    bannerContainer.bringChildToFront(timeBar);
    bannerContainer.bringChildToFront(bottomBar);
    refreshFreemiumView();
  }

  private boolean isFreeAccessContent() {
    return contentData != null && contentData.isBackIssueFree();
  }

  private boolean isFreemiumEnabled() {
    return contentData != null && contentData.isFreemiumIssue();
  }

  private boolean isPremiumActive() {
    return contentFragment != null && contentFragment.isOwnedIssue();
  }

  /**
   * Shows a cancelable wait dialog, asks the server whether this product can be bought, then
   * routes: freemium purchases go to in-app billing, other purchases go to OMISE when the payment
   * string contains "omise" and to web payment otherwise. When purchase is refused the server's
   * user message is shown instead. payment must be non-null on the non-freemium path.
   */
  private void purchaseExtendedPackage(String productId, boolean isFreemium, String purchaseType, String valueToSum, String currency,
      String payment) {
    this.purchaseLoadingDialog = new AutoDismissDialog(getActivity());
    purchaseLoadingDialog.showWithCancelListener(true, getActivity().getResources().getString(R.string.please_wait), cancelListener);
    purchaseRequestManager.requestUserPreference(productId, new ResultCallback<PurchaseStatusList>() {
      @Override public void onRequestFailure(ErrorData errorData) {
        purchaseLoadingDialog.dismissDialog();
        DialogHelper.showTwoButtonDialog(getActivity(), false, "Error!", errorData.getMessage(), "OK", null, true, false, null, null);
      }

      @Override public void onRequestSuccess(PurchaseStatusList result) {
        purchaseLoadingDialog.dismissDialog();
        if (result.getData().getCanPurchase()) {
          if (isFreemium) {
            startInAppBilling(purchaseType, productId, valueToSum, currency);
          } else {
            if (payment.contains("omise")) {
              startOmisePayment(productId);
            } else {
              startInAppPurchase(productId);
            }
          }
        } else {
          DialogHelper.showTwoButtonDialog(getActivity(), false, "Existing package found", result.getData().getUserMessage(), "OK", null, true,
              false, null, null);
        }
      }
    });
  }

  private void startInAppPurchase(String productId) {
    startWebPayment(productId);
  }

  /**
   * Builds an OMISE local payment request from the user's numeric id, access token, the result URL
   * and the matching item's payment URL, then opens BuyWebMainView with the returned URL. The
   * product must exist in purchasableItems, since its payment URL is read without a null check.
   */
  private void startOmisePayment(String productId) {
    List<String> hackList = new ArrayList<String>();

    NewPurchasableItemInfo priceCurrent = findPurchasableItem(productId);

    AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
    String numericUserId = String.valueOf(authorizeInfo.getNumericUserId());
    String deviceKey = authorizeInfo.getAccessToken();
    SpiceRequest request = ObServicePaymentContext.getInstance()
        .requestLocalPaymentOMISE(StorageHelper.folderName, numericUserId, deviceKey, PAYMENT_OMISE_RESULT_URL,
            priceCurrent.getPaymentUrl());

    purchaseRequestManager.getSpiceManager().execute(request, new RequestListener<OMISEPaymentCore>() {
      @Override public void onRequestSuccess(OMISEPaymentCore result) {

        // A response needs a non-empty URL and a success flag before the web view opens; each
        // failing case gets its own toast.
        if (result != null && !TextUtils.isEmpty(result.getResult().getUrl())) {
          if (result.getResult().isSuccess()) {
            String mUrl = result.getResult().getUrl();
            result.getResult().getInvoiceNumber();
            Intent intent = new Intent(getActivity(), BuyWebMainView.class);
            intent.putExtra("key_callback_url", PAYMENT_OMISE_RESULT_URL);
            intent.putExtra("url", mUrl);
            intent.putExtra("product_id", productId);
            // Started from the hosting activity rather than from this fragment, with the web
            // payment request code.
            getActivity().startActivityForResult(intent, REQUEST_CODE_WEB_PAYMENT);
          } else {
            Toast.makeText(getActivity(), "OMISE : Return Data Not Success", Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(getActivity(), "OMISE : Error Cannot Get Service URL", Toast.LENGTH_LONG).show();
        }
      }

      @Override public void onRequestFailure(SpiceException ex) {
        // Failures with no message are ignored silently.
        if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
          DialogUtils.showToast(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
        }
      }
    });
  }

  /**
   * Opens the web payment screen for the product's payment URL with the user id and a callback URL
   * appended as query parameters; an empty list or unknown product opens nothing.
   */
  private void startWebPayment(String productId) {
    if (purchasableItems.size() > 0) {
      Intent intent = new Intent(getActivity(), BuyWebMainView.class);

      NewPurchasableItemInfo selectedId = findPurchasableItem(productId);

      if (selectedId != null) {
        String url =
            selectedId.getPaymentUrl() + "?userId=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken()
                .getUserId()
                + "&url=http://shop-result.example/info.aspx";
        intent.putExtra("key_callback_url", "http://shop-result.example/info.aspx");
        intent.putExtra("url", url);
        startActivityForResult(intent, REQUEST_CODE_WEB_PAYMENT);
      } else {
        TaggedLog.info(TAG, "Cannot get payment url");
      }
    }
  }

  /**
   * Only the billing activity's result is handled here: RESULT_OK refreshes settings and re-checks
   * the payment status, and any other result code reports a cancellation to the payment listener.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_IN_APP_BILLING) {
      if (resultCode == Activity.RESULT_OK) {
        resetUserSetting();
        checkPaymentStatus();
      } else {
        notifyPaymentCancelled();
      }
    }
  }

  private void notifyPaymentCancelled() {
    if (paymentListener != null) {
      paymentListener.onPaymentCancelled();
    }
  }

  private void notifyPaymentSuccess() {
    if (paymentListener != null) {
      paymentListener.onPaymentSuccess();
    }
  }

  /**
   * Refreshes all settings through the listener that SettingManager holds, so a completed purchase
   * is reflected in settings.
   */
  private void resetUserSetting() {
    SettingManager.getInstance().getListener().refreshAll();
  }

  /**
   * Recomputes every freemium-dependent part of the view: time text, type label colours and text,
   * time bar visibility and the tooltip time icon. It is called from view setup, lifecycle, detail
   * display, issue selection and timer updates, so it must tolerate a null timeBar or
   * contentFragment.
   */
  private void refreshFreemiumView() {
    if (timeBar != null) {
      timeBar.setCurrentTimeLeft(FreemiumManager.getInstance().getTimeRemain());
    }

    TaggedLog.info("pzd32","refresh freemium view");
    boolean isLogin = UserSessionManager.getInstance().getUserSession().isRegistered();

    if (isFreemiumEnabled()) {
      if (isLogin) {
        FreemiumConfig freemiumConfig = FreemiumManager.getInstance().getConfig();
        boolean isFreemiumStarted = freemiumConfig != null && freemiumConfig.getIsStartedRead();
        boolean isTimeUp = FreemiumManager.getInstance().isTimeUp();
        // Java groups this as (started && timeUp && !extendOffered) || owned, so an owned issue
        // always gets the purchase style whatever the timer state.
        if (isFreemiumStarted && isTimeUp && !FreemiumManager.getInstance().isDisplayTimeExtend() || isPremiumActive()) {
          applyPurchaseButtonStyle();
        } else {
          applyDefaultButtonStyle();
        }
      } else {
        applyDefaultButtonStyle();
      }
    } else {
      applyPurchaseButtonStyle();
    }
    updateTypeLabel(detailType);

    // The time bar is hidden for owned or non-freemium issues; otherwise it is shown, and the
    // tooltip time icon is switched on only when the issue is not a free back issue.
    if (isPremiumActive() || !isFreemiumEnabled()) {
      if (timeBar != null) {
        timeBar.setVisibility(View.GONE);
        if (contentFragment != null) {
          TaggedLog.info("pzd27","refresh set false");
          ((FreemiumTooltipFragment) contentFragment).updateTimeIcon(false);
        }
      }
    } else {
      if (timeBar != null) {
        timeBar.setVisibility(View.VISIBLE);
        if (contentFragment != null && !isFreeAccessContent()) {
          TaggedLog.info("pzd27","refresh set true");
          ((FreemiumTooltipFragment) contentFragment).updateTimeIcon(true);
        }
      }
    }
  }

  /**
   * After an extension, reloads the freemium config behind a loading dialog when an extension is
   * offered; the dialog is dismissed whatever the fetch result.
   */
  private void reloadAfterExtendedSuccess() {
    showLoading();
    if (isFreemiumEnabled() && FreemiumManager.getInstance().isDisplayTimeExtend()) {
      FreemiumManager.getInstance().fetchConfig(spiceManager, new BooleanListener() {
        @Override public void onToggle(boolean isToggle) {
          dismissLoading();
        }
      });
    } else {
      dismissLoading();
    }
  }

  protected void sendAnalyticsEvent(String eventCategory, String eventAction, String eventLabel) {
      TaggedLog.info("pzd34","send to goolgle analy");
    ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue(eventCategory, eventAction, eventLabel, getActivity());
  }

  /**
   * Refreshes the time bar after login or logout: a logged-in user without a config fetches
   * freemium info first and updates only when the fetch reports true; otherwise the remaining time
   * is applied at once.
   */
  private void refreshTimeBarState() {
    boolean isUserLoggedIn = UserSessionManager.getInstance().getUserSession().isRegistered();
    if (isUserLoggedIn) {
      if (FreemiumManager.getInstance().getConfig() != null) {
        setupTimeLeftReader();
      } else {
        FreemiumManager.getInstance().fetchFreemiumInfo(spiceManager, new BooleanListener() {
          @Override public void onToggle(boolean isToggle) {
            if (isToggle) {
              setupTimeLeftReader();
            }
          }
        });
      }
    } else {
      setupTimeLeftReader();
    }
  }

  /**
   * Reloads the user's permissions after a purchase; a guest returns at once and no payment
   * listener is notified. The loading dialog is dismissed and the payment listener told of success
   * on either outcome, and the settings loading flag is cleared only when the response has data.
   */
  public void checkPaymentStatus() {
    boolean isUserLoggedIn = UserSessionManager.getInstance().getUserSession().isRegistered();
    if (!isUserLoggedIn){
      return;
    }
    showLoading();

    UserInfoLoader.create()
        .configure(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), spiceManager)
        .setListener(new ResultCallback<PermissionRequest>() {
          @Override public void onRequestFailure(ErrorData errorData) {
            dismissLoading();
            notifyPaymentSuccess();
          }

          @Override public void onRequestSuccess(PermissionRequest result) {
            dismissLoading();
            if (result != null && result.getData() != null) {
              SettingManager.getInstance().getListener().setLoading(false);
            }

            notifyPaymentSuccess();
          }
        })
        .load(getContext());
  }

  private void applyPurchaseButtonStyle() {
    typeLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.type_label_background));
    typeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.type_label_text));
  }

  private void applyDefaultButtonStyle() {
    typeLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.type_label_background));
    typeLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.type_label_text));
  }

  /**
   * Re-selects the purchasable and store entries for the current plan; getPlanCode returns
   * "prem.1m" for any plan id, so that is the code looked up.
   */
  private void updatePriceInfo() {
    selectProduct(getPlanCode(getCurrentPlanId()));
  }

  private int getCurrentPlanId() {
    return UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
  }

  public String getPlanCode(int planId) {
    return "prem.1m";
  }

  private void setupTimeLeftReader() {
    if (timeBar != null) {
      TaggedLog.info("pzd32","set up time left time reader");
      timeBar.updateTimeLeft(FreemiumManager.getInstance().getTimeRemain());
    }
  }

  private void showLibraryError(UserLibraryInfo issueInfo) {
    if (issueInfo == null) {
      new LibraryItemFactory().createNotAvailableInfo();
    }
  }

  private void showInternetErrorDialog() {
    NormalModernDialogFragment.Builder builder = new NormalModernDialogFragment.Builder();
    builder.setText(getContext().getString(R.string.no_internet_message));
    builder.setIcon(ContextCompat.getColor(getContext(), R.color.dialog_icon_tint));
    builder.setTitle(getContext().getString(R.string.no_internet_title));
    builder.setNegativeText(getContext().getString(R.string.close));
    builder.create().show(getFragmentManager(), "INTERNET_DIALOG");
  }

  /**
   * Builds the time-extending dialog from the library info, which must be non-null: the magazine
   * name goes to setPrice for magazines and newspapers and the author otherwise, with the store
   * price from the billing controller. A positive click logs analytics and opens the purchase
   * chooser only when both a store entry and a purchasable entry were selected earlier; a negative
   * click goes to the library path and sends a close event.
   */
  private void showTimeUpDialog(final UserLibraryInfo libraryInfo) {
    FreemiumTimeExtendingDialogFragment.Builder builder = new FreemiumTimeExtendingDialogFragment.Builder();
    builder.setActionDisabled(true);
    builder.setContentId(libraryInfo.getIssueCode());
    builder.setRequestManager(spiceManager);
    builder.setContentType(libraryInfo.getContentType());
    if (libraryInfo.getContentType() == ContentType.MAGAZINE || libraryInfo.getContentType() == ContentType.NEWSPAPER) {
      builder.setPrice(libraryInfo.getMagazineName());
    } else {
      builder.setPrice(libraryInfo.getAuthor());
    }
    builder.setPriceInfo(freemiumController.getStorePrice());
    builder.setTime(libraryInfo.getTitle());
    builder.setImageUrl(libraryInfo.getCoverUrl());
    builder.setFreeTimeListener(analyticsTracker.createShopDetailAds().freeTimeEvent());
    builder.setDismissCallback(new BaseModernDialogFragment.Callback() {
      @Override public void onPositiveClick(androidx.fragment.app.DialogFragment dialogFragment) {
        TaggedLog.info("pzd35","time up show");
        if (selectedPriceStore==null)
        {
            TaggedLog.info("pzd35","price store info month null");
        }
        if (selectedPurchasable==null)
        {
            TaggedLog.info("pzd35","price current new purchase month null");
        }
        if (selectedPriceStore!=null&&selectedPurchasable!=null) {

            TaggedLog.info("pzd35", "banner clicked");
            sendAnalyticsEvent("buy-option-plus-buffet-click", "buy-buffet-monthly", getPlanCode(getCurrentPlanId()));

            startPurchaseFlow(getPlanCode(getCurrentPlanId()), selectedPriceStore.getSkuFromGoogle(), selectedPriceStore, selectedPurchasable,
                    null);
        }
      }

      @Override public void onNegativeClick(androidx.fragment.app.DialogFragment dialogFragment) {
        showLibraryError(libraryInfo);
        analyticsTracker.createShopDetailAds().timeUpCloseEvent().send();
      }

      @Override public void onCancel(androidx.fragment.app.DialogFragment dialogFragment) {

      }
    });
    builder.create().showFromManager(getFragmentManager());
  }

  /**
   * Shows the extended-success dialog, with its time set only while an extension is offered; the
   * neutral button reloads the config and logs the extension. The dialog is kept in a field so
   * onConfigurationChanged can refresh it.
   */
  private void showExtendedSuccessDialog() {
    FreemiumTimeExtendedSuccessDialog.Builder builder = new FreemiumTimeExtendedSuccessDialog.Builder();
    if (isFreemiumEnabled() && FreemiumManager.getInstance().isDisplayTimeExtend()) {
      builder.setTime(FreemiumManager.getInstance().getConfig().getDisplayTimeExtend());
    }
    builder.setListener(new BaseModernDialog.ButtonListener() {
      @Override public void onPositiveClick(Dialog dialog) {

      }

      @Override public void onNeutralClick(Dialog dialog) {
        reloadAfterExtendedSuccess();
        analyticsTracker.createShopDetailAds().timeExtendedEvent().send();
      }

      @Override public void onCancelClick(Dialog dialog) {

      }
    });
    extendedSuccessDialog = builder.createDialog(getActivity());
    extendedSuccessDialog.show();
  }

  /**
   * Ignores the passed lists and re-selects from the lists already stored, so it relies on an
   * earlier onPricesReloaded.
   */
  @Override public void onPricesUpdated(List<NewPurchasableItemInfo> purchasables, List<PriceStoreInfo> priceStores) {
    updatePriceInfo();
  }

  @Override public void onGooglePricesChanged(List<PriceStoreInfo> priceStores) {
    this.priceStoreItems = priceStores;
  }

  @Override protected void showBottomBar() {
    super.showBottomBar();
    slideBottomBar(bottomBar, 0);
    refreshFreemiumView();
  }

  @Override public void onConfigUpdate(FreemiumConfig freemiumConfig) {
  }

  /**
   * Updates the timer text on every tick; a started session also refreshes the view and marks the
   * content ready for the buffet banner, while a session not yet started clears that flag.
   */
  @Override public void onTimeUpdate(boolean isFreemiumStarted, String time) {
    if (timeBar != null) {
      timeBar.setCurrentTimeLeft(time);
    }
    if (isFreemiumStarted) {
      refreshFreemiumView();
      updateBannerVisibility(true);
    } else {
      updateBannerVisibility(false);
    }
  }

  /**
   * Only non-owned freemium issues change the banner state.
   */
  private void updateBannerVisibility(boolean isVisible) {
    if (isFreemiumEnabled() && !isPremiumActive()) {
      contentFragment.setReadyForBuffet(isVisible);
    }
  }

  /**
   * Any open loading dialog is dismissed before a new one is created, so repeated calls never
   * stack dialogs and dismissLoading always targets the latest one.
   */
  private void showLoading() {
    dismissLoading();
    loadingDialog = new AutoDismissDialog(getActivity());
    loadingDialog.showWithCancelListener(false, getString(R.string.please_wait), null);
  }

  private void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isDialogShowing()) {
      loadingDialog.dismissDialog();
    }
  }

  protected void selectProduct(String purchasePlanCode) {
    this.selectedPurchasable = findPurchasableItem(purchasePlanCode);
    this.selectedPriceStore = findPriceStoreItem(purchasePlanCode);
  }

  /**
   * Linear search returning the first entry whose product code equals productId, or null when none
   * matches; with duplicate codes the earlier entry wins.
   */
  private NewPurchasableItemInfo findPurchasableItem(String productId) {
    for (NewPurchasableItemInfo purchasableItem : purchasableItems) {
      if (purchasableItem.getProductCode().equals(productId)) {
        return purchasableItem;
      }
    }
    return null;
  }

  /**
   * Same first-match search over the store prices by product id; returns null when nothing
   * matches.
   */
  private PriceStoreInfo findPriceStoreItem(String productId) {
    for (PriceStoreInfo priceStoreItem : priceStoreItems) {
      if (priceStoreItem.getProductId().equals(productId)) {
        return priceStoreItem;
      }
    }
    return null;
  }

  /**
   * Connects every billing and request manager and subscribes to FreemiumManager; onStop releases
   * the same set. A time-up freemium issue shows "00:00:00" rather than the remaining time, and a
   * non-freemium issue hides the time bar.
   */
  @Override public void onStart() {
    super.onStart();
    sendScreenToTracker();
    freemiumTracker.connect(getContext());
    purchaseRequestManager.start(getContext());
    FreemiumManager.getInstance().subscribe(this);
    libraryRequestManager.start(getContext());
    freemiumController.connect(getContext());
    if (isFreemiumEnabled()) {
      if (FreemiumManager.getInstance().isTimeUp()) {
        timeBar.setCurrentTimeLeft("00:00:00");
      } else {
        timeBar.setCurrentTimeLeft(FreemiumManager.getInstance().getTimeRemain());
      }
    } else {
      timeBar.setVisibility(View.GONE);
      if (contentFragment != null) {
        TaggedLog.info("pzd27","on start set false");
        ((FreemiumTooltipFragment) contentFragment).updateTimeIcon(false);
      }
    }
    refreshFreemiumView();
  }

  @Override public void onStop() {
    libraryRequestManager.stop();
    freemiumController.disconnect();
    purchaseRequestManager.stop();
    freemiumTracker.disconnect();
    FreemiumManager.getInstance().unsubscribe(this);
    super.onStop();
  }

  /**
   * Shows the extend-time text on the type label for a non-owned freemium issue while an extension
   * is offered; all other cases keep the superclass label.
   */
  @Override protected void updateTypeLabel(int detailType) {
    if (isFreemiumEnabled() && FreemiumManager.getInstance().isDisplayTimeExtend() && !isPremiumActive()) {
      typeLabel.setText(getString(R.string.freemium_extend_time));
    } else {
      super.updateTypeLabel(detailType);
    }
  }

  public void setPaymentListener(PaymentListener paymentListener) {
    this.paymentListener = paymentListener;
  }

  /**
   * Only taps on the bottom bar take the freemium path; all other views use the superclass
   * handler.
   */
  @Override public void onClick(View view) {
    if (view == this.bottomBar) {
      onFreemiumClick(view);
    } else {
      super.onClick(view);
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (extendedSuccessDialog != null && extendedSuccessDialog.isShowing()) {
      extendedSuccessDialog.refresh();
    }
  }

  /**
   * Called by the purchase chooser: shows a legal notice dialog whose privacy and terms texts open
   * pages in a browser. Cancel only dismisses it; confirm dismisses it and starts the eligibility
   * check with the chosen purchase arguments. The confirm listener is set after show, which still
   * works because taps can only arrive later on the main thread.
   */
  @Override public void onPurchase(final String purchasePlanCode, final boolean isFreemiumPurchase, final String purchaseType,
      final String valueToSum, final String currency, final String payment) {

    legalDialog = new Dialog(getActivity(), R.style.TransparentDialog);
    View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_legal_notice, null);
    legalDialog.setContentView(mView);

    privacyText = (TextView) mView.findViewById(R.id.privacy_text);
    termsText = (TextView) mView.findViewById(R.id.terms_text);
    legalDialogCancelLayout = (LinearLayout) mView.findViewById(R.id.cancel_button);
    legalDialogConfirmLayout = (LinearLayout) mView.findViewById(R.id.confirm_button);
    privacyText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookstore.example/en/legal_notices.html#privacy"));
        startActivity(intent);
      }
    });

    termsText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookstore.example/en/legal_notices.html#term_condition"));
        startActivity(intent);
      }
    });

    legalDialogCancelLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        legalDialog.dismiss();
      }
    });

    legalDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    legalDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    legalDialog.show();

    legalDialogConfirmLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        legalDialog.dismiss();
        purchaseExtendedPackage(purchasePlanCode, isFreemiumPurchase, purchaseType, valueToSum, currency, payment);
      }
    });
  }

  /**
   * Each change of issue or detail content refreshes the freemium state, since ownership and
   * freemium flags come from the new content.
   */
  @Override protected void onIssueSelected(String issueCode) {
    super.onIssueSelected(issueCode);
    refreshFreemiumView();
  }

  @Override protected void showBookDetail(BookDetailInfo bookDetailInfo) {
    super.showBookDetail(bookDetailInfo);
    refreshFreemiumView();
    scheduleRefresh();
  }

  @Override protected void showMagazineDetail(MagazineDetailInfo magazineDetailInfo) {
    super.showMagazineDetail(magazineDetailInfo);
    refreshFreemiumView();
    scheduleRefresh();
  }

  @Override protected void showAudioDetail(AudioDetailJson.AudioDetailInfo audioDetailInfo) {
    super.showAudioDetail(audioDetailInfo);
    refreshFreemiumView();
    scheduleRefresh();
  }

  /**
   * Shows the bottom bar shortly after the detail is shown, while freemium reading time is still usable.
   */
  private void scheduleRefresh() {
    // The delayed check runs 250 ms later on the calling thread's looper and reads the freemium
    // state at that time, not when scheduled.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        if (isFreemiumEnabled() && (!FreemiumManager.getInstance().isTimeUp() || FreemiumManager.getInstance().isDisplayTimeExtend())) {
          showBottomBar();
        }
      }
    }, 250);
  }

  /**
   * contentData and the header fragment each get their own detail item built from the same model;
   * selecting another issue in the header calls back into onIssueSelected, which refreshes the
   * freemium view.
   */
  @Override protected HeaderDetailFragment createAudioContent(AudioDetailJson.AudioDetailInfo audioDetailInfo) {
    contentData = new AudioDetailItem(audioDetailInfo);
    return FreemiumTooltipFragment.newInstance(new AudioDetailItem(audioDetailInfo), getContentType(),
        new BackgroundTask.ResultCallback<String>() {
          @Override public void onResult(String value) {
            onIssueSelected(value);
          }
        }, this);
  }

  @Override protected HeaderDetailFragment createBookContent(BookDetailInfo bookDetailInfo) {
    contentData = new BookDetailItem(bookDetailInfo);
    return FreemiumTooltipFragment.newInstance(new BookDetailItem(bookDetailInfo), getContentType(),
        new BackgroundTask.ResultCallback<String>() {
          @Override public void onResult(String value) {
            onIssueSelected(value);
          }
        }, this);
  }

  @Override protected HeaderDetailFragment createMagazineContent(MagazineDetailInfo magazineDetailInfo) {
    contentData = new MagazineDetailItem(magazineDetailInfo);
    return FreemiumTooltipFragment.newInstance(new MagazineDetailItem(magazineDetailInfo), getContentType(),
        new BackgroundTask.ResultCallback<String>() {
          @Override public void onResult(String value) {
            onIssueSelected(value);
          }
        }, this);
  }

  /**
   * Unwraps contentData by its item type into library info; returns null when no content has been
   * set or the type is not one of the three handled.
   */
  public UserLibraryInfo getLibraryIssueInfo2() {
    DetailItem item = contentData;
    if (item instanceof AudioDetailItem) {
      return ((AudioDetailJson.AudioDetailInfo) item.getData()).getUserLibraryIssueInfo(getContentType(), 3);
    }
    if (item instanceof MagazineDetailItem) {
      return ((MagazineDetailInfo) item.getData()).getLibraryIssueInfo(getContentType(), 3);
    }
    if (item instanceof BookDetailItem) {
      return ((BookDetailInfo) item.getData()).getLibraryIssueInfo(getContentType(), 3);
    }
    return null;
  }

  @Override public void onSubscribe(String purchaseType, String productId, String valueToSum, String currency) {
    startInAppBilling(purchaseType, productId, valueToSum, currency);
  }

  /**
   * Starts the billing activity for a subscription with the promotion, SKU type, product,
   * currency, value and screen name; its result comes back through onActivityResult with
   * REQUEST_CODE_IN_APP_BILLING.
   */
  private void startInAppBilling(String purchaseType, String productId, String valueToSum, String currency) {
    Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
    intent.putExtra("google_promotion", promotionInfo);
    intent.putExtra("sku_type", purchaseType);
    intent.putExtra("product_id", productId);
    intent.putExtra("item_type", "subs");
    intent.putExtra("Currency", currency);
    intent.putExtra("valueToSum", valueToSum);
    intent.putExtra("SCREEN_NAME", getScreenName());
    startActivityForResult(intent, REQUEST_CODE_IN_APP_BILLING);
  }

  /**
   * Opens the chooser for the plan; this fragment listens for its onPurchase and onSubscribe
   * choices.
   */
  private void startPurchaseFlow(String planCode, String skuFromGoogle, PriceStoreInfo priceStoreItem,
      NewPurchasableItemInfo purchasable, NewPurchasableItemInfo purchasableYear) {
    PurchaseChooserDialog chooserDialog = new PurchaseChooserDialog(getActivity(), promotionInfo, priceStoreItem);
    chooserDialog.setListener(this);
    chooserDialog.showChooser(planCode, skuFromGoogle, priceStoreItem, purchasable, purchasableYear);
  }

  /**
   * The only callback that stores both lists before re-selecting the product, so the selected
   * entries always match the latest prices after it.
   */
  @Override public void onPricesReloaded(List<NewPurchasableItemInfo> purchasables, List<PriceStoreInfo> priceStores) {
    this.purchasableItems = purchasables;
    this.priceStoreItems = priceStores;
    updatePriceInfo();
  }

  @Override public void onLocalPricesChanged(List<NewPurchasableItemInfo> purchasables) {
    this.purchasableItems = purchasables;
  }

  /**
   * Reacts only to login and logout events: login re-subscribes this fragment to FreemiumManager,
   * logout passes null to subscribe, and both then refresh the time bar for the new session.
   */
  @Override public void update(Observable observable, Object data) {
    if (data instanceof AnalyticEvent && (((AnalyticEvent) data).getAction() == AnalyticEvent.USER_LOGIN
        || ((AnalyticEvent) data).getAction() == AnalyticEvent.USER_LOGOUT)) {
      if (((AnalyticEvent) data).getAction() == AnalyticEvent.USER_LOGIN) {
        FreemiumManager.getInstance().subscribe(this);
      } else if (((AnalyticEvent) data).getAction() == AnalyticEvent.USER_LOGOUT) {
        FreemiumManager.getInstance().subscribe(null);
      }
      refreshTimeBarState();
    }
  }

  @Override public void onPurchaseUpdate(StatusResponseLegacy legacy) {
  }

  /**
   * Told of the outcome of a billing flow: success after the permission reload and cancellation
   * when the billing activity returns without RESULT_OK.
   */
  public interface PaymentListener {
    void onPaymentSuccess();

    void onPaymentCancelled();
  }
}
