/*
 * Shows the explore categories of one content type in a one- or two-column RecyclerView inside a
 * SwipeRefreshLayout, and turns a tap on a row into the next screen. The content type and whether
 * pull-to-refresh is on come from the fragment arguments, and the item list either comes from
 * setItems or starts empty. A tap takes one of three paths. A SKILLLANE type opens a deep link. An
 * item with subcategories, outside sub-category mode, fetches them and shows a list dialog. Any
 * other item opens an ExploreDialogFragment through openCategory. Subclasses build the fragments
 * it creates.
 */
package melnevex.libv3.category.widget.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.TrackedFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreCore;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.libv3.R;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.explore.ExploreDialogFragment;
import melnevex.libv3.ui.base.explore.MagazineListDialog;
import melnevex.libv3.utilities.DeepLinkLauncher;

public abstract class ExploreBrowseFragment extends TrackedFragment {

    public static final String KEY_WIDGET_INFO = "WIDGET_INFO_KEY";

    public static final String TAG_BROWSE = "BROWSE";

    /**
     * KEY_CONTENT_TYPE holds a ContentType's int value and is read by getContentType.
     * KEY_ENABLE_SWIPE_REFRESH is read by isSwipeRefreshEnabled and defaults to false.
     */
    public static final String KEY_CONTENT_TYPE = "ARG_KEY_CONTENT_TYPE";
    public static final String KEY_ENABLE_SWIPE_REFRESH = "ARG_KEY_ENABLE_SWIPE_REFRESH";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private boolean loadingDone;
    private ExploreWidgetAdapter adapter;
    protected MagazineActions provider;
    protected boolean subCategory;

    /**
     * Rows for the adapter. This is null until setItems is called or until onViewCreated replaces
     * null with an empty list.
     */
    protected List<ExploreItems> items;
    private int selectedIndex;
    private boolean showAll;
    private int containerId;

    /**
     * Prefix of the cache key for sub-category requests. The content type's int value is appended
     * after an underscore, so a type whose value is 2 uses KEY_STACK_EXPLORE_2.
     */
    protected final String stackKey = "KEY_STACK_EXPLORE";
    /**
     * Owns the spice manager used for sub-category requests. It is started on the first tap that
     * needs it, separately from spiceManager below.
     */
    private ServiceObserveManager requestController = new ServiceObserveManager();

