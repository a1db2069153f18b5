/*
 * Shows category widgets in a grid, and fills it from the shop API when the arguments bring no
 * items. The widgetItems list is handed to CategoryWidgetAdapter by reference, so each network
 * callback changes that list and then calls notifyDataSetChanged. Loading runs as a chain: the
 * publisher categories come first, then one request per publisher widget link whose result goes to
 * the top of the list, then the general category widgets, which are appended. Tapping an item
 * either pushes a sub-fragment from the subclass onto the back stack or opens the subclass's
 * detail dialog.
 */
package melnevex.libv3.category.widget.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.category.widget2.CategoryItem;
import melnevex.libv3.category.widget2.CategoryWidgetItem;
import melnevex.libv3.category.widget2.PublisherWidgetItem;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.category.CategoryRequestResult;
import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;
import melnevex.libv3.servicev4.shop.publisher.PublisherCategoryJson;
import melnevex.libv3.servicev4.shop.publisher.PublisherCategoryJson.PublisherCategoryDataEntity.PublisherWidgetEntity;
import melnevex.libv3.ui.base.FragmentTabs;
import app.config.AppFeatureFlags;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import org.springframework.util.CollectionUtils;

/**
 * The fragment to display category widgets by a grid view.
 */
public abstract class BaseWidgetFragment extends TrackedFragment {

	/**
	 * Argument keys that subclass newInstance factories write, and that onCreate, getContentType
	 * and isSwipeRefreshEnabled read back.
	 */
	public static final String KEY_WIDGET_INFO = "WIDGET_INFO_KEY";
	public static final String KEY_CONTENT_TYPE = "ARG_KEY_CONTENT_TYPE";
	public static final String KEY_ENABLE_SWIPE_REFRESH = "ARG_KEY_ENABLE_SWIPE_REFRESH";

	private CategoryWidgetAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	/**
	 * Stays null until onCreate finds items in the arguments or onViewCreated creates an empty
	 * list. The adapter holds this same instance.
	 */
	private ArrayList<CategoryItem> widgetItems;
	private boolean loading;

