/*
 * Shows a popup anchored to a view, filled either with a list of action items or with reader
 * settings (a brightness seek bar and a font-size segmented group). A constructor inflates the
 * layout, finds the arrows, scroll view and action container, and sets the default position.
 * Callers then add actions or call the init methods for the controls, and finally call show().
 * show() rebuilds the action rows, measures the content, places it above or below the anchor,
 * points an arrow at the anchor and picks an animation. selectedFontSizeId is shared by
 * setFontSize, initFontSizeControl and its listener, and brightness is shared by the three
 * seek-bar callbacks.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import app.support.TaggedLog;
import melnevex.lib.R;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.EPUBActivity;
import melnevex.lib.ui.EPUBUseListSpanActivity;
import melnevex.lib.ui.progress.ToggleListener;

public class PopupWindowHelper extends BaseDialog {
	
	/**
	 * Style codes compared against the style argument of the four-argument constructor; any other
	 * value falls through to the quick-action layout, and then no dismiss listener is bound.
	 */
	private static int STYLE_LIGHT = 0;
	private static int STYLE_DARK = 1;
	private static int STYLE_SEPIA = 2;
	
	/**
	 * Position codes read only by applyAnimationStyle; they change the animation, not where show()
	 * places the popup.
	 */
	protected static final int POSITION_TOP_LEFT = 1;
	protected static final int POSITION_TOP_RIGHT = 2;
	protected static final int POSITION_BOTTOM_LEFT = 3;
	protected static final int POSITION_BOTTOM_RIGHT = 4;
	protected static final int POSITION_AUTO = 5; 

	/**
	 * Point sizes that setFontSize maps to radio-button ids; 18 is also the text size given to
	 * rows that use an asset font.
	 */
	public static final int FONT_SIZE_14 = 14;
	public static final int FONT_SIZE_16 = 16;
	public static final int FONT_SIZE_18 = 18;
	public static final int FONT_SIZE_20 = 20;
	public static final int FONT_SIZE_22 = 22;
	public static final int FONT_SIZE_24 = 24;

	private final View contentView;
	private final ImageView arrowTop;
	private final ImageView arrowBottom;
	private final LayoutInflater inflater;
	private final Context context;

	private SeekBar brightnessBar;
	private int brightness;
	private int savedBrightness;
	private int selectedFontSizeId;
	private boolean autoBrightnessMode;
	private ContentResolver contentResolver;
	private Window window;

	private ScrollView scrollView;
	private ViewGroup actionContainer;
	private TextView userIdText;

	/**
	 * Items queued by addAction; they become views only when show() calls addActionViews.
	 */
	private ArrayList<DialogItem> actions = new ArrayList<DialogItem>();
	/**
	 * Views this class put into actionContainer, so a rebuild removes exactly these and keeps the
	 * layout's own children, such as userIdText.
	 */
	private final ArrayList<View> actionViews = new ArrayList<View>();

	private int position;

	/**
	 * Forwards a popup dismissal to the ToggleListener; it is bound only for the light, sepia and
	 * dark layouts, so a null listener is never reached from the two-argument constructor.
	 */
	private PopupWindow.OnDismissListener dismissListener =  new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			listener.onToggle();
		}
	};
	private ToggleListener listener;

	/**
	 * Builds the plain quick-action popup with position AUTO; it binds no dismiss listener, and
	 * listener stays null.
	 */
	public PopupWindowHelper(Activity context, View anchor) {
		super(anchor);

		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (ViewGroup) inflater.inflate(R.layout.popup_quick_action, null);
		arrowTop = (ImageView) contentView.findViewById(R.id.arrow_up);
		arrowBottom = (ImageView) contentView.findViewById(R.id.arrow_down);

		// Set content view
		initContentView(contentView);

		scrollView = (ScrollView) contentView.findViewById(R.id.scroller);
		actionContainer = (ViewGroup) scrollView.findViewById(R.id.action_container);
		userIdText = (TextView) scrollView.findViewById(R.id.user_id_text);
		position = POSITION_AUTO;
	}
	
	private void bindDismissListener(){
		popupWindow.setOnDismissListener(dismissListener);
	}

	/**
	 * Builds a popup for the given style with position TOP_RIGHT; the three settings layouts also
	 * get the dismiss listener that calls listener.onToggle().
	 */
	public PopupWindowHelper(Activity context, View anchor, int style, ToggleListener listener) {
		super(anchor);
		this.listener = listener;
		actions = new ArrayList<DialogItem>();
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (style == STYLE_LIGHT) {
			contentView = (ViewGroup) inflater.inflate(R.layout.popup_settings_light, null);
			bindDismissListener();
		} else if (style == STYLE_SEPIA) {
			contentView = (ViewGroup) inflater.inflate(R.layout.popup_settings_sepia, null);
			bindDismissListener();
		} else if (style == STYLE_DARK) {
			contentView = (ViewGroup) inflater.inflate(R.layout.popup_settings_dark, null);
			bindDismissListener();
		} else {
			contentView = (ViewGroup) inflater.inflate(R.layout.popup_quick_action, null);
		}
		arrowTop = (ImageView) contentView.findViewById(R.id.arrow_up);
		arrowBottom = (ImageView) contentView.findViewById(R.id.arrow_down);

		// Set content view
		initContentView(contentView);

		scrollView = (ScrollView) contentView.findViewById(R.id.scroller);
		actionContainer = (ViewGroup) scrollView.findViewById(R.id.action_container);
		userIdText = (TextView) scrollView.findViewById(R.id.user_id_text);
		position = POSITION_TOP_RIGHT;
	}

	/**
	 * Shows the arrow for id and hides the other one, setting the shown arrow's left margin so its
	 * centre sits at requestedX. For example, requestedX 100 with a 20-pixel arrow gives a margin
	 * of 90. Width is always read from arrowBottom, for both arrows.
	 */
	private void positionArrow(int id, int requestedX) {
		ImageView arrow = id == R.id.arrow_down ? arrowBottom : arrowTop;
		ImageView hideArrow = id == R.id.arrow_down ? arrowTop : arrowBottom;

		int arrowWidth = arrowBottom.getMeasuredWidth();

		arrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow
				.getLayoutParams();

		param.leftMargin = requestedX - arrowWidth / 2;

		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}



	/**
	 * Inflates a view for each added action into the action container
	 */
	private void addActionViews() {
		View view;
		String title;
		Drawable icon;
		View.OnClickListener listener;

		// Removing the previous views first lets show() be called repeatedly without duplicating
		// rows.
		for (View old : actionViews) {
			actionContainer.removeView(old);
		}
		actionViews.clear();

		for (int i = 0; i < actions.size(); i++) {
			title = actions.get(i).getLabel();
			icon = actions.get(i).getIcon();
			listener = actions.get(i).getClickListener();

			// Each row is built from the item's label, icon, text colour, checked flag and click
			// listener, in list order.
			view = createActionView(title, icon, actions.get(i).getTextColor(), actions.get(i).isChecked(), listener);

			view.setFocusable(true);
			view.setClickable(true);

			actionContainer.addView(view);
			actionViews.add(view);
		}
	}

	/**
	 * Create action view
	 */
	private View createActionView(String title, Drawable icon, int textColor, boolean isCheck, View.OnClickListener listener) {
		LinearLayout container;

		final ImageView img;
		TextView text;

		container = (LinearLayout) inflater.inflate(R.layout.action_item, null);

		img = (ImageView) container.findViewById(R.id.icon);
		text = (TextView) container.findViewById(R.id.title);

		if (icon != null) {
			img.setImageDrawable(icon);
		}

		// The title also chooses the typeface. A title matching none of the names keeps
		// sans-serif, and the three asset fonts also force size 18.
		if (title != null) {
			text.setText(title);

			Typeface font = Typeface.SANS_SERIF;
			if (title.equalsIgnoreCase("Sans-Serif")){
				font = Typeface.SANS_SERIF;
			} else if (title.equalsIgnoreCase("Sans-Serif-Light")){
				font = Typeface.MONOSPACE;
			} else if (title.equalsIgnoreCase("Serif")){
				font = Typeface.SERIF;
			} else if (title.equalsIgnoreCase("Angsima")){
				font = Typeface.createFromAsset(context.getAssets(),"fonts/Angsima.ttf");
				text.setTextSize(FONT_SIZE_18);
			} else if (title.equalsIgnoreCase("Bromlila")){
				font = Typeface.createFromAsset(context.getAssets(),"fonts/Bromlila.ttf");
				text.setTextSize(FONT_SIZE_18);
			} else if (title.equalsIgnoreCase("Corada")){
				font = Typeface.createFromAsset(context.getAssets(),"fonts/Corada.ttf");
				text.setTextSize(FONT_SIZE_18);
			}

			text.setTypeface(font);
		}

		// A colour of -1 means "keep the layout's text colour".
		if (textColor != -1){
			text.setTextColor(textColor);
		}

		if (listener != null) {
			container.setOnClickListener(listener);
		}

		// A checked item is marked with a light blue background on its title.
		if (isCheck == true){
			//Set selected font family
			text.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_light));
		}

		return container;
	}

	/**
	 * Set animation style
	 *
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 *        and vice versa
	 */
	private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// Same centring as positionArrow, but requestedX is a screen x here. The screen is split
		// into quarters, with 3 * (width / 4) using integer division. On a 1080-wide screen the
		// bounds are 270 and 810. A centre of 540 with a 20-pixel arrow gives 530, which selects
		// the Center style. Exactly 270 counts as Left, and 810 or more counts as Right.
		int arrowPos = requestedX - arrowBottom.getMeasuredWidth() / 2;

		switch (position) {
			case POSITION_AUTO:
				if (arrowPos <= screenWidth / 4) {
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
				} else if (arrowPos > screenWidth / 4
						&& arrowPos < 3 * (screenWidth / 4)) {
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
				} else {
					popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
				}
				break;

			case POSITION_BOTTOM_LEFT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
				break;

			case POSITION_BOTTOM_RIGHT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Alternate : R.style.Animations_PopDownMenu_Alternate);
				break;

			case POSITION_TOP_LEFT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
				break;

			case POSITION_TOP_RIGHT:
				popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
				break;
		}
	}

	/**
	 * Set choose font size
	 * @param currentFontSize
	 */
	public void setFontSize(int currentFontSize){
		TaggedLog.info("Quickaction curFontsize", currentFontSize+"");

		// A size outside the six constants leaves selectedFontSizeId unchanged.
		switch (currentFontSize){
			case FONT_SIZE_14:
				selectedFontSizeId = R.id.font_size_14;
				break;
			case FONT_SIZE_16:
				selectedFontSizeId = R.id.font_size_16;
				break;
			case FONT_SIZE_18:
				selectedFontSizeId = R.id.font_size_18;
				break;
			case FONT_SIZE_20:
				selectedFontSizeId = R.id.font_size_20;
				break;
			case FONT_SIZE_22:
				selectedFontSizeId = R.id.font_size_22;
				break;
			case FONT_SIZE_24:
				selectedFontSizeId = R.id.font_size_24;
				break;
			default:
				break;
		}
	}

	/**
	 * To set User's Code
	 * @param userCode
	 * @param color
     */
	public void setUserId(String userCode, int color){
		// The colour is set separately from the text, which always gets the "User ID : " prefix.
		userIdText.setTextColor(color);
		userIdText.setText("User ID : "+userCode);
	}

	/**
	 * Shows the quick-action
	 */
	public void show() {
		prepare();

		int xPos, yPos, arrowPos;

		int[] location = new int[2];


		anchorView.getLocationOnScreen(location);

		// Anchor bounds in screen coordinates, which showAtLocation also uses.
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchorView.getWidth(), location[1] + anchorView.getHeight());

		// Action views must be added before measuring so the measured size includes them. Each
		// call to show() rebuilds the views for every action added so far.
		addActionViews();

		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = contentView.getMeasuredHeight();
		int rootWidth = contentView.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		//automatically get X coord of popup (top left)
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchorView.getWidth());

			arrowPos = anchorRect.centerX() - xPos;

		} else {
			// An anchor wider than the popup gets the popup centred on it; otherwise the two left
			// edges line up.
			if (anchorView.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}

			arrowPos = anchorRect.centerX() - xPos;
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes on whichever side of the anchor has more room; ties go below.
		boolean onTop = dyTop > dyBottom ? true : false;

		if (onTop) {
			// If the content is taller than the space above, the popup is pinned near the top at y
			// 15. The scroll view is then limited to the space above minus the anchor's height, so
			// its rows scroll instead of covering the anchor.
			if (rootHeight > dyTop) {
				yPos = 15;
				ViewGroup.LayoutParams l = scrollView.getLayoutParams();
				l.height = dyTop - anchorView.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// Below the anchor, the popup starts at its bottom edge, and the scroll view is
			// clamped to the remaining screen height when the content would overflow.
			yPos = anchorRect.bottom;

			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scrollView.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// Above the anchor the lower arrow is used, so it points down at the anchor; below it the
		// upper arrow is used.
		int arrowId = onTop ? R.id.arrow_down : R.id.arrow_up;

		positionArrow(arrowId, arrowPos);

		applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);

	}

	/**
	 * Add action item
	 *
	 * @param action
	 *            {@link DialogItem}
	 */
	public void addAction(DialogItem action) {
		// No view is made here; the item appears the next time show() runs.
		actions.add(action);
	}

	/**
	 * Init brightness control
	 */
	public void initBrightnessControl(){
		// Needs a layout that contains brightness_bar, which means one of the settings styles.
		brightnessBar = (SeekBar) contentView.findViewById(R.id.brightness_bar);

		contentResolver = context.getContentResolver();
		brightnessBar.getProgressDrawable().setColorFilter(Color.parseColor("#22000000"), PorterDuff.Mode.SRC_IN);    //set color like transparent
		// 255 matches the range of the system brightness setting, so progress values are written
		// without scaling.
		brightnessBar.setMax(255);                                                                                            // max brightness
		try {
			// If either setting is missing, the stack trace is printed and brightness keeps its
			// previous value, which starts at 0.
			brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
			if (Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				autoBrightnessMode = true;
			} else {
				autoBrightnessMode = false;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		brightnessBar.setProgress(brightness);
		//get window attributes
		final WindowManager.LayoutParams attributes = ((Activity)context).getWindow().getAttributes();
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// When the drag ends, the bar snaps to the clamped value (at least 20), and that value
			// is written to both the system setting and the window.
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBar.setProgress(brightness);
				Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
				attributes.screenBrightness = brightness / 255f;
				((Activity)context).getWindow().setAttributes(attributes);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Automatic mode is switched to manual only when the first reading found it on;
				// the code never turns it back on.
				if (autoBrightnessMode)
					Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Only multiples of 10 are written, to cut down system writes. At 10, the system
				// setting gets 10 but the window gets 20/255, about 0.078, so the screen never
				// goes fully dark.
				if (progress % 10 == 0) {                // only apply on every tenth step
					Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
					if (progress < 20) {                        // keep a minimum brightness
						progress = 20;
					}
					attributes.screenBrightness = progress / 255f;
					((Activity)context).getWindow().setAttributes(attributes);
				}

				// Every progress value, written or not, updates brightness, clamped to at least
				// 20. For example, 15 gives 20 and 37 gives 37.
				if (progress < 20) {
					brightness = 20;
				} else {
					brightness = progress;
				}
			}
		});
	}

	/**
	 * Init text settings to EpubActivity
	 */
	public void initFontSizeControl(){
		final SegmentedGroup segmentedGroup = (SegmentedGroup) contentView.findViewById(R.id.font_size_group);
		// The stored font size is a percentage from 90 to 140 in steps of 10, mapped to the 14 to
		// 24 point buttons. Any other value keeps the earlier selectedFontSizeId from setFontSize,
		// or 0 if it was never set.
		if (SharedPreferenceUtils.getEpubFontSize(context) == 90){
			selectedFontSizeId = R.id.font_size_14;
		}else if (SharedPreferenceUtils.getEpubFontSize(context) == 100){
			selectedFontSizeId = R.id.font_size_16;
		}else if (SharedPreferenceUtils.getEpubFontSize(context) == 110){
			selectedFontSizeId = R.id.font_size_18;
		}else if (SharedPreferenceUtils.getEpubFontSize(context) == 120){
			selectedFontSizeId = R.id.font_size_20;
		}else if (SharedPreferenceUtils.getEpubFontSize(context) == 130){
			selectedFontSizeId = R.id.font_size_22;
		}else if (SharedPreferenceUtils.getEpubFontSize(context) == 140){
			selectedFontSizeId = R.id.font_size_24;
		}
		segmentedGroup.check(selectedFontSizeId);
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				// Each checked button passes its point size to the hosting activity. Any context
				// that is not an EPUBActivity is cast to EPUBUseListSpanActivity, so the popup
				// must be owned by one of those two.
				if (rGroup == segmentedGroup) {
					if (checkedId == R.id.font_size_14) {
						if (context instanceof EPUBActivity) {
							((EPUBActivity) context).changeFontSize(14);
						} else {
							((EPUBUseListSpanActivity) context).changeFontSize(14);
						}
						selectedFontSizeId = R.id.font_size_14;
					} else if (checkedId == R.id.font_size_16) {
						if (context instanceof EPUBActivity) {
							((EPUBActivity) context).changeFontSize(16);
						} else {
							((EPUBUseListSpanActivity) context).changeFontSize(16);
						}

						selectedFontSizeId = R.id.font_size_16;
					} else if (checkedId == R.id.font_size_18) {
						if (context instanceof EPUBActivity) {
							((EPUBActivity) context).changeFontSize(18);
						} else {
							((EPUBUseListSpanActivity) context).changeFontSize(18);
						}

						selectedFontSizeId = R.id.font_size_18;
					} else if (checkedId == R.id.font_size_20) {
						if (context instanceof EPUBActivity) {
							((EPUBActivity) context).changeFontSize(20);
						} else {
							((EPUBUseListSpanActivity) context).changeFontSize(20);
						}

						selectedFontSizeId = R.id.font_size_20;
					} else if (checkedId == R.id.font_size_22) {
						if (context instanceof EPUBActivity) {
							((EPUBActivity) context).changeFontSize(22);
						} else {
							((EPUBUseListSpanActivity) context).changeFontSize(22);
						}

						selectedFontSizeId = R.id.font_size_22;
					} else if (checkedId == R.id.font_size_24) {
						if (context instanceof EPUBActivity) {
							((EPUBActivity) context).changeFontSize(24);
						} else {
							((EPUBUseListSpanActivity) context).changeFontSize(24);
						}

						selectedFontSizeId = R.id.font_size_24;
					}
				}
			}
		});
	}

	/**
	 * Set the position used to pick the animation style
	 * @param position
	 */
	public void setPosition(int position) {
		// Only the animation reads this value; the x and y that show() computes do not depend on
		// it.
		this.position = position;
	}
}
