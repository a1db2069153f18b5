/*
 * Supplies preset Universal Image Loader DisplayImageOptions for the app's image views. Most
 * getters build their options once into a static field on the first call and hand that same object
 * to every later caller on any ImageOptions instance; getCropOptions instead builds a fresh object
 * each time. The default, stub, no-stub, rounded and empty-URI presets branch on the SDK level, so
 * devices below Honeycomb skip memory caching. Every preset attaches a Handler made on the thread
 * that builds it. The Context and display id are per-instance values that no builder reads.
 */
package melnevex.lib.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.ObCircleCropImageDisplayer;
import com.nostra13.universalimageloader.core.decode.ObCircleImageDIsplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import melnevex.lib.AppResources;

public class ImageOptions {

	private Context context;
	/**
	 * The static option fields are shared by every ImageOptions instance; each cached one stays
	 * null until its getter first builds it.
	 */
	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions noStubOptions;
	private static DisplayImageOptions emptyUriOptions;

	/**
	 * Holds only the most recent result of getCropOptions, which rebuilds it on every call.
	 */
	private static DisplayImageOptions cropOptions;

	// shared by getCircleOptions() and getPlainCircleOptions()
	private static DisplayImageOptions circleOptions;

	private static DisplayImageOptions stubOptions;
	private static DisplayImageOptions roundedOptions;

	/**
	 * Per-instance value stored through setDisplayId; none of the option builders read it.
	 */
	private int displayId;

	public ImageOptions() {

	}

	/**
	 * Lazily builds the stub preset: the given drawable shows while loading, images decode as
	 * RGB_565 scaled EXACTLY to the target, and disc caching is on.
	 */
	public DisplayImageOptions getStubOptions(int stubImageId) {
		if (ImageOptions.stubOptions == null) {
			// Below Honeycomb (API 11) memory caching is turned off, while from API 11 up the same
			// preset also caches in memory; for example, API 10 takes this branch and gets
			// cacheInMemory(false).
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// new Handler() ties to the Looper of the calling thread and throws if that thread
				// has none, so the first call should come from a Looper thread such as the main
				// thread.
				stubOptions = new DisplayImageOptions.Builder()
						.showStubImage(stubImageId).resetViewBeforeLoading(true)
						.cacheInMemory(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			} else {
				stubOptions = new DisplayImageOptions.Builder()
						.showStubImage(stubImageId)
						.resetViewBeforeLoading(true).cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			}
		}
		return stubOptions;
	}

