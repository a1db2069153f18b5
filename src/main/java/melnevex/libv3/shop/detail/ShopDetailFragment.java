/*
 * Shows a store detail page for an audio item, a book, or a magazine or newspaper issue as a
 * dialog fragment, filled with child fragments for the header, description, share section, other
 * issues, follow links and reviews. A factory method stores the content type and item code in the
 * arguments and hands over a preloaded detail object. onActivityCreated passes that object to the
 * matching show method, which replaces the child fragments and starts asynchronous rating, review
 * and price requests through the shared spiceManager. Child fragments report a newly chosen item
 * code to onIssueSelected, which rewrites the arguments and reloads the detail. The spice manager
 * is started in onStart and asked to stop in onStop, and a bottom bar slides in or out with
 * scrolling and opens the content through the header fragment when tapped.
 */
package melnevex.libv3.shop.detail;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import app.support.TaggedLog;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.list.FormatItemAdapter;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.audio.download.OfflineAudioHelper;
import melnevex.lib.app.AppConfig;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.download.AppContext;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.servicemanager.ApiUrls;
import melnevex.libv3.purchase.PurchaseOptionsLoader;
import melnevex.libv3.listener.HomeRefreshListener;
import melnevex.libv3.shop.detail.audio.AudioDetailFragment;
import melnevex.libv3.shop.detail.audio.info.AudioDetailDisplayImpl;
import melnevex.libv3.shop.detail.book.BookDetailFragment;
import melnevex.libv3.shop.detail.book.info.BookDetailDisplayImpl;
import melnevex.libv3.shop.detail.book.info.MagazineDetailDisplayImpl;
import melnevex.libv3.ui.follow.FollowListFragment;
import melnevex.libv3.ui.follow.model.FollowUserItem;
import melnevex.libv3.freemium.detail.HeaderDetailFragment;
import melnevex.libv3.shop.detail.issue.AudioDetailItem;
import melnevex.libv3.shop.detail.issue.BookDetailItem;
import melnevex.libv3.shop.detail.issue.DetailItem;
import melnevex.libv3.shop.detail.issue.MagazineDetailItem;
import melnevex.libv3.shop.detail.reviews.ReviewListFragment;
import melnevex.libv3.shop.detail.reviews.model.DetailReviewItem;
import melnevex.libv3.shop.detail.reviews.model.ReviewItem;
import melnevex.libv3.shop.detail.reviews.submit.ReviewSubmitFragment;
import melnevex.libv3.share.info.BookShareInfo;
import melnevex.libv3.share.info.MagazineShareInfo;
import melnevex.libv3.share.ui.IssueDetailFragment;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.FreePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsInfo;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailAuthor;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailPrimaryCategory;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailPublisher;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailSecondaryCategory;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailPrimaryCategory;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailPublisher;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailSecondaryCategory;
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;
import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewInfo;
import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewResult;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.custom.CustomNestedScrollView;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.OtherIssueFragment;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.data.IssueData;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.utilities.ToolbarUtils;

import support.anim.view.TranslationAnimation;
import support.anim.view.ViewTranslation;
import app.config.AppFeatureFlags;
import common.concurrent.task.BackgroundTask;
import melnevex.libv3.utilities.ToolbarUtils.ToolbarTitleSetter;

import common.util.collection.CollectionUtils;

public class ShopDetailFragment extends ManagedDialogFragment implements NestedScrollView.OnScrollChangeListener, HomeRefreshListener, View.OnClickListener {

    /**
     * Bundle key for the item code. The factory methods write it, getIssueCode reads it, and
     * onIssueSelected overwrites it when the user switches to another issue.
     */
    protected static final String ISSUE_CODE_KEY = "ARG_KEY_ISSUECODE";
    /**
     * Bundle key for the integer content type. getContentType and onCreate read it back.
     */
    protected static final String DETAIL_TYPE_KEY = "ARG_KEY_DETAIL_TYPE";
    /**
     * Request manager owned by this fragment. Every detail, rating, review and price request runs
     * through it, and it is also passed to the library helpers. onStart starts it and onStop asks
     * it to stop.
     */
    protected JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * Set only when a review request returns at least one item. The rating-and-reviews loaders
     * call updateRating on it, so they are started only after this field has been assigned.
     */
    protected ReviewListFragment reviewFragment;
    private ArrayList<DetailOtherIssueInfo> otherIssues = new ArrayList<>();
    /**
     * Parent layout whose bottom edge is the reference point for the bottom bar's slide
     * translation.
     */
    private RelativeLayout bottomContainer;
    /**
     * Integer content type read once in onCreate, defaulting to the magazine value when the key is
     * absent. It is used only to pick the bottom bar's label.
     */
    protected int detailType;
    /**
     * Audio detail, either handed in by newAudioInstance or replaced by showAudioDetail.
     * addAudioToLibrary reads its id and title.
     */
    private AudioDetailJson.AudioDetailInfo audioDetail;
    /**
     * Book detail from newBookInstance or the latest showBookDetail call. addBookToLibrary reads
     * it for non-magazine types.
     */
    protected BookDetailInfo bookDetail;
    /**
     * Magazine detail from newMagazineInstance or the latest showMagazineDetail call.
     * addBookToLibrary reads its available issue for magazines and newspapers.
     */
    protected MagazineDetailInfo magazineDetail;
    /**
     * Header child fragment created by the latest show call. The price, bundle and rating
     * callbacks write into it, and a bottom bar tap calls readNow on it, so it must exist before
     * any of those run.
     */
    protected HeaderDetailFragment contentFragment;
    /**
     * Wrapped item built by the create*Content methods. The share fragment created right after in
     * each show method reuses it.
     */
    protected DetailItem contentData;
    private final String logTag = TaggedLog.tagOf(ShopDetailFragment.class);
    /**
     * Scroll view whose scroll events drive the bottom bar. hideBottomBar detaches this fragment
     * as its listener and showBottomBar attaches it again.
     */
    protected CustomNestedScrollView scrollView;
    protected LinearLayout bottomBar;
    protected TextView typeLabel;
    /**
     * Built in onCreate only when arguments exist, using the content type. Both loadPurchasePrice
     * and loadSubscriptionPrice call into it.
     */
    private PurchaseOptionsLoader purchaseService;
    /**
     * Whether the bottom bar is currently slid in. It starts true, so the first downward scroll
     * slides the bar out. slideBottomBar animates only when the requested state differs from this
     * flag.
     */
    private boolean barShown = true;

