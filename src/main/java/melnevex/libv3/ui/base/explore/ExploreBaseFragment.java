/*
 * Shows a grid of explore categories for one content type. The no-argument constructor gives the
 * top level; the (item, loaded) constructor gives the subcategories of that item. loadInitialData
 * fetches the category list through the activity's spice manager, and applyItems replaces the
 * shared items list with a header row at index 0 followed by the results. The adapter draws from
 * that same list. Tapping the header opens an "All" or parent-category browse dialog, tapping an
 * item with subcategories opens the subclass's createItemFragment, and tapping any other item
 * opens an ExploreDialogFragment for that category.
 */
package melnevex.libv3.ui.base.explore;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreCore;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.R;
import melnevex.libv3.discover.BaseContentFragment;

public abstract class ExploreBaseFragment extends BaseContentFragment {
    private final String keyExplore = "KEY_EXPLORE";
    private final String keyStackExplore = "KEY_STACK_EXPLORE";
    protected boolean isSubExplore = false;
    private ArrayAdapter<ExploreItems> adapter;
    private GridView gridView;
    /**
     * Read directly by the adapter. After applyItems, index 0 is always the synthetic header with
     * id -1.
     */
    private List<ExploreItems> items = new ArrayList();
    private ExploreItems parentItem;
    private View rootView;
    private ProgressBar progressBar;
    private String title;
    private int contentTypeValue;
    private com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener scrollListener;
    /**
     * Handed to createItemFragment. The subclasses shown here do not pass it on to the fragments
     * they create.
     */
    private RefreshCallback retryListener = new RefreshCallback() {
        @Override
        public void onRefresh() {
            requestRefresh();
        }
    };
    /**
     * Set by requestRefresh so that the next successful explore response first pops the whole back
     * stack and then shows the fresh list.
     */
    private boolean pendingRefresh;
    /**
     * Blocks a second top-level request and is passed down to nested fragments. Both success
     * callbacks set it to true.
     */
    private boolean loaded;

    @Override
    protected String getScreenName() {
        return null;
    }

    public abstract BaseAnalyticsFragment createItemFragment(ExploreItems exploreItems, RefreshCallback refreshCallback, boolean z);

    protected abstract int getPlaceholderRes();

    public abstract ContentType getContentType();

    public ExploreBaseFragment() {
        // getContentType is called before any subclass field is initialised, so overrides must
        // return a constant and not depend on instance state. All the subclasses shown here do so.
        this.contentTypeValue = getContentType().getIntValue();
    }

    public ExploreBaseFragment(ExploreItems items, boolean loaded) {
        this.isSubExplore = true;
        this.parentItem = items;
        this.contentTypeValue = getContentType().getIntValue();
        this.loaded = loaded;
    }

    private void showBrowseDialog(int id, String name) {
        // The id is put into a "?cat=" link and, for non-magazine types, parsed back out as the
        // category id with categoryTypeParam "categoryId". For example, id 42 gives link "?cat=42"
        // and categoryId "42". For magazines categoryTypeParam stays "" and categoryId is the same
        // "42". The isEmpty test always passes, since the link is never empty.
        String linkUrl = "?cat=" + id;
        String categoryTypeParam = "";
        String categoryId = "" + id;

        if (this.contentTypeValue != ContentType.MAGAZINE.getIntValue() && !TextUtils.isEmpty(linkUrl)) {
            String strStart = "?cat=";
            categoryId = linkUrl.substring(linkUrl.indexOf(strStart) + strStart.length());
            categoryTypeParam = "categoryId";
        }


        ExploreDialogFragment dlg = ExploreDialogFragment.newInstance(name, ExploreDialogFragment.maxItems, linkUrl, categoryId, categoryTypeParam, getContentType(), null);
        // Every browse dialog receives the listener held in the ExploreListenerHolder singleton at
        // the moment it opens.
        dlg.setListener(ExploreListenerHolder.getInstance().getListener());
        dlg.show(getActivity().getSupportFragmentManager(), "BROWS");

    }

    private void showAllBrowseDialog(String name) {
        // A null link and category id "-1" request the unfiltered list for this content type.
        ExploreDialogFragment dlg = ExploreDialogFragment.newInstance(name, ExploreDialogFragment.maxItems, null, "-1", null, getContentType(), null);
        dlg.setListener(ExploreListenerHolder.getInstance().getListener());
        dlg.show(getActivity().getSupportFragmentManager(), "BROWS");
    }

