/*
 * List row view that shows a message's thumbnail, title and description. The constructor inflates
 * the row layout into this view and then looks up the child views. setInfo fills them, loading the
 * image through the shared Universal Image Loader instance with the library's default display
 * options.
 */
package melnevex.libv3.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.ui.base.ObBaseItemView;

public class NewsMessageItem extends ObBaseItemView<MessageData>
{
	private TextView      titleView;
	private TextView      descriptionView;
	private ImageView     thumbnail;
	private ImageLoader   imageLoader    = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions = ImageOptionsHelper.getDefaultOptions();

	public NewsMessageItem(Context context)
	{
		super(context);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes the children part of this view, so findViewById
		// in initViews can find them; initViews must come after it.
		inflater.inflate(LayoutIds.item_news_message, this, true);
		initViews();
	}

	@Override
	protected void initViews()
	{
		thumbnail = (ImageView) findViewById(ViewIds.message_thumbnail);
		titleView = (TextView) findViewById(ViewIds.title);
		descriptionView = (TextView) findViewById(ViewIds.news_description);
	}

	@Override
	public void setInfo(MessageData info)
	{
		imageLoader.displayImage(info.getImageUrl(), thumbnail, displayOptions);
		titleView.setText(info.getTitle());
		descriptionView.setText(info.getDescription());
	}
}