    /**
     * Stores the type and code in the arguments and keeps the preloaded audio detail in a field
     * rather than in the Bundle. onActivityCreated later displays it.
     */
    public static ShopDetailFragment newAudioInstance(ContentType type, String issueCode, AudioDetailJson.AudioDetailInfo audioDetailInfo) {
        Bundle args = new Bundle();
        ShopDetailFragment fragment = new ShopDetailFragment();
        args.putInt(DETAIL_TYPE_KEY, type.getIntValue());
        args.putString(ISSUE_CODE_KEY, issueCode);
        fragment.setArguments(args);
        fragment.setAudioDetail(audioDetailInfo);
        return fragment;
    }

    /**
     * Book counterpart of newAudioInstance. The detail goes into the bookDetail field, which
     * onActivityCreated checks first.
     */
    public static ShopDetailFragment newBookInstance(ContentType type, String code, BookDetailInfo detail) {
        Bundle args = new Bundle();
        ShopDetailFragment fragment = new ShopDetailFragment();
        args.putInt(DETAIL_TYPE_KEY, type.getIntValue());
        args.putString(ISSUE_CODE_KEY, code);
        fragment.setArguments(args);
        fragment.setBookDetail(detail);
        return fragment;
    }

    /**
     * Magazine or newspaper counterpart of newAudioInstance. The detail goes into magazineDetail,
     * which is displayed when no book detail is set.
     */
    public static ShopDetailFragment newMagazineInstance(ContentType type, String code, MagazineDetailInfo detail) {
        Bundle args = new Bundle();
        ShopDetailFragment fragment = new ShopDetailFragment();
        args.putInt(DETAIL_TYPE_KEY, type.getIntValue());
        args.putString(ISSUE_CODE_KEY, code);
        fragment.setArguments(args);
        fragment.setMagazineDetail(detail);
        return fragment;
    }

