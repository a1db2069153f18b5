/*
 * Fetches the purchase options for one content item while a loading dialog is shown, then picks
 * one of two paths. If there is exactly one option, it is not already bought, and the account has
 * neither a paid main subscription nor full access, that option is bought directly through
 * PurchaseFlow. Otherwise a price dialog lists the options. From that dialog, a buffet request
 * loads audio detail or magazine issue info, builds a library entry, and opens it in the magazine
 * viewer or the audio launcher. The activity, content info and spice manager are set once in the
 * constructor and shared by every nested callback.
 */
package melnevex.libv3.purchase.flow;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import common.concurrent.task.BackgroundTask.ResultCallback;
import app.config.AppFeatureFlags.CachePolicy;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.audio.library.BuffetAudioLauncher;
import melnevex.libv3.audio.library.UserLibraryRemover;
import melnevex.libv3.purchase.options.content.ContentInfo;
import melnevex.libv3.purchase.item.PriceItem;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObMeFreeInfo;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsServiceManager;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.LibraryItemFactory;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import common.util.collection.CollectionUtils;

public abstract class PurchaseFlow2 {
  private final FragmentActivity activity;
  private final ContentInfo contentInfo;
  private final SpiceManager spiceManager;

  public PurchaseFlow2(ContentInfo contentInfo, FragmentActivity activity,
      SpiceManager spiceManager) {
    this.activity = activity;
    this.contentInfo = contentInfo;
    this.spiceManager = spiceManager;
  }

