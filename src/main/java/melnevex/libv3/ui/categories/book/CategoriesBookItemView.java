/*
 * Binds a WidgetInfo to a category row: title, description, a cover loaded with Glide, and a
 * follow button whose background and label follow getIsFollow. The rest is driven from outside.
 * setType records the content type, which decides whether the follow layout may show. The
 * show-more methods swap the show-more image with the follow layout. The progress methods toggle
 * the follow spinner, and progressState tracks it. Every setInfo call resets the spinner to gone.
 */
package melnevex.libv3.ui.categories.book;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.app.AppConfig;
import melnevex.libv3.ImageOptionsHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.ObBaseItemView;

public class CategoriesBookItemView extends ObBaseItemView<WidgetInfo> {
	private ImageView coverImage, showMoreImage;
	private TextView descriptionText , followText;
	/**
	 * Both are public and mutable. visibleState keeps Java's default of 0 and goneState is -1, so
	 * progressState reads 0 while the spinner shows and -1 while it is gone.
	 */
	public static int visibleState, goneState = -1;
	private int progressState = goneState;
	private RelativeLayout followLayout;
	private TextView titleText;
	private ProgressBar progressBar;
	private DisplayImageOptions imageOptions = ImageOptionsHelper.buildImageOptions(10, ResourceIds.DrawableIds.default_cover);
	/**
	 * Stays 0 until setType is called, so the DISNEYBOOK and NOVEL checks compare against 0 before
	 * then.
	 */
	private int contentType ; 
	
	public CategoriesBookItemView(Context context) {
		super(context);
		// Inflates the row layout into this view itself, so initViews can find its children;
		// calling initViews before this would leave every field null.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceIds.LayoutIds.item_categories, this, true);
		initViews();
	}

	private void updateFollowState(WidgetInfo widgetInfo) {
		// Hiding the spinner first means each rebind clears any follow progress shown for the
		// previous item.
		setGoneProgressFollow();
		if (widgetInfo.getIsFollow()){
			setBackgroundCompat(followLayout, getResources().getDrawable(ResourceIds.DrawableIds.bg_following));
			followText.setText(getContext().getResources().getString(ResourceIds.StringIds.common_following_action));
		} else {
			setBackgroundCompat(followLayout, getResources().getDrawable(ResourceIds.DrawableIds.bg_follow));
			followText.setText(getContext().getResources().getString(ResourceIds.StringIds.common_follow_action));
		}
	}

	/**
	 * setBackground exists from API 16; older releases get the same drawable through
	 * setBackgroundDrawable.
	 */
	private void setBackgroundCompat(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		}else{
			view.setBackgroundDrawable(drawable);
		}
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(ResourceIds.ViewIds.title_text);
		descriptionText = (TextView) findViewById(ResourceIds.ViewIds.description_text);
		coverImage = (ImageView) findViewById(ResourceIds.ViewIds.cover_image);
		showMoreImage = (ImageView) findViewById(ResourceIds.ViewIds.show_more_image);
		followText = (TextView) findViewById(ResourceIds.ViewIds.follow_text);
		followLayout = (RelativeLayout) findViewById(ResourceIds.ViewIds.follow_layout);
		progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.follow_progress);

	}
	public int getProgressState() {
		return progressState;
	}

	public void setGoneProgressFollow() {
		progressState = goneState;
		progressBar.setVisibility(GONE);
	}

	public void setINVISIBLEImgshowmore(){
		showMoreImage.setVisibility(INVISIBLE);
		// The follow layout comes back only for types other than DISNEYBOOK and NOVEL, so setType
		// must run first for this check to see the real type.
		if (contentType != ContentType.DISNEYBOOK.getIntValue() && contentType !=  ContentType.NOVEL.getIntValue()){
			followLayout.setVisibility(VISIBLE);
		}
	}

	public void setType(int type) {
		contentType = type ;
		// Only hides; for other types the follow layout keeps whatever visibility it already had.
		if (contentType == ContentType.DISNEYBOOK.getIntValue() || contentType ==  ContentType.NOVEL.getIntValue()){
			followLayout.setVisibility(INVISIBLE);
		}
	}

	public void setVISIBLEImgshowmore(){
		showMoreImage.setVisibility(VISIBLE);
		followLayout.setVisibility(INVISIBLE);
	}
	public void setVisibleProgressFollow() {
		progressState = visibleState;
		progressBar.setVisibility(VISIBLE);
	}
	@Override
	public void setInfo(WidgetInfo widgetInfo) {
		titleText.setText(widgetInfo.getTitle());
		descriptionText.setText(widgetInfo.getDescription());
		updateFollowState(widgetInfo);
		if (widgetInfo.getImageUrl() == null) {
			// A null URL shows the bundled default cover, while an empty string still goes to
			// Glide. Loading it through Glide replaces any request still pending on this view.
			Glide.with(AppConfig.getInstance().getContext()).load(ResourceIds.DrawableIds.default_cover).into(coverImage);
		}else{
			// thumbnail(0.5f) first shows a copy loaded at half the target size, then the full
			// image. The application context ties the request to the app rather than to this
			// view's screen.
			Glide.with(AppConfig.getInstance().getContext()).load(widgetInfo.getImageUrl()).thumbnail(0.5f).into(coverImage);
		}
	}

}
