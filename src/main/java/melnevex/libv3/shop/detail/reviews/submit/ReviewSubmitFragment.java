/*
 * Lets a signed-in user rate a content item and post a text review. Changing the rating bar sends
 * a star rating at once. The submit button sends the text and, if the share switch is on, offers
 * to share a link. Both requests go through spiceManager, which follows onStart and onStop, and
 * each success reports to the callback passed to newInstance. The content type lives in the
 * arguments and decides which code is sent and how the share text is built, while the ShareInfo2
 * supplies the codes and share data.
 */
package melnevex.libv3.shop.detail.reviews.submit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.share.info.ShareInfo2;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.LibraryUtils;

public class ReviewSubmitFragment extends Fragment {
    /**
     * Bundle key holding the content type's int value; getContentType reads it back.
     */
    private static final String CONTENT_TYPE_ARG_KEY = "ARG_KEY_CONTENT_TYPE";
    private EditText reviewInput;
    private SwitchCompat shareSwitch;
    private AppCompatRatingBar ratingBar;
    private RelativeLayout submitButton;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Started in onStart and told to stop in onStop; both submit methods send their requests
     * through its execute.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * Supplies the issue and head codes for the submit requests and the data for sharing. It is
     * set by newInstance and kept only in this field.
     */
    private ShareInfo2 review;
    /**
     * Receives onResult(null) after a successful rating or a successful text review, and is called
     * without a null check.
     */
    private BackgroundTask.ResultCallback<Void> callback;
    private SignInDialog progressDialog;

    private void hideKeyboard() {
        // getActivity() must be non-null here; this is called only from the submit click handler.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reviewInput.getWindowToken(), 0);
    }

