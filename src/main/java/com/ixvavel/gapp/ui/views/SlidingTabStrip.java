/*
 * A LinearLayout of tab title views that also draws three decorations itself. The first is a
 * colored bar under the selected tab, which slides and blends toward the next tab as
 * positionOffset grows. The second is a thin border along the bottom, and the third is a set of
 * short vertical dividers between tabs. Colors come from a custom TabColorizer when one is set,
 * otherwise from an inner colorizer that cycles through plain arrays. Setting those arrays drops
 * any custom colorizer. Every setter invalidates the view so onDraw repaints with the new state.
 */
package com.ixvavel.gapp.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws the indicator line and divider lines on a tab strip
 */
class SlidingTabStrip extends LinearLayout {
	private final int selectedIndicatorThickness;
	private final Paint selectedIndicatorPaint;
	private final Paint dividerPaint;
	private final int bottomBorderThickness;
	private final Paint bottomBorderPaint;
	private final SimpleTabColorizer defaultColorizer;

	private SlidingTabLayout.TabColorizer customTabColorizer;

	private int selectedPosition;
	private final int borderColor;
	/**
	 * Fixed at 0.5 in the constructor. It is the fraction of the strip height each divider line
	 * covers.
	 */
	private final float scrollProgress;
	private float positionOffset;

	/**
	 * MIN_INDEX (1) serves both as the step to the next tab and as the whole in 1 - ratio weights.
	 */
	private static final int MIN_INDEX = 1, INDICATOR_HEIGHT_DP = 3, NO_COLOR = -1;
	private static final float ZERO_OFFSET = 0f;
	private static final int NORMAL_WEIGHT = 1;
	/**
	 * Both alphas are under 128, so widening the byte to int for Color.argb keeps them positive.
	 */
	private static final byte TOP_ALPHA = 38, DIVIDER_ALPHA = 32;

	SlidingTabStrip(Context context) {
		this(context, null);
	}

	/**
	 * Weights color1 by ratio and color2 by 1 - ratio and drops alpha. With white, black and ratio
	 * 0.25, each channel is 255 * 0.25 = 63.75, which truncates to 63.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = MIN_INDEX - ratio;
		final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}

	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color),
				Color.blue(color));
	}

	/**
	 * position is the tab at the left of the indicator, and positionOffset is how far the
	 * indicator has moved toward position + 1.
	 */
	void setIndicatorPosition(int position, float positionOffset) {
		selectedPosition = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
		this.customTabColorizer = customTabColorizer;
		invalidate();
	}

	/**
	 * Choosing default colors discards any custom colorizer so the new arrays take effect.
	 */
	void setDividerColors(int... colors) {
		customTabColorizer = null;
		defaultColorizer.setDividerColors(colors);
		invalidate();
	}

	void setSelectedIndicatorColors(int... colors) {
		customTabColorizer = null;
		defaultColorizer.setSelectedIndicatorColors(colors);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The divider length is the clamped fraction times the height. With 0.5 and a 48 px strip
		// this gives 24 px, and lastSplitIndex is one less than the tab count.
		final int height = getHeight(), tabCount = getChildCount(), lastSplitIndex = tabCount - MIN_INDEX, lastScrollProgress = (int) (Math.min(Math.max(ZERO_OFFSET, scrollProgress), MIN_INDEX) * height);
		final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultColorizer;

		// Thick colored underline below the current selection
		if (tabCount > ZERO_OFFSET) {
			// selectedPosition must index an existing child for getLeft and getRight to work.
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// Interpolates only when there is a tab to the right. On the last tab the bar stays
			// put.
			if (positionOffset > ZERO_OFFSET && selectedPosition < getChildCount() - MIN_INDEX) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + MIN_INDEX);
				if (color != nextColor) {
					// The next tab's color is weighted by the offset, so at 0.25 it contributes a
					// quarter of the mix.
					color = blendColors(nextColor, color, positionOffset);
				}

				// Draw the selection partway between the tabs
				View nextTitle = getChildAt(selectedPosition + MIN_INDEX);
				// For example, with offset 0.25, current left 0 and next left 100, the left edge
				// is 25.
				left = (int) (positionOffset * nextTitle.getLeft() + (MIN_INDEX - positionOffset) * left);
				right = (int) (positionOffset * nextTitle.getRight() + (MIN_INDEX - positionOffset) * right);
			}

			selectedIndicatorPaint.setColor(color);
			canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
		}

		// Thin underline along the entire bottom edge
		canvas.drawRect(ZERO_OFFSET, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

		// Vertical separators between the titles
		int separatorTop = (height - lastScrollProgress) / 2;

		// Stops before the last child, so no divider follows the final tab.
		for (int i = 0; i < lastSplitIndex; i++) {
			View child = getChildAt(i);
			dividerPaint.setColor(tabColorizer.getDividerColor(i));
			canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
					separatorTop + lastScrollProgress, dividerPaint);
		}
	}

	SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		// LinearLayout skips onDraw unless this flag is cleared, so the decorations would never
		// paint without it.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;


		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		final int themeForegroundColor = outValue.data;

		borderColor = withAlpha(themeForegroundColor, TOP_ALPHA);

		defaultColorizer = new SimpleTabColorizer();
		// -1 as an ARGB int is opaque white, the indicator color until callers replace it.
		defaultColorizer.setSelectedIndicatorColors(NO_COLOR);
		defaultColorizer.setDividerColors(withAlpha(themeForegroundColor, DIVIDER_ALPHA));

		// 1 dp for the border and 3 dp for the indicator. At density 2.0 these become 2 px and 6
		// px.
		bottomBorderThickness = (int) (NORMAL_WEIGHT * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(borderColor);

		selectedIndicatorThickness = (int) (INDICATOR_HEIGHT_DP * density);
		selectedIndicatorPaint = new Paint();

		scrollProgress = 0.5f;
		dividerPaint = new Paint();
		// Dividers use the same stroke width as the bottom border.
		dividerPaint.setStrokeWidth(bottomBorderThickness);
	}

	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] selectedIndicatorColors, dividerColors;

		@Override
		public final int getIndicatorColor(int position) {
			// Positions wrap around the array, so with 3 colors position 4 uses index 1. Each
			// array needs at least one entry.
			return selectedIndicatorColors[position % selectedIndicatorColors.length];
		}

		@Override
		public final int getDividerColor(int position) {
			return dividerColors[position % dividerColors.length];
		}

		void setDividerColors(int... colors) {
			dividerColors = colors;
		}

		void setSelectedIndicatorColors(int... colors) {
			selectedIndicatorColors = colors;
		}
	}
}
