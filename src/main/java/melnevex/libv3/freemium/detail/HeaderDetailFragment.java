/*
 * Shows the header of a shop detail screen for a book, novel, magazine, newspaper or audio item:
 * it fills in title, author, ranks, price, cover, badges and rating, and wires the read, sample,
 * library, subscription, wish-list, cross-sale and share controls. The host must supply the item
 * through newInstance or setIssue before onCreate, because onCreate builds the share helper and
 * the ReadinessGate from issueData and contentType. onViewCreated then binds views, applies the
 * ownership state, fills in the data, starts the network checks and attaches listeners. The
 * free-access request and the sample-availability request report into the gate through
 * onSecondaryReady or onPrimaryReady followed by tryComplete. onResultReady then recomputes the
 * read button. Ownership, the server permission level, the cached library record and the wish-list
 * direction are fields that many callbacks share.
 */
package melnevex.libv3.freemium.detail;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import common.concurrent.task.BackgroundTask;
import com.bumptech.glide.Glide;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ApiRequestManager;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.ExpiryStatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.ookbeeme.service.audioapi.BooleanValueResponse;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleCore;
import melnevex.lib.ookbeeme.service.magazine.MagazineSubscriptionList;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.ui.custom.AutoResizeTextView;
import melnevex.libv3.R;
import melnevex.libv3.analytics.ItemClickTracker;
import melnevex.libv3.analytics.ShopTracker;
import melnevex.libv3.audio.library.BuffetAudioLauncher;
import melnevex.libv3.audio.library.ReaderCache;
import melnevex.libv3.buffet.custom.PressLayout;
import melnevex.libv3.detail.loader.DetailLoader;
import melnevex.libv3.download.LibraryItemOpener;
import melnevex.libv3.freemium.sort.GenericWidgetFragment;
import melnevex.libv3.library.action.ContentActions;
import melnevex.libv3.listener.HomeRefreshListener;
import melnevex.libv3.listener.TripleActionListener;
import melnevex.libv3.purchase.PurchaseHelper;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.LibraryDialogLauncher;
import melnevex.libv3.purchase.options.PurchaseOptionsDialog;
import melnevex.libv3.purchase.options.content.DetailContentInfo;
import melnevex.libv3.purchase2.ReadinessGate;
import melnevex.libv3.service.account.ListLoader;
import melnevex.libv3.service.account.UserFollowManager;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ItemRatingInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailParentBook;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;
import melnevex.libv3.shop.detail.issue.DetailItem;
import melnevex.libv3.test.LibrarySync;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.FreemiumBorrowHandler;
import melnevex.libv3.utilities.IssueShareDialog;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.utilities.ResourceUtils;
import melnevex.libv3.utilities.ShareHelper;

import org.springframework.http.HttpMethod;
import org.springframework.util.CollectionUtils;

import app.support.TaggedLog;

public class HeaderDetailFragment extends BaseAnalyticsFragment implements ReadinessGate.GateListener
{
    /**
     * Static, so every instance shares it; openReader replaces it with a new dialog on each call.
     */
    public static LoadingDialog readerDialog;
    private TextView publisherText;
    private TextView formatText;
    private TextView priceText;
    private View fragmentView;
    private TextView bundleText;
    private PressLayout buffetButton;
    private ImageView buffetIcon;
    private TextView buffetText;
    private ImageView wishListIcon;
    private TextView wishListText;
    private PressLayout libraryButton;
    private ImageView libraryIcon;
    private TextView libraryText;
    private LinearLayout audioLayout;
    private LinearLayout wishListButton;
    private ImageView shareButtonIcon;

    protected TextView overallRankText;
    protected TextView badgeText;
    protected ImageView overlayIcon;
    protected ImageView adIcon;
    protected TextView permissionBadge;
    private LinearLayout actionLayout;
    private boolean adShown;
    private TextView issueNameText;
    protected TextView narratorLabel;
    protected LinearLayout optionLayout;
    protected DetailItem issueData;
    private ImageView audioIcon;
    private ImageView videoIcon;
    private ImageView imageIcon;
    private LinearLayout interactiveLayout;
    protected LinearLayout bottomLayout;
    private TextView authorText;
    private TextView primaryCategoryText;
    private TextView secondaryCategoryText;
    protected RelativeLayout crossSaleLayout;
    private ImageView crossSaleImage;
    private TextView crossSaleTitle;
    private TextView crossSaleSubtitle;
    private ImageView shareButtonHeader;

    private View rootView;
    /**
     * Request manager used for every network call here; onStart starts it when it is not running
     * and onStop asks it to stop.
     */
    protected JsonErrorSpiceRequest spiceService = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private ImageView actionIcon;
    private ImageView coverImage;
    protected ContentType contentType;
    private AutoDismissDialog loadingDialog;
    private RatingBar ratingBar;
    private TextView savingsText;
    /**
     * Stays empty until the free-access request succeeds, which copies the issue code into it;
     * setReadyForBuffet is then told to show only when the copy is not empty.
     */
    private String issueCodeText = "";
    private final String tag = TaggedLog.tagOf(HeaderDetailFragment.class);
    private RelativeLayout readButtonLayout;
    /**
     * Receives the parent bundle's code when the bundle label made by addParentBookLink is tapped.
     */
    private BackgroundTask.ResultCallback<String> codeCallback;
    protected SimpleTooltip buffetTooltip;
    private RelativeLayout coverOverlay;
    private ImageView shareButton;
    private ItemClickTracker analyticsTracker;
    private AudioControls audioControls = new AudioControls();
    /**
     * Cached library record; isDisney, checkAccessAllowed and checkAccessAndRun fill it lazily
     * from resolveLibraryInfo, and refreshAfterPurchase resolves it again so a new database entry
     * replaces a built one.
     */
    private UserLibraryInfo libraryInfo;
    /**
     * Starts at 3 and is overwritten by the free-access response; it feeds buildUserLibraryInfo,
     * the access checks and the read-button comparison in updateButtonState.
     */
    private int permissionLevel = 3;
    public HomeRefreshListener callback;
    private LinearLayout secondaryCategoryLayout;
    private LinearLayout primaryCategoryLayout;
    private LibraryDialogLauncher purchaseDialog;
    private SignInDialog signInDialog;
    private LinearLayout savingsLayout;
    private ImageView badgeIconOne;
    private ImageView badgeIconTwo;
    private ImageView badgeIconThree;
    private TextView ratingCountText;
    private boolean isSampleLoaded = false;
    private boolean hasAudioSample = false;
    private ShareHelper shareHelper;
    protected float contentScale;
    /**
     * Gate that collects the sample-availability result as primary and the free-access result as
     * secondary; it is created in onCreate with this fragment as its listener.
     */
    protected ReadinessGate buttonManager;

    /**
     * Sets the item before the fragment is attached, so ownership is already computed when
     * onCreate and onViewCreated read it.
     */
    public static HeaderDetailFragment newInstance(DetailItem data, ContentType contentType, BackgroundTask.ResultCallback<String> codeCallback, HomeRefreshListener callback)
    {
        HeaderDetailFragment fragment = new HeaderDetailFragment();
        fragment.setIssue(data, contentType, codeCallback);
        fragment.setServiceCallback(callback);
        return fragment;
    }