    /**
     * Opens a magazine, newspaper or book from the detail page. It looks the issue up in the
     * user's local library by code. When there is no entry, it fills a LibraryIssueInfo from the
     * loaded detail, lets the user choose a format and opens the issue in that format. When an
     * entry exists, it opens the issue directly with the info's active format.
     */
    private void addBookToLibrary() {
        // The library database is opened per user, keyed by the logged-in user id as a string.
        // This needs a session with an account and token.
        OrmUserLibraryDatabaseManager ormSpiceUtils = OrmUserLibraryDatabaseManager.getInstance(getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        // Integer content type from the arguments. It picks the branch below and is stored as the
        // issue kind.
        final int contentTypeNewspaper = getContentType().getIntValue();
        final LibraryIssueInfo issueInfo = new LibraryIssueInfo();
        // Magazines and newspapers are looked up by the code of their available issue. Every other
        // type takes the book branch, keyed by the book code.
        if (contentTypeNewspaper == ContentType.MAGAZINE.getIntValue() || contentTypeNewspaper == ContentType.NEWSPAPER.getIntValue()) {
            //Issue
            UserLibraryInfo libInfo = ormSpiceUtils.getUserLibraryInfoByIssueCode(magazineDetail.getAvailableIssue().getCode());
            if (libInfo == null) {
                issueInfo.setTitle(magazineDetail.getMagazineName());
                // The issue code, cover and head code come from the available issue, while the
                // titles come from the magazine name.
                issueInfo.setCode(magazineDetail.getAvailableIssue().getCode());
                issueInfo.setCoverImageURL(magazineDetail.getAvailableIssue().getCoverImageUrl());
                issueInfo.setMagazineCode(magazineDetail.getAvailableIssue().getHeadCode());
                issueInfo.setMagazineName(magazineDetail.getMagazineName());
                issueInfo.setPermissionLevel(3);
                issueInfo.setSmallTitle(magazineDetail.getAvailableIssue().getName());
                issueInfo.setKind(contentTypeNewspaper);
                // Before the format prompt, PDF is the only format flagged as supported.
                issueInfo.setSupportEpub(false);
                issueInfo.setSupportPdf(true);
                issueInfo.setSupportIxvavel(false);
                issueInfo.setIsDisney(false);
                issueInfo.setIsViewFromDetailPage(true);
                // Format choice goes through the listener, so the issue is opened only after the
                // user picks a format, using the same spiceManager as the page.
                LibraryUtils.getInstance2().selectFormatForLibraryIssue(getActivity(), issueInfo, new LibraryUtils.FormatSelectionListener() {
                    @Override
                    public void onFormatSelected(ContentFormat2 format) {
                        LibraryUtils.getInstance2().viewLibraryIssue(getActivity(), issueInfo, spiceManager, false, null, true, format);
                    }
                }, null, FormatItemAdapter.MODE_DEFAULT);
                issueInfo.setIsShowInLibrary(false);
            } else {
                // An issue that is already in the library is opened directly with its active
                // format, without prompting.
                issueInfo.setIsViewFromDetailPage(true);
                LibraryUtils.getInstance2().viewLibraryIssue(getActivity(), issueInfo, spiceManager, false, null, true, issueInfo.getActiveFormat());
            }
        } else {
            UserLibraryInfo libInfo = ormSpiceUtils.getUserLibraryInfoByIssueCode(bookDetail.getCode());
            if (libInfo == null) {
                issueInfo.setTitle(bookDetail.getName());
                issueInfo.setCode(bookDetail.getCode());
                issueInfo.setCoverImageURL(bookDetail.getCoverImageUrl());
                issueInfo.setMagazineCode(bookDetail.getHeadCode());
                // Only the first author is recorded. An empty author list leaves the author unset.
                if (!CollectionUtils.isEmpty(bookDetail.getAuthors())) {
                    issueInfo.setAuthor(bookDetail.getAuthors().get(0).getName());
                }
                issueInfo.setMagazineName(bookDetail.getName());
                issueInfo.setPermissionLevel(3);
                issueInfo.setSmallTitle(bookDetail.getName());
                issueInfo.setKind(contentTypeNewspaper);
                issueInfo.setSupportEpub(false);
                issueInfo.setSupportPdf(true);
                issueInfo.setSupportIxvavel(false);
                issueInfo.setIsDisney(bookDetail.isDisney());
                issueInfo.setIsViewFromDetailPage(true);
                // Same format prompt as in the magazine branch. The chosen format is passed
                // straight to viewLibraryIssue.
                LibraryUtils.getInstance2().selectFormatForLibraryIssue(getActivity(), issueInfo, new LibraryUtils.FormatSelectionListener() {
                    @Override
                    public void onFormatSelected(ContentFormat2 format) {
                        LibraryUtils.getInstance2().viewLibraryIssue(getActivity(), issueInfo, spiceManager, false, null, true, format);
                    }
                }, null, FormatItemAdapter.MODE_DEFAULT);
                issueInfo.setIsShowInLibrary(false);
            } else {
                issueInfo.setIsViewFromDetailPage(true);
                LibraryUtils.getInstance2().viewLibraryIssue(getActivity(), issueInfo, spiceManager, false, null, true, issueInfo.getActiveFormat());
            }
        }
    }

    /**
     * Fetches audio detail for the current item code behind a progress dialog the user can cancel.
     * A response with data is rendered by showAudioDetail, a response without data shows a toast,
     * and a failure only closes the dialog.
     */
    private void loadAudioDetail() {
        final String itemCode = getIssueCode();
        // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading_message), false, true);
        BaseRestRequest audioDetailRequest = AlacarteClientService.INSTANCE.getShopApi().requestAudioDetail(itemCode);
        // The cache key is the fixed prefix with the item code appended, so each code gets its own
        // cache entry under the default cache policy.
        spiceManager.execute(audioDetailRequest, "key_v3_melnevex_page_detial" + itemCode, AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<AudioDetailJson>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                pd.dismiss();
            }

            @Override
            public void onRequestSuccess(AudioDetailJson audioDetailJson) {
                pd.dismiss();
                // Both the wrapper and its data are checked. An empty body is treated like missing
                // content and reported with a toast.
                if (audioDetailJson != null && audioDetailJson.getData() != null) {
                    showAudioDetail(audioDetailJson.getData());
                } else {
                    Toast.makeText(getActivity(), "Can't get info." , Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Book version of the detail load. On success showBookDetail rebuilds every child fragment for
     * the returned book.
     */
    private void loadBookDetail() {
        final String itemCode = getIssueCode();
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading_message), false, true);
        BaseRestRequest bookRequest = AlacarteClientService.INSTANCE.getShopApi().requestBookDetail(itemCode);
        // Same prefix-plus-code cache key as the audio load, under the default cache policy.
        spiceManager.execute(bookRequest, "key_v3_melnevex_page_detial" + itemCode, AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<BookDetailInfoResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                pd.dismiss();
            }

            @Override
            public void onRequestSuccess(BookDetailInfoResult bookDetailInfoResult) {
                pd.dismiss();
                if (bookDetailInfoResult != null && bookDetailInfoResult.getData() != null) {
                    showBookDetail(bookDetailInfoResult.getData());
                } else {
                    Toast.makeText(getActivity(), "Can't get info.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Magazine and newspaper version of the detail load. On success showMagazineDetail rebuilds
     * the page around the returned available issue.
     */
    private void loadMagazineDetail() {
        final String itemCode = getIssueCode();
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading_message), false, true);
        BaseRestRequest magazineRequest = AlacarteClientService.INSTANCE.getShopApi().requestMagazineDetail(itemCode);
        spiceManager.execute(magazineRequest, "key_v3_melnevex_page_detial" + itemCode, AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<MagazineDetailInfoResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                pd.dismiss();
            }

            @Override
            public void onRequestSuccess(MagazineDetailInfoResult magazineDetailInfoResult) {
                pd.dismiss();
                if (magazineDetailInfoResult != null && magazineDetailInfoResult.getData() != null) {
                    showMagazineDetail(magazineDetailInfoResult.getData());
                } else {
                    Toast.makeText(getActivity(), "Can't get info.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Requests purchase options for one item. On success it always chains loadSubscriptionPrice
     * for the head code. When at least one other-purchase entry exists, the header shows the first
     * entry's price and price text next to the full cover price. Failures are ignored, so the
     * header keeps what it had.
     */
    private void loadPurchasePrice(String code, final String headCode, final float issueFullPrice, final String currency) {
        purchaseService.requestPurchaseOptions(code, headCode, new RequestListener<PurchaseOptionsCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(PurchaseOptionsCore purchaseOptionsCore) {

                // Runs before the null check, so the subscription request goes out even when the
                // options response carries no data.
                loadSubscriptionPrice(headCode, issueFullPrice, currency);
                if (purchaseOptionsCore != null && purchaseOptionsCore.getData() != null)
                    if (purchaseOptionsCore.getData().getListOthersPurchaseInfos().size() > 0) {
                        TaggedLog.info("pzd25", "request Price");
                        contentFragment.setPriceInfo(purchaseOptionsCore.getData().getListOthersPurchaseInfos().get(0).getPrice(), issueFullPrice, currency, purchaseOptionsCore.getData().getListOthersPurchaseInfos().get(0).getPriceText());
                    }

            }
        });
    }

    /**
     * Loads the rating by head code and sends it to both the header and the review list. It is
     * called only from loadReviews, after reviewFragment has been assigned.
     */
    private void loadRatingAndReviews(final String headCode) {
        BaseRestRequest ratingRequest = AlacarteClientService.INSTANCE.getShopApi().requestRatingByHeadcode(headCode, getContentType());
        spiceManager.execute(ratingRequest, new RequestListener<DetailRatingJson>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(DetailRatingJson detailRatingJson) {
                if (detailRatingJson != null && detailRatingJson.getData() != null) {
                    // The header and the review list receive the same rating data object.
                    contentFragment.setRatingFromDetail(detailRatingJson.getData());
                    reviewFragment.updateRating(detailRatingJson.getData());
                }
            }
        });
    }

    /**
     * Same head-code rating request, but only the header is updated. loadReviews uses it when
     * there are no reviews and therefore no list to update.
     */
    private void loadRating(final String headCode) {
        BaseRestRequest ratingRequest = AlacarteClientService.INSTANCE.getShopApi().requestRatingByHeadcode(headCode, getContentType());
        spiceManager.execute(ratingRequest, new RequestListener<DetailRatingJson>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(DetailRatingJson detailRatingJson) {
                if (detailRatingJson != null && detailRatingJson.getData() != null) {
                    contentFragment.setRatingFromDetail(detailRatingJson.getData());
                }
            }
        });
    }

    /**
     * Issue-code version of loadRatingAndReviews, used for books, where the rating is looked up by
     * the book's own code. It is called only after loadIssueReviews has set reviewFragment.
     */
    private void loadIssueRatingAndReviews(final String issueCode) {
        BaseRestRequest ratingRequest = AlacarteClientService.INSTANCE.getShopApi().requestRatingByIssueCode(issueCode, getContentType());
        spiceManager.execute(ratingRequest, new RequestListener<DetailRatingJson>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(DetailRatingJson detailRatingJson) {
                if (detailRatingJson != null && detailRatingJson.getData() != null) {
                    TaggedLog.info("pzd25", "update rating");
                    contentFragment.setRatingFromDetail(detailRatingJson.getData());
                    reviewFragment.updateRating(detailRatingJson.getData());
                }
            }
        });
    }

    /**
     * Issue-code rating for the header alone. loadIssueReviews uses it when the book has no
     * reviews.
     */
    private void loadIssueRating(final String issueCode) {
        BaseRestRequest ratingRequest = AlacarteClientService.INSTANCE.getShopApi().requestRatingByIssueCode(issueCode, getContentType());
        spiceManager.execute(ratingRequest, new RequestListener<DetailRatingJson>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(DetailRatingJson detailRatingJson) {
                if (detailRatingJson != null && detailRatingJson.getData() != null) {
                    TaggedLog.info("pzd25", "update rating");
                    contentFragment.setRatingFromDetail(detailRatingJson.getData());
                }
            }
        });
    }

    /**
     * Loads reviews for an issue code and then the matching rating. With at least one review, each
     * entry is wrapped in a DetailReviewItem, a new list fragment goes into the review slot, and
     * the head-code rating is sent to both header and list. With none, only the header rating is
     * loaded. Magazines call this with their available issue code and head code.
     */
    private void loadReviews(final ContentType contentType, final String issueCode, final String headCode) {
        BaseRestRequest reviewRequest = AlacarteClientService.INSTANCE.getShopApi().requestReview(contentType, issueCode);
        spiceManager.execute(reviewRequest, new RequestListener<DetailReviewResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                TaggedLog.error(logTag, spiceException.toString());
            }

            @Override
            public void onRequestSuccess(DetailReviewResult detailReviewResult) {
                // A null body, null data or an empty item list all take the rating-only branch.
                if (detailReviewResult != null && detailReviewResult.getData() != null && !CollectionUtils.isEmpty(detailReviewResult.getData().getItems())) {
                    List<ReviewItem> items = new ArrayList<>();
                    for (DetailReviewInfo item : detailReviewResult.getData().getItems()) {
                        items.add(new DetailReviewItem(item));
                    }
                    // A new list fragment replaces any earlier one on each reload, for example
                    // after a review is submitted, so the rating update that follows goes to the
                    // list just attached.
                    reviewFragment = ReviewListFragment.newInstance(items);
                    getChildFragmentManager().beginTransaction().replace(R.id.layoutReview, reviewFragment).commit();
                    loadRatingAndReviews(headCode);
                } else {
                    loadRating(headCode);
                }
            }
        });
    }

    /**
     * Book version of loadReviews. The same book code is used for both the review request and the
     * rating request.
     */
    private void loadIssueReviews(final ContentType contentType, final String requestCode) {
        BaseRestRequest reviewRequest = AlacarteClientService.INSTANCE.getShopApi().requestReview(contentType, requestCode);
        spiceManager.execute(reviewRequest, new RequestListener<DetailReviewResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                TaggedLog.error(logTag, spiceException.toString());
            }

            @Override
            public void onRequestSuccess(DetailReviewResult detailReviewResult) {
                if (detailReviewResult != null && detailReviewResult.getData() != null && !CollectionUtils.isEmpty(detailReviewResult.getData().getItems())) {
                    List<ReviewItem> items = new ArrayList<>();
                    for (DetailReviewInfo item : detailReviewResult.getData().getItems()) {
                        items.add(new DetailReviewItem(item));
                    }
                    // A new list fragment is created per reload, just as in loadReviews, before
                    // the issue-code rating is requested.
                    reviewFragment = ReviewListFragment.newInstance(items);
                    getChildFragmentManager().beginTransaction().replace(R.id.layoutReview, reviewFragment).commit();
                    loadIssueRatingAndReviews(requestCode);
                } else {
                    loadIssueRating(requestCode);
                }
            }
        });
    }

