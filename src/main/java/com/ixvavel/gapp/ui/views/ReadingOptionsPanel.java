/*
 * Wires the segmented buttons of a reading-options view for font size, reading mode, theme and
 * text alignment. A click logs an analytics event, applies the choice to all article views through
 * the static ArticleWebView setters, and then repaints that button group. Each repaint reads the
 * stored value back from preferences. The panel also listens for preference changes, so edits made
 * elsewhere repaint the font, mode and theme groups. The alignment group is repainted only by its
 * own buttons and at construction. The remaining methods animate the panel in and out and adjust
 * its top margin inside a FrameLayout.
 */
package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import app.ixvavel.api.R2;
import app.util.Analytics;
import app.util.ViewAnimator;

/**
 * Segmented-button panel for reading options. Each group's highlight is always re-read from the
 * "ixvavel" preferences, never from which button was clicked, so it shows whatever value is
 * stored.
 */
public class ReadingOptionsPanel implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Context context;
    private View view;
	/**
	 * Opened in bindButtons. It is the source for every highlight and the object this panel is
	 * registered on as a change listener.
	 */
	private SharedPreferences preferences;
	
	private Button fontSmallButton, fontMediumButton, fontLargeButton, fontXLargeButton;
	private Button paginationReadabilityButton, paginationPagedButton, paginationScrollingButton;
	private Button themeWhiteButton, themeSepiaButton, themeNightButton;
	private Button alignLeftButton, alignJustifyButton;

	/**
	 * Starts at 0, so a first setTopMarginIfChanged(0) returns without touching the layout.
	 */
	private int lastTopMargin;

	/**
	 * The view must hold every button id looked up in bindButtons, and its layout params must be
	 * FrameLayout params for the margin setters to work.
	 */
	public ReadingOptionsPanel(View view, Context context) {
		this.context = context;
		this.view = view;

		bindButtons();
	}

	private void bindButtons() {
		// The panel starts hidden. hide returns at once if the view is already GONE; otherwise
		// ViewAnimator animates it out.
		hide();
		
		preferences = context.getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
		// The button fields are assigned after this registration, but the repaint methods that use
		// them only run from clicks or later preference edits.
		preferences.registerOnSharedPreferenceChangeListener(this);
		
		fontSmallButton = (Button) view.findViewById(R2.IdRes.font_small);
		fontSmallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label and numeric value logged match the level index, from 0 for small up to
				// 3 for extra large.
				Analytics.trackEvent("", "SET_FONT_SIZE", "0", 0L);
				ArticleWebView.setFontLevelForAll(ArticleWebView.FontLevel.SMALL);
				// The repaint reads font_level back rather than trusting the click, so the
				// highlight follows whatever setFontLevelForAll left stored.
				updateFontSizeButtons();
			}
		});
		
		fontMediumButton = (Button) view.findViewById(R2.IdRes.font_medium);
		fontMediumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.trackEvent("", "SET_FONT_SIZE", "1", 1L);
				ArticleWebView.setFontLevelForAll(ArticleWebView.FontLevel.MEDIUM);
				updateFontSizeButtons();
			}
		});
		
		fontLargeButton = (Button) view.findViewById(R2.IdRes.font_large);
		fontLargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.trackEvent("", "SET_FONT_SIZE", "2", 2L);
				ArticleWebView.setFontLevelForAll(ArticleWebView.FontLevel.LARGE);
				updateFontSizeButtons();
			}
		});
		
		fontXLargeButton = (Button) view.findViewById(R2.IdRes.font_xlarge);
		fontXLargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.trackEvent("", "SET_FONT_SIZE", "3", 3L);
				ArticleWebView.setFontLevelForAll(ArticleWebView.FontLevel.XLARGE);
				updateFontSizeButtons();
			}
		});
		
		paginationReadabilityButton = (Button) view.findViewById(R2.IdRes.mode_readability);
		paginationReadabilityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The reading-mode buttons log value 1 here, 0 for scrolling and 2 for paged, each
				// with the label string written beside it.
				Analytics.trackEvent("", "SET_PAGINATION_MODE", "Pagination", 1L);
				ArticleWebView.setReadingModeForAll(ArticleWebView.ReadingMode.READABILITY);
				updatePaginationButtons();
			}
		});
		
		paginationScrollingButton = (Button) view.findViewById(R2.IdRes.mode_scrolling);
		paginationScrollingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.trackEvent("", "SET_PAGINATION_MODE", "Scrolling View", 0L);
				ArticleWebView.setReadingModeForAll(ArticleWebView.ReadingMode.SCROLLING);
				updatePaginationButtons();
			}
		});
		
		paginationPagedButton = (Button) view.findViewById(R2.IdRes.mode_pagination);
		paginationPagedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.trackEvent("", "SET_PAGINATION_MODE", "Readability", 2L);
				ArticleWebView.setReadingModeForAll(ArticleWebView.ReadingMode.PAGINATION);
				updatePaginationButtons();
			}
		});
		
		themeWhiteButton = (Button) view.findViewById(R2.IdRes.theme_white);
		themeWhiteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Theme events log 0, 1 and 2 for white, sepia and night, in the same order as the
				// on-screen segments.
				Analytics.trackEvent("", "SET_THEME", "white", 0L);
				ArticleWebView.setReadingThemeForAll(ArticleWebView.ReadingTheme.WHITE);
				updateThemeButtons();
			}
		});
		
		themeSepiaButton = (Button) view.findViewById(R2.IdRes.theme_sepia);
		themeSepiaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.trackEvent("", "SET_THEME", "sepia", 1L);
				ArticleWebView.setReadingThemeForAll(ArticleWebView.ReadingTheme.SEPIA);
				updateThemeButtons();
			}
		});
		
		themeNightButton = (Button) view.findViewById(R2.IdRes.theme_night);
		themeNightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.trackEvent("", "SET_THEME", "night", 2L);
				ArticleWebView.setReadingThemeForAll(ArticleWebView.ReadingTheme.NIGHT);
				updateThemeButtons();
			}
		});
		
		alignLeftButton = (Button) view.findViewById(R2.IdRes.align_left);
		alignLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Alignment events log 0 for left and 1 for justify.
				Analytics.trackEvent("", "SET_TEXT_ALIGN", "left", 0L);
				ArticleWebView.setTextAlignmentForAll(ArticleWebView.TextAlignment.LEFT);
				updateAlignButtons();
			}
		});
		
		alignJustifyButton = (Button) view.findViewById(R2.IdRes.align_justify);
		alignJustifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.trackEvent("", "SET_TEXT_ALIGN", "justify", 1L);
				ArticleWebView.setTextAlignmentForAll(ArticleWebView.TextAlignment.JUSTIFY);
				updateAlignButtons();
			}
		});
		
		// Paints all four groups once from the stored values, because the listener only reacts to
		// later changes.
		updateFontSizeButtons();
		updatePaginationButtons();
		updateThemeButtons();
		updateAlignButtons();
	}

	/**
	 * First resets the four buttons to unselected drawables, then marks the one matching the
	 * stored level. A missing key is read as -1, and FontLevel.fromValue decides what that maps
	 * to.
	 */
	private void updateFontSizeButtons() {
		ArticleWebView.FontLevel currentLevel = ArticleWebView.FontLevel.fromValue(
				preferences.getInt("font_level", -1));
		
		fontSmallButton.setBackgroundResource(R2.IntegerRes.segment_left);
		fontMediumButton.setBackgroundResource(R2.IntegerRes.segment_middle);
		fontLargeButton.setBackgroundResource(R2.IntegerRes.segment_middle);
		fontXLargeButton.setBackgroundResource(R2.IntegerRes.segment_right);
		
		switch (currentLevel) {
		case SMALL:
			fontSmallButton.setBackgroundResource(R2.IntegerRes.segment_left_selected);
			break;
		case MEDIUM:
			fontMediumButton.setBackgroundResource(R2.IntegerRes.segment_middle_selected);
			break;
		case LARGE:
			fontLargeButton.setBackgroundResource(R2.IntegerRes.segment_middle_selected);
			break;
		case XLARGE:
			fontXLargeButton.setBackgroundResource(R2.IntegerRes.segment_right_selected);
			break;
		}
	}
	
	private void updatePaginationButtons() {
		ArticleWebView.ReadingMode currentMode = ArticleWebView.ReadingMode.fromValue(
				preferences.getInt("reading_mode", -1));
		
		// The on-screen order is scrolling (left), readability (middle), paged (right), so the
		// drawables follow that order rather than the order of the fields.
		paginationReadabilityButton.setBackgroundResource(R2.IntegerRes.segment_middle);
		paginationScrollingButton.setBackgroundResource(R2.IntegerRes.segment_left);
		paginationPagedButton.setBackgroundResource(R2.IntegerRes.segment_right);
		
		switch (currentMode) {
		case READABILITY:
			paginationReadabilityButton.setBackgroundResource(R2.IntegerRes.segment_middle_selected);
			break;
		case SCROLLING:
			paginationScrollingButton.setBackgroundResource(R2.IntegerRes.segment_left_selected);
			break;
		case PAGINATION:
			paginationPagedButton.setBackgroundResource(R2.IntegerRes.segment_right_selected);
			break;
		}
	}
	
	private void updateThemeButtons() {
		ArticleWebView.ReadingTheme currentTheme = ArticleWebView.ReadingTheme.fromValue(
				preferences.getInt("reading_theme", 0));
		
		themeWhiteButton.setBackgroundResource(R2.IntegerRes.segment_left);
		themeSepiaButton.setBackgroundResource(R2.IntegerRes.segment_middle);
		themeNightButton.setBackgroundResource(R2.IntegerRes.segment_right);
		
		switch (currentTheme) {
		case WHITE:
			themeWhiteButton.setBackgroundResource(R2.IntegerRes.segment_left_selected);
			break;
		case SEPIA:
			themeSepiaButton.setBackgroundResource(R2.IntegerRes.segment_middle_selected);
			break;
		case NIGHT:
			themeNightButton.setBackgroundResource(R2.IntegerRes.segment_right_selected);
			break;
		}
	}
	
	private void updateAlignButtons() {
		ArticleWebView.TextAlignment currentAlignment = ArticleWebView.TextAlignment.fromValue(
				preferences.getInt("reading_alignment", 0));
		
		// A two-segment group, so it uses only the left and right drawables and no middle one.
		alignLeftButton.setBackgroundResource(R2.IntegerRes.segment_left);
		alignJustifyButton.setBackgroundResource(R2.IntegerRes.segment_right);

		switch (currentAlignment) {
		case LEFT:
			alignLeftButton.setBackgroundResource(R2.IntegerRes.segment_left_selected);
			break;
		case JUSTIFY:
			alignJustifyButton.setBackgroundResource(R2.IntegerRes.segment_right_selected);
			break;
		}
	}

	public void hide() {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		
		ViewAnimator.hide(view);
	}

	/**
	 * Always rewrites the margin but leaves lastTopMargin alone. A later setTopMarginIfChanged
	 * with the old cached value is therefore skipped even if this call moved the panel.
	 */
	public void setTopMargin(int top) {
		FrameLayout.LayoutParams layoutParams = 
				(FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.topMargin = top;
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Avoids a layout pass when the margin is unchanged. For example, repeated calls with 120
	 * write the params only the first time.
	 */
	public void setTopMarginIfChanged(int top) {
		if (lastTopMargin == top) {
			return;
		}
		lastTopMargin = top;

		FrameLayout.LayoutParams layoutParams =
				(FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.topMargin = top;
		view.setLayoutParams(layoutParams);
	}
	
	public void show() {
		// Only VISIBLE counts as shown, so an INVISIBLE panel is animated in as well.
		if (view.getVisibility() == View.VISIBLE) {
			return;
		}
		
		ViewAnimator.show(view);
	}
	
	public void toggle() {
		// Only GONE counts as hidden. An INVISIBLE panel is passed to hide, which animates it
		// because it is not GONE.
		if (view.getVisibility() == View.GONE) {
			show();
		} else {
			hide();
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences preferences, String key) {
		// Any other key is ignored, including reading_alignment.
		if (key.equals("font_level")) {
			updateFontSizeButtons();
		} else if (key.equals("reading_mode")) {
			updatePaginationButtons();
		} else if (key.equals("reading_theme")) {
			updateThemeButtons();
		}
	}
}