    private ExploreWidgetAdapter.OnItemClickListener itemClickListener = new ExploreWidgetAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final ExploreItems item, int position) {

            // SKILLLANE items skip the sub-category logic entirely: the tap is tracked and the
            // item's link URL is opened through DeepLinkLauncher.
            if (getContentType() == ContentType.SKILLLANE) {
                AnalyticsApplication application = (AnalyticsApplication) AppConfig.getInstance()
                        .getContext();
                application.trackEventNoValue("shop-explore-seeall-item-click",
                        "main-category", item.getmName(), getActivity());
                DeepLinkLauncher.openLink(getActivity(), DeepLinkLauncher.TYPE_WIDGET_SKILLLANE, item.getLinkUrl(),
                        item.getmName(), getContentType().getIntValue(),
                        false);
                return;
            }

            // Only a top-level list fetches subcategories. In sub-category mode, or for an item
            // with zero subcategories, the tap goes straight to openCategory.
            if (item.getmSubcategoryCount() > 0 && !isSubCategory()) {

                // The request needs a started manager, so the manager is started here against the
                // activity before the first request is sent.
                if (!requestController.getSpiceManager().isStarted()) {
                    requestController.getSpiceManager().start(getActivity());
                }

                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestExploreSub(getContentType().getIntValue(), item.getmId());
                requestController.getSpiceManager().loadWithCache(spiceRequest, stackKey + "_" + getContentType().getIntValue(), -1L, new ResultCallback<ExploreCore>() {
                    @Override
                    public void onRequestSuccess(ExploreCore exploreCore) {
                        // A list the user has left meanwhile (the fragment detached), or whose
                        // screen has saved its state, shows nothing for the answer.
                        if (!isAdded() || isStateSaved()) {
                            return;
                        }
                        // If the answer holds no subcategories, the tap falls back to opening the
                        // item itself as a category.
                        if (exploreCore.getData().getList().size() != 0) {
                            MagazineListDialog dialog = MagazineListDialog.newInstance(item.getmName(), ExploreDialogFragment.maxItems, null, "-1", null, getContentType(), null);

                            AnalyticsApplication application = (AnalyticsApplication) AppConfig.getInstance().getContext();
                            application.trackEventNoValue("shop-explore-seeall-item-click", "main-category", item.getmName(), getActivity());

                            // An entry named with label_all and carrying the parent's id is put
                            // first, so the dialog offers the whole parent category ahead of its
                            // children. This is the same label text that openCategory checks for.
                            List<ExploreItems> mutatableItems = new ArrayList<>();
                            ExploreItems exploreItems = new ExploreItems();
                            exploreItems.setName(getActivity().getString(R.string.label_all));
                            exploreItems.setId(item.getmId());
                            mutatableItems.add(exploreItems);
                            mutatableItems.addAll(exploreCore.getData().getList());
                            dialog.setItems(mutatableItems);
                            dialog.setListener(provider);
                            dialog.setShowAll(true);
                            dialog.show(getActivity().getSupportFragmentManager(), TAG_BROWSE);
                        } else {
                            openCategory(item.getmId(), item.getmName());
                        }
                    }

                    // Failures are dropped: no dialog opens and no message is shown.
                    @Override
                    public void onRequestFailure(ErrorData errorData) {

                    }
                });


            } else {
                openCategory(item.getmId(), item.getmName());
            }
        }
    };


    /**
     * Posted to swipeRefresh instead of being called directly, so the spinner changes on the
     * view's message queue. startRefresh and stopRefresh post these two runnables.
     */
    private Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(true);
        }
    };
    private Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(false);
        }
    };
    private final SpiceManager spiceManager;

    /**
     * The manager lives as long as the fragment. onStart starts it and onStop asks it to stop, so
     * it runs only while the fragment is started.
     */
    public ExploreBrowseFragment() {
        spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<ExploreItems> getItems() {
        return items;
    }

    /**
     * Missing arguments and a bundle without KEY_CONTENT_TYPE both give BOOK.
     */
    protected ContentType getContentType() {
        if (getArguments() != null) {
            return ContentType.parseType(getArguments().getInt(KEY_CONTENT_TYPE, ContentType.BOOK.getIntValue()));
        }
        return ContentType.BOOK;
    }

    public MagazineActions getProvider() {
        return provider;
    }

    protected boolean isSwipeRefreshEnabled() {
        if (getArguments() != null) {
            return getArguments().getBoolean(KEY_ENABLE_SWIPE_REFRESH, false);
        }

        return false;
    }

    public boolean isSubCategory() {
        return subCategory;
    }

    public void setSubCategory(boolean subCategory) {
        this.subCategory = subCategory;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when no bundle was set. The resulting NullPointerException is
        // caught and printed, so creation goes on.
        try {
            // The widget info is read but not kept.
            getArguments().getSerializable(KEY_WIDGET_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore_fruit, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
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

        // bindViews must come first because setupRecyclerView uses both views. setupRecyclerView
        // must come before resetItems, which notifies the adapter that setupRecyclerView creates.
        bindViews();

        if (items == null) {
            items = new ArrayList<>();
        }

        setupRecyclerView();

        // An empty list, whether fresh or handed in empty, is cleared and shows the spinner. A
        // non-empty list given through setItems is drawn at once.
        if (items.size() <= 0) {
            resetItems();
            startRefresh();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setProvider(MagazineActions provider) {
        this.provider = provider;
    }

    private void openCategory(int categoryId, String categoryName) {

        // Matching is by display text: a name equal to the localized label_all string counts as
        // the whole category.
        boolean isExploreAll = categoryName.equals(getActivity().getString(R.string.label_all));

        String categoryType = "";
        // For id 12 named Novels, category is ?cat=12 and defaultCategory is 12. For the all entry
        // with id 0, both are empty. For the all entry with id 7, category is empty and
        // defaultCategory is 7.
        String category = isExploreAll ? "" : "?cat=" + categoryId;
        String defaultCategory = isExploreAll ? (categoryId == 0 ? "" : "" + categoryId) : "" + categoryId;

        // Every type except MAGAZINE rewrites these values. The all entry becomes ?cat=-1 and -1
        // whatever its id. A named category keeps the digits after ?cat= (offset 5 is that
        // prefix's length, so ?cat=12 gives 12) and sets categoryType to categoryId. MAGAZINE
        // keeps the values above with an empty categoryType.
        if(getContentType().getIntValue() != ContentType.MAGAZINE.getIntValue()) {
            if(categoryName.equals(getActivity().getString(R.string.label_all))) {
                category = "?cat=-1";
                defaultCategory = "-1";
            } else if(!TextUtils.isEmpty(category)) {
                defaultCategory = category.substring(category.indexOf("?cat=") + 5);
                categoryType = "categoryId";
            }
        }

        // The same event is sent in both branches; only its label records whether the tap came
        // from a sub-category list.
        if (isSubCategory()) {
            AnalyticsApplication application = (AnalyticsApplication) AppConfig.getInstance().getContext();

            application.trackEventNoValue("shop-explore-seeall-item-click", "sub-category", categoryName, getActivity());

        } else {
            AnalyticsApplication application = (AnalyticsApplication) AppConfig.getInstance().getContext();
            application.trackEventNoValue("shop-explore-seeall-item-click", "main-category", categoryName, getActivity());
        }

        ExploreDialogFragment dialog = ExploreDialogFragment.newInstance(categoryName, ExploreDialogFragment.maxItems, category, defaultCategory, categoryType, getContentType(), null);
        dialog.setListener(provider);
        // This uses getFragmentManager, while the sub-category dialog uses the activity's manager.
        // Both tag their dialog BROWSE.
        dialog.show(getFragmentManager(), TAG_BROWSE);
    }

    /**
     * Replaces the content of flExploreContainer with a subclass-built fragment for the given
     * items. The swap is added to the back stack, so Back returns to this list.
     */
    private void showFragment(ArrayList<ExploreItems> currentItems) {

        ExploreBrowseFragment fragment = createWithItems(currentItems);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.flExploreContainer, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void stopRefresh() {
        loadingDone = true;
        swipeRefresh.post(hideRefreshRunnable);
    }

    private void resetItems() {
        items.clear();
        notifyAdapter();
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Two columns when the wideLayout feature flag is on, otherwise one.
     */
    private int getSpanCount() {
        if (app.config.AppFeatureFlags.wideLayout) {
            return 2;
        }

        return 1;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount()));
        recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(ContextCompat.getDrawable(recyclerView.getContext(), android.R.drawable.divider_horizontal_textfield), true));

        adapter = new ExploreWidgetAdapter(getActivity(), getContentType().getIntValue(), items);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh is off unless the arguments enable it. When it fires, it only empties
        // the list and redraws it.
        swipeRefresh.setEnabled(isSwipeRefreshEnabled());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetItems();
            }
        });

        FragmentTabs.getInstance().addScrollListener(recyclerView, null);
    }

    private void bindViews() {
        recyclerView = getView().findViewById(R.id.rvCategory);
        swipeRefresh = getView().findViewById(R.id.swipeRefresh);
    }

    private void startRefresh() {
        loadingDone = true;
        swipeRefresh.post(showRefreshRunnable);
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setItems(List<ExploreItems> items) {
        this.items = items;
    }

    public void reloadData() {

    }

    /**
     * Subclasses build the dialog for one category and the browse fragment for a given list.
     * createWithItems supplies the fragment that showFragment swaps in.
     */
    public abstract androidx.fragment.app.DialogFragment createCategoryFragment(String categoryId, String categoryName);

    public abstract ExploreBrowseFragment createWithItems(ArrayList<ExploreItems> currentItems);


    @Override
    protected void onLayoutReplaced() {

    }
}
