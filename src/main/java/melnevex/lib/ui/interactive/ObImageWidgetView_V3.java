/*
 * Displays one image widget's file in an ImageView sized to the widget frame times the scale and
 * offset by the given margins. The image loads asynchronously through Universal Image Loader, with
 * memory caching, RGB_565 and a fallback drawable on failure. The supplied listener receives the
 * loader's callbacks. start and stop do nothing, and isActive always returns false.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import melnevex.lib.AppResources;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.ui.interactive.listener.InteractiveController;

public class ObImageWidgetView_V3 extends ObBaseWidget implements InteractiveController
{
	private PageInfo pageInfo;
	private DisplayImageOptions displayOptions;
	private float leftMargin, topMargin;
	private ImageLoadingListener loadingListener;
	private ImageWidget imageWidget;

	public ObImageWidgetView_V3(Context context, PageInfo pageInfo2, WidgetInfo w, float scale,
			float marginLeft, float marginTop, int layerId, ImageLoadingListener listener, ColorMatrixColorFilter colorFilter)
	{
		super(context, w, scale, layerId, colorFilter);
		this.loadingListener = listener;
		this.leftMargin = marginLeft;
		this.topMargin = marginTop;
		pageInfo = pageInfo2;
		// The cast requires the WidgetInfo passed in to be an ImageWidget.
		imageWidget = (ImageWidget)w;

		BitmapFactory.Options options = new BitmapFactory.Options();
		displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
				.decodingOptions(options).showImageOnFail(AppResources.DrawableIds.imageLoadFailed)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(AppResources.DrawableIds.imageLoadFailed)
				.imageScaleType(ImageScaleType.NONE).cacheOnDisc(false).handler(new Handler()).build();
		// Called after the fields are set, since setup() reads pageInfo, imageWidget, the margins
		// and the listener.
		setup();
	}

	@Override
	public void start()
	{

	}

	@Override
	public void stop()
	{

	}

	@Override
	protected void setup()
	{
		File imageFolder = new File(pageInfo.getFilePath()).getParentFile();
		float scale = getScale();
		ImageView imageView = new ImageView(this.getContext());
		int imageHeight = (int) imageWidget.getFrame().height();
		// The width and height are multiplied by the scale, while the margins are applied exactly
		// as they were passed in.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (imageWidget.getFrame().width() * scale), (int) (imageHeight * scale));
		layoutParams.topMargin = (int) topMargin;
		layoutParams.leftMargin = (int) leftMargin;
		imageView.setLayoutParams(layoutParams);
		this.addView(imageView);
		File imageFile = ShareAndFileUtils.getMediaFileAt(imageFolder, imageWidget.getImageFileName(),
				pageInfo.getSourcePageIndex());
		// The call returns at once; the listener's onLoadingComplete or onLoadingFailed reports
		// the outcome later.
		ImageLoader.getInstance().displayImage("enfile://" + imageFile.getPath(), imageView,
				displayOptions, loadingListener);
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

}
