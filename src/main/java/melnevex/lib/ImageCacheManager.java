package melnevex.lib;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.ObImageSepiaDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import melnevex.lib.app.AppConfig;

/**
 * Process-wide holder of shared image loading option sets; the instance is built at class load.
 */
public class ImageCacheManager {
	private static ImageCacheManager INSTANCE = new ImageCacheManager();

	private DisplayImageOptions defaultOptions;
	private DisplayImageOptions noDiskCacheOptions;
	private DisplayImageOptions sepiaOptions;
	private DisplayImageOptions placeholderOptions;

	/**
	 * Creates Handlers, so class loading must happen on a thread with a Looper, normally the main
	 * thread.
	 */
	protected ImageCacheManager() {

		// RGB_565 halves memory per pixel versus ARGB_8888 at the cost of alpha; power-of-two
		// sampling keeps decoding cheap.
		defaultOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(250)).bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		// Set on the built options' decoding options afterwards, since the builder is not used for
		// it; the sepia options do not get it.
		defaultOptions.getDecodingOptions().inPurgeable = true;

		noDiskCacheOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).imageScaleType(ImageScaleType.EXACTLY).build();
		noDiskCacheOptions.getDecodingOptions().inPurgeable = true;

		sepiaOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_placeholder).displayer(new ObImageSepiaDisplayer())
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler())
				.imageScaleType(ImageScaleType.EXACTLY).build();

		placeholderOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_placeholder).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler())
				.imageScaleType(ImageScaleType.EXACTLY).build();
		placeholderOptions.getDecodingOptions().inPurgeable = true;

	}

	public static ImageCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Does nothing when the URL is already on disk, so the listener is not called in that case.
	 */
	public void loadImage2(String url, ImageLoadingListener l) {
		if (isCached(url)) {
			return;
		}

		ImageLoader.getInstance().loadImage(url, AppConfig.getInstance().getStorageHelper().getDataFileName(), l);
	}

	public DisplayImageOptions getDefaultOptions() {
		return defaultOptions;
	}

	public DisplayImageOptions getNoDiskCacheOptions() {
		return noDiskCacheOptions;
	}

	public DisplayImageOptions getPlaceholderOptions() {
		return placeholderOptions;
	}

	/**
	 * Checks only the disk cache; a null URI counts as not cached.
	 */
	public boolean isCached(String uri) {
		if (uri == null) {
			return false;
		}
		File i = ImageLoader.getInstance().getDiscCache().get(uri);
		return (i != null && i.exists());
	}

	/**
	 * Only URLs found on disk are removed, and then from both disk and memory caches.
	 */
	public void removeFromCache(String url) {
		if (!isCached(url)) {
			return;
		}
		DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
	}
}