	public DisplayImageOptions getCircleOptions() {
		if(circleOptions == null) {
			// ARGB_8888 keeps an alpha channel that RGB_565 lacks, at twice the bytes per pixel;
			// IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample instead of an exact size.
			circleOptions = new DisplayImageOptions.Builder()
					.showStubImage(AppResources.DrawableIds.defaultPlaceholder)
					.resetViewBeforeLoading(true).cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new ObCircleImageDIsplayer())
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.cacheOnDisc(true).handler(new Handler()).build();
		}
		return circleOptions;
	}

	/**
	 * Builds the circle preset with the same placeholder, bitmap config, displayer and scaling as
	 * getCircleOptions, but makes no cacheInMemory or cacheOnDisc calls on the builder.
	 */
	public DisplayImageOptions getPlainCircleOptions() {
		if(circleOptions == null) {
			circleOptions = new DisplayImageOptions.Builder()
				.showStubImage(AppResources.DrawableIds.defaultPlaceholder)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new ObCircleImageDIsplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.handler(new Handler()).build();
		}
		return circleOptions;
	}

	/**
	 * Builds a new circle-crop preset on every call from the two caching flags, so for example
	 * (false, true) gives disc caching only, and stores it in cropOptions before returning it.
	 */
	public DisplayImageOptions getCropOptions(boolean cacheInMemory, boolean cacheOnDisc) {
		cropOptions = new DisplayImageOptions.Builder()
			.showStubImage(AppResources.DrawableIds.circleCropPlaceholder)
			.resetViewBeforeLoading(true)
			.cacheInMemory(cacheInMemory)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new ObCircleCropImageDisplayer())
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.cacheOnDisc(cacheOnDisc)
			.handler(new Handler()).build();
		
		return cropOptions;
	}

	/**
	 * defaultOptions is built on the first call. Later calls return the cached options.
	 */
	public DisplayImageOptions getDefaultOptions() {
		// The first call fixes the caching mode by SDK level, and that result then holds for the
		// life of the process, across all instances.
		if (ImageOptions.defaultOptions == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				defaultOptions = new DisplayImageOptions.Builder()
						.showStubImage(AppResources.DrawableIds.defaultPlaceholder)
						.resetViewBeforeLoading(true)
						.cacheInMemory(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			} else {
				defaultOptions = new DisplayImageOptions.Builder()
						.showStubImage(AppResources.DrawableIds.defaultPlaceholder)
						.resetViewBeforeLoading(true).cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			}
		}
		return defaultOptions;
	}

	/**
	 * Below Honeycomb this preset sets no stub image; from Honeycomb up it shows the alternate
	 * placeholder while loading.
	 */
	public DisplayImageOptions getDefaultNoStubOptions() {
		if (ImageOptions.noStubOptions == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				noStubOptions = new DisplayImageOptions.Builder()
						.resetViewBeforeLoading(true).cacheInMemory(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			} else {
				noStubOptions = new DisplayImageOptions.Builder()
						.showStubImage(AppResources.DrawableIds.alternatePlaceholder)
						.resetViewBeforeLoading(true).cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			}
		}
		return noStubOptions;
	}

	public int getDisplayId() {
		return displayId;
	}

	public void setDisplayId(int displayId) {
		this.displayId = displayId;
	}

	/**
	 * Keeps the given Context; the no-arg constructor leaves it null.
	 */
	public ImageOptions(Context context) {
		this.context = context;
	}

	/**
	 * Below Honeycomb the preset has no displayer set; from Honeycomb up it rounds corners through
	 * RoundedBitmapDisplayer with radiusPixel and decodes with IN_SAMPLE_POWER_OF_2 rather than
	 * EXACTLY.
	 */
	public DisplayImageOptions getRoundedOptions(int radiusPixel) {
		if (ImageOptions.roundedOptions == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				roundedOptions = new DisplayImageOptions.Builder()
						.resetViewBeforeLoading(true).cacheInMemory(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			} else {
				roundedOptions = new DisplayImageOptions.Builder()
						.resetViewBeforeLoading(true).cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true)
						.handler(new Handler())
						.displayer(new RoundedBitmapDisplayer(radiusPixel))
						.build();
			}
		}
		return roundedOptions;
	}

	/**
	 * Shows emptyImage both for an empty URI and when loading fails, and does not reset the view
	 * before loading.
	 */
	public DisplayImageOptions getEmptyUriOptions() {
		if (ImageOptions.emptyUriOptions == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// SimpleBitmapDisplayer sets the decoded bitmap as is, with no rounding or circle
				// effect.
				emptyUriOptions = new DisplayImageOptions.Builder()
						.resetViewBeforeLoading(false)
						.cacheInMemory(false)
						.showImageForEmptyUri(AppResources.DrawableIds.emptyImage)
						.showImageOnFail(AppResources.DrawableIds.emptyImage)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new SimpleBitmapDisplayer())
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			} else {
				// From Honeycomb up, emptyImage also serves as the loading stub, so loading, empty
				// and failed states all show the same drawable.
				emptyUriOptions = new DisplayImageOptions.Builder()
						.showStubImage(AppResources.DrawableIds.emptyImage)
						.showImageForEmptyUri(AppResources.DrawableIds.emptyImage)
						.showImageOnFail(AppResources.DrawableIds.emptyImage)
						.resetViewBeforeLoading(false)
						.cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new SimpleBitmapDisplayer())
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
						.handler(new Handler()).build();
			}
		}
		return emptyUriOptions;
	}
}
