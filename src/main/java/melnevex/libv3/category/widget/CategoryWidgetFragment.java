package melnevex.libv3.category.widget;

import android.os.Bundle;

import java.util.ArrayList;

import androidx.fragment.app.DialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.freemium.sort.GenericWidgetFragment;
import melnevex.libv3.category.widget2.CategoryItem;
import melnevex.libv3.category.widget.ui.BaseWidgetFragment;
import org.springframework.util.CollectionUtils;

/**
 * The fragment to display category items of a content type.
 * <br>An item that includes widgets opens a sub-category, otherwise its detail is shown.
 */

public class CategoryWidgetFragment extends BaseWidgetFragment {

	/**
	 * Builds a fragment whose arguments carry the items, content type and swipe flag. Items are
	 * stored only when CollectionUtils.k rejects them, so a list it accepts is left out and the fragment loads
	 * from the network.
	 */
	public static CategoryWidgetFragment newInstance(ArrayList<CategoryItem> widgets, ContentType contentType,
	                                                 boolean enableSwipeRefresh)
	{
		CategoryWidgetFragment fragment = new CategoryWidgetFragment();
		Bundle args = new Bundle();
		if (!CollectionUtils.isEmpty(widgets)) {
			args.putSerializable(KEY_WIDGET_INFO, widgets);
		}
		args.putInt(KEY_CONTENT_TYPE, contentType.getIntValue());
		args.putBoolean(KEY_ENABLE_SWIPE_REFRESH, enableSwipeRefresh);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Top-level entry with no preset items, so the view loads categories itself and swipe refresh
	 * is on.
	 */
	public static CategoryWidgetFragment newInstance(ContentType contentType) {
		return newInstance(null, contentType, true);
	}

	@Override
	public DialogFragment createDetailFragment(String url, String title) {
		return GenericWidgetFragment.newInstance(url, title, getContentType());
	}

	@Override
	public BaseWidgetFragment createSubFragment(ArrayList<CategoryItem> widgetItems) {
		// Sub-categories keep the parent's content type but turn swipe refresh off, since a
		// refresh reloads the top-level categories.
		return CategoryWidgetFragment.newInstance(widgetItems, getContentType(), false);
	}

	@Override
	protected String getScreenName() {
		return null;
	}
}