    private void setupListeners() {
        ratingBar.setEnabled(true);
        ratingBar.setClickable(true);
        // Step size 1 keeps ratings whole, so the (int) cast in the listener loses nothing: 4.0
        // becomes 4.
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The fromUser flag is not checked, so any rating change made while online is sent
                // at once for a registered user. An unregistered user gets the login toast
                // instead.
                if (LibraryUtils.ensureOnline(getActivity())) {
                    ratingBar.setRating(v);
                    if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        submitReview((int) v);
                    } else {
                        showRatingError();
                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                if (LibraryUtils.ensureOnline(getActivity())) {
                    String txt = reviewInput.getText().toString();
                    // For an unregistered user, only the loading state is cleared and nothing is
                    // sent.
                    if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        SettingManager.getInstance().getListener().setLoading(false);
                    } else if (txt.isEmpty()) {
                        showEmptyDialog();
                    } else {
                        // With a registered user and non-empty text, the text is sent. If sharing
                        // is switched on, the share dialog opens right away, without waiting for
                        // the request's result.
                        hideKeyboard();
                        submitChat(txt);
                        if (shareSwitch.isChecked() == true) {
                            Resources resources = getActivity().getResources();
                            // The confirm action builds the share from getReview(); the second
                            // listener does nothing.
                            DialogHelper.showTwoButtonDialog(getActivity(), true, resources.getString(ResourceIds.StringIds.shareDialogTitle),
                                    resources.getString(ResourceIds.StringIds.shareDialogMessage),
                                    resources.getString(ResourceIds.StringIds.shareDialogConfirm),
                                    resources.getString(ResourceIds.StringIds.shareDialogCancel), true, true, new DialogHelper.OnConfirmListener() {
                                        @Override public void onConfirmClick() {
                                            String url = getReview().getShareUrl();
                                            String img = getReview().getCoverImageUrl();
                                            String title = getReview().getAuthorNames();
                                            String description = getReview().getShareText(v.getContext());
                                            ShareHelper helper = new ShareHelper(getActivity(), getContentType().getIntValue());
                                            // For magazines and newspapers, the description is
                                            // rebuilt from two string resources, the title and a
                                            // fixed suffix, replacing the ShareInfo2 text. Other
                                            // types keep the text from getShareText.
                                            if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
                                                description = getActivity().getString(ResourceIds.StringIds.shareTextPrefix)
                                                        + " "
                                                        + title + " " + getActivity()
                                                        .getString(ResourceIds.StringIds.shareTextVia) + "Pagewise";
                                            }
                                            // Hands the title, description, cover image and parsed
                                            // share URL to ShareHelper, together with a Facebook
                                            // share callback.
                                            helper.shareLink(title, description, img, Uri.parse(url),
                                                    new FacebookCallback<Sharer.Result>() {
                                                        @Override public void onSuccess(final Sharer.Result result) {

                                                        }

                                                        @Override public void onCancel() {

                                                        }

                                                        @Override public void onError(final FacebookException e) {

                                                        }
                                                    });
                                        }
                                    }, new DialogHelper.OnPositiveListener() {
                                        @Override public void onConfirm() {
                                        }
                                    });
                        }
                    }
                }
            }
        });
    }

    private void bindViews(View view) {
        reviewInput = view.findViewById(ResourceIds.ViewIds.reviewInput);
        shareSwitch = view.findViewById(ResourceIds.ViewIds.shareSwitch);
        ratingBar = view.findViewById(ResourceIds.ViewIds.reviewRatingBar);
        submitButton = view.findViewById(ResourceIds.ViewIds.submitButton);
        statusText = view.findViewById(ResourceIds.ViewIds.submitText);
        progressBar = view.findViewById(ResourceIds.ViewIds.submitProgress);
    }

    private void showRatingError() {
        Toast.makeText(getContext(), getContext().getResources().getString(ResourceIds.StringIds.loginRequiredMessage), Toast.LENGTH_SHORT).show();
        // Clears the loading state held by the setting listener, as the other refusal and failure
        // paths do.
        SettingManager.getInstance().getListener().setLoading(false);
    }

    /**
     * Only the content type is stored in the arguments Bundle; the review and the callback are set
     * on instance fields.
     */
    public static ReviewSubmitFragment newInstance(@NonNull ContentType contentType, ShareInfo2 review, @NonNull BackgroundTask
            .ResultCallback<Void> submitCallback) {
        ReviewSubmitFragment fragment = new ReviewSubmitFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_TYPE_ARG_KEY, contentType.getIntValue());
        fragment.setCallback(submitCallback);
        fragment.setReview(review);
        fragment.setArguments(args);
        return fragment;

    }

    private void hideProgress() {
        // Swaps the spinner back for the status text, undoing the first two steps of submitChat.
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
    }

    private void showEmptyDialog() {
        // Shown when the submit button is pressed with empty text; its OK button only dismisses
        // it.
        new AlertDialog.Builder(getActivity()).setMessage(getContext().getResources().getString(ResourceIds.StringIds.emptyReviewMessage)).setPositiveButton(getContext()
                .getResources()
                .getString(ResourceIds.StringIds.okButton), new DialogInterface.OnClickListener() {
            @Override public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void submitChat(String review) {
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        // Text reviews are always keyed by issue code, unlike submitReview, which picks the issue
        // or head code by content type.
        String id = getReview().getIssueCode();
        String token = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken();
        // The arguments are the content type int, the issue code, the access token, the review
        // text and an empty string.
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestObSubmitChat(getContentType().getIntValue(), id, token, review, "");
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override public void onRequestFailure(SpiceException spiceException) {
                SettingManager.getInstance().getListener().setLoading(false);
            }

            // On success the caller is notified and the input box is emptied. On failure only the
            // loading state is cleared, and the text stays in the box.
            @Override public void onRequestSuccess(Object messageWrapperEntity) {
                getCallback().onResult(null);
                reviewInput.setText("");
            }
        });
        hideProgress();
    }

    private void submitReview(int rating) {
        // Books and novels are reviewed per issue, other content per head
        String headCode = (getContentType() == ContentType.BOOK || getContentType() == ContentType.DISNEYBOOK || getContentType() == ContentType
                .NOVEL) ? getReview().getIssueCode() : getReview().getHeadCode();
        // Both string arguments other than the code and token are empty, so only the int rating
        // carries content.
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestObSubmitReview(getContentType().getIntValue(), headCode,
                        UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken(), "", rating, "");
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override public void onRequestSuccess(Object o) {
                getCallback().onResult(null);
                DialogUtils.showToast(getActivity(), "Review Success", Toast.LENGTH_SHORT);
            }

            @Override public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    private ContentType getContentType() {
        // Falls back to BOOK both when there are no arguments and when the key is missing. For
        // example, newInstance(MAGAZINE, ...) stores MAGAZINE's int, which parseType turns back
        // into MAGAZINE.
        return getArguments() != null ? ContentType.parseType(getArguments().getInt(CONTENT_TYPE_ARG_KEY, ContentType.BOOK.getIntValue()))
                : ContentType.BOOK;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragmentReviewSubmit, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isStarted guard keeps the manager from being started twice if onStart runs again.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this.getContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spiceManager.isStarted()) {
            // Stops only a started manager, mirroring the guard in onStart.
            spiceManager.shouldStop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come before setupListeners, which attaches listeners to the bound views.
        bindViews(view);
        setupListeners();
    }

    public ShareInfo2 getReview() {
        return review;
    }

    public BackgroundTask.ResultCallback<Void> getCallback() {
        return callback;
    }

    public void setReview(final ShareInfo2 review) {
        this.review = review;
    }

    public void setCallback(final BackgroundTask.ResultCallback<Void> callback) {
        this.callback = callback;
    }
}