    /**
     * A null parent leaves the bundle label as it is. This runs from bindButtonListeners, after
     * bindIssueData has put "-" or the free label there, so a parent's name replaces that text.
     * Tapping the label hands the parent's code to codeCallback, which the host uses to move to
     * that item.
     */
    private void addParentBookLink(final BookDetailParentBook parent)
    {
        if (parent == null)
            return;

        setTextView("Bundled " + parent.getName(), bundleText);
        // The dimension is read in pixels, so the unit must be COMPLEX_UNIT_PX to avoid scaling it
        // a second time.
        bundleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.rf));
        bundleText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hd));
        bundleText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                codeCallback.onResult(parent.getCode());
            }
        });
    }

    /**
     * Records the tap, then shows the purchase options on the child fragment manager so the dialog
     * belongs to this fragment; completing a purchase runs refreshAfterPurchase through the
     * overridden hook.
     */
    private void startPurchaseFlow()
    {
        analyticsTracker.trackBuyPurchaseOption(getActivity());
        new PurchaseFlow2(new DetailContentInfo(issueData, contentType, isDisney()), AppConfig.getInstance().getCurrentActivity(), spiceService)
        {
            @Override
            public void onPurchaseComplete()
            {
                refreshAfterPurchase();
            }
        }.showOptions(getChildFragmentManager());
    }

    /**
     * Only one options launcher is kept, so an earlier one is dismissed first. All three listener
     * paths dismiss it. A refresh or cancel recomputes ownership, and a refresh also shows a
     * loading dialog. Choosing the single-item option moves to startPurchaseFlow.
     */
    private void startSubscriptionFlow()
    {
        if (purchaseDialog != null)
        {
            purchaseDialog.dismissDialog();
            purchaseDialog = null;
        }
        purchaseDialog = new LibraryDialogLauncher(resolveLibraryInfo());
        purchaseDialog.setListener(new PurchaseOptionsDialog.PurchaseOptionsListener()
        {
            @Override
            public void onRefreshed()
            {
                purchaseDialog.dismissDialog();
                refreshAfterPurchase();
                showDialog();
            }

            @Override
            public void onPurchaseCancelled()
            {
                purchaseDialog.dismissDialog();
                refreshAfterPurchase();
            }

            @Override
            public void onAlaCarteSelected()
            {
                purchaseDialog.dismissDialog();
                startPurchaseFlow();
            }
        });
        purchaseDialog.showDialog(getFragmentManager(), "NEW_PURCHASE_OPTION");
    }

    /**
     * The click handlers flip the press flag and disable the button before calling this. When
     * access is refused it re-enables the button and flips the flag back, so the request is
     * skipped and the button returns to its state before the tap. Example: the flag was false, the
     * tap set it true, access fails, and the flag goes back to false.
     */
    private boolean checkLibraryLock(PressLayout pl_)
    {
        if (!checkAccessAllowed(true, true))
        {
            pl_.setEnabled(true);
            pl_.setPress(!pl_.isPressedFlag());
            return false;
        }
        return true;
    }

    // Claims the free item, then opens it on success
    private void showPurchaseDialog()
    {
        // The loading dialog opens before the claim starts, and each callback path below closes it
        // again.
        showDialogPlaceholder();
        PurchaseHelper purchaseHelper = new PurchaseHelper(getActivity(), spiceService, new PurchaseHelper.PurchaseCallback()
        {
            @Override
            public void onSuccess()
            {
                dismissDialog();
                refreshAfterPurchase();
                readNow();
            }

            @Override
            public void onError(PurchaseHelper.PurchaseError error)
            {
                dismissDialog();
                switch (error)
                {
                    case NO_PRICE:
                        DialogUtils.showToast(getActivity(), "There's no price for this book", Toast.LENGTH_LONG);
                        break;
                    // For a guest this only clears the global loading flag through
                    // showLoginPrompt.
                    case UNAUTHORIZED:
                        showLoginPrompt();
                        break;
                    // An item that is already owned is handled like a success: state is refreshed
                    // and the item opens.
                    case ALREADY_PURCHASE:
                        refreshAfterPurchase();
                        readNow();
                        break;
                    // Any other error just closes the loading dialog without a message.
                    default:
                        break;
                }
            }
        });
        purchaseHelper.loadOptionsAndPurchase(new DetailContentInfo(issueData, contentType, isDisney()), contentType);
    }

    /**
     * Runs after any completed purchase or claim. Ownership is recomputed from the local readable
     * check and the library record is resolved again, since a database entry may now exist.
     * tryComplete lets the gate fire again. updateViewState redraws the controls and issues the
     * sample-availability request again.
     */
    public void refreshAfterPurchase()
    {
        ownsThisIssue = LibraryUtils.getInstance2().isIssueReadable(AppConfig.getInstance().getContext(), contentType.getIntValue(), issueData.getIssueCode());
        libraryInfo = resolveLibraryInfo();

        buttonManager.tryComplete();

        updateViewState();
    }

    /**
     * Percentage of the list price saved, rounded to the nearest whole number. Example: list 9.99
     * and sale 7.49 give 2.50 * 100 / 9.99 = 25.03, which rounds to 25. Because of the absolute
     * value, a sale price above the list price would also give a positive number; formatSavings
     * only calls this when the current price is lower.
     */
    private int calculatePercentSaved(float listPrice, float salePrice)
    {
        return Math.round((Math.abs(listPrice - salePrice) * 100) / listPrice);
    }

    /**
     * Sends the category and publisher ids and names to ShopTracker, each pair only when its id
     * passes isValidId; onStart calls it with the current item.
     */
    private void syncShareData(DetailItem issueData)
    {
        ShopTracker tracker = new ShopTracker();
        if (tracker.isValidId(issueData.getPrimaryCategoryId()))
        {
            tracker.trackPrimaryCategoryId(issueData.getPrimaryCategoryId(), getActivity());
            tracker.trackPrimaryCategoryName(issueData.getPrimaryCategoryName(), getActivity());
        }
        if (tracker.isValidId(issueData.getSecondaryCategoryId()))
        {
            tracker.trackSecondaryCategoryId(issueData.getSecondaryCategoryId(), getActivity());
            tracker.trackSecondaryCategoryName(issueData.getSecondaryCategoryName(), getActivity());
        }
        if (tracker.isValidId(issueData.getPublisherId()))
        {
            tracker.trackPublisherId(issueData.getPublisherId(), getActivity());
            tracker.trackPublisherName(issueData.getPublisherName(), getActivity());
        }
    }

    /**
     * The two looks of the library toggle; the click handler and bindIssueData call it with the
     * button's press flag.
     */
    private void setPressState(boolean pressState_)
    {
        if (pressState_)
        {
            libraryIcon.setImageResource(R.drawable.k8);
            libraryText.setTextColor(getResources().getColor(R.color.e2));
            libraryText.setText(getResources().getString(R.string.Zd));
        } else
        {
            libraryIcon.setImageResource(R.drawable.f8);
            libraryText.setTextColor(getResources().getColor(R.color.Yh));
            libraryText.setText(getResources().getString(R.string.Xd));
        }
    }

    /**
     * True with an add in progress or done shows the added look, which hides the button; true
     * otherwise shows the active button; false greys the icon and text. The button's enabled state
     * always follows the argument.
     */
    private void setWishListState(boolean isSet_)
    {
        if (isSet_)
        {
            if(wishListAdding){
                showWishListAdded();
            }
            else{
                Log.i("pzd26","not aadd wish list button but enable");
                wishListButton.setVisibility(View.VISIBLE);
                wishListText.setVisibility(View.VISIBLE);
                wishListIcon.setImageResource(R.drawable.sg);
                wishListText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.Gi));
            }
        } else
        {
            Log.i("pzd26","wishlist fault");
            wishListIcon.setImageResource(R.drawable.rg);
            wishListText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.o6));
        }
        wishListButton.setEnabled(isSet_);
    }

    private boolean ownsThisIssue;

    /**
     * Sends a PUT library action for the issue with its content type and device id. On success the
     * button stays pressed, listeners refresh everything, and a copy of the record marked as
     * buffet is saved for the current user id. On failure a toast appears and the button reverts
     * to unpressed. Both paths re-enable the button and close the loading dialog.
     */
    private void addToLibrary(final String headCode_)
    {
        analyticsTracker.trackAddToLibrary(getActivity());
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest addRequest = ((ApiServices) UserSessionManager.getInstance().getUserSession().getState()).getAuthApi2().requestLibraryAction(HttpMethod.PUT, headCode_, contentType.getIntValue(), AppConfig.getInstance().getDeviceId());
        spiceService.execute(addRequest, new RequestListener<Boolean>()
        {
            @Override
            public void onRequestSuccess(Boolean aBoolean)
            {
                libraryButton.setEnabled(true);
                libraryButton.setPress(true);
                SettingManager.getInstance().getListener().refreshAll();

                // resolveLibraryInfo prefers the database record and falls back to one built from
                // the detail data.
                UserLibraryInfo info = resolveLibraryInfo();
                info.setIsBuffet(true);
                LibrarySync.saveUserLibraryInfo(AppConfig.getInstance().getCurrentActivity(), info, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));

                dismissDialog();
            }

            @Override
            public void onRequestFailure(SpiceException e)
            {
                Toast.makeText(AppConfig.getInstance().getContext(), "Add to library fail", Toast.LENGTH_SHORT).show();
                libraryButton.setEnabled(true);
                libraryButton.setPress(false);
                dismissDialog();
            }
        });
    }

    /**
     * Mirror of addToLibrary with a DELETE action; success removes the stored record for the
     * current user, and failure puts the button back to pressed.
     */
    private void removeFromLibrary(final String headCode_)
    {
        analyticsTracker.trackRemoveFromLibrary(getActivity());
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiServices) UserSessionManager.getInstance().getUserSession().getState()).getAuthApi2().requestLibraryAction(HttpMethod.DELETE, headCode_, contentType.getIntValue(), AppConfig.getInstance().getDeviceId());

        spiceService.execute(request, new RequestListener<Boolean>()
        {
            @Override
            public void onRequestSuccess(Boolean aBoolean)
            {
                libraryButton.setEnabled(true);
                libraryButton.setPress(false);
                SettingManager.getInstance().getListener().refreshAll();

                UserLibraryInfo info = resolveLibraryInfo();
                LibrarySync.removeUserLibraryInfo(AppConfig.getInstance().getCurrentActivity(), info, String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));

                dismissDialog();
            }

            @Override
            public void onRequestFailure(SpiceException e)
            {
                Toast.makeText(AppConfig.getInstance().getContext(), "Remove from library fail", Toast.LENGTH_SHORT).show();
                libraryButton.setEnabled(true);
                libraryButton.setPress(true);
                dismissDialog();
            }
        });
    }

    /**
     * Maps the server permission level to badge text and background. Level 3 has a separate look
     * for Disney items. Levels 1 and 2 share text but use different backgrounds. Level 0 has its
     * own text, and any other value shows "Unknown".
     */
    private void showPermissionLevel(int level)
    {
        switch (level)
        {
            case 3:
                if (isDisney())
                {
                    permissionBadge.setText(getString(R.string.R1));
                    permissionBadge.setBackgroundResource(R.drawable.sn);
                } else
                {
                    permissionBadge.setText(getString(R.string.ps));
                    permissionBadge.setBackgroundResource(R.drawable.tn);
                }
                break;
            case 2:
                permissionBadge.setText(getString(R.string.ns));
                permissionBadge.setBackgroundResource(R.drawable.nn);
                break;
            case 1:
                permissionBadge.setText(getString(R.string.ns));
                permissionBadge.setBackgroundResource(R.drawable.on);
                break;
            case 0:
                permissionBadge.setText(getString(R.string.os));
                permissionBadge.setBackgroundResource(R.drawable.on);
                break;
            default:
                permissionBadge.setText("Unknown");
                permissionBadge.setBackgroundResource(R.drawable.on);
                break;

        }
    }

    /**
     * Subscribes by head code, which identifies the title rather than the single issue, using the
     * session token and device id. On success the follow list is reloaded; on failure the button
     * reverts to unpressed.
     */
    private void subscribe(final String magHeadCode)
    {
        analyticsTracker.trackSubscribe(getActivity());
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiServices) UserSessionManager.getInstance().getUserSession().getState()).getAuthApi2().requestSubscribe(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), magHeadCode, true, AppConfig.getInstance().getDeviceId());
        spiceService.execute(request, new RequestListener<MagazineSubscriptionList>()
        {

            @Override
            public void onRequestSuccess(MagazineSubscriptionList list)
            {
                buffetButton.setEnabled(true);
                buffetButton.setPress(true);

                loadFollowList();

                dismissDialog();
            }


            @Override
            public void onRequestFailure(SpiceException e)
            {
                Toast.makeText(AppConfig.getInstance().getContext(), "Subscribe fail", Toast.LENGTH_SHORT).show();
                buffetButton.setEnabled(true);
                buffetButton.setPress(false);
                dismissDialog();
            }
        });
    }

    /**
     * Reverse of subscribe. On success the head code is handed to a new ListLoader through
     * setCode; on failure the button returns to pressed.
     */
    private void unsubscribe(final String magHeadCode)
    {
        analyticsTracker.trackUnsubscribe(getActivity());
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ((ApiServices) UserSessionManager.getInstance().getUserSession().getState()).getAuthApi2().requestUnsubscribe(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), magHeadCode, AppConfig.getInstance().getDeviceId());
        spiceService.execute(request, new RequestListener<Boolean>()
        {
            @Override
            public void onRequestSuccess(Boolean aBoolean)
            {
                buffetButton.setEnabled(true);
                buffetButton.setPress(false);

                ListLoader.create().setCode(magHeadCode);

                dismissDialog();
            }

            @Override
            public void onRequestFailure(SpiceException e)
            {
                Toast.makeText(AppConfig.getInstance().getContext(), "UnSubscribe fail", Toast.LENGTH_SHORT).show();
                buffetButton.setEnabled(true);
                buffetButton.setPress(true);
                dismissDialog();
            }
        });
    }

    private void applyBuyActionStyle()
    {
        actionText.setText(AppConfig.getInstance().getContext().getString(R.string.x0));
        actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.J7));
        audioLayout.setBackgroundResource(R.drawable.N3);
        actionIcon.setBackgroundResource(R.drawable.Oo);
    }

    /**
     * True only when the current user's local library database holds an entry for the code and
     * that entry is marked as buffet; bindIssueData uses it to set the library button's first
     * state.
     */
    private boolean isBuffetOwned(String headCode_)
    {
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        UserLibraryInfo info = manager.getUserLibraryInfoByIssueCode(headCode_);
        return info != null && info.isBuffet();
    }

    /**
     * Gate callback; it recomputes the read button from ownership, access, bundle state and the
     * gate's secondary result.
     */
    @Override
    public void onResultReady()
    {
        updateButtonState();
    }

    public boolean isOwnedIssue()
    {
        return ownsThisIssue;
    }

    /**
     * The count is the sum of the five star buckets. Example: 3, 0, 1, 4 and 2 ratings show
     * "(10)".
     */
    public void setRatingFromDetail(DetailRatingJson.DetailRatingDataEntity rating)
    {
        ratingBar.setRating(rating.getOverallRating());
        String totalRatingCount = "(" + String.valueOf(rating.getRate1() + rating.getRate2() + rating.getRate3() + rating.getRate4() + rating.getRate5()) + ")";
        ratingCountText.setText(totalRatingCount);
    }
    public void setRatingFromItem(ItemRatingInfo rating)
    {
        ratingBar.setRating(rating.getOverallRating());
        String totalRatingCount = "(" + String.valueOf(rating.getRate1() + rating.getRate2() + rating.getRate3() + rating.getRate4() + rating.getRate5()) + ")";
        ratingCountText.setText(totalRatingCount);
    }

    private AutoResizeTextView actionText;

    /**
     * Only paid items are affected. Storing the price text in selectedPrice makes any later
     * setBundleInfo return at once, and the price text goes into the bundle label.
     */
    public void setPriceInfo(float currentPrice, final float listPrice, final String currencySymbol, final String priceText)
    {
        if(!issueData.isFree()){
            selectedPrice=priceText;
            savingsText.setText(formatSavings(currentPrice,listPrice,currencySymbol,null));
            setTextView(priceText, bundleText);
        }
    }

    /**
     * Picks the action area's enabled state, color and icon in a fixed order, where the first
     * match wins. A formats string containing "ePub" disables it for any type. A paid, unowned
     * audio item enables it, and free or owned audio disables it. Free access, Disney or marker
     * items disable it. Any other item with a sample enables it, and the rest disable it.
     */
    @Override
    public void refreshView(){

        if(issueData.getFormats().contains("ePub")){
            setAudioLayoutEnabled(false);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.o6));
            actionIcon.setImageResource(R.drawable.Ud);
        }
        else if (contentType == ContentType.AUDIO&&!issueData.isFree()&&!ownsThisIssue)
        {
            setAudioLayoutEnabled(true);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.Gi));
            actionIcon.setImageResource(R.drawable.E8);
        }
        else if(contentType == ContentType.AUDIO&&issueData.isFree())
        {
            setAudioLayoutEnabled(false);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.o6));
            actionIcon.setImageResource(R.drawable.Td);
        }
        else if(contentType == ContentType.AUDIO&&ownsThisIssue)
        {
            setAudioLayoutEnabled(false);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.o6));
            actionIcon.setImageResource(R.drawable.Td);
        }
        else if(isFreeAccessAllowed(false)||isDisney()||issueData.isMarker()){
            TaggedLog.info("pzd25","should show");
            setAudioLayoutEnabled(false);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.o6));
            actionIcon.setImageResource(R.drawable.Ud);
        }
        else if(issueData.hasSample()){
            setAudioLayoutEnabled(true);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.Gi));
            actionIcon.setImageResource(R.drawable.Sd);
        }
        else{
            TaggedLog.info("pzd25","should show");
            setAudioLayoutEnabled(false);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.o6));
            actionIcon.setImageResource(R.drawable.Ud);
        }
    }

    private String selectedPrice;

    /**
     * Does nothing once a price was stored by setPriceInfo. onCreate sets selectedPrice to an
     * empty string, so the method must not run before onCreate. Otherwise it shows the bundle name
     * in the bundle label and " with <price>" in a second price view, sets buffetShown, and
     * recomputes the read button.
     */
    public void setBundleInfo(float currentPrice, final float listPrice, final String currencySymbol, final String bundleName, final String bundlePrice)
    {
        if(!selectedPrice.equals("")){
            return;
        }

        savingsText.setText(formatSavings(currentPrice,listPrice,currencySymbol,bundlePrice));
        TextView priceText = (TextView) rootView.findViewById(R.id.hJ);
        priceText.setVisibility(View.VISIBLE);
        setTextView(bundleName, bundleText);
        setTextView(" with " + bundlePrice, priceText);
        buffetShown = true;
        onResultReady();
    }

    protected boolean isLoading = false;

    @Override
    protected String getScreenName()
    {
        return null;
    }

    @Override
    protected void onRootLayoutCreated()
    {
    }

    protected boolean dataLoaded = false;

    @Override
    public void onSecondaryChanged(){
        dataLoaded=true;
    }

    /**
     * Holds the audio sample controls. A tap on play goes to the loading state, the player's ready
     * event goes to the start state with the stop listener attached, and a finish or stop returns
     * to the stop state with the play listener. It reads and writes the outer fragment's views and
     * issue data.
     */
    public class AudioControls
    {
        /**
         * Sample playback needs a connection and audio detail data. The audio id is parsed as an
         * int, so a non-numeric id throws NumberFormatException.
         */
        private View.OnClickListener playClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!LibraryUtils.ensureOnline(getActivity()))
                    return;
                if (!(issueData.getData() instanceof AudioDetailJson.AudioDetailInfo))
                {
                    return;
                }
                final AudioDetailJson.AudioDetailInfo audioInfo = (AudioDetailJson.AudioDetailInfo) issueData.getData();

                AppUtilities.getInstance().play(audioInfo.getSampleFileUrl(), Integer.parseInt(audioInfo.getAudioId()),
                        new AppUtilities.SamplePlayerCallback()
                        {
                            @Override
                            public void onReady()
                            {
                                // The player reports asynchronously, so each callback checks that
                                // an activity exists and the fragment is still added before
                                // touching views.
                                if (AppConfig.getInstance().getCurrentActivity() != null && isAdded())
                                {
                                    audioControls.setStartState();
                                    analyticsTracker.trackPlaySample(getActivity());
                                }
                            }

                            @Override
                            public void onFinished()
                            {
                                if (AppConfig.getInstance().getCurrentActivity() != null && isAdded())
                                {
                                    audioControls.setStopState();
                                    analyticsTracker.trackPauseSample(getActivity());
                                }
                            }

                            @Override
                            public void onLoading()
                            {
                                if (AppConfig.getInstance().getCurrentActivity() != null && isAdded())
                                {
                                    audioControls.setLoadingState();
                                }
                            }
                        });
            }
        };
        /**
         * Stops and clears playback, then switches straight to the stop state without waiting for
         * the player's finished callback.
         */
        private View.OnClickListener stopClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TaggedLog.info("pzd25","press stop state");
                AppUtilities.getInstance().stopAndClear();
                setStopState();
            }
        };

        /**
         * Turns add or remove results from BookActionHelper into the matching wish-list button
         * state. Inside AudioControls this name hides the outer field of the same name.
         */
        private BookActionHelper.ActionCallback wishListCallback = new BookActionHelper.ActionCallback()
        {
            @Override
            public void onAdded()
            {
                updateWishListButton(true);
            }

            @Override
            public void onRemoved()
            {
                updateWishListButton(false);
            }
        };

        /**
         * Asks the audio API whether the item is on the user's wish list, using the token's user
         * key and number and the storage folder name. Success sets the button from the returned
         * value; failure leaves the button as it was.
         */
        private void checkAudioWishList(int issueCode)
        {
            Log.i("pzd26","audio check wish list");
            String userKey = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserKey();
            int userNumber = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserNumber();

            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi().createWishlistStatusRequest(userKey, 2, userNumber, StorageHelper.folderName, issueCode);

            spiceService.execute(request, new RequestListener<BooleanResponse>()
            {
                @Override
                public void onRequestSuccess(BooleanResponse booleanResponse)
                {
                    updateWishListButton(booleanResponse.getData().getValue());
                }

                @Override
                public void onRequestFailure(SpiceException spiceException)
                {

                }
            });
        }

        /**
         * Audio items reuse the overall-rank row: its label becomes the narrator caption and its
         * value the narrator's name.
         */
        private void showNarrator()
        {
            if (issueData.getData() instanceof AudioDetailJson.AudioDetailInfo)
            {
                AudioDetailJson.AudioDetailInfo audioInfo = (AudioDetailJson.AudioDetailInfo) issueData.getData();
                narratorLabel.setText(getString(R.string.R4));
                setTextView(audioInfo.getNarrator(), overallRankText);
            }
        }

        /**
         * Audio items ask for a book to cross-sell. On success the book code is kept in
         * crossSaleId for openAudioSample, and the cross-sale panel fades in with the book artwork
         * and texts. A missing book entry or a failed request leaves the panel as the layout
         * defines it.
         */
        private void loadCrossSale()
        {
            String audioCode = issueData.getIssueCode();
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest crossRequest = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestCrossSale(StorageHelper.folderName, "audio", audioCode);
            spiceService.execute(crossRequest, new RequestListener<CrossSaleCore>()
            {
                @Override
                public void onRequestFailure(SpiceException spiceException)
                {

                }

                @Override
                public void onRequestSuccess(CrossSaleCore crossSaleCore)
                {
                    if (crossSaleCore.getData().getBookCrossSaleInfo() != null)
                    {
                        crossSaleId = crossSaleCore.getData().getBookCrossSaleInfo().getBookCode();

                        getResources().getIdentifier(getResources().
                                        getString(R.string.Zw), "drawable",
                                AppConfig.getInstance().getCurrentActivity().getApplicationContext().getPackageName());
                        fadeIn(crossSaleLayout);
                        crossSaleImage.setImageResource(R.drawable.Zk);
                        crossSaleTitle.setText(getResources().getString(R.string.Rj));
                        crossSaleSubtitle.setText(getResources().getString(R.string.Sj));
                    }
                }
            });
        }

        /**
         * INVISIBLE rather than GONE keeps the rating row's space, so the layout around it does
         * not shift.
         */
        private void hideAudioRating()
        {
            ratingBar.setVisibility(View.INVISIBLE);
            ratingCountText.setVisibility(View.INVISIBLE);
        }

        private void openAudioLibrary(final UserLibraryInfo library_, boolean clearCache)
        {
            BuffetAudioLauncher launcher = new BuffetAudioLauncher(AppConfig.getInstance().getCurrentActivity());
            launcher.openLibraryBook(library_, clearCache);
        }

        /**
         * Adds the audio item to the wish list through BookActionHelper; the callback then redraws
         * the button in the added state.
         */
        public void subscribeAudio(int audioCode)
        {
            BookActionHelper actionHelper = new BookActionHelper(AppConfig.getInstance().getCurrentActivity(), ContentType.AUDIO.getIntValue(), 3, spiceService);
            actionHelper.addToWishList(audioCode);
            actionHelper.setActionCallback(wishListCallback);
            analyticsTracker.trackAddWishlist(getActivity());
        }

        public void unsubscribeAudio(int audioCode)
        {
            BookActionHelper actionHelper = new BookActionHelper(AppConfig.getInstance().getCurrentActivity(), ContentType.AUDIO.getIntValue(), 4, spiceService);
            actionHelper.removeFromWishList(audioCode);
            actionHelper.setActionCallback(wishListCallback);
            analyticsTracker.trackRemoveWishlist(getActivity());
        }

        /**
         * Applies only to audio. The action area is enabled only for a paid item the user does not
         * own. The rating row is hidden, the narrator is shown, and the play listener is attached.
         */
        public void setInitState()
        {
            if (contentType == ContentType.AUDIO)
            {
                TaggedLog.info("pzd25","init state");
                if ( issueData.isFree() || ownsThisIssue)
                {
                    TaggedLog.info("pzd25","false audio pre");
                    audioLayout.setEnabled(false);
                    actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.o6));
                    actionIcon.setImageResource(R.drawable.Td);
                } else
                {
                    TaggedLog.info("pzd25","true audio pre");
                    audioLayout.setEnabled(true);
                    actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.Gi));
                    actionIcon.setImageResource(R.drawable.E8);
                }
                audioControls.hideAudioRating();
                audioControls.showNarrator();
                audioLayout.setOnClickListener(playClickListener);
            }
        }

        /**
         * Disabling the area while the sample loads keeps a second tap from starting another load.
         */
        public void setLoadingState()
        {
            TaggedLog.info("pzd25","loading state");
            audioLayout.setEnabled(false);
            actionText.setText(getString(R.string.j4));
        }

        /**
         * From here a tap stops playback, because the listener is swapped to stopClickListener.
         */
        public void setStartState()
        {
            TaggedLog.info("pzd25","start state");
            audioLayout.setEnabled(true);
            audioLayout.setOnClickListener(stopClickListener);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.Gi));
            actionText.setText(getString(R.string.p9));
            actionIcon.setImageResource(R.drawable.rd);
        }

        /**
         * From here a tap starts playback again, because the listener is swapped back to
         * playClickListener.
         */
        public void setStopState()
        {
            TaggedLog.info("pzd25","stop state");
            audioLayout.setEnabled(true);
            audioLayout.setOnClickListener(playClickListener);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.Gi));
            actionText.setText(getString(R.string.e6));
            actionIcon.setImageResource(R.drawable.Rd);
        }
    }

    /**
     * Sends the account activation request without cache and ignores both outcomes; it runs when
     * the user confirms the expiry dialog.
     */
    private void loadCurrentUser()
    {
        AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest loadCmd = UserSessionManager.getInstance().getUserClient().getNotificationApi().activateRequest(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccountId(), authorizeInfo);
        spiceService.loadWithoutCache(loadCmd, new ResultCallback<Boolean>()
        {
            @Override
            public void onRequestFailure(ErrorData error)
            {
            }

            @Override
            public void onRequestSuccess(final Boolean success)
            {
            }
        });
    }

    /**
     * Opens a GenericWidgetFragment for the given link, titled with the issue name, on the child
     * fragment manager.
     */
    private void showShareDialog(String url){

        GenericWidgetFragment sortFragment=GenericWidgetFragment.newInstance(url,issueData.getIssueName(),contentType);
        sortFragment.show(getChildFragmentManager(), "");
    }

    /**
     * Configures the action area by content type. Magazines and newspapers get a preview. Books
     * and novels get the sample reader. Audio gets sample playback. Any other type, such as Disney
     * books, gets no listener here.
     */
    private void setupTabs()
    {

        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
        {
            setMagazineState();
            audioLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a head code there is nothing to preview, so the tap is ignored.
                    if (TextUtils.isEmpty(issueData.getHeadCode()))
                        return;

                    if (!LibraryUtils.ensureOnline(getActivity()))
                        return;
                    final AutoDismissDialog dialog = new AutoDismissDialog(AppConfig.getInstance().getCurrentActivity());
                    dialog.show(true, getString(R.string.j4));
                    ContentActions.create(spiceService, AppConfig.getInstance().getCurrentActivity(), contentType).requestMagazineIssueInfo(issueData.getIssueCode(), new BackgroundTask.ResultCallback<MagazineIssueRequestResult>()
                    {
                        @Override
                        public void onResult(final MagazineIssueRequestResult magazineIssueRequestResult)
                        {
                            dialog.dismissDialog();
                            final BookInfo bookInfo;

                            // A null or empty answer only closes the loading dialog; otherwise the
                            // first BookInfo in the result is shown.
                            if (magazineIssueRequestResult == null || CollectionUtils.isEmpty(magazineIssueRequestResult.getResult()))
                                return;

                            bookInfo = magazineIssueRequestResult.getResult().get(0);
                            ContentActions.create(spiceService, AppConfig.getInstance().getCurrentActivity(), contentType).showBookDialog(bookInfo);

                            analyticsTracker.trackPreview(getActivity());
                        }
                    });
                }
            });
        } else if (contentType == ContentType.BOOK || contentType == ContentType.NOVEL)
        {
            setAudioActionState();
            audioLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!LibraryUtils.ensureOnline(getActivity()))
                        return;

                    PermissionRequest permissionRequest = new PermissionRequest(AppConfig.getInstance().getCurrentActivity(),
                            AppConfig.getInstance().getCurrentActivity().getResources().getString(R.string.au),
                            PermissionRequest.STORAGE_PERMISSIONS);
                    // Without storage permission the request is started and this tap ends, so the
                    // user must tap again after granting it.
                    if (!permissionRequest.hasPermissions())
                    {
                        permissionRequest.start();
                        return;
                    }
                    if (!AppConfig.getInstance().checkScreenConfig(AppConfig.getInstance().getCurrentActivity(), -1))
                        return;
                    openSample(v);
                }

                // After a sample opens, the listener is replaced by one that calls openSample
                // directly, so later taps skip the online, permission and screen checks above.
                private void restoreOpenListener(View v)
                {
                    setAudioActionState();
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openSample(v);
                        }
                    });
                }

                private void openSample(View v)

                {
                    // Only book detail data can open a sample. The resolved record is flagged as a
                    // sample before it is passed to the opener.
                    if (issueData.getData() instanceof BookDetailInfo)
                    {
                        LibraryItemOpener itemOpener = new LibraryItemOpener();
                        UserLibraryInfo libraryInfo = resolveLibraryInfo();
                        libraryInfo.setSample(true);
                        itemOpener.openLibraryItem(AppConfig.getInstance().getCurrentActivity(), libraryInfo);
                        analyticsTracker.trackTrySample(getActivity());
                    }
                    restoreOpenListener(v);
                }
            });
        } else if (contentType == ContentType.AUDIO)
        {
            setAudioDownloadState();
            audioLayout.setOnClickListener(audioControls.playClickListener);
        }
    }

    /**
     * Builds a library record from whichever detail model the item holds, using the permission
     * level known at call time. It returns null for any other data type.
     */
    private UserLibraryInfo buildUserLibraryInfo()
    {
        if (issueData.getData() instanceof MagazineDetailInfo)
        {
            MagazineDetailInfo detailInfo = (MagazineDetailInfo) issueData.getData();
            return detailInfo.getLibraryIssueInfo(contentType, permissionLevel);
        } else if (issueData.getData() instanceof BookDetailInfo)
        {
            BookDetailInfo detailInfo = (BookDetailInfo) issueData.getData();
            return detailInfo.getLibraryIssueInfo(contentType, permissionLevel);
        } else if (issueData.getData() instanceof AudioDetailJson.AudioDetailInfo)
        {
            AudioDetailJson.AudioDetailInfo detailInfo = (AudioDetailJson.AudioDetailInfo) issueData.getData();
            return detailInfo.getUserLibraryIssueInfo(contentType, permissionLevel);
        }
        return null;
    }

    /**
     * The label under the action area depends on whether the item is audio. Tapping the cover
     * overlay runs readNow, although updateViewState sets that overlay to GONE.
     */
    private void setupAudioButtons()
    {
        TextView audioButtonText = (TextView) rootView.findViewById(R.id.eJ);
        if (contentType == ContentType.AUDIO)
        {
            audioButtonText.setText(getString(R.string.i4));
        } else
        {
            audioButtonText.setText(getString(R.string.Tb));
        }

        coverOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                readNow();
            }
        });
    }

    private void setAudioActionState()
    {
        actionText.setText(AppConfig.getInstance().getContext().getString(R.string.f3));
        actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.O1));
        actionIcon.setImageResource(R.drawable.Sd);
    }

    /**
     * Reloads the follow list with no listener, so this method does not see the result.
     */
    private void loadFollowList()
    {
        ListLoader.create().setSpiceManager(spiceService).setListener(null).load(AppConfig.getInstance().getCurrentActivity());
    }

    /**
     * Each interactive icon shows or hides on its own flag. The whole row is hidden only when all
     * three flags are false, and it is never shown again here.
     */
    private void updateIssueIcons(DetailItem info)
    {
        if (info.supportsInteractiveAudio())
        {
            audioIcon.setVisibility(View.VISIBLE);
        } else
        {
            audioIcon.setVisibility(View.GONE);
        }

        if (info.supportsInteractiveImage())
        {
            imageIcon.setVisibility(View.VISIBLE);
        } else
        {
            imageIcon.setVisibility(View.GONE);
        }

        if (info.supportsInteractiveVideo())
        {
            videoIcon.setVisibility(View.VISIBLE);
        } else
        {
            videoIcon.setVisibility(View.GONE);
        }

        if (!info.supportsInteractiveImage() && !info.supportsInteractiveVideo() && !info.supportsInteractiveAudio())
        {
            interactiveLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Asks without cache whether a sample exists. A failure marks the gate's primary result false.
     * A success with data marks it with the returned value. A success with null data leaves the
     * gate untouched and does not call tryComplete. updateViewState calls this each time it runs.
     */
    private void loadAudioStatus()
    {
        BaseRestSpiceRequest loadCmd = UserSessionManager.getInstance().getUserClient().getAudioApi().requestSampleAvailability(contentType, issueData.getIssueCode());
        spiceService.loadWithoutCache(loadCmd, new ResultCallback<BooleanValueResponse>()
        {
            @Override
            public void onRequestFailure(ErrorData error)
            {
                Log.i(tag, "onRequestFail: " + error.getMessage());
                buttonManager.onPrimaryReady(false);
                buttonManager.tryComplete();
            }

            @Override
            public void onRequestSuccess(final BooleanValueResponse result)
            {
                if (result != null && result.getData() != null)
                {
                    hasAudioSample = result.getData().getValue();
                    buttonManager.onPrimaryReady(hasAudioSample);
                    buttonManager.tryComplete();
                }
            }
        });
    }

    /**
     * A price text containing "-" anywhere is shown as ": N/A". Any other text keeps its value and
     * is struck through.
     */
    private void applyPriceStyle(DetailItem info)
    {
        if (info.getPriceText().contains("-"))
        {
            priceText.setText(": N/A");
        } else
        {
            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    private void setAudioDownloadState()
    {
        actionText.setText(AppConfig.getInstance().getContext().getString(R.string.e6));
        actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.O1));
        actionIcon.setImageResource(R.drawable.Rd);
    }

    /**
     * Picks the cross-sale lookup by type: audio items look for a book, and all other types look
     * for an audio title.
     */
    private void checkAudioAvailability()
    {
        if (contentType == ContentType.AUDIO)
        {
            audioControls.loadCrossSale();
        } else
        {
            loadBookCrossSale();
        }
    }

    private void setMagazineState()
    {
        actionText.setText(AppConfig.getInstance().getContext().getString(R.string.O5));
        actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.O1));
        actionIcon.setImageResource(R.drawable.Sd);
    }

    private String crossSaleId;

    /**
     * Non-audio items ask for an audio title to cross-sell; on success the audio id is stored as
     * text in crossSaleId and the panel fades in with the audio artwork and texts.
     */
    private void loadBookCrossSale()
    {
        String bookCode = issueData.getIssueCode();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest crossRequest = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestCrossSale(StorageHelper.folderName,"book",bookCode);
        spiceService.execute(crossRequest, new RequestListener<CrossSaleCore>()
        {
            @Override
            public void onRequestSuccess(CrossSaleCore crossSaleCore)
            {
                if (crossSaleCore.getData().getAudioCrossSaleInfo() != null)
                {
                    crossSaleId = String.valueOf(crossSaleCore.getData().getAudioCrossSaleInfo().getAudioId());
                    fadeIn(crossSaleLayout);
                    crossSaleImage.setImageResource(R.drawable.Lk);
                    crossSaleTitle.setText(getResources().getString(R.string.Cg));
                    crossSaleSubtitle.setText(getResources().getString(R.string.Dg));
                    getResources().getIdentifier(getResources().
                                    getString(R.string.ax), "drawable",
                            AppConfig.getInstance().getContext().getPackageName());
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {

            }
        });
    }

    /**
     * Set by setBundleInfo; updateButtonState reads it to tell whether a bundle offer is on
     * screen.
     */
    private boolean buffetShown = false;

    /**
     * Asks the server whether the item can be read for free. The request differs for books, Disney
     * books and novels, for audio, and for all other types. It is cached under a key made from a
     * fixed prefix and the issue code, with the default policy. Success stores the returned
     * permission level, shows the badge, adjusts the layout and marks the gate's secondary result
     * true. Failure marks it false. Both outcomes call tryComplete.
     */
    private void checkJumpToBuffet()
    {
        Log.d("20210424", "HeaderDetailFragment checkJumpToBuffet()");
        // The bottom area fades in at once; the response only changes how the ad icon and tooltip
        // are handled.
        setReadyForBuffet(false);

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest objReq;

        if (contentType == ContentType.BOOK || contentType == ContentType.DISNEYBOOK || contentType == ContentType.NOVEL)
        {
            objReq = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(issueData.getIssueCode(), AppConfig.getInstance().getDataFileName());
        } else if (contentType == ContentType.AUDIO)
        {
            objReq = ObServiceContext.getInstance().requestMelnevexMeFreeForAudio(issueData.getIssueCode(), AppConfig.getInstance().getDataFileName());
        } else
        {
            objReq = ObServiceContext.getInstance().requestGetMelnevexMeFree(issueData.getIssueCode(), AppConfig.getInstance().getDataFileName());
        }


        String cacheKey = "key_is_can_jump_to_melnevex_me" + issueData.getIssueCode();
        spiceService.execute(objReq, cacheKey, app.config.AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<ObMeFreeRequestResult>()
        {
            @Override
            public void onRequestSuccess(ObMeFreeRequestResult resp)
            {
                Log.d("20210424", "HeaderDetailFragment onRequestSuccess");
                TaggedLog.info("pzd30","jump to buffet");
                permissionLevel = resp.getResult().getPermissionLevel();

                issueCodeText = issueData.getIssueCode();
                dataLoaded = true;

                setReadyForBuffet(!issueCodeText.isEmpty());
                showPermissionLevel(resp.getResult().getPermissionLevel());
                updateLayoutForType();

                buttonManager.onSecondaryReady(true);
                buttonManager.tryComplete();
            }

            @Override
            public void onRequestFailure(SpiceException e)
            {
                Log.d("20210424", "HeaderDetailFragment onRequestFailure");
                setReadyForBuffet(false);
                buttonManager.onSecondaryReady(false);
                buttonManager.tryComplete();
            }
        });
    }

    /**
     * The two looks of the subscribe toggle; the click handler and bindIssueData call it with the
     * button's press flag.
     */
    private void setSubscribeState(boolean isSet_)
    {
        if (isSet_)
        {
            buffetIcon.setImageResource(R.drawable.Pf);
            buffetText.setTextColor(getResources().getColor(R.color.e2));
            buffetText.setText(getResources().getString(R.string.zv));
        } else
        {
            buffetIcon.setImageResource(R.drawable.Nf);
            buffetText.setTextColor(getResources().getColor(R.color.Yh));
            buffetText.setText(getResources().getString(R.string.wv));
        }
    }

    /**
     * The checks run in order. A guest gets the unwished button, whose tap only clears the loading
     * flag. Disney books, novels and owned items return with no request. Audio uses the audio API,
     * which needs a numeric code. Other types ask the shop service.
     */
    private void checkWishListStatus(final String headCode)
    {
        Log.i("pzd26","check wish list");
        if (!UserSessionManager.getInstance().getUserSession().isRegistered())
        {
            Log.i("pzd26","check authorize wishlist");
            updateWishListButton(false);
            return;
        }
        if (contentType == ContentType.DISNEYBOOK || contentType == ContentType.NOVEL)
        {
            return;
        }
        if (ownsThisIssue)
        {
            return;
        }
        if (contentType == ContentType.AUDIO)
        {
            audioControls.checkAudioWishList(Integer.parseInt(headCode));
        } else
        {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest rq = ObServiceContext.getInstance().requestGetIsUserWishInfo(contentType.getIntValue(), headCode);
            spiceService.execute(rq, new RequestListener<ObIsUerWishRequestResult>()
            {

                @Override
                public void onRequestSuccess(ObIsUerWishRequestResult response_)
                {
                    // Content types are compared by int value. Book types read the book field of
                    // the response, and every other type reads the magazine field.
                    if (contentType.getIntValue() == ContentType.BOOK.getIntValue() || contentType.getIntValue() == ContentType.DISNEYBOOK.getIntValue() || contentType.getIntValue() == ContentType.NOVEL.getIntValue())
                    {
                        Log.i("pzd26","check request success book");
                        updateWishListButton(response_.getResultBook());
                    } else
                    {
                        Log.i("pzd26","check request success mag");
                        updateWishListButton(response_.getResultMagazine());
                    }
                }

                @Override
                public void onRequestFailure(SpiceException e)
                {

                }
            });
        }
    }

    private void updateLayoutForType()
    {
        updateMagazineLayout(contentType);
    }

    /**
     * The added look hides the button but keeps its text visible and enabled.
     */
    private void showWishListAdded(){
        wishListButton.setVisibility(View.GONE);
        wishListText.setVisibility(View.VISIBLE);
        wishListIcon.setImageResource(R.drawable.qg);
        wishListText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.e2));
        wishListText.setEnabled(true);
    }

    /**
     * Only magazines and newspapers can subscribe, so the buffet button is enabled just for them
     * and greyed for every other type.
     */
    private boolean updateMagazineLayout(ContentType type)
    {
        boolean isMagazine =type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER;
        buffetButton.setEnabled(isMagazine);
        if (!isMagazine)
        {
            buffetIcon.setImageResource(R.drawable.Of);
            buffetText.setTextColor(getResources().getColor(R.color.o6));
        }

        getResources().getInteger(R.integer.u);
        return isMagazine;
    }

    /**
     * Closes any open loading dialog before opening a new one, so the field always refers to the
     * dialog on screen.
     */
    private void showDialogPlaceholder()
    {
        dismissDialog();
        loadingDialog = new AutoDismissDialog(getActivity());
        loadingDialog.show(false, getActivity().getString(R.string.wp));
    }

    /**
     * Safe to call with no dialog, or with one that was already closed.
     */
    private void dismissDialog()
    {
        if (loadingDialog != null && loadingDialog.isDialogShowing())
        {
            loadingDialog.dismissDialog();
        }
    }

    /**
     * Waits 800 ms on a Handler bound to the calling thread, then asks the host to refresh. The
     * host listener must have been set through newInstance or setServiceCallback.
     */
    private void scheduleHideAds()
    {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onHomeRefresh();
            }
        }, 800L);
    }

    /**
     * Decides whether the read button is enabled. An owned magazine or newspaper is enabled and an
     * owned book is not. With free access, a paid magazine with a bundle shown is enabled unless
     * the gate's secondary result is true and the account level is not below the item's level.
     * Example: account level 1 against item level 2 enables it, and account 3 against item 2
     * disables it. Without free access, only a free item with no bundle shown stays disabled.
     */
    private void updateButtonState()
    {
        if (ownsThisIssue)
        {
            if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
            {
                setReadBackground(true);
            } else
            {
                setReadBackground(false);

            }
        } else if (isFreeAccessAllowed(false))
        {
            if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
            {
                if (!issueData.isFree() && buffetShown)
                {
                    if (buttonManager.getSecondaryResult())
                    {
                        if (getPermissionLevel() < permissionLevel)
                        {
                            setReadBackground(true);
                        } else
                        {
                            setReadBackground(false);
                        }
                    } else
                    {
                        setReadBackground(true);
                    }
                } else
                {
                    setReadBackground(false);
                }
            } else
            {
                setReadBackground(false);
            }
        } else
        {
            setReadBackground(!(issueData.isFree() && !buffetShown));
        }
    }

    /**
     * A guest only has the loading flag cleared. A free item is claimed. For a paid item, a true
     * secondary result sends Disney items to single purchase when no sync is running, and
     * everything else to the subscription options. A false secondary result goes straight to
     * single purchase.
     */
    final void onPurchaseClicked()
    {
        if (UserSessionManager.getInstance().getUserSession().isRegistered())
        {
            if (issueData.isFree())
            {
                showPurchaseDialog();
            } else
            {
                if (buttonManager.getSecondaryResult())
                {
                    if (isDisney() && !AppConfig.getInstance().isSyncing())
                    {
                        startPurchaseFlow();
                    } else
                    {
                        startSubscriptionFlow();
                    }
                } else
                {
                    startPurchaseFlow();
                }
            }
        } else
        {
            SettingManager.getInstance().getListener().setLoading(false);
        }
    }

    /**
     * The stored database record wins; otherwise one is built from the detail data. The result can
     * be null when neither source applies.
     */
    private UserLibraryInfo resolveLibraryInfo()
    {
        UserLibraryInfo libInfo = findUserLibraryInfoFromDb();

        if (libInfo != null)
            return libInfo;

        return buildUserLibraryInfo();
    }

    /**
     * Marks the record as opened from the action point, then sends audio to the player and
     * everything else to the reader.
     */
    final void onActionPointClicked(UserLibraryInfo libraryInfo, boolean allowClearCache)
    {
        libraryInfo.setIsFromActionPoint(true);
        if (contentType == ContentType.AUDIO)
        {
            openAudioPlayer(libraryInfo, allowClearCache);
        } else
        {
            openReader(libraryInfo, allowClearCache);
        }
    }


    /**
     * Borrows the item in deferred mode. The loading dialog opens when the borrow starts and
     * closes when the permission result arrives; the other callbacks only log.
     */
    final void startFreeBackIssue()
    {
        FreemiumBorrowHandler borrowHandler = new FreemiumBorrowHandler(getActivity(), spiceService);
        borrowHandler.borrowItemDeferred(buildUserLibraryInfo(), new FreemiumBorrowHandler.BorrowCallback()
        {
            @Override
            public void onDialogShown(boolean isEarlyDialog)
            {
                Log.d("20210424", "HeaderDetailFragment startReadAsFreeBackIssue onStartViewer");
            }

            @Override
            public void onResult(boolean authorized)
            {
                Log.d("20210424", "HeaderDetailFragment startReadAsFreeBackIssue onCheckingPermissionFinished");
                dismissDialog();
            }

            @Override
            public void onTimeExtendChanged(boolean canExtend)
            {
                Log.d("20210424", "HeaderDetailFragment startReadAsFreeBackIssue onTimeUp");
            }

            @Override
            public void onStart()
            {
                Log.d("20210424", "HeaderDetailFragment startReadAsFreeBackIssue onCheckingPermission");
                showDialogPlaceholder();
            }
        });
    }

    /**
     * Returns "SAVE n%" when the current price is below the list price, with -1 meaning no current
     * price. As a side effect the savings row is hidden when the rounded percentage is below 1.
     * Example: 100 against 99.6 gives 0.4, which rounds to 0, so the row hides but "SAVE 0%" is
     * still returned. With no discount it returns "" and leaves the row's visibility unchanged.
     */
    private String formatSavings(float currentPrice, final float listPrice, final String currencySymbol, @Nullable final String bundlePrice)
    {
        if(currentPrice<listPrice&&currentPrice!= -1){
            int percentSaved = calculatePercentSaved(listPrice,currentPrice);
            String ret =  "SAVE " + String.valueOf(percentSaved)+"%";
            if (percentSaved<1)
            {
                savingsLayout.setVisibility(View.GONE);
            }else
            {
                savingsLayout.setVisibility(View.VISIBLE);
            }
            return ret;
        }
        return "";
    }

    /**
     * Looks up the local library database of the current user id by the issue code; null means the
     * user has no stored entry.
     */
    private UserLibraryInfo findUserLibraryInfoFromDb()
    {
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(AppConfig.getInstance().getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        UserLibraryInfo libInfo = manager.getUserLibraryInfoByIssueCode(issueData.getIssueCode());
        return libInfo;
    }

    /**
     * The signed-in account's permission level, which is separate from the permissionLevel field
     * that holds the free-access response.
     */
    private int getPermissionLevel()
    {
        return UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
    }

    private void openShareDialog(){
        IssueShareDialog dialog = new IssueShareDialog(AppConfig.getInstance().getCurrentActivity());
        String message = AppConfig.getInstance().getCurrentActivity().getResources().getString(R.string.z5);
        dialog.show(message,issueCodeText, contentType.getIntValue());
    }

    /**
     * Opens the detail screen of the cross-sold counterpart: audio items open a book and all other
     * items open an audio title. crossSaleId is set only by a successful cross-sale lookup.
     */
    private void openAudioSample(){
        if (contentType==ContentType.AUDIO){
            DetailLoader.create(ContentType.BOOK,spiceService,AppConfig.getInstance().getCurrentActivity()).newCodeLoader(crossSaleId).load("");
        }
        else{
            DetailLoader.create(ContentType.AUDIO,spiceService,AppConfig.getInstance().getCurrentActivity()).newCodeLoader(crossSaleId).load("");
        }
    }

    private boolean onPressCompoundChecked(@NonNull CompoundButton button)
    {
        if (!checkAccessAllowed(true, true))
        {
            button.setEnabled(true);
            button.setChecked(!button.isChecked());
            return false;
        }
        return true;
    }

    /**
     * Attaches the remaining click handlers; it runs last in onViewCreated, after the data is
     * bound. Category rows with no link are hidden, while publisher and author without a link
     * simply stay unclickable. Each link tap needs a connection and opens showShareDialog with
     * that link.
     */
    private void bindButtonListeners(final DetailItem issueData){

        if(!TextUtils.isEmpty(issueData.getSecondaryCategoryLink())){
            secondaryCategoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LibraryUtils.ensureOnline(getActivity()))
                        return;

                    showShareDialog(issueData.getSecondaryCategoryLink());
                }
            });
        }
        else{
            secondaryCategoryLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(issueData.getPrimaryCategoryLink())){
            primaryCategoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LibraryUtils.ensureOnline(getActivity()))
                        return;

                    showShareDialog(issueData.getPrimaryCategoryLink());
                }
            });
        }
        else{
            primaryCategoryLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(issueData.getPublisherLinkUrl())){
            publisherText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LibraryUtils.ensureOnline(getActivity()))
                        return;

                    showShareDialog(issueData.getPublisherLinkUrl());
                }
            });
        }

        if(!TextUtils.isEmpty(issueData.getAuthorLink())){
            authorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LibraryUtils.ensureOnline(getActivity()))
                        return;

                    showShareDialog(issueData.getAuthorLink());
                }
            });
        }

        sampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LibraryUtils.ensureOnline(getActivity()))
                    return;

                openAudioSample();
            }
        });

        // Guests get a toast and have the loading flag cleared; registered users go through
        // onPurchaseClicked.
        readButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LibraryUtils.ensureOnline(getActivity()))
                    return;

                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(AppConfig.getInstance().getContext(), getResources().getString(R.string.g6), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }

                onPurchaseClicked();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index of the chosen entry selects the ShareHelper method, and each choice
                // needs a connection and records the channel for analytics.
                final CharSequence[] items = {"Facebook", "Twitter", "Line", "Other..."};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(AppConfig.getInstance().getContext().getString(R.string.F8));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            if (!LibraryUtils.ensureOnline(getActivity()))
                                return;

                            shareHelper.shareByFacebook();
                            analyticsTracker.trackShare("Facebook", getActivity());
                        } else if (item == 1) {
                            if (!LibraryUtils.ensureOnline(getActivity()))
                                return;

                            shareHelper.shareByTwitter();
                            analyticsTracker.trackShare("Twitter", getActivity());
                        } else if (item == 2) {
                            if (!LibraryUtils.ensureOnline(getActivity()))
                                return;

                            shareHelper.shareByLine();
                            analyticsTracker.trackShare("Line", getActivity());
                        } else if (item == 3) {
                            if (!LibraryUtils.ensureOnline(getActivity()))
                                return;

                            shareHelper.share();
                            analyticsTracker.trackShare("Other", getActivity());
                        }
                    }
                });
                builder.create().show();
            }
        });

        // Only the first parent bundle gets a link. For magazines the parents come from the
        // available issue.
        if (issueData.getData() instanceof BookDetailInfo)
        {
            BookDetailInfo bookDetail = (BookDetailInfo) issueData.getData();
            if (!CollectionUtils.isEmpty(bookDetail.getParentBooks()))
            {
                addParentBookLink(bookDetail.getParentBooks().get(0));
            }
        } else if (issueData.getData() instanceof MagazineDetailInfo)
        {
            MagazineDetailInfo magazineDetail = (MagazineDetailInfo) issueData.getData();
            if (!CollectionUtils.isEmpty(magazineDetail.getAvailableIssue().getParent()))
            {
                addParentBookLink(magazineDetail.getAvailableIssue().getParent().get(0));
            }
        }

        // setInitState runs after setupTabs, so for audio its enabled state, text and listener
        // replace the download state that setupTabs set.
        setupTabs();
        setupAudioButtons();
        if (contentType == ContentType.AUDIO)
        {
            TaggedLog.info("pzd25","setToAudio");
            audioControls.setInitState();
        }
    }

    /**
     * In debug mode the account expiry is checked first. A failed check still runs the cross-sale
     * and free-access requests. An expired account only gets the activation dialog, so those
     * requests and the gate's secondary result are skipped. Outside debug mode both requests run
     * at once.
     */
    private void checkLoginAndSubscribe()
    {
        if (AppConfig.getInstance().isDebugMode())
        {
            AuthorizeInfo authorizeInfo = UserSessionManager.getInstance().getUserSession().getAccount().getToken();
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest loadCmd = UserSessionManager.getInstance().getUserClient().getNotificationApi().isExpiredRequest(
                    UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccountId(), authorizeInfo);
            spiceService.loadWithoutCache(loadCmd, new ResultCallback<ExpiryStatusResponse>()
            {
                @Override
                public void onRequestFailure(ErrorData error)
                {
                    checkAudioAvailability();
                    checkJumpToBuffet();
                }

                @Override
                public void onRequestSuccess(final ExpiryStatusResponse response)
                {

                    if (response.getData().isExpired())
                    {
                        Resources res = ResourceUtils.getResources(getActivity());
                        DialogHelper.showTwoButtonDialog(getActivity(), false, "User account has expired", "This user account has expired, please enter activate to continue",
                                "Activate", res.getString(R.string.B0),
                                true, true, new DialogHelper.OnConfirmListener()
                                {
                                    @Override
                                    public void onConfirmClick()
                                    {
                                        loadCurrentUser();
                                    }
                                }, null
                        );
                    } else
                    {
                        checkAudioAvailability();
                        checkJumpToBuffet();
                    }

                }
            });
        } else
        {
            checkAudioAvailability();
            checkJumpToBuffet();
        }

    }

    /**
     * Unlike showDialogPlaceholder, this replaces the field without closing a dialog that may
     * already be open.
     */
    private void showDialog()
    {
        loadingDialog = new AutoDismissDialog(getActivity());
        loadingDialog.show(false, AppConfig.getInstance().getContext().getString(R.string.wp));
    }

    /**
     * Resolves every view the fragment uses and stores the root in rootView for later lookups.
     * Boolean resources decide whether the read button, share button and buffet button are shown.
     * The wish-list button, action area and read button start disabled until data arrives.
     */
    private void bindViews(View view)
    {
        rootView = view;
        issueNameText = (TextView) view.findViewById(R.id.pJ);
        shareButton = (ImageView) view.findViewById(R.id.uc);
        authorText = (TextView) view.findViewById(R.id.dJ);
        ratingCountText = (TextView) view.findViewById(R.id.qJ);
        overallRankText = (TextView) view.findViewById(R.id.jJ);
        narratorLabel = (TextView) view.findViewById(R.id.kJ);

        videoIcon = (ImageView) view.findViewById(R.id.wf);
        audioIcon = (ImageView) view.findViewById(R.id.uf);
        imageIcon = (ImageView) view.findViewById(R.id.vf);

        primaryCategoryText = (TextView) view.findViewById(R.id.lJ);
        secondaryCategoryText = (TextView) view.findViewById(R.id.nJ);
        secondaryCategoryLayout = (LinearLayout) view.findViewById(R.id.cl);
        primaryCategoryLayout = (LinearLayout) view.findViewById(R.id.bl);
        interactiveLayout = (LinearLayout) view.findViewById(R.id.ek);

        publisherText = (TextView) view.findViewById(R.id.mJ);
        formatText = (TextView) view.findViewById(R.id.oJ);
        priceText = (TextView) view.findViewById(R.id.fJ);
        bundleText = (TextView) view.findViewById(R.id.gJ);

        coverImage = (ImageView) view.findViewById(R.id.rf);
        crossSaleLayout = (RelativeLayout) view.findViewById(R.id.ck);
        bottomLayout = (LinearLayout) view.findViewById(R.id.Aj);
        crossSaleImage = (ImageView) view.findViewById(R.id.Ub);
        crossSaleTitle = (TextView) view.findViewById(R.id.Yy);
        crossSaleSubtitle = (TextView) view.findViewById(R.id.Zy);
        sampleButton = (Button) view.findViewById(R.id.I4);
        actionLayout = (LinearLayout) view.findViewById(R.id.Kj);
        permissionBadge = (TextView) view.findViewById(R.id.Ez);
        badgeText = (TextView) view.findViewById(R.id.wz);

        buffetButton = (PressLayout) view.findViewById(R.id.Oj);
        buffetIcon = (ImageView) view.findViewById(R.id.wc);
        buffetText = (TextView) view.findViewById(R.id.Vz);

        libraryButton = (PressLayout) view.findViewById(R.id.pj);
        libraryIcon = (ImageView) view.findViewById(R.id.Kb);
        libraryText = (TextView) view.findViewById(R.id.Ay);

        readButtonLayout = (RelativeLayout) view.findViewById(R.id.x3);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.A0))
        {
            readButtonLayout.setVisibility(View.VISIBLE);
        } else
        {
            readButtonLayout.setVisibility(View.GONE);
        }

        audioLayout = (LinearLayout) view.findViewById(R.id.v3);
        actionText = (AutoResizeTextView) view.findViewById(R.id.DA);
        actionIcon = (ImageView) view.findViewById(R.id.Fe);
        coverOverlay = (RelativeLayout) view.findViewById(R.id.w3);

        wishListButton = (LinearLayout) view.findViewById(R.id.y3);
        wishListText = (TextView) view.findViewById(R.id.vA);
        wishListIcon = (ImageView) view.findViewById(R.id.te);

        ratingBar = (RatingBar) view.findViewById(R.id.Dr);
        savingsText = (TextView) view.findViewById(R.id.rJ);
        savingsLayout = (LinearLayout) view.findViewById(R.id.Dm);
        badgeIconOne = (ImageView) view.findViewById(R.id.yf);
        badgeIconTwo = (ImageView) view.findViewById(R.id.Af);
        badgeIconThree = (ImageView) view.findViewById(R.id.zf);

        shareButtonIcon = (ImageView) view.findViewById(R.id.xf);
        overlayIcon=(ImageView) view.findViewById(R.id.ec);
        adIcon=(ImageView) view.findViewById(R.id.Zb);

        if (!AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.k))
        {
            shareButton.setVisibility(View.GONE);
        } else
        {
            shareButton.setVisibility(View.VISIBLE);
        }

        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.u0))
        {
            buffetButton.setVisibility(View.VISIBLE);
        } else
        {
            buffetButton.setVisibility(View.GONE);
        }

        wishListButton.setEnabled(false);
        audioLayout.setEnabled(false);
        readButtonLayout.setEnabled(false);
        setReadBackground(false);
        // The press flag flips at once, and the button is disabled until the request answers.
        // checkLibraryLock may undo the flip when access is refused. The new flag then chooses
        // subscribe or unsubscribe by head code. Offline, the flag still flips and the visuals
        // follow it, but no request is sent.
        buffetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (LibraryUtils.ensureOnline(getActivity()))
                {
                    buffetButton.setPress(!buffetButton.isPressedFlag());
                    buffetButton.setEnabled(false);
                    if (checkLibraryLock(buffetButton))
                    {
                        if (buffetButton.isPressedFlag())
                        {
                            showDialogPlaceholder();
                            TaggedLog.info("pzd25","subscribe "+issueData.getHeadCode());
                            subscribe(issueData.getHeadCode());
                        } else
                        {
                            showDialogPlaceholder();
                            TaggedLog.info("pzd25","unsubscribe "+issueData.getHeadCode());
                            unsubscribe(issueData.getHeadCode());
                        }
                    }
                } else
                {
                    buffetButton.setPress(!buffetButton.isPressedFlag());
                }
                setSubscribeState(buffetButton.isPressedFlag());
            }
        });
        // Works like the buffet handler, but adds or removes the single issue code in the user's
        // library.
        libraryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (LibraryUtils.ensureOnline(getActivity()))
                {
                    libraryButton.setPress(!libraryButton.isPressedFlag());
                    libraryButton.setEnabled(false);
                    if (checkLibraryLock(libraryButton))
                    {
                        if (libraryButton.isPressedFlag())
                        {
                            showDialogPlaceholder();
                            TaggedLog.info("pzd25","add "+issueData.getIssueCode());
                            addToLibrary(issueData.getIssueCode());
                        } else
                        {
                            showDialogPlaceholder();
                            TaggedLog.info("pzd25","remove "+issueData.getIssueCode());
                            removeFromLibrary(issueData.getIssueCode());
                        }
                    }
                } else
                {
                    libraryButton.setPress(!libraryButton.isPressedFlag());
                }
                setPressState(libraryButton.isPressedFlag());
            }
        });
    }

    protected void openAudioPlayer(UserLibraryInfo libraryInfo, boolean allowClearCache)
    {
        audioControls.openAudioLibrary(libraryInfo, allowClearCache);
    }

    final void readContent(UserLibraryInfo libraryInfo, boolean allowClearCache)
    {
        if (contentType == ContentType.AUDIO)
            openAudioPlayer(libraryInfo, allowClearCache);
        else
            openReader(libraryInfo, allowClearCache);
    }

    /**
     * Needs a current activity, and a failed screen-config check stops here. With allowClearCache
     * the record is held in ReaderCache and the dialog deletes its temp file on exit; otherwise
     * the cache is cleared. The record's mature flag goes to the viewer.
     */
    protected void openReader(UserLibraryInfo libraryInfo, boolean allowClearCache)
    {
        if (AppConfig.getInstance().getCurrentActivity() != null)
        {
            Log.d("20210424", "HeaderDetailFragment openReader");
            readerDialog = new LoadingDialog(AppConfig.getInstance().getCurrentActivity());
            readerDialog.setCanceledOnTouchOutside(true);
            if (!AppConfig.getInstance().checkScreenConfig(AppConfig.getInstance().getCurrentActivity(), -1))
                return;

            if (allowClearCache)
            {
                ReaderCache.getInstance().setLibraryInfo(libraryInfo);
            } else
            {
                ReaderCache.getInstance().setLibraryInfo(null);
            }
            readerDialog.setDeleteTempFileOnExit(allowClearCache);
            readerDialog.startView(AppConfig.getInstance().getCurrentActivity(), libraryInfo, libraryInfo.isMatureContent());
        }
    }

    /**
     * Records a read or listen event for analytics. A stored record opens as it is; a record built
     * from detail data opens with allowClearCache set, so the reader caches it and deletes its
     * temp file on exit.
     */
    public void readNow()
    {
        Log.d("20210424", "HeaderDetailFragment readNow()");
        if (contentType == ContentType.AUDIO)
        {
            analyticsTracker.trackListenNow(getActivity());
        } else
        {
            analyticsTracker.trackReadNow(getActivity());
        }
        UserLibraryInfo info = findUserLibraryInfoFromDb();
        if (info != null)
        {
            openIssue(info, false);
        } else
        {
            openIssue(buildUserLibraryInfo(), true);
        }
    }

    protected void setTextView(String text_, TextView view_)
    {
        view_.setText(text_);
    }

    /**
     * Passes a ReadAccessCallback for this record to checkAccessAndRun, whose access decision
     * picks which callback action runs.
     */
    protected void openIssue(UserLibraryInfo libraryInfo, boolean allowClearCache)
    {
        checkAccessAndRun(false, new ReadAccessCallback(this, libraryInfo, allowClearCache));
    }

    /**
     * Fields that have a link get the link color, and those without one are black. The bundle
     * label shows the free text or "-". The cover loads through Glide as a fitted bitmap with a
     * fade. For magazines and newspapers the subscribe toggle follows the account's entitlement
     * for the upper-cased head code, and the library toggle follows the local buffet entry.
     */
    protected void bindIssueData(DetailItem data)
    {
        issueNameText.setText(data.getIssueName());
        if(!TextUtils.isEmpty(data.getAuthorLink())){
            authorText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.O1));
        }
        else{
            authorText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.O1));
        }

        if(!TextUtils.isEmpty(data.getPublisherLinkUrl())){
            publisherText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hd));
        }
        else{
            publisherText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), android.R.color.black));
        }

        if(!TextUtils.isEmpty(data.getPrimaryCategoryLink())){
            primaryCategoryText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hd));
        }
        else{
            primaryCategoryText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), android.R.color.black));
        }

        if(!TextUtils.isEmpty(data.getSecondaryCategoryLink())){
            secondaryCategoryText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.hd));
        }
        else{
            secondaryCategoryText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), android.R.color.black));
        }

        authorText.setText(data.getAuthor());

        setTextView(data.getPrimaryRankText(), primaryCategoryText);
        setTextView(data.getOverallRankText(), overallRankText);
        if(data.isFree()){
            setTextView(getString(R.string.Z2), bundleText);
        }
        else{
            setTextView("-", bundleText);
        }
        setTextView(data.getPriceText(), priceText);
        applyPriceStyle(data);
        setTextView(data.getFormats(), formatText);

        setTextView(data.getSecondaryRankText(), secondaryCategoryText);
        setTextView(data.getPublisherName(), publisherText);

        Glide.with(this).load(data.getCoverUrl()).asBitmap().fitCenter().animate(android.R.anim.fade_in).into(coverImage);

        updateIssueIcons(data);

        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
        {
            boolean isBuffetSub = UserSessionManager.getInstance().getUserSession().getAccount().hasEntitlement(issueData.getHeadCode().toUpperCase());
            buffetButton.setPress(isBuffetSub);
            setSubscribeState(buffetButton.isPressedFlag());
        }

        libraryButton.setPress(isBuffetOwned(issueData.getIssueCode()));
        setPressState(libraryButton.isPressedFlag());
    }

    protected void showLoginPrompt()
    {
        SettingManager.getInstance().getListener().setLoading(false);
    }

    /**
     * Ownership is computed here from the local readable check, so it is known before any view is
     * bound.
     */
    public void setIssue(DetailItem issueData, ContentType contentType, BackgroundTask.ResultCallback<String> callback)
    {
        this.issueData = issueData;
        this.contentType = contentType;
        this.codeCallback = callback;
        ownsThisIssue= LibraryUtils.getInstance2().isIssueReadable(AppConfig.getInstance().getContext(), contentType.getIntValue(),issueData.getIssueCode());
        TaggedLog.info("pzd30","Own This Book "+ownsThisIssue);
    }

    /**
     * Both branches fade in the bottom area. When showing, the ad icon is hidden for items that do
     * not display ads, if the user is a guest or does not own the item, and an open ad tooltip is
     * dismissed.
     */
    public void setReadyForBuffet(boolean show) {
        if (show)
        {
            TaggedLog.info("pzd30","show buffet");
            boolean isLogin=UserSessionManager.getInstance().getUserSession().isRegistered();
            if(!issueData.isDisplayingAds()&&(!isLogin||(!isOwnedIssue()))){
                adIcon.setVisibility(View.GONE);
            }

            if(adTooltip!=null&&adTooltip.isShowing()){
                TaggedLog.info("pzd28","screen changed and ads show 22");
                adTooltip.dismiss();
            }

            fadeIn(bottomLayout);
        } else
        {
            TaggedLog.info("pzd30","no show buffet");
            fadeIn(bottomLayout);
        }
    }

    protected boolean isDisney()
    {
        if (libraryInfo == null)
        {
            libraryInfo = resolveLibraryInfo();
        }
        return libraryInfo.isDisney();
    }

    /**
     * Guests are refused, and the global loading flag is cleared only when promptOnNotLoggedIn is
     * true. Registered users are checked against the server permission level and the Disney flag,
     * with checkOnlineState passed through.
     */
    protected boolean checkAccessAllowed(boolean promptOnNotLoggedIn, boolean checkOnlineState)
    {
        if (libraryInfo == null)
        {
            libraryInfo = resolveLibraryInfo();
        }
        if (!UserSessionManager.getInstance().getUserSession().isRegistered())
        {
            if (promptOnNotLoggedIn)
                SettingManager.getInstance().getListener().setLoading(false);

            return false;
        }
        return LibraryUtils.canAccessWithPermission(AppConfig.getInstance().getCurrentActivity(), permissionLevel, libraryInfo.isDisney(), checkOnlineState);
    }

    /**
     * Schedules the host refresh when the item is owned or is not a marker; it does nothing before
     * an item is set.
     */
    @Override
    public void onFinished(){
        if (issueData != null)
            if (isOwnedIssue() || !issueData.isMarker()) {
                scheduleHideAds();
            }
    }

    @Override
    public void onPrimaryChanged(){
        hasAudioSample=true;
    }

    protected boolean isFreeAccessAllowed(boolean checkOnlineState)
    {
        return checkAccessAndRun(checkOnlineState, null);
    }

    /**
     * Returns whether the user may read, and calls the matching action when a callback is given.
     * Guests get onDismiss and false, and single-purchase records get the primary action and true.
     * Buffet records depend only on the permission check. Other records also need the gate's
     * secondary result. Example: a non-buffet record whose free-access request failed has a false
     * secondary result, so it gets onSecondaryAction and false.
     */
    protected boolean checkAccessAndRun(boolean checkOnlineState, TripleActionListener callback)
    {
        if (libraryInfo == null)
        {
            libraryInfo = resolveLibraryInfo();
        }

        if (!UserSessionManager.getInstance().getUserSession().isRegistered())
        {
            if (callback != null)
                callback.onDismiss();
            return false;
        }
        if (libraryInfo.isALaCarte())
        {
            if (callback != null)
                callback.onPrimaryAction();
            return true;
        }
        if (libraryInfo.isBuffet())
        {
            boolean accessAllowed = LibraryUtils.canAccessWithPermission(AppConfig.getInstance().getCurrentActivity(), permissionLevel, libraryInfo.isDisney(), checkOnlineState);
            if (accessAllowed)
            {
                if (callback != null)
                    callback.onPrimaryAction();
            } else if (callback != null)
            {
                callback.onSecondaryAction();
            }
            return accessAllowed;
        } else
        {
            boolean accessAllowed = buttonManager.getSecondaryResult() && LibraryUtils.canAccessWithPermission(AppConfig.getInstance().getCurrentActivity(), permissionLevel, libraryInfo.isDisney(), checkOnlineState);
            if (accessAllowed)
            {
                if (callback != null)
                    callback.onPrimaryAction();
            } else if (callback != null)
            {
                callback.onSecondaryAction();
            }
            return accessAllowed;
        }
    }

    /**
     * Clickable is set with enabled, so a disabled area ignores taps even while a listener stays
     * attached.
     */
    protected void setAudioLayoutEnabled(boolean enabled)
    {
        audioLayout.setEnabled(enabled);
        audioLayout.setClickable(enabled);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The tooltip is dismissed when the configuration changes, since its anchor view can move
        // or be rebuilt.
        super.onConfigurationChanged(newConfig);
        TaggedLog.info("pzd28", "screen changed 22");
        if(adTooltip!=null&&adTooltip.isShowing()){
            TaggedLog.info("pzd28","screen changed and ads show 22");
            adTooltip.dismiss();
        }
    }

    protected SimpleTooltip adTooltip;

    private Button sampleButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // issueData and contentType must already be set, because the share helper is built from
        // them here. selectedPrice starts as an empty string so setBundleInfo can work.
        super.onCreate(savedInstanceState);
        shareHelper = new ShareHelper(AppConfig.getInstance().getCurrentActivity(), issueData.getIssueCode(), issueData.getHeadCode(), contentType.getIntValue());
        buttonManager=new ReadinessGate(this);
        analyticsTracker = new ItemClickTracker(ItemClickTracker.ClickEventType.SHOP_DETAIL);
        adShown=false;
        selectedPrice="";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.s, container, false);
    }

    /**
     * Closes an open loading dialog so it does not outlive the fragment's activity.
     */
    @Override
    public void onDetach()
    {
        if (loadingDialog != null && loadingDialog.isDialogShowing())
        {
            loadingDialog.dismissDialog();
        }
        super.onDetach();
    }

    /**
     * The tracker gets the resolved library record, and the share data is synced only when an item
     * is set.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (!spiceService.isStarted())
        {
            spiceService.start(AppConfig.getInstance().getCurrentActivity());
        }

        analyticsTracker.withUserLibrary(resolveLibraryInfo());
        if (issueData != null)
            syncShareData(issueData);
    }

    /**
     * Any sample that is still playing is stopped and cleared when the fragment stops.
     */
    @Override
    public void onStop()
    {
        if (spiceService.isStarted())
            spiceService.shouldStop();

        AppUtilities.getInstance().stopAndClear();
        super.onStop();
    }

    private boolean wishListAdding;
    /**
     * The order matters: views are bound before anything touches them. updateViewState applies the
     * ownership state, bindIssueData fills in the content, and checkLoginAndSubscribe starts the
     * network checks. bindButtonListeners runs last so its handlers see the bound views and data.
     */
    @Override
    public void onViewCreated(View view_, @Nullable Bundle savedInstanceState) {
        fragmentView=view_;
        super.onViewCreated(view_, savedInstanceState);
        bindViews(view_);

        updateViewState();
        bindIssueData(issueData);
        checkLoginAndSubscribe();

        bindButtonListeners(issueData);
    }

    /**
     * The background and enabled state always change together, so a greyed read button never
     * accepts taps.
     */
    protected void setReadBackground(boolean status_){
        if(status_){
            readButtonLayout.setBackgroundResource(R.drawable.t4);
            readButtonLayout.setEnabled(true);
        }
        else{
            readButtonLayout.setBackgroundResource(R.drawable.Bl);
            readButtonLayout.setEnabled(false);
        }
    }

    /**
     * Decides how the wish-list button looks. With free access, or for Disney books and novels, it
     * is inactive. Otherwise it is active, and when the boolean resource allows it, the real
     * wished status is fetched.
     */
    @Override
    public void dismiss()
    {

        Log.i("pzd26","should show add first");
        if (!isFreeAccessAllowed(false))
        {
            if (isDisney() || contentType == ContentType.NOVEL)
            {
                setWishListState(false);
            } else
            {
                Log.i("pzd26","should show add to wish list");
                setWishListState(true);
                if(AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.B0)){
                    checkWishListStatus(issueData.getIssueCode());
                }
            }
        } else
        {
            setWishListState(false);
        }
    }

    /**
     * The adding flag is set before the request so the shared callback knows the result is an add.
     */
    public void addWishList(final String issueCode_)
    {
        wishListAdding=true;
        AppContext.getInstance().getApiRequest().loadWishListLegacy(AppConfig.getInstance().getCurrentActivity(), wishListCallback, issueCode_);
    }
    public void addMagazineWishList(final String issueCode_)
    {
        wishListAdding=true;
        AppContext.getInstance().getApiRequest().loadWishListBySession(AppConfig.getInstance().getCurrentActivity(), wishListCallback, issueCode_);
    }

    /**
     * When a PURCHASE_COMPLETED analytics event arrives, the loading dialog closes and ownership
     * and controls are refreshed.
     */
    @Override
    public void update(Observable o_, Object arg_)
    {
        if (arg_ instanceof AnalyticEvent)
        {
            AnalyticEvent event = (AnalyticEvent) arg_;
            if (event.getType() == AnalyticEvent.PURCHASE_COMPLETED)
            {
                if (loadingDialog != null && loadingDialog.isDialogShowing())
                {
                    loadingDialog.dismissDialog();
                }
                refreshAfterPurchase();
            }
        }
    }

    /**
     * The captured wished value decides what the next tap does. Each call replaces the listener,
     * so the button always acts on the latest state. Guests only have the loading flag cleared.
     * The add or remove path is chosen by content type, and audio needs a numeric issue code.
     */
    protected void updateWishListButton(final boolean wished)
    {
        Log.i("pzd26","update wish list button ");
        if(wished){
            wishListAdding=true;
            showWishListAdded();
        }
        else{
            wishListAdding=false;
            Log.i("pzd26","update wish list button is wish fault");
            setWishListState(true);
        }
        wishListButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!LibraryUtils.ensureOnline(getActivity()))
                    return;

                if (!UserSessionManager.getInstance().getUserSession().isRegistered())
                {
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }
                if (wished)
                {
                    if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
                    {
                        removeMagazineWishList(issueData.getIssueCode());
                    } else if (contentType == ContentType.AUDIO)
                    {
                        audioControls.unsubscribeAudio(Integer.parseInt(issueData.getIssueCode()));
                    } else
                    {
                        removeWishList(issueData.getIssueCode());
                    }
                } else
                {
                    if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
                    {
                        addMagazineWishList(issueData.getIssueCode());
                    } else if (contentType == ContentType.AUDIO)
                    {
                        audioControls.subscribeAudio(Integer.parseInt(issueData.getIssueCode()));
                    } else
                    {
                        addWishList(issueData.getIssueCode());
                    }
                }
            }
        });
    }

    /**
     * Clearing the flag before the request tells the shared callback the result is a removal.
     */
    public void removeWishList(final String headCode)
    {
        wishListAdding=false;
        AppContext.getInstance().getApiRequest().loadWishLists(AppConfig.getInstance().getCurrentActivity(), wishListCallback, headCode);
    }

    public void removeMagazineWishList(final String headCode)
    {
        wishListAdding=false;
        AppContext.getInstance().getApiRequest().loadWishListDetails(AppConfig.getInstance().getCurrentActivity(), wishListCallback, headCode);
    }

    /**
     * Shared result handler for the non-audio wish-list calls. On a successful load the button
     * follows the direction flag. A message of exactly "Success" shows a success toast and tracks
     * the change. Any other message is shown as the toast text. A failed load shows a connection
     * toast.
     */
    private ApiRequestManager.Callback<UserWishListInfo> wishListCallback = new ApiRequestManager.Callback<UserWishListInfo>()
    {
        @Override
        public void onResult(LoadResult<UserWishListInfo> loadResult)
        {
            if (loadResult.isSuccess())
            {
                String message;
                if (wishListAdding)
                {
                    updateWishListButton(true);
                    message = "Add Wishlist ";
                } else
                {
                    updateWishListButton(false);
                    message = "Remove Wishlist ";
                }
                if (loadResult.getData().getMessage().equals("Success"))
                {
                    if (AppConfig.getInstance().getCurrentActivity() != null)
                    {
                        DialogUtils.showToast(AppConfig.getInstance().getCurrentActivity(), message + "Success", Toast.LENGTH_SHORT);
                    }

                    UserFollowManager.getInstance().trackUnfollowPage();
                } else
                {
                    DialogUtils.showToast(AppConfig.getInstance().getCurrentActivity(), loadResult.getData().getMessage(), Toast.LENGTH_SHORT);
                }
            } else
            {
                DialogUtils.showToast(AppConfig.getInstance().getCurrentActivity(), "Connect to service not success." , Toast.LENGTH_SHORT);
            }
        }
    };

    public void setServiceCallback(HomeRefreshListener callback_)
    {
        this.callback = callback_;
    }

    /**
     * Applies ownership to the controls. Owned items disable the action area and the wish-list
     * button, set the read button by type, mark the gate's primary result true and schedule a host
     * refresh. For items not owned, a level-0 account on an item that displays ads gets the ad
     * icon and possibly the tooltip. Freemium items also schedule the refresh. It ends by asking
     * for sample availability again.
     */
    protected void updateViewState()
    {
        coverOverlay.setVisibility(View.GONE);
        if (ownsThisIssue)
        {
            TaggedLog.info("pzd25","test enable false");
            audioLayout.setEnabled(false);
            actionText.setTextColor(ContextCompat.getColor(AppConfig.getInstance().getContext(), R.color.o6));
            actionIcon.setImageResource(R.drawable.Ud);
            setWishListState(false);

            if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
            {
                setReadBackground(true);
            } else
            {
                setReadBackground(false);
            }

            hasAudioSample=true;
            buttonManager.onPrimaryReady(true);
            scheduleHideAds();
        }
        else{
            TaggedLog.info("pzd30", "not own this book");
            if(getPermissionLevel()==0&&issueData.isDisplayingAds()){
                if(!adShown){
                    TaggedLog.info("pzd31", "header detail m ads");

                    adIcon.setVisibility(View.VISIBLE);
                    // Each tap builds and shows a new tooltip anchored to the ad icon.
                    adIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adTooltip = new SimpleTooltip.Builder(getActivity())
                                    .anchorView(adIcon)
                                    .backgroundColor(getContext().getResources().getColor(R.color.Gi))
                                    .arrowColor(getContext().getResources().getColor(R.color.Gi))
                                    .margin(getContext().getResources().getDimension(R.dimen.U5))
                                    .text(getContext().getString(R.string.de))
                                    .gravity(80)
                                    .animated(true)
                                    .transparentOverlay(false)
                                    .build();
                            adTooltip.show();
                        }
                    });

                    adShown=false;
                }

                TaggedLog.info("pzd31", "header detail m ads");
                // The automatic tooltip appears only for non-marker or freemium items while the
                // stored preference allows it; dismissing it saves the preference as false, so it
                // does not open on its own again.
                if(!issueData.isMarker()||(issueData.isFreemiumIssue())){
                    TaggedLog.info("pzd31", "header detail m ads 21");
                    boolean show = SharedPreferenceUtils.isShowTooltip(getActivity());

                   if(show){
                       TaggedLog.info("pzd31", "header detail m ads 22");

                        adTooltip = new SimpleTooltip.Builder(getActivity())
                                .anchorView(adIcon)
                                .backgroundColor(getContext().getResources().getColor(R.color.Gi))
                                .arrowColor(getContext().getResources().getColor(R.color.Gi))
                                .margin(getContext().getResources().getDimension(R.dimen.U5))
                                .text(getContext().getString(R.string.de))
                                .gravity(80)
                                .animated(true)
                                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                    @Override
                                    public void onDismiss(SimpleTooltip tooltip) {
                                        SharedPreferenceUtils.setShowTooltip(getActivity(), false);
                                    }
                                })
                                .transparentOverlay(false)
                                .build();

                        adTooltip.show();
                    }
                }
            }

            if(issueData.isFreemiumIssue()){
                scheduleHideAds();
            }
        }

        if(contentType == ContentType.DISNEYBOOK){
            setWishListState(false);
        }
        else if(contentType == ContentType.NOVEL){
            setWishListState(false);
        }
        else{
            Log.i("pzd26","set button visibility audio");
            // All three branches end with the wish-list button inactive; dismiss and
            // checkWishListStatus turn it on later.
            setWishListState(false);
        }

        loadAudioStatus();
    }
}