	/**
	 * For a drill-down item the title is set and pushed on FragmentTabs before the sub-fragment
	 * replaces this one, so the shown title matches the new list.
	 */
	private CategoryWidgetAdapter.OnItemClickListener itemClickListener = new CategoryWidgetAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(CategoryItem item, int itemPosition) {
			if (item.isWidgetsIncluded()) {
				FragmentTabs.setScreenTitle(item.getTitle());
				FragmentTabs.pushTitle(item.getTitle());
				showSubCategory(new ArrayList<CategoryItem>(item.getChildren()));
			} else {
				showDetailDialog(item.getLinkUrl(), item.getTitle());
			}
		}
	};

	/**
	 * Posted through the view instead of called directly, so the spinner change runs from the
	 * view's message queue on the UI thread.
	 */
	private Runnable showRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			swipeRefreshLayout.setRefreshing(true);
		}
	};

	private Runnable hideRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			swipeRefreshLayout.setRefreshing(false);
		}
	};

	private void showDetailDialog(String url, String title) {
		DialogFragment fragment = createDetailFragment(url, title);
		fragment.show(getFragmentManager(), "");
	}

	/**
	 * Replaces the shared fragment_container and adds the change to the back stack, so Back
	 * returns to this list.
	 */
	private void showSubCategory(ArrayList<CategoryItem> items) {
		BaseWidgetFragment fragment = createSubFragment(items);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(ResourceIds.ViewIds.fragment_container, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void hideRefreshing() {
		loading = true;
		swipeRefreshLayout.post(hideRefreshRunnable);
	}

	/**
	 * Clearing first makes each reload rebuild the list from fresh publisher and category
	 * responses instead of adding to the old items.
	 */
	private void reloadItems() {
		widgetItems.clear();
		loadPublisherCategories();
	}

	/**
	 * Appends this content type's category widgets after any publisher items that are already in
	 * the list.
	 */
	private void loadCategoryWidgets() {
		BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi().requestNewCategory(getContentType());
		showRefreshing();
		spiceManager.execute(request, new RequestListener<CategoryRequestResult>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				hideRefreshing();
			}

			@Override
			public void onRequestSuccess(CategoryRequestResult bookCategoryRequestResult) {
				hideRefreshing();
				// A null result or null data leaves the list unchanged. The spinner has already
				// been hidden above.
				if (bookCategoryRequestResult == null || bookCategoryRequestResult.getData() == null) {
					return;
				}
				List<CategoryWidgetInfo> widgets = bookCategoryRequestResult.getData().getWidgets();
				List<CategoryItem> itemList = new ArrayList<>();
				for (CategoryWidgetInfo item : widgets) {
					itemList.add(new CategoryWidgetItem(item, 3));
				}
				// Only a non-empty batch is added and announced to the adapter.
				if (!CollectionUtils.isEmpty(itemList)) {
					widgetItems.addAll(itemList);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Starts every load chain. Success and failure both end in loadCategoryWidgets, so the
	 * category widgets are requested even when the publisher call fails.
	 */
	private void loadPublisherCategories() {
		BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi().requestCategoryPublisher(getContentType());
		showRefreshing();
		spiceManager.execute(request, new RequestListener<PublisherCategoryJson>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				hideRefreshing();

				loadCategoryWidgets();
			}

			@Override
			public void onRequestSuccess(PublisherCategoryJson json) {
				hideRefreshing();
				// Cleared again here, so the publisher items and category widgets fetched from now
				// on make up the whole list.
				widgetItems.clear();
				// Without json data, only the category widgets are loaded.
				if (json == null || json.getData() == null) {
					loadCategoryWidgets();
					return;
				}
				List<PublisherWidgetEntity> publisherWidgets = json.getData().getWidgets();
				// Each publisher widget sends its own request, and loadCategoryWidgets below is
				// called without waiting for them.
				for (PublisherWidgetEntity entity : publisherWidgets) {
					loadWidgetByLink(entity);
				}

				loadCategoryWidgets();
			}
		});
	}

	/**
	 * Entities without a link url are skipped. Each result is inserted at index 0, so publisher
	 * items sit above the category widgets, and when two responses arrive the later one ends up
	 * first.
	 */
	private void loadWidgetByLink(final PublisherWidgetEntity entity) {
		if (entity == null || TextUtils.isEmpty(entity.getLinkUrl())) {
			return;
		}
		BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi().requestCategoryByLinkUrl(entity.getLinkUrl());

		spiceManager.execute(request, new RequestListener<CategoryRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				hideRefreshing();
			}

			@Override
			public void onRequestSuccess(CategoryRequestResult result) {
				hideRefreshing();
				if (result == null || result.getData() == null) {
					return;
				}
				List<CategoryWidgetInfo> infos = result.getData().getWidgets();
				PublisherWidgetItem item = new PublisherWidgetItem(entity, infos);
				widgetItems.add(0, item);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Two columns when AppFeatureFlags.isTablet is set, otherwise one. The striping in the adapter follows the same
	 * flag.
	 */
	private int getSpanCount() {
		if (AppFeatureFlags.isTablet) {
			return 2;
		} else {
			return 1;
		}
	}

	private void setupRecyclerView() {
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getSpanCount());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new SimpleListDividerDecorator(
				ContextCompat.getDrawable(recyclerView.getContext(), android.R.drawable.divider_horizontal_textfield), true));
		// The adapter receives widgetItems itself, not a copy, which lets the load callbacks
		// update the grid.
		adapter = new CategoryWidgetAdapter(getActivity(), getContentType().getIntValue(), widgetItems);
		adapter.setOnItemClickListener(itemClickListener);
		recyclerView.setAdapter(adapter);
		// Taken from the arguments. Sub-fragments built by the subclasses pass false, so only
		// top-level lists allow pull-to-refresh.
		swipeRefreshLayout.setEnabled(isSwipeRefreshEnabled());
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadItems();
			}
		});

		FragmentTabs.getInstance().addScrollListener(recyclerView, null);
	}

	private void bindViews() {
		recyclerView = (RecyclerView) getView().findViewById(ResourceIds.ViewIds.recycler_view);
		swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(ResourceIds.ViewIds.swipe_refresh_layout);
	}

	public abstract DialogFragment createDetailFragment(String url, String title);

	public abstract BaseWidgetFragment createSubFragment(ArrayList<CategoryItem> items);


	private void showRefreshing() {
		loading = true;
		swipeRefreshLayout.post(showRefreshRunnable);
	}

	/**
	 * Falls back to BOOK when there are no arguments or no stored type.
	 */
	protected ContentType getContentType() {
		if (getArguments() != null) {
			return ContentType.parseType(getArguments().getInt(KEY_CONTENT_TYPE, ContentType.BOOK.getIntValue()));
		}
		return ContentType.BOOK;
	}

	/**
	 * False unless the arguments hold the flag set to true.
	 */
	protected boolean isSwipeRefreshEnabled() {
		return getArguments() != null && getArguments().getBoolean(KEY_ENABLE_SWIPE_REFRESH, false);
	}

	/**
	 * Every request in this class goes through this manager, which is started in onStart and asked
	 * to stop in onStop.
	 */
	private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	public void onContentUpdated() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here, including missing arguments, is printed and leaves widgetItems null.
		// onViewCreated then replaces it with an empty list and starts a network load.
		try {
			if (getArguments().getSerializable(KEY_WIDGET_INFO) != null) {
				widgetItems = (ArrayList<CategoryItem>) getArguments().getSerializable(KEY_WIDGET_INFO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View contentView = inflater.inflate(ResourceIds.LayoutIds.fragment_category_widget, container, false);
		return contentView;
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// The check keeps a manager that is still running from being started a second time when
		// onStart runs again.
		if (!spiceManager.isStarted()) {
			spiceManager.start(getActivity());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		spiceManager.shouldStop();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		if (widgetItems == null) {
			widgetItems = new ArrayList<>();
		}
		setupRecyclerView();

		// Items that came in the arguments are shown at once. Otherwise the publisher-first load
		// chain starts and the spinner is shown.
		if (widgetItems.size() <= 0) {
			reloadItems();
			showRefreshing();
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onLayoutReplaced() {

	}

}