    private void popAllFragments() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // popBackStack only queues a pop, so the count does not shrink during the loop and one pop
        // is queued per entry. For example, three entries give three pops.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.Km);
        setupGrid(view);
        // The progress bar shows only while the list is empty. A view rebuilt after items have
        // arrived starts without the spinner.
        if (items != null && items.size() > 0) {
            setLoading(false);
        } else {
            setLoading(true);
        }
    }

    private void setupGrid(View layout) {
        gridView = layout.findViewById(R.id.Z8);
        // The listener must be set before onCreateView runs, because the grid reads it only here.
        if (scrollListener != null) {
            gridView.setOnScrollListener(scrollListener);
        }
        // The adapter gets no items of its own. getCount and getView read the fragment's items
        // list, so changing that list and calling notifyDataSetChanged is enough to update the
        // grid.
        adapter = new ArrayAdapter<ExploreItems>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new ExploreItemView(ExploreBaseFragment.this.getActivity());
                }
                ((ExploreItemView) convertView).setInfo(items.get(position));

                // Rows alternate between two greys by position parity: even rows are lighter, odd
                // rows darker.
                if (position % 2 == 0) {
                    convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                }
                try {
                    // Position 0 is the header. It has no check mark, and its click goes to the
                    // "All" dialog at the top level or to the parent category's dialog at a sub
                    // level.
                    if (position == 0) {
                        ((ExploreItemView) convertView).hideCheckMark();
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ExploreBaseFragment.this.isSubExplore || ExploreBaseFragment.this.parentItem == null) {
                                    ExploreBaseFragment.this.showAllBrowseDialog("All");
                                } else {
                                    ExploreBaseFragment.this.showBrowseDialog(ExploreBaseFragment.this.parentItem.getmId(), ExploreBaseFragment.this.parentItem.getmName());
                                }
                            }
                        });
                    } else if (items.get(position).getmSubcategoryCount() > 0) {
                        ((ExploreItemView) convertView).showCheckMark();
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is captured when the row is bound. The item is
                                // looked up again in items when the row is clicked.
                                showSubcategories(items.get(position));
                            }
                        });
                    } else {
                        ((ExploreItemView) convertView).hideCheckMark();
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBrowseDialog(items.get(position).getmId(), items.get(position).getmName());
                            }
                        });
                    }
                } catch (Exception e) {
                    ((ExploreItemView) convertView).hideCheckMark();
                }
                return convertView;
            }
        };
        gridView.setAdapter(adapter);
    }

    private void requestRefresh() {
        // The flag must be set before the request so that the success callback sees it and clears
        // the back stack.
        pendingRefresh = true;
        requestExplore();
    }

    private void applyItems(List<ExploreItems> list) {
        setLoading(false);
        items.clear();
        items.addAll(list);
        // The header uses the parent's icon at a sub level and the subclass placeholder at the top
        // level. Its name is the title read in onStart. For example, five results produce six
        // rows.
        ExploreItems headerItem = new ExploreItems();
        if (isSubExplore && parentItem != null) {
            headerItem.setIconUrl(parentItem.getmIconUrl());
        } else {
            headerItem.setImageRes(getPlaceholderRes());
        }
        headerItem.setId(-1);
        headerItem.setName(title);
        items.add(0, headerItem);
        // The adapter is notified only when the fragment is attached and visible.
        if (!isDetached() && isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setLoading(final boolean loading) {
        // Nothing happens when the fragment is detached or hidden. Exceptions are swallowed,
        // including when getActivity returns null.
        if (!isDetached() && isVisible()) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private void showSubcategories(ExploreItems items) {
        // The subclasses shown wrap a new fragment of their own type for this item in an
        // InfoDialog and show it under the same "BROWS" tag as the browse dialogs.
        BaseAnalyticsFragment frag = createItemFragment(items, retryListener,loaded);
        frag.show(getActivity().getSupportFragmentManager(), "BROWS");
    }

    private void requestExplore() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestExplore(contentTypeValue);
        // The cache key is the top-level key string plus the content type value, so each content
        // type has its own cached list.
        getBaseActivity().getSpiceManager().loadWithCache(request, "KEY_EXPLORE" + contentTypeValue, -1, new ResultCallback<ExploreCore>() {
            @Override
            public void onRequestSuccess(ExploreCore result) {
                loaded = true;
                if (pendingRefresh) {
                    pendingRefresh = false;
                    popAllFragments();
                }
                applyItems(result.getData().getList());
            }

            @Override
            public void onRequestFailure(ErrorData error) {

            }
        });
    }

    private void requestSubExplore(int id) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestSubExplore(id, contentTypeValue);
        // The cache key for sub levels is built from the parent category id only.
        getBaseActivity().getSpiceManager().loadWithCache(request, "KEY_STACK_EXPLORE" + id, -1, new ResultCallback<ExploreCore>() {
            @Override
            public void onRequestSuccess(ExploreCore result) {
                loaded = true;
                if (pendingRefresh) {
                    pendingRefresh = false;
                    popAllFragments();
                }
                applyItems(result.getData().getList());
            }

            @Override
            public void onRequestFailure(ErrorData error) {

            }
        });
    }

    @Override
    protected void loadInitialData() {
        // A sub level requests data on every call. The top level requests only while loaded is
        // false, and sets loaded right away so that a second call before the response does not
        // start another request.
        if (isSubExplore) {
            if (parentItem != null) {
                requestSubExplore(parentItem.getmId());
            }
        } else if (!loaded) {
            requestExplore();
            loaded = true;
        }
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so bindViews and setupGrid run once for the life
        // of the fragment object.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.p9, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Resumes the image loader paused by onStop before the grid draws again.
        ImageLoader.getInstance().resume();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header row takes this title the next time applyItems runs.
        title = getString(R.string.B);
    }

    @Override
    public void onStop() {
        // Stops the shared image loader while the fragment is not visible.
        ImageLoader.getInstance().stop();
        super.onStop();
    }

    public void setScrollListener(com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
