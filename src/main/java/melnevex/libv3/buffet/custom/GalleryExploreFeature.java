/*
 * Shows a horizontal gallery of explore items that scrolls as if endless, with a header whose
 * explore button loads the explore list and opens it in a dialog. The adapter repeats the list
 * repeatCount times and maps each position back with a modulo, and setList starts the selection
 * mid-range. The request manager starts on the first dialog request and stops on detach.
 * initHeader binds the header views and must run before setList, which writes the title.
 */
package melnevex.libv3.buffet.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreCore;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.lib.ookbeeme.service.catalogapi.ListExplore;
import melnevex.lib.ookbeeme.service.catalogapi.ListSkillLaneExplore;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineGroupInfo;
import melnevex.lib.ookbeeme.service.catalogapi.SkillLaneExploreCore;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.itemview.ExploreDiscoverItemView;
import melnevex.libv3.download.callback.MagazineGroupCallback;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.servicemanager.FontManager;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.ui.base.explore.ExploreDialogFragment;
import melnevex.libv3.ui.base.explore.MagazineListDialog;

import org.lucasr.twowayview.TwoWayView;

public class GalleryExploreFeature extends LinearLayout {
    public static final String DIALOG_TAG = "BROWSE";
    /**
     * Cache key prefix, joined to the content type's int value: a value of 3 gives
     * KEY_STACK_EXPLORE_3.
     */
    protected final String stackKey = "KEY_STACK_EXPLORE";
    private int currentRow;
    private TextView exploreButton;
    private MagazineGroupCallback exploreCallback;
    /**
     * Adapter data; setList replaces it with the group's list.
     */
    private List<? extends ExploreItems> items = new ArrayList<ExploreItems>();
    private List<ExploreItems> allItems = new ArrayList<ExploreItems>();
    private TextView titleText;
    private ArrayAdapter<ExploreItems> galleryAdapter;
    private TwoWayView galleryView;
    private LinearLayout shopLayout;
    private MagazineActions quickActionListener;
    private Fragment fragment;
    private String exploreTitle;
    /**
     * Holds the spice manager used for explore requests; it is started on demand with the
     * fragment's activity.
     */
    private ServiceObserveManager requestManager = new ServiceObserveManager();
    private MagazineGroupInfo groupInfo;
    /**
     * How many times the list repeats in the adapter; setList also uses it to pick the starting
     * selection.
     */
    private int repeatCount = 1000;
    private int scrollOffset;
    protected ContentType contentType;
    protected DisplayImageOptions imageOptions;