    /**
     * Shows a bundle offer in the header from the subscription options. The cheapest paid option
     * is used, and its comparison price is issue count times the single-issue price; for example,
     * 12 issues at 2.5 gives 30. If no paid option exists but a free one does, the first free
     * option is shown with price 0 and the label "Free".
     */
    private void loadSubscriptionPrice(final String headCode, final float fullIssuePrice, final String currency) {
        purchaseService.requestSubscriptionOptions(headCode, new RequestListener<PurchaseSubscriptionOptionsCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(PurchaseSubscriptionOptionsCore data) {
                // The paid list must be non-null here. An empty paid list makes
                // findCheapestOtherPurchase return null, which moves on to the free options.
                if (data != null && data.getData() != null && data.getData().getListOthersPurchaseInfos() != null) {
                    OthersPurchaseInfo otherInfo = findCheapestOtherPurchase(data.getData());
                    if (otherInfo != null) {
                        contentFragment.setBundleInfo(otherInfo.getPrice(), otherInfo.getIssueAmount() * fullIssuePrice, currency, otherInfo.getPriceText(), otherInfo.getTitle());
                    } else if (!data.getData().getListFreePurchaseInfos().isEmpty()) {
                        FreePurchaseInfo freeInfo = data.getData().getListFreePurchaseInfos().get(0);
                        contentFragment.setBundleInfo(0, freeInfo.getIssueAmount() * fullIssuePrice, currency, "Free", freeInfo.getTitle());
                    }
                }
            }
        });
    }

    /**
     * Collects follow targets in a fixed order: the publisher, each author, the primary category,
     * then the secondary category. The last constructor argument is 1 for the publisher, 2 for
     * authors, and 3 and 4 for the primary and secondary categories. Missing parts are skipped.
     */
    private List<FollowUserItem> buildBookLinks(BookDetailInfo detail) {
        List<FollowUserItem> items = new ArrayList<>();
        if (detail.getPublisher() != null) {
            BookDetailPublisher publisher = detail.getPublisher();
            items.add(new FollowUserItem(publisher.getId(), publisher.getName(), publisher.getLinkSortUrl(), publisher.getImageUrl(), 1));
        }
        if (!CollectionUtils.isEmpty(detail.getAuthors())) {
            for (BookDetailAuthor item : detail.getAuthors()) {
                items.add(new FollowUserItem(item.getId(), item.getName(), item.getLinkSortUrl(), item.getImageUrl(), 2));
            }
        }

        if (detail.getPrimaryCategory() != null) {
            BookDetailPrimaryCategory primaryCategory = detail.getPrimaryCategory();
            items.add(new FollowUserItem(primaryCategory.getId(), primaryCategory.getName(), primaryCategory.getLinkSortUrl(), primaryCategory.getIconImage(), 3));
        }

        if (detail.getSecondaryCategory() != null) {
            BookDetailSecondaryCategory secondaryCategory = detail.getSecondaryCategory();
            items.add(new FollowUserItem(secondaryCategory.getId(), secondaryCategory.getName(), secondaryCategory.getLinkSortUrl(), secondaryCategory.getIconImage(), 4));
        }

        return items;
    }

    /**
     * Same as buildBookLinks without authors, so magazine links only ever use the values 1, 3 and
     * 4 in the last argument.
     */
    private List<FollowUserItem> buildMagazineLinks(MagazineDetailInfo detail) {
        List<FollowUserItem> items = new ArrayList<>();
        if (detail.getPublisher() != null) {
            MagazineDetailPublisher publisher = detail.getPublisher();
            items.add(new FollowUserItem(publisher.getId(), publisher.getName(), publisher.getLinkSortUrl(), publisher.getImageUrl(), 1));
        }

        if (detail.getPrimaryCategory() != null) {
            MagazineDetailPrimaryCategory primaryCategory = detail.getPrimaryCategory();
            items.add(new FollowUserItem(primaryCategory.getId(), primaryCategory.getName(), primaryCategory.getLinkSortUrl(), primaryCategory.getIconImage(), 3));
        }

        if (detail.getSecondaryCategory() != null) {
            MagazineDetailSecondaryCategory secondaryCategory = detail.getSecondaryCategory();
            items.add(new FollowUserItem(secondaryCategory.getId(), secondaryCategory.getName(), secondaryCategory.getLinkSortUrl(), secondaryCategory.getIconImage(), 4));
        }
        return items;
    }

    /**
     * Picks the lowest-priced option by indexing the options by price in a map and returning the
     * entry at the smallest key. Options with equal prices share a key, so a later one replaces an
     * earlier one; for prices 3.0, 1.0, 1.0 the third option is returned. An empty list returns
     * null.
     */
    private OthersPurchaseInfo findCheapestOtherPurchase(PurchaseSubscriptionOptionsInfo purchaseOptions) {
        ArrayMap<Float, OthersPurchaseInfo> otherPurchasePrice = new ArrayMap<>();
        if (CollectionUtils.isEmpty(purchaseOptions.getListOthersPurchaseInfos())) {
            return null;
        }
        for (OthersPurchaseInfo info : purchaseOptions.getListOthersPurchaseInfos()) {
            otherPurchasePrice.put(info.getPrice(), info);
        }
        return otherPurchasePrice.get(Collections.min(otherPurchasePrice.keySet()));
    }

    /**
     * Reloads the detail for the current item code by type. Magazines and newspapers use the
     * magazine request, audio is not reloaded, and every other type uses the book request.
     */
    private void loadDetail() {
        if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
            loadMagazineDetail();
        } else if (getContentType() == ContentType.AUDIO) {
            // audio details are not reloaded here
        } else {
            loadBookDetail();
        }
    }

    /**
     * Returns true only when storage permission is granted and either the item is audio or the
     * screen configuration check passes. Without permission it starts the permission request and
     * returns false, so the caller has to be triggered again once the user grants it.
     */
    private boolean checkLibraryPermission() {
        PermissionRequest permissionRequest = new PermissionRequest(getContext(), getString(R.string.warning_storage_permission), PermissionRequest.STORAGE_PERMISSIONS);
        if(!permissionRequest.hasPermissions()) {
            permissionRequest.start();
            return false;
        }

        if ((getContentType().getIntValue() == ContentType.AUDIO.getIntValue()) || AppConfig.getInstance().checkScreenConfig(getActivity(), -1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops on a failed permission or screen check, then sends audio to addAudioToLibrary and
     * every other type to addBookToLibrary.
     */
    private void addToLibrary() {
        if(!checkLibraryPermission()) {
            return;
        }
        if (getContentType() == ContentType.AUDIO) {
            addAudioToLibrary();
        } else {
            addBookToLibrary();
        }
    }

    /**
     * Opens an audio item that already has a library entry for its audio id. When no entry exists,
     * the method does nothing.
     */
    private void addAudioToLibrary() {
        OrmUserLibraryDatabaseManager ormSpiceUtils = OrmUserLibraryDatabaseManager.getInstance(getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        final UserLibraryInfo libInfo = ormSpiceUtils.getUserLibraryInfoByIssueCode(audioDetail.getAudioId());
        final LibraryIssueInfo issueInfo = new LibraryIssueInfo();
        if (libInfo == null) {
        } else {
            issueInfo.setTitle(audioDetail.getTitle());
            issueInfo.setCoverImageURL(audioDetail.getCoverUrl());
            issueInfo.setMagazineCode("");
            issueInfo.setAuthor(audioDetail.getAuthor());
            issueInfo.setMagazineName(audioDetail.getTitle());
            issueInfo.setPermissionLevel(3);
            issueInfo.setSmallTitle(audioDetail.getTitle());
            issueInfo.setKind(getContentType().getIntValue());
            issueInfo.setSupportEpub(false);
            issueInfo.setSupportPdf(false);
            issueInfo.setSupportIxvavel(false);
            issueInfo.setIsDisney(false);
            // An audio id that does not parse as an integer falls back to 0, which then also
            // becomes the issue code "0".
            int id = 0;
            try {
                id = Integer.parseInt(audioDetail.getAudioId());
            } catch (Exception e) {
            }
            issueInfo.setAudioId(id);
            issueInfo.setCode(id + "");
            issueInfo.setIsShowInLibrary(false);
            // The library entry's buffet flag decides which CDN and server URLs playback uses. A
            // loading dialog is shown while the audio opens.
            OfflineAudioHelper.openAudioBook(getActivity(), ApiUrls.getCdnUrl(libInfo.isBeBuffet()), ApiUrls.getServerUrl(libInfo.isBeBuffet()), libInfo, spiceManager, new
                    LoadingDialog(getActivity()));
        }
    }

    /**
     * Switches the page to another item. It overwrites the stored code so getIssueCode returns the
     * new one, and loadDetail reloads by type. The bar is then re-slid to its current visibility:
     * while the bar is GONE it slides out if barShown is still true, and while it is VISIBLE it
     * slides back in only if it was out.
     */
    protected void onIssueSelected(String itemCode) {
        getArguments().putString(ISSUE_CODE_KEY, itemCode);
        loadDetail();
        slideBottomBar(bottomBar, bottomBar.getVisibility());
    }

    public void setAudioDetail(AudioDetailJson.AudioDetailInfo audioDetail) {
        this.audioDetail = audioDetail;
    }

    public void setBookDetail(BookDetailInfo bookInfo) {
        this.bookDetail = bookInfo;

    }

    public void setMagazineDetail(MagazineDetailInfo magazineInfo) {
        this.magazineDetail = magazineInfo;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Audio gets one label string and every other content type gets the other. Called from
     * showBottomBar with detailType.
     */
    protected void updateTypeLabel(int contentTypeInt) {
        if (contentTypeInt == ContentType.AUDIO.getIntValue()) {
            typeLabel.setText(getString(R.string.button_send_gift_audio_text));
        } else {
            typeLabel.setText(getString(R.string.button_borrow_short));
        }
    }

    /**
     * Sets the bar's vertical translation relative to the container's bottom edge. Showing targets
     * the container bottom minus the bar height, and hiding targets the container bottom plus the
     * bar height; a container bottom of 1800 and a 120-pixel bar give 1680 to show and 1920 to
     * hide. barShown changes before the animation starts, so a repeated call with the same state
     * does nothing.
     */
    protected void slideBottomBar(View v, int visibility) {
        if (visibility == View.VISIBLE) {
            if (!barShown) {
                    barShown = true;
                    ViewTranslation slideAnimation = new ViewTranslation(v);
                    slideAnimation.setTranslationY(bottomContainer.getBottom() - v.getHeight());
                    new TranslationAnimation(0, slideAnimation).start();
            }
        } else {
            if (barShown) {
                barShown = false;
                ViewTranslation slideAnimation = new ViewTranslation(v);
                slideAnimation.setTranslationY(bottomContainer.getBottom() + v.getHeight());
                new TranslationAnimation(0, slideAnimation).start();
            }
        }
    }

    /**
     * Hides and disables the bar and detaches the scroll listener, so scrolling cannot slide the
     * bar back. barShown is left unchanged.
     */
    protected void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
        scrollView.clearScrollListener();
        bottomBar.setClickable(false);
        bottomBar.setEnabled(false);
    }

    /**
     * Converts the stored integer back to a ContentType on every call, so a type change in the
     * arguments would take effect immediately.
     */
    protected ContentType getContentType() {
        return ContentType.parseType(getArguments().getInt(DETAIL_TYPE_KEY));
    }

    /**
     * Returns an empty string when there are no arguments or no stored code.
     */
    protected String getIssueCode() {
        if (getArguments() != null) {
            return getArguments().getString(ISSUE_CODE_KEY, "");
        }
        return "";
    }

    /**
     * Shows the bar only while the activity exists and is not finishing, because showBottomBar
     * touches views and listeners.
     */
    @Override
    public void onHomeRefresh() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            showBottomBar();
        }
    }

    /**
     * Reverses hideBottomBar: makes the bar visible and clickable, sets its label from detailType,
     * and attaches this fragment as scroll and click listener. It relies on onCreateView having
     * bound the views.
     */
    protected void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
        updateTypeLabel(detailType);
        scrollView.setOnScrollChangeListener(this);
        bottomBar.setOnClickListener(this);
        bottomBar.setClickable(true);
        bottomBar.setEnabled(true);
    }

    public AudioDetailJson.AudioDetailInfo getAudioDetail() {
        return audioDetail;
    }

    public BookDetailInfo getBookDetail() {
        return bookDetail;
    }

    /**
     * Uses a 10-pixel dead band so small movements do nothing. Scrolling up by more than 10 shows
     * the bar and scrolling down by more than 10 hides it; moving from 500 to 485 shows it, 500 to
     * 505 changes nothing, and 500 to 520 hides it.
     */
    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY < oldScrollY - 10) {
            if (!barShown) {
                slideBottomBar(bottomBar,View.VISIBLE);
            }
        } else if (scrollY > oldScrollY + 10) {
            if (barShown) {
                slideBottomBar(bottomBar,View.GONE);
            }
        }
    }

    /**
     * Stores the wrapped audio detail in contentData and builds the header fragment. The header
     * reports a chosen issue code back through onIssueSelected and also receives this fragment.
     */
    protected HeaderDetailFragment createAudioContent(AudioDetailJson.AudioDetailInfo audioInfo) {
        contentData = new AudioDetailItem(audioInfo);
        return HeaderDetailFragment.newInstance(contentData, getContentType(), new BackgroundTask.FinishCallback<String>() {
            @Override
            public void onResult(String issueCode) {
                ShopDetailFragment.this.onIssueSelected(issueCode);
            }
        }, this);
    }

    /**
     * Book version of the header factory. It updates contentData before the share fragment reads
     * it.
     */
    protected HeaderDetailFragment createBookContent(BookDetailInfo bookInfo) {
        contentData = new BookDetailItem(bookInfo);
        return HeaderDetailFragment.newInstance(contentData, getContentType(), new BackgroundTask.FinishCallback<String>() {
            @Override
            public void onResult(String issueCode) {
                ShopDetailFragment.this.onIssueSelected(issueCode);
            }
        }, this);
    }

    /**
     * Magazine version of the header factory, with the same issue-selection callback into
     * onIssueSelected.
     */
    protected HeaderDetailFragment createMagazineContent(MagazineDetailInfo magazineInfo) {
        contentData = new MagazineDetailItem(magazineInfo);

        return HeaderDetailFragment.newInstance(contentData, getContentType(), new BackgroundTask.FinishCallback<String>() {
            @Override
            public void onResult(String issueCode) {
                ShopDetailFragment.this.onIssueSelected(issueCode);
            }
        }, this);
    }

    public MagazineDetailInfo getMagazineDetail() {
        return magazineDetail;
    }

    /**
     * Renders a preloaded detail once the activity exists, checking book, then magazine, then
     * audio. If none was set, nothing is shown or loaded here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bookDetail != null) {
            showBookDetail(bookDetail);
        } else if (magazineDetail != null) {
            showMagazineDetail(magazineDetail);
        } else if (audioDetail != null) {
            showAudioDetail(audioDetail);
        }
    }

    /**
     * A bar tap needs a connection. When ensureOnline returns false nothing happens; otherwise the
     * header fragment's readNow runs, so a show method must already have created contentFragment.
     */
    @Override
    public void onClick(View view) {
        if (view == bottomBar) {
            if (!LibraryUtils.ensureOnline(getActivity())) {
                return;
            }
            contentFragment.readNow();
        }
    }

    /**
     * Reads the type once. The purchase loader is built here because both price requests need it
     * and it depends on the type argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            detailType = getArguments().getInt(DETAIL_TYPE_KEY, ContentType.MAGAZINE.getIntValue());
            purchaseService = new PurchaseOptionsLoader(getContentType(), spiceManager);
        }
    }

    /**
     * Applies the slide window animation style to the dialog's enter and exit transitions.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.slideTheme;
        return dialog;
    }

    /**
     * Binds the bar, label, container and scroll view, then hides the bar until showBottomBar
     * runs. The scroll to the top is posted so it runs after the first layout pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_detail, container, false);
        bottomContainer = view.findViewById(R.id.rlBottomContainer);
        bottomBar = view.findViewById(R.id.bottomBar);
        typeLabel = view.findViewById(R.id.txtType);
        scrollView = view.findViewById(R.id.detailScroll);
        hideBottomBar();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
        return view;
    }

    /**
     * Starts the spice manager with the activity when it is not already running, so requests from
     * the show methods can deliver results. It then reports the screen and tags an in-app event.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        sendScreenToTracker();
        Insider.Instance.tagEvent(getActivity(), "inapp_event_test");

    }

    /**
     * Asks the manager to stop before the superclass stops, matching the start in onStart.
     */
    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /**
     * Applies the frameless purchase-dialog style before showing, because a DialogFragment style
     * has to be set before its dialog is created.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.Theme_PurchaseDialog);
        super.show(manager, tag);
    }

    /**
     * Renders an audio item. It sets the toolbar title when the title is not empty, replaces the
     * header, optional share and audio detail child fragments, then loads the price with an empty
     * head code. No reviews, follow links or other-issues list are added for audio.
     */
    protected void showAudioDetail(AudioDetailJson.AudioDetailInfo data) {
        ToolbarTitleSetter titleSetter = ToolbarUtils.get();
        if(data.getTitle()!=null && !data.getTitle().equals("")) {
            titleSetter.setTitle(data.getTitle());
        }
        // Stored so getAudioDetail and addAudioToLibrary read the data that is on screen.
        audioDetail = data;
        contentFragment = createAudioContent(data);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().replace(R.id.layoutContentDetail, contentFragment).commit();
        // The share section is controlled by a boolean resource read through the app context.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.AppShareIssue)) {
            fm.beginTransaction().replace(R.id.layoutShareIssue, IssueDetailFragment.newInstance(contentData, getContentType())).commit();
        }
        fm.beginTransaction().replace(R.id.layoutDetail, AudioDetailFragment.newInstance(new AudioDetailDisplayImpl(data), getContentType())).commit();
        // The empty head code is also what the chained subscription request receives.
        loadPurchasePrice(data.getAudioId(), "", data.getPrice(), data.getCurrency());
    }

    /**
     * Renders a book: toolbar title, header, an optional share section, book detail, the
     * other-issues list, optional follow links and reviews, and the price when the book has no
     * parent books. Each child slot is replaced, so calling this again swaps in fragments for the
     * new book.
     */
    protected void showBookDetail(BookDetailInfo data) {
        ToolbarTitleSetter titleSetter = ToolbarUtils.get();
        if(data.getName()!=null && !data.getName().equals("")) {
            titleSetter.setTitle(data.getName());
        }
        bookDetail = data;
        contentFragment = createBookContent(data);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().replace(R.id.layoutContentDetail, contentFragment).commit();
        if (!data.isDisney()) {
            if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.AppShareIssue)) {
                fm.beginTransaction().replace(R.id.layoutShareIssue, IssueDetailFragment.newInstance(contentData, getContentType())).commit();
            }
        }
        fm.beginTransaction().replace(R.id.layoutDetail, BookDetailFragment.newInstance(new BookDetailDisplayImpl(data), getContentType())).commit();
        // The first author's id goes to the other-issues fragment. It is null when the book has no
        // authors.
        Integer authorId = null;
        if (!CollectionUtils.isEmpty(data.getAuthors())) {
            authorId = data.getAuthors().get(0).getId();
        }
        fm.beginTransaction().replace(R.id.layoutBottomSlide,
                OtherIssueFragment.newInstance(data.getCode(), authorId, data.getHeadCode(),
                        getContentType(), new BackgroundTask.FinishCallback<IssueData>() {
                            @Override
                            public void onResult(IssueData data) {
                                // Picking another item in the list reloads this page with that
                                // item's code through onIssueSelected.
                                ShopDetailFragment.this.onIssueSelected(data.getCode());
                            }
                        })).commit();

        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.BookFollow) && getContentType() != ContentType.DISNEYBOOK) {
            fm.beginTransaction().replace(R.id.layoutFollow, FollowListFragment.newInstance(buildBookLinks(data), getContentType())).commit();
        }

        // Review submission and the review list share one resource flag. After a submit, the
        // submit fragment reloads the book's reviews, and the first review load starts right away;
        // both use the book code.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.AddReviews)) {
            fm.beginTransaction().replace(R.id.layoutWriteReview, ReviewSubmitFragment.newInstance(getContentType(), new BookShareInfo(data), new BackgroundTask.FinishCallback<Void>() {
                @Override
                public void onResult(Void value) {
                    loadIssueReviews(getContentType(), data.getCode());
                }
            })).commit();
            loadIssueReviews(getContentType(), data.getCode());
        }

        // The price is loaded only for books without parent books. Otherwise this fragment sets no
        // price in the header.
        if (CollectionUtils.isEmpty(data.getParentBooks())) {
            loadPurchasePrice(data.getCode(), "", data.getCoverPrice(), data.getCoverPriceCurrency());
        }
    }

    /**
     * Renders a magazine or newspaper around its available issue: toolbar title, header, optional
     * share section, issue detail, the other-issues list, optional follow links and reviews, and
     * the price when the issue has no parent.
     */
    protected void showMagazineDetail(MagazineDetailInfo data) {
        ToolbarTitleSetter titleSetter = ToolbarUtils.get();
        if(data.getMagazineName()!=null && !data.getMagazineName().equals("")) {
            titleSetter.setTitle(data.getMagazineName());
        }
        magazineDetail = data;
        contentFragment = createMagazineContent(data);
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().replace(R.id.layoutContentDetail, contentFragment).commit();
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.AppShareIssue)) {
            fm.beginTransaction().replace(R.id.layoutShareIssue, IssueDetailFragment.newInstance(contentData, getContentType())).commit();
        }
        // Magazines reuse the book detail fragment with a magazine display adapter.
        fm.beginTransaction().replace(R.id.layoutDetail, BookDetailFragment.newInstance(new MagazineDetailDisplayImpl(data), getContentType())).commit();
        fm.beginTransaction().replace(R.id.layoutBottomSlide,
                OtherIssueFragment.newInstance(data.getAvailableIssue().getCode(), null, data.getHeadCode(),
                        getContentType(), new BackgroundTask.FinishCallback<IssueData>() {
                            @Override
                            public void onResult(IssueData data) {
                                // Switching to another issue needs a connection. When offline,
                                // ensureOnline returns false and the page stays on the current
                                // issue.
                                if (LibraryUtils.ensureOnline(getActivity())) {
                                    ShopDetailFragment.this.onIssueSelected(data.getCode());
                                }
                            }
                        })).commit();

        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.BookFollow) && getContentType() != ContentType.DISNEYBOOK) {
            fm.beginTransaction().replace(R.id.layoutFollow, FollowListFragment.newInstance(buildMagazineLinks(data), getContentType())).commit();
        }

        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.AddReviews)) {
            // After a submit, reviews are reloaded by the available issue code. loadReviews then
            // fetches the rating by head code.
            fm.beginTransaction().replace(R.id.layoutWriteReview, ReviewSubmitFragment.newInstance(getContentType(), new MagazineShareInfo(data), new BackgroundTask.FinishCallback<Void>() {
                @Override
                public void onResult(Void value) {
                    loadReviews(getContentType(), data.getAvailableIssue().getCode(), data.getHeadCode());
                }
            })).commit();
            loadReviews(getContentType(), data.getAvailableIssue().getCode(), data.getHeadCode());

        }


        // The price is loaded only when the available issue has no parent. Passing the head code
        // lets loadPurchasePrice chain the subscription bundle lookup for the magazine.
        if (CollectionUtils.isEmpty(data.getAvailableIssue().getParent())) {
            loadPurchasePrice(data.getAvailableIssue().getCode(), data.getHeadCode(), data.getCoverPrice(), data.getCoverPriceCurrency());
        }
    }

    /**
     * Transaction version of show with the same frameless style. It returns the back stack id of
     * the committed transaction.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.Theme_PurchaseDialog);
        return super.show(transaction, tag);
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    /**
     * Screen name this fragment supplies to its base class for tracking.
     */
    @Override
    protected String getScreenName() {
        return "shop-detail";
    }
}
