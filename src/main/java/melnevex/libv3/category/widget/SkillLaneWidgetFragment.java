/*
 * Category widget fragment tied to the SKILLLANE content type. Its factories take no type
 * parameter, and both its detail dialog and its sub-lists are built for that type.
 */
package melnevex.libv3.category.widget;

import android.os.Bundle;

import java.util.ArrayList;

import androidx.fragment.app.DialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.category.widget2.CategoryItem;
import melnevex.libv3.category.widget.ui.BaseWidgetFragment;
import org.springframework.util.CollectionUtils;

public class SkillLaneWidgetFragment extends BaseWidgetFragment {

	public static SkillLaneWidgetFragment newInstance() {
		return newInstance(null, true);
	}

	public static SkillLaneWidgetFragment newInstance(ArrayList<CategoryItem> widgets, boolean enableSwipeRefresh) {
		SkillLaneWidgetFragment fragment = new SkillLaneWidgetFragment();
		Bundle args = new Bundle();
		if (!CollectionUtils.isEmpty(widgets)) {
			args.putSerializable(KEY_WIDGET_INFO, widgets);
		}
		// The type is always SKILLLANE, whatever the caller passes, so getContentType in the base
		// class returns it for every instance.
		args.putInt(KEY_CONTENT_TYPE, ContentType.SKILLLANE.getIntValue());
		args.putBoolean(KEY_ENABLE_SWIPE_REFRESH, enableSwipeRefresh);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public DialogFragment createDetailFragment(String url, String title) {
		// Fully qualified because the class it names has the same simple name as this one.
		return melnevex.libv3.freemium.sort.SkillLaneWidgetFragment.newSkillLaneInstance(url, title);
	}

	@Override
	public BaseWidgetFragment createSubFragment(ArrayList<CategoryItem> widgetItems) {
		// Sub-lists reuse this factory with swipe refresh off and keep the fixed type.
		return newInstance(widgetItems, false);
	}

	@Override
	protected String getScreenName() {
		return null;
	}
}