    /**
     * The header views stay unbound until initHeader runs; the fragment supplies the activity for
     * requests and for showing the dialog.
     */
    public GalleryExploreFeature(Context context, MagazineGroupCallback exploreCallback, MagazineActions quickActionListener, ContentType contentType, Fragment fragment) {
        super(context);
        imageOptions = AppConfig.getInstance().getStorageHelper().getImageOptions(ResourceIds.DrawableIds.explore_item_placeholder);
        this.fragment = fragment;
        this.exploreCallback = exploreCallback;
        this.quickActionListener = quickActionListener;
        this.contentType = contentType;
        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.gallery_explore_feature, this, true);
        setupGallery();
    }

    /**
     * The dialog is created first but filled and shown only in the success callback. SkillLane
     * content uses the returned list as it is. Other types get a header item, named from a string
     * resource, before the returned items. Nothing is shown on failure.
     */
    private void openExploreDialog(String currentTab) {
        final MagazineListDialog dialog = MagazineListDialog.newInstance(currentTab, ExploreDialogFragment.maxItems, null, "-1",
                null, contentType, null);
        // Once started, the manager keeps running across clicks until onDetachedFromWindow stops
        // it.
        if (!requestManager.getSpiceManager().isStarted()) {
            requestManager.getSpiceManager().start(fragment.getActivity());
        }
        if (contentType == ContentType.SKILLLANE) {
            SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestSkillLaneExplore(contentType.getIntValue());
            requestManager.getSpiceManager().loadWithCache(request, stackKey + "_" + contentType.getIntValue(), -1, new ResultCallback<SkillLaneExploreCore>() {
                @Override
                public void onRequestSuccess(SkillLaneExploreCore result) {
                    List<ExploreItems> items;
                    items = ((ListSkillLaneExplore) result.getData()).getList();
                    // The result can arrive after the fragment has lost its activity, and then no
                    // dialog is shown.
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    dialog.setItems(items);
                    dialog.setListener(quickActionListener);
                    dialog.show(fragment.getActivity().getSupportFragmentManager(), DIALOG_TAG);
                }

                @Override
                public void onRequestFailure(ErrorData data) {

                }
            });
        } else {
            SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestExplore(contentType.getIntValue());
            requestManager.getSpiceManager().loadWithCache(request, stackKey + "_" + contentType.getIntValue(), -1, new ResultCallback<ExploreCore>() {
                @Override
                public void onRequestSuccess(ExploreCore result) {
                    List<ExploreItems> items = new ArrayList<ExploreItems>();
                    ExploreItems item = new ExploreItems();
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    item.setName(fragment.getActivity().getString(ResourceIds.StringIds.explore_header_item));
                    items.add(item);
                    items.addAll(((ListExplore) result.getData()).getList());
                    dialog.setItems(items);
                    dialog.setListener(quickActionListener);
                    dialog.show(fragment.getActivity().getSupportFragmentManager(), DIALOG_TAG);
                }

                @Override
                public void onRequestFailure(ErrorData data) {

                }
            });
        }
    }

    /**
     * The count is list size times repeatCount, so 5 items give 5000 positions. getItem maps a
     * position back by modulo: 2503 % 5 = 3. An empty list gives a count of zero.
     */
    private void setupGallery() {
        galleryView = (TwoWayView) findViewById(ResourceIds.ViewIds.gallery_view);
        galleryAdapter = new ArrayAdapter<ExploreItems>(this.getContext(), 0) {
            @Override
            public ExploreItems getItem(int position) {
                return items.get(position % items.size());
            }

            @Override
            public int getCount() {
                return items.size() * repeatCount;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast needs createItemView to return an ExploreDiscoverItemView, which any
                // override must keep.
                if (convertView == null) {
                    convertView = createItemView();
                }
                ExploreDiscoverItemView itemView = (ExploreDiscoverItemView) convertView;
                itemView.setQuickActionListener(quickActionListener);
                itemView.setInfo(getItem(position));
                return convertView;
            }
        };
        galleryView.setAdapter(galleryAdapter);
        galleryView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener gets no position or item.
                quickActionListener.onExploreItemClick();
                ExploreItems artist = galleryAdapter.getItem(i);
            }
        });
        galleryView.setOnScrollListener(new TwoWayView.OnScrollListener() {
            @Override
            public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This stores totalItemCount, not a scroll position; setList does not use it when
                // it picks the starting selection.
                scrollOffset = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(TwoWayView view, int scrollState) {

            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        // The manager is running only if a dialog request started it; it is stopped before the
        // detach.
        if (requestManager.getSpiceManager().isStarted()) {
            requestManager.getSpiceManager().shouldStop();
        }
        super.onDetachedFromWindow();
    }

    protected View createItemView() {
        ExploreDiscoverItemView itemView = new ExploreDiscoverItemView(getContext(), contentType, fragment);
        return itemView;
    }

    @Override
    public void computeScroll() {
        galleryView.computeScroll();
    }

    /**
     * Sets the bold title font and the current title, and wires the explore button to open the
     * dialog with Explore as the current tab. It returns the gallery for the caller's use. Until
     * it runs, setLayoutShopFeature does nothing and setList cannot write the title.
     */
    public TwoWayView initHeader() {
        shopLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.shop_layout);
        titleText = (TextView) findViewById(ResourceIds.ViewIds.title_text);
        titleText.setTypeface(FontManager.getInstance().getBoldTypeface());
        titleText.setText(exploreTitle);
        // Sets the disallow-intercept flag on this layout and passes it up its parents.
        this.requestDisallowInterceptTouchEvent(true);
        exploreButton = (TextView) findViewById(ResourceIds.ViewIds.explore_button);
        exploreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openExploreDialog("Explore");
            }
        });
        return galleryView;
    }

    public ArrayAdapter<ExploreItems> getAdapter() {
        return galleryAdapter;
    }

    /**
     * Invalidated marks the data as no longer valid; notifyDataChanged asks the gallery to rebind
     * its views.
     */
    public void notifyDataInvalidated() {
        galleryAdapter.notifyDataSetInvalidated();
    }

    public void notifyDataChanged() {
        galleryAdapter.notifyDataSetChanged();
    }

    public void setCurrentRowGallery(int currentRow) {
        this.currentRow = currentRow;
    }

    public void setLayoutShopFeature(boolean shopLayoutVisibility) {
        if (shopLayout != null) {
            if (shopLayoutVisibility) {
                shopLayout.setVisibility(View.VISIBLE);
            } else {
                shopLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the gallery data and resets the title to Explore; titleText must already be bound
     * by initHeader. An empty list leaves the selection at 0.
     */
    public void setList(MagazineGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        items = groupInfo.getList();
        allItems = groupInfo.getList();
        exploreTitle = "Explore";
        titleText.setText(exploreTitle);
        galleryAdapter.notifyDataSetChanged();
        // Selection starts near the middle of the repeated range so the user can scroll both ways:
        // with 5 items, that is 1000/2*5 = 2500.
        galleryView.setSelection(repeatCount / 2 * items.size());
    }
}
