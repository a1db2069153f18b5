/*
 * Shows a promotion's title, subtitle, detail and cover, with a button for a Facebook link share
 * and later and close buttons that dismiss. onCreate sets a frameless style on non-large screens,
 * restores the promotion, code and official flag from the arguments, and takes the host activity
 * as login listener when none was passed. onCreateView wraps the inflated layout in a FrameLayout
 * with a fixed id. setupViews then finds the views, binds the shared click listener and fills the
 * views from the promotion data, in that order, since each step needs fields set by the one
 * before.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.DisplayUtils;
import melnevex.lib.ookbeeme.service.account2.ShareInfo2;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.listener.LoginListener;
import app.config.AppFeatureFlags;

/**
 * Promotion dialog offering a Facebook share of a promotion link. The constructor keeps its data
 * in the arguments, so the system can re-create the dialog, which then takes its host activity
 * (the login listener its caller passes) again.
 */
public class PromotionShareDialog extends DialogFragment {

	private static final String TAG = "PromotionShareBookDialog";
	public static final  String FRAGMENT_TAG = "PROMOTIONSHAREBOOKDIALOG__DIALOG_FRAGMENT_TAG";
	private static final String KEY_PROMOTION = "promotion";
	private static final String KEY_PROMOTION_CODE = "promotion_code";
	private static final String KEY_OFFICIAL = "official";
	private View            contentView;
	private FrameLayout     container;
	private LoginListener bookInfo;
	private TextView        titleText;
	private TextView        subtitleText;
	private TextView        footerText;
	private Button         shareButton;
	private Button         laterButton;
	private ImageView       coverImage;
	private ImageView       closeIcon;
	private ShareInfo2 promotionData;
	private FragmentActivity activity;
	private       String         promoCode;
	private boolean hasAction;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Used by the framework on re-creation; onCreate then restores the state from the arguments.
	 */
	public PromotionShareDialog() {
	}

	public PromotionShareDialog(ShareInfo2 promotion, String promotionCode, FragmentActivity activity, LoginListener bookInfo, boolean isOfficial) {
		this.promotionData = promotion;
		this.activity = activity;
		this.promoCode = promotionCode;
		this.bookInfo = bookInfo;
		this.hasAction = isOfficial;
		Bundle args = new Bundle();
		args.putSerializable(KEY_PROMOTION, promotion);
		args.putString(KEY_PROMOTION_CODE, promotionCode);
		args.putBoolean(KEY_OFFICIAL, isOfficial);
		setArguments(args);
	}

	private void setupViews() {
		findViews();
		bindClickListeners();
		populateViews();
	}

	private void populateViews() {
		titleText.setText(promotionData.getTitle());
		subtitleText.setText(promotionData.getSubTitle());
		footerText.setText(promotionData.getDetail());

		ImageLoader.getInstance().displayImage(promotionData.getCoverUrl(), coverImage);

	}

	private void findViews() {
		titleText = (TextView) contentView.findViewById(ViewIds.promotion_title_text);
		subtitleText = (TextView) contentView.findViewById(ViewIds.promotion_subtitle_text);
		footerText = (TextView) contentView.findViewById(ViewIds.promotion_detail_text);
		shareButton = (Button) contentView.findViewById(ViewIds.promotion_share_button);
		laterButton = (Button) contentView.findViewById(ViewIds.promotion_later_button);
		coverImage = (ImageView) contentView.findViewById(ViewIds.promotion_cover_image);
		closeIcon = (ImageView) contentView.findViewById(ViewIds.promotion_close_icon);
		// The cover is capped at half the screen height, as converted by DisplayUtils.toPixels;
		// this is skipped while detached, because both calls need the activity.
		if(getActivity() != null) {
			coverImage.setMaxHeight(DisplayUtils.toPixels(DisplayUtils.getScreenHeight(getActivity()), getActivity()) / 2);
		}
	}

	private void bindClickListeners() {
		closeIcon.setOnClickListener(clickListener);
		laterButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
	}

	/**
	 * Matches views by the ids of the fields set in findViews, so it only works once setupViews
	 * has run; later and close both dismiss through DialogUtils.dismissSafely.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == shareButton.getId()) {
				shareToFacebook();
			}else if(viewId == laterButton.getId()){
				DialogUtils.dismissSafely(PromotionShareDialog.this, true);
			}else if (viewId == closeIcon.getId()) {
				DialogUtils.dismissSafely(PromotionShareDialog.this, true);

			}
		}
	};

	/**
	 * Shares the promotion link with the cover URL and a caption made of the title, a dash and the
	 * subtitle: Sale and Half price give "Sale - Half price". All three callbacks are empty, so
	 * the dialog stays open whatever the outcome.
	 */
	private void shareToFacebook() {
		ShareHelper sharer = new ShareHelper(getActivity(), 999);
		sharer.shareLink(promotionData.getTitle()+ " - "+ promotionData.getSubTitle(),null ,promotionData.getCoverUrl(), Uri.parse(promotionData.getShareLink()), new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException e) {

			}
		});
	}

	/**
	 * Opens a sign-in dialog bound to this dialog's login listener that ignores outside touches,
	 * carrying the auto flag, the code and the promotion as a pending login.
	 */
	private void showRedeemDialog(boolean isAuto, String promotionCode) {
		SignInDialog dialog = new SignInDialog(getActivity(), bookInfo,true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPendingLogin(isAuto, promotionCode ,promotionData);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle runs before super.onCreate and before the dialog exists, so the style takes
		// effect; large screens keep the default style.
		if(!AppFeatureFlags.isLargeScreen) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
			} else {
				setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
			}
		}
		super.onCreate(savedInstanceState);
		promotionData = (ShareInfo2) getArguments().getSerializable(KEY_PROMOTION);
		promoCode = getArguments().getString(KEY_PROMOTION_CODE);
		hasAction = getArguments().getBoolean(KEY_OFFICIAL);
		activity = getActivity();
		// A listener passed to the constructor takes precedence; after re-creation that field is
		// empty, so the host is used if it implements LoginListener.
		if (bookInfo == null && activity instanceof LoginListener) {
			bookInfo = (LoginListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Window features must be requested before any content is set on the window, which is why
		// this call comes first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.DialogAnimation;
		if(!AppFeatureFlags.isLargeScreen) {
			// Non-large screens fill the whole window; large screens keep the dialog's own size.
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Built with the activity taken in onCreate; the inflated content is wrapped in this
		// container, which gets a fixed id.
		this.container = new FrameLayout(activity);
		this.container.setId(ViewIds.promotion_share_container);

		this.contentView = inflater.inflate(LayoutIds.promotion_share_dialog, null);
		getDialog().setCanceledOnTouchOutside(false);
		this.container.addView(this.contentView);
		setupViews();

		return this.container;
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
