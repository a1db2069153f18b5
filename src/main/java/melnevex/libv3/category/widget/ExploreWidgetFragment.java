/*
 * Fragment that gives ExploreBrowseFragment its factories: newInstance packs the items, the
 * content type and the swipe flag into the arguments; createWithItems builds a child fragment;
 * createCategoryFragment opens a GenericWidgetFragment dialog for a url and title.
 */
package melnevex.libv3.category.widget;

import android.os.Bundle;

import java.util.ArrayList;

import androidx.fragment.app.DialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.libv3.freemium.sort.GenericWidgetFragment;
import melnevex.libv3.category.widget.ui.ExploreBrowseFragment;
import org.springframework.util.CollectionUtils;

public class ExploreWidgetFragment extends ExploreBrowseFragment {


	/**
	 * Items are stored only when CollectionUtils.k rejects them; otherwise KEY_WIDGET_INFO is absent from the
	 * arguments.
	 */
	public static ExploreWidgetFragment newInstance(
			ArrayList<ExploreItems> items,
			ContentType contentType,
			boolean enableSwipeRefresh
	) {
		ExploreWidgetFragment fragment = new ExploreWidgetFragment();
		Bundle args = new Bundle();
		if (!CollectionUtils.isEmpty(items)) {
			args.putSerializable(KEY_WIDGET_INFO, items);
		}
		args.putInt(KEY_CONTENT_TYPE, contentType.getIntValue());
		args.putBoolean(KEY_ENABLE_SWIPE_REFRESH, enableSwipeRefresh);
		fragment.setArguments(args);
		return fragment;
	}

	public static ExploreWidgetFragment newInstance(ContentType contentType) {
		// Passing null items with swipe refresh on means the arguments carry no KEY_WIDGET_INFO,
		// only the content type and the flag.
		return newInstance(null, contentType, true);
	}

	@Override
	public DialogFragment createCategoryFragment(String url, String title) {
		// The dialog gets this fragment's content type, which was stored as an int in the
		// arguments.
		return GenericWidgetFragment.newInstance(url, title, getContentType());
	}

	@Override
	public ExploreBrowseFragment createWithItems(ArrayList<ExploreItems> items) {
		// Child fragments inherit the parent's content type but always start with pull-to-refresh
		// turned off.
		return ExploreWidgetFragment.newInstance(items, getContentType(), false);
	}

	@Override
	protected String getScreenName() {
		return null;
	}
}
