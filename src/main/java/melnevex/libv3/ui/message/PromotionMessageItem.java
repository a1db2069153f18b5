/*
 * List row view for promotion messages, built like NewsMessageItem but with its own layout and
 * description view. setInfo loads the thumbnail with Glide and sets the title and description
 * text.
 */
package melnevex.libv3.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.ui.base.ObBaseItemView;

public class PromotionMessageItem extends ObBaseItemView<MessageData>
{
	private TextView          titleView;
	private TextView          descriptionView;
	private ImageView         thumbnail;
	private DisplayImageOptions displayOptions = ImageOptionsHelper.getDefaultOptions();

	public PromotionMessageItem(Context context)
	{
		super(context);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Children must be inflated into this view before initViews looks them up.
		inflater.inflate(LayoutIds.item_promotion_message, this, true);
		initViews();
	}

	@Override
	protected void initViews()
	{
		thumbnail = (ImageView) findViewById(ViewIds.message_thumbnail);
		titleView = (TextView) findViewById(ViewIds.title);
		descriptionView = (TextView) findViewById(ViewIds.promotion_description);
	}

	@Override
	public void setInfo(MessageData info)
	{
		// The thumbnail is bound through Glide on each call. A recycled row gets the image for its
		// new data.
		Glide.with(getContext()).load(info.getImageUrl()).thumbnail(0.5f).into(thumbnail);
		titleView.setText(info.getTitle());
		descriptionView.setText(info.getDescription());
	}
}
