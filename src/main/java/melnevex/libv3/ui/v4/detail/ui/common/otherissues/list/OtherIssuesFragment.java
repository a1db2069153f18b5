/*
 * A dialog fragment that shows a grid of shop items and opens an item's detail when it is tapped.
 * newInstance stores the content type in the arguments and copies the items into the issues list,
 * which the lazily built adapter receives when it is created. onViewCreated attaches that adapter
 * to the grid. onStart starts the request manager and builds the action handler that the click
 * listeners use, and onStop asks the manager to stop.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import common.concurrent.task.BackgroundTask;
import melnevex.lib.analytic.ManagedDialogFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.shop.adapter.ShopAdapter;
import melnevex.libv3.shop.item.ShopItem;
import melnevex.libv3.ui.feature.FeatureItem;

public class OtherIssuesFragment extends ManagedDialogFragment {

    private RecyclerView recyclerView;
    private ContentActions2.ContentActionsBuilder issueActionHandler;
    private ShopAdapter adapter;
    /**
     * Shared by the adapter, the price fetcher and the action handler; started in onStart and
     * stopped in onStop.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private static final String contentTypeKey = "ARG_KEY_CONTENT_TYPE";
    private List<ShopItem> issues = new ArrayList<>();

    /**
     * Builds the adapter on the first call and returns the same instance afterwards, so
     * setupRecyclerView and the price callback work on one adapter.
     */
    private ShopAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ShopAdapter(getActivity(), spiceManager) {
                @Override
                public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);
                    // The listener reads holder.getAdapterPosition() at click time rather than the
                    // bound position, so it follows the item if the list shifts after binding.
                    // Each item must be a FeatureItem or the cast throws. issueActionHandler is
                    // set in onStart, before any click can arrive.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            issueActionHandler.showIssueDetail((FeatureItem) issues.get(holder.getAdapterPosition()));
                        }
                    });
                }
            };

            adapter.setItems(issues);
        }
        return adapter;
    }

    private void fetchPrices(List<ShopItem> shopItems){
        // An empty list starts no price request.
        if (shopItems.size() == 0) return;

        PaysbuyPriceFetcher.with(spiceManager).init(shopItems, new BackgroundTask.ResultCallback<Void>() {
            @Override
            public void onResult(Void result) {
                // Once prices are fetched, the whole grid is redrawn to show them.
                if (getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
            }
        }).start();
    }

    private void setupRecyclerView(View layout) {
        recyclerView = layout.findViewById(ResourceIds.ViewIds.other_issues_list);
        recyclerView.setHasFixedSize(true);
        // The column count comes from an integer resource, so it can differ per device
        // configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(ResourceIds.DimenIds2.other_issues_span_count)));
        recyclerView.setAdapter(getAdapter());
    }

    public static OtherIssuesFragment newInstance(List<ShopItem> issues, ContentType contentType) {
        Bundle args = new Bundle();
        OtherIssuesFragment fragment = new OtherIssuesFragment();
        // Only the content type's int value goes into the arguments; the issues are copied
        // straight into the new instance.
        args.putInt(contentTypeKey, contentType.getIntValue());
        fragment.setArguments(args);
        fragment.setIssues(issues);
        return fragment;
    }

    /**
     * Falls back to MAGAZINE when there are no arguments or when no value is stored under the key.
     */
    private ContentType getContentType() {
        if (getArguments() != null) {
            return ContentType.parseType(getArguments().getInt(contentTypeKey, ContentType.MAGAZINE.getIntValue()));
        }
        return ContentType.MAGAZINE;
    }

    /**
     * Clears and refills the existing list instead of replacing the field, so the list object
     * handed to the adapter stays the same one.
     */
    public void setIssues(List<ShopItem> originIssues) {
        issues.clear();
        issues.addAll(originIssues);
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void update(Observable o, Object arg) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragment_other_issues, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from starting an already running manager.
        if(!spiceManager.isStarted()) {
            spiceManager.start(getContext());
        }

        // Built once per fragment instance and reused across later onStart calls.
        if (issueActionHandler == null) {
            issueActionHandler = ContentActions2.builder(spiceManager, getActivity());
        }
    }

    @Override
    public void onStop() {
        // Only a started manager is asked to stop, matching the check in onStart.
        if(spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);
    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