  /**
   * Shows the loading dialog and starts an asynchronous options request. All later UI work happens
   * in the result callback.
   */
  public void showOptions(androidx.fragment.app.FragmentManager fragmentManager) {
    // The same dialog is closed by several paths: the direct-purchase callbacks, just before the
    // price dialog opens, and the final call after both branches.
    final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
    progressDialog.show(true,
        AppConfig.getInstance().getContext().getString(R.string.loading_purchase_options));
    PurchaseOptionsServiceManager manager =
        new PurchaseOptionsServiceManager.Builder(activity, spiceManager, contentInfo).build();
    manager.requestPurchaseOptions(new ResultCallback<List<PriceItem>>() {
      @Override public void onResult(List<PriceItem> result) {
        // A null or empty option list skips both paths and only shows the "no price" toast.
        if (!CollectionUtils.isNullOrEmpty(result)) {
          // A single option that is not owned yet is bought directly, without the price list
          if (result.size() == 1
              && result.get(0).getPriceItemType() != PriceItem.PriceItemType.CUSTOM_ALREADYBUY
              && !UserSessionManager.getInstance().getUserSession().getAccount().getAppConfig().getIsPaidForMainSubscription() && !UserSessionManager.getInstance().getUserSession().getAccount().hasFullAccess()) {

            // Hands the single option to PurchaseFlow with the network base URL and the integer
            // form of the content type. Its overridden callbacks close the shared progress dialog.
            new PurchaseFlow(activity, AppConfig.getInstance().getNetworkConfig().getBaseUrl(),
                contentInfo.getContentType()
                    .getIntValue(), contentInfo) {
              // An item already owned is reported to the subclass as a completed purchase.
              @Override public void onAlreadyPurchased() {
                progressDialog.dismissDialog();
                PurchaseFlow2.this.onPurchaseComplete();
              }

              @Override public void onPurchaseFinished() {
                progressDialog.dismissDialog();
              }

              // Besides the toast, clears the loading flag on the settings listener so the
              // caller's loading state does not stay on.
              @Override public void onLoginRequired() {
                progressDialog.dismissDialog();
                DialogUtils.showToast(PurchaseFlow2.this.activity, "Please Login", Toast.LENGTH_SHORT);
                SettingManager.getInstance().getListener().setLoading(false);
              }
            }.purchaseItem(result.get(0), true);
          } else {
            // Closed before the price dialog opens so the two dialogs never show together.
            progressDialog.dismissDialog();

            // Built on the app's current activity rather than the stored one, and given the
            // integer content type plus the full option list.
            final ListeningViewPriceDialog priceDialog =
                new ListeningViewPriceDialog(AppConfig.getInstance().getCurrentActivity(),
                    contentInfo.getContentType()
                        .getIntValue(), result);
            priceDialog.setListener(new ListeningViewPriceDialog.ViewPriceDialogListener() {

              // Opens a library entry in the viewer dialog. If the screen-config check fails it
              // returns before anything is shown, though the dialog object is already created.
              private void openMagazine(UserLibraryInfo model, boolean isFree) {
                LoadingDialog dialog = new LoadingDialog(AppConfig.getInstance().getCurrentActivity());
                dialog.setCanceledOnTouchOutside(false);
                if (!AppConfig.getInstance()
                    .checkScreenConfig(AppConfig.getInstance().getCurrentActivity(), -1)) {
                  return;
                }
                // The isFree flag drives two settings: free entries are handed to
                // UserLibraryRemover while others clear it, and the same flag sets temp-file
                // deletion on exit.
                if (isFree) {
                  UserLibraryRemover.getInstance()
                      .setLibraryInfo(model);
                } else {
                  UserLibraryRemover.getInstance()
                      .setLibraryInfo(null);
                }
                dialog.setDeleteTempFileOnExit(isFree);
                dialog.startView(AppConfig.getInstance().getCurrentActivity(), model,
                    model.isMatureContent());
              }

              // Requests audio detail and caches it under a key made of a fixed prefix plus the
              // book id, so each book is cached separately with the default expiry.
              private void loadAudio(String bookId, final int permissionLevel, final FragmentActivity activity) {
                final AutoDismissDialog dialog = new AutoDismissDialog(activity);
                dialog.show(true, activity.getString(R.string.loading_content_detail));
                BaseRestRequest request =
                        AlacarteClientService.INSTANCE.getShopApi().requestAudioDetail(bookId);
                spiceManager.execute(request, "key_v3_melnevex_page_detial"+ bookId,
                    CachePolicy.Expiry.DEFAULT, new RequestListener<AudioDetailJson>() {
                      @Override public void onRequestSuccess(final AudioDetailJson serviceData) {
                        dialog.dismissDialog();
                        // When the response has no data, nothing is opened; the loading dialog is
                        // already closed.
                        if(serviceData.getData() != null){

                          LibraryItemFactory factory = new LibraryItemFactory();
                          UserLibraryInfo model = factory.getAudioLibraryInfo(
                              AppConfig.getInstance().getCurrentActivity(),
                                  serviceData.getData(), contentInfo.getContentType(),
                              permissionLevel);
                          // The target depends on the flow's content type, not on which request
                          // ran. isFree is the inverse of wasFoundInLibrary, so an entry missing
                          // from the library (false) opens as free (true).
                          if (contentInfo.getContentType() != ContentType.AUDIO) {
                            openMagazine(model, !factory.wasFoundInLibrary());
                            return;
                          }
                          openAudio(model, !factory.wasFoundInLibrary());
                        }
                      }

                      @Override public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismissDialog();
                      }
                    });
              }

              // Fetches magazine issue info without a cache key and builds the entry from the
              // first result, cast to BookInfo.
              private void loadMagazine(String bookId, final int permissionLevel, final FragmentActivity activity) {
                final AutoDismissDialog dialog = new AutoDismissDialog(activity);
                dialog.show(false, activity.getString(R.string.loading_content_detail));
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
                    ObServiceContext.getInstance().requestMagazineIssueInfo(bookId);
                spiceManager.execute(request,
                    new RequestListener<MagazineIssueRequestResult>() {
                      @Override
                      public void onRequestSuccess(MagazineIssueRequestResult serviceData) {
                        dialog.dismissDialog();

                        // An empty result opens nothing. Only the first element is used when there
                        // are several.
                        if (serviceData.getResult()
                            .size() > 0) {
                          LibraryItemFactory factory = new LibraryItemFactory();
                          UserLibraryInfo model = factory.getBookLibraryInfo(
                              AppConfig.getInstance().getCurrentActivity(),
                              (BookInfo) serviceData.getResult()
                                  .get(0),
                              contentInfo.getContentType()
                                  .getIntValue(),
                              permissionLevel);
                          if (contentInfo.getContentType() != ContentType.AUDIO) {
                            openMagazine(model, !factory.wasFoundInLibrary());
                            return;
                          }
                          openAudio(model, !factory.wasFoundInLibrary());
                        }
                      }

                      @Override
                      public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismissDialog();
                      }
                    });
              }

              // Reports completion straight away; the price dialog is not dismissed here.
              @Override public void onPurchaseRequested() {
                PurchaseFlow2.this.onPurchaseComplete();
              }

              // Closes the price dialog first. The issue code is used as the book id and the
              // permission level comes from freeInfo: AUDIO goes through loadAudio, and every
              // other type goes through loadMagazine.
              @Override public void onBuffetRequested(ObMeFreeInfo freeInfo) {
                priceDialog.dismiss();
                if (contentInfo.getContentType() == ContentType.AUDIO) {
                  loadAudio(contentInfo.getIssueCode(), freeInfo.getPermissionLevel(), AppConfig.getInstance().getCurrentActivity());
                  return;
                }
                loadMagazine(contentInfo.getIssueCode(), freeInfo.getPermissionLevel(), AppConfig.getInstance().getCurrentActivity());
              }

              public void openAudio(UserLibraryInfo info, boolean isFree) {
                BuffetAudioLauncher launcher =
                    new BuffetAudioLauncher(AppConfig.getInstance().getCurrentActivity());
                launcher.openLibraryBook(info, isFree);
              }
            });
            // The content info is attached before show so the dialog has it when it displays.
            priceDialog.setIssueInfo(contentInfo);
            priceDialog.show(fragmentManager, "");
          }
        } else {
          DialogUtils.showToast(activity, "There's no price for this book", Toast.LENGTH_LONG);
        }
        // Runs for every outcome, including the direct-purchase branch, whose callbacks also
        // dismiss the same dialog.
        progressDialog.dismissDialog();
      }
    });
  }

  /**
   * Called when an item is found already owned in the direct path, or when the price dialog
   * requests a purchase.
   */
  public abstract void onPurchaseComplete();
}
