/*
 * Shows a title-less dialog of three images whose icons depend on a style number, fading the
 * images in and out around showing and dismissing. The idle flag ties the paths together: toggle
 * shows the dialog and clears the flag, a tap on the content or background then fades out and
 * dismisses after 200 ms, and a second toggle fades out and dismisses at once.
 */
package melnevex.lib.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import melnevex.lib.AppResources;

public class AnimatedDialog extends Dialog {

	private final static int STYLE_FIRST = 0;
	private final static int STYLE_SECOND = 1;
	private final static int STYLE_THIRD = 2;
	private final static int STYLE_FOURTH = 0;
	private final static int STYLE_FIFTH = 1;
	private final static int STYLE_SIXTH = 2;
	private final static int STYLE_SEVENTH = 3;

	private int style;
	private ImageView imageLeft;
	private ImageView imageCenter;
	private ImageView imageRight;
	private int centerIcon = AppResources.DrawableIds.dialog_center_icon;
	private int topIcon = AppResources.DrawableIds.dialog_top_icon;
	private int bottomAltIcon = AppResources.DrawableIds.dialog_bottom_alt_icon;
	private int bottomIcon = AppResources.DrawableIds.dialog_bottom_icon;
	/**
	 * Starts true, so tap handling does nothing until toggle has shown the dialog.
	 */
	private boolean idle = true;
	private Context context;
	/**
	 * Bound to the looper of the thread that builds the dialog, which is where the delayed dismiss
	 * runs.
	 */
	private Handler handler = new Handler();

	public AnimatedDialog(Context context, int style) {
		super(context, AppResources.ColorIds.animated_dialog_theme);
		this.context = context;
		// Has to come before setContentView, because Android refuses feature requests once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.LayoutIds.animated_dialog);
		// Zero switches off the window's own animations, leaving only the image fades.
		getWindow().setWindowAnimations(0);
		this.style = style;
		setupImages(context, style);
	}

	private void setupImages(final Context context, final int style) {
		imageLeft = (ImageView) findViewById(AppResources.ViewIds.dialog_image_left);
		imageCenter = (ImageView) findViewById(AppResources.ViewIds.dialog_image_center);
		imageRight = (ImageView) findViewById(AppResources.ViewIds.dialog_image_right);

		// Styles 0, 1 and 3 show the top, center and bottom icons; style 2 puts the alternate
		// bottom icon on the right; other values leave the layout's images.
		switch (style) {
		case STYLE_FIRST:
			imageLeft.setImageResource(topIcon);
			imageCenter.setImageResource(centerIcon);
			imageRight.setImageResource(bottomIcon);
			break;
		case STYLE_SECOND:
			imageLeft.setImageResource(topIcon);
			imageCenter.setImageResource(centerIcon);
			imageRight.setImageResource(bottomIcon);
			break;
		case STYLE_THIRD:
			imageLeft.setImageResource(topIcon);
			imageCenter.setImageResource(centerIcon);
			imageRight.setImageResource(bottomAltIcon);
			break;
		case STYLE_SEVENTH:
			imageLeft.setImageResource(topIcon);
			imageCenter.setImageResource(centerIcon);
			imageRight.setImageResource(bottomIcon);
			break;
		}

		Animation fadeInAnim = AnimationUtils.loadAnimation(context, AppResources.Anim.fade_in);
		imageLeft.startAnimation(fadeInAnim);
		imageCenter.startAnimation(fadeInAnim);
		imageRight.startAnimation(fadeInAnim);

		findViewById(AppResources.ViewIds.dialog_content).setOnClickListener(closeClickListener);
		findViewById(AppResources.ViewIds.dialog_background).setOnClickListener(closeClickListener);
	}

	/**
	 * dismiss is called in the same call, without waiting for the fades.
	 */
	public void animateOut() {
		imageLeft.startAnimation(AnimationUtils.loadAnimation(context, AppResources.Anim.fade_out));
		imageCenter.startAnimation(AnimationUtils.loadAnimation(context, AppResources.Anim.fade_out));
		imageRight.startAnimation(AnimationUtils.loadAnimation(context, AppResources.Anim.fade_out));
		dismiss();
	}

	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismiss();
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Also ignores taps after a close has begun, since the close sets idle just below.
			if (idle) {
				return;
			}

			idle = true;
			Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.fade_out);

			// Clearing first cancels any fade-in still attached before the fade-out starts.
			imageRight.clearAnimation();
			imageCenter.clearAnimation();
			imageLeft.clearAnimation();
			imageRight.startAnimation(fadeOutAnim);
			imageCenter.startAnimation(fadeOutAnim);
			imageLeft.startAnimation(fadeOutAnim);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 200);
		}
	};

	/**
	 * From idle it loads a new fade-in for each image and shows the dialog; otherwise it marks
	 * idle and goes through animateOut.
	 */
	public void toggle() {
		if (idle) {
			idle = false;
			imageLeft.startAnimation(AnimationUtils.loadAnimation(context, AppResources.Anim.fade_in));
			imageCenter.startAnimation(AnimationUtils.loadAnimation(context, AppResources.Anim.fade_in));
			imageRight.startAnimation(AnimationUtils.loadAnimation(context, AppResources.Anim.fade_in));
			show();
		}
		else {
			idle = true;
			animateOut();
		}
	}
}
