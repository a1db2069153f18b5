/*
 * Shows one group of catalog magazines either as an endless horizontal strip or, for the SKILLLANE
 * content type, as a grid capped at two rows. Both constructors inflate the same layout, fix the
 * skill-lane mode and then call initViews, which builds one ArrayAdapter over the shared magazines
 * list and attaches it to whichever view that mode selects. Callers must call getMagazineList
 * before setList, because only getMagazineList binds the title view, the shop layout and the sort
 * button. setList then swaps in a group's data, rebuilds the adapter and jumps the strip to its
 * middle, and the sort button hands the group back either to a deep link or to the group callback
 * with the row index.
 */
package melnevex.libv3.buffet.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.ListMagazine;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineGroupInfo;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.libv3.R;
import melnevex.libv3.buffet.itemview.DiscoverItemView;
import melnevex.libv3.buffet.itemview.SkillLaneItemView;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.download.callback.DownloadListenerHolder;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.download.callback.MagazineGroupCallback;
import melnevex.libv3.servicemanager.FontManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.book.FeatureBookItemViewServiceV4;
import melnevex.libv3.utilities.DeepLinkLauncher;
import melnevex.libv3.verticalhorizontallistview.FeatureBookAdapter;

import org.lucasr.twowayview.TwoWayView;

public class GalleryShopFeature extends LinearLayout {
    private TwoWayView magazineList;
    protected ContentType contentType;
    protected DisplayImageOptions imageOptions = AppConfig.getInstance().getStorageHelper().getDisplayImageOptions(R.drawable.discover_cover_default);
    private Handler handler = new Handler();
    private Activity activity;
    private TextView titleView;
    private TextView sortButton;
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    private MagazineActions quickActionListener;
    private ArrayAdapter<MagazineInfo> adapter;
    private int scrollOffset;
    private LinearLayout shopLayout;
    /**
     * Starts empty, so the adapter reports zero items until setList supplies a group; the adapter,
     * the sort button and setList all read this one reference.
     */
    private List<? extends MagazineInfo> magazines = new ArrayList<>();
    /**
     * How many times the horizontal strip repeats the list: with 6 magazines the adapter reports
     * 6000 positions.
     */
    private int loopMultiplier = 1000;
    private FeatureBookAdapter horizontalList;
    private boolean isSkillLane;
    private MagazineGroupCallback listener;
    private MagazineGroupInfo groupInfo;
    private String title;
    private GridView gridView;
    /**
     * Only the Activity constructor sets this, and the skill-lane sort button reads its activity,
     * so that mode depends on that constructor.
     */
    private Fragment fragment;
    /**
     * Row number handed back through onGroupLoaded when the sort button is pressed; set by
     * setCurrentRowGallery.
     */
    private int rowIndex;

    public GalleryShopFeature(Context context, MagazineGroupCallback listener,MagazineActions quickActionListener,ContentType contentType) {
        super(context);
        this.listener = listener;
        this.quickActionListener = quickActionListener;
        this.contentType =contentType;
        if (context instanceof Activity) this.activity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gallery_shop_feature_layout, this, true);
        // isSkillLane has to be set before initViews, since initViews uses it to decide whether
        // the grid or the horizontal strip gets the adapter.
        if(contentType==ContentType.SKILLLANE){
            isSkillLane = true;
        }
        initViews();
    }
    /**
     * Same setup as the Context constructor, but also keeps the fragment that the skill-lane sort
     * button needs.
     */
    public GalleryShopFeature(Activity activity, MagazineGroupCallback listener,MagazineActions quickActionListener,ContentType contentType, Fragment fragment) {
        super(activity);
        this.fragment = fragment;
        this.listener = listener;
        this.quickActionListener = quickActionListener;
        this.contentType =contentType;
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gallery_shop_feature_layout, this, true);
        if(contentType==ContentType.SKILLLANE){
            isSkillLane = true;
        }

        initViews();

    }

    /**
     * Makes a fresh item view when the adapter has no recycled one; its kind must match the cast
     * getView later applies to recycled views in the same mode.
     */
    protected View createItemView() {
        if (isSkillLane)
            return new SkillLaneItemView(activity, contentType.getIntValue());
        else
            return new DiscoverItemView(activity, contentType.getIntValue());
    }

    /**
     * Runs from each constructor and again on every setList, each time building a new adapter and
     * reattaching it, so getAdapter returns only the latest instance.
     */
    private void initViews() {
        magazineList = (TwoWayView) findViewById(R.id.magazine_list);
        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new ArrayAdapter<MagazineInfo>(getContext(), 0) {
            @Override
            public MagazineInfo getItem(int position) {
                // Wraps any position back into the list: with 5 magazines, position 2503 gives
                // index 3. This relies on getCount being zero for an empty list, since the modulo
                // would otherwise divide by zero.
                return magazines.get(position % magazines.size());
            }

            @Override
            public int getCount() {
                if (isSkillLane) {
                    // The skill-lane grid shows at most two full rows: on a phone with 2 columns,
                    // 7 magazines yield 4 cells and 3 magazines yield 3.
                    if (magazines.size() >= getColumnCount() * 2)
                        return getColumnCount() * 2;
                    else
                        return magazines.size();
                } else
                    // The list is repeated so the horizontal gallery can scroll endlessly.
                    return magazines.size() * loopMultiplier;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Before Lollipop the strip binds a plainly inflated layout by hand instead of the
                // item view classes; skill-lane cells always use the item views.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isSkillLane) {
                    if (convertView == null)
                        convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buffet_feature_book_item_service_v3, parent, false);
                    final MagazineInfo item = getItem(position);
                    TextView titleView = (TextView) convertView.findViewById(R.id.txt_book_title);
                    TextView subTitleView = (TextView) convertView.findViewById(R.id.txt_book_sub_title);
                    V3BookImageViewCustom cover = (V3BookImageViewCustom) convertView.findViewById(R.id.img_book_cover);
                    ImageView actionButton = (ImageView) convertView.findViewById(R.id.img_action_button);
                    LinearLayout ftCoverLayout = (LinearLayout) convertView.findViewById(R.id.ll_ft_cover);
                    // A new actions object on every bind ties the cover tap to the item now shown
                    // in this recycled row, not the one it showed before.
                    final ShopItemActions actions = new ShopItemActions(AppConfig.getInstance().getContext(), actionButton, contentType.getIntValue(), item, activity);
                    ftCoverLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.canPerformAction()){
                                actions.setOwnershipChecker(quickActionListener);
                                actions.show();
                            }
                        }
                    });
                    titleView.setText(item.getTitle());
                    subTitleView.setText(item.getSubTitle());
                    // The cover stripe is chosen by comparing the item's permission level with the
                    // signed-in account's level, plus the item's own flag.
                    int levelPermission = item.getPermissionLevel();
                    int levelUser = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
                    cover.setStripperBuffet(levelPermission, levelUser, item.isDisney());
                    // Clears the recycled row's old bitmap so it is not shown while Glide loads
                    // the new cover.
                    cover.setImageBitmap(null);
                    Glide.with(getContext()).load(item.getImageUrl()).asBitmap().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(cover);
                } else {
                    // Recycled views are reused as they are; the branch below casts them to the
                    // same kind createItemView produced for this mode.
                    if (convertView == null) convertView = createItemView();
                    if (isSkillLane) {
                        ((SkillLaneItemView) convertView).setQuickActionListener(quickActionListener);
                        ((SkillLaneItemView) convertView).setInfo(getItem(position));
                    } else {
                        ((DiscoverItemView) convertView).setQuickActionListener(quickActionListener);
                        ((DiscoverItemView) convertView).setInfo(getItem(position));
                    }
                }
                return convertView;
            }
        };


        // In skill-lane mode only the grid gets the adapter and becomes visible; the horizontal
        // strip is left without one.
        if (isSkillLane) {
            gridView.setNumColumns(getColumnCount());
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    quickActionListener.isNetworkAvailable();
                    MagazineInfo item = (MagazineInfo) adapter.getItem(position);
                    // Tapping a grid cell opens the item directly through the shared download
                    // listener, using the adapter's item at that position.
                    DownloadListenerHolder.getInstance().getListener().openMagazine(contentType.getIntValue(), item.getMagazineCode(), item);
                }
            });
        } else {
            // Row clicks on the strip do nothing here; in the pre-Lollipop layout the cover's own
            // click listener opens the actions menu instead.
            magazineList.setAdapter(adapter);
            magazineList.setOrientation(TwoWayView.Orientation.HORIZONTAL);
            magazineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            magazineList.setOnScrollListener(new TwoWayView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(TwoWayView twoWayView, int newState) {

                }

                @Override
                public void onScroll(TwoWayView twoWayView, int first, int visibleCount, int totalCount) {
                    // scrollOffset holds the total count reported on the last scroll, not a pixel
                    // offset. setList does not use it when it picks the start position.
                    scrollOffset = totalCount;
                }
            });
        }


    }


    /**
     * Stores the row index that the sort button reports back to the group callback.
     */
    public void setCurrentRowGallery(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    ;


    @Override
    public void computeScroll() {
        // Delegates scroll computation to the strip rather than to this container.
        magazineList.computeScroll();
    }

    /**
     * Besides returning the strip, this binds the title, the shop layout and the sort button;
     * setList and setLayoutShopFeature depend on those fields, so it must run first. Calling it
     * again looks the views up again and replaces the click listener.
     */
    public TwoWayView getMagazineList() {
        shopLayout = (LinearLayout) findViewById(R.id.shop_feature_layout);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(FontManager.getInstance().getBoldTypeface());
        titleView.setText(title);
        // Asks the parent views not to intercept touch events; under the Android contract this
        // holds only until the current gesture ends.
        this.requestDisallowInterceptTouchEvent(true);

        sortButton = (TextView) findViewById(R.id.sort);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skill-lane groups open the group's sort link through the stored fragment's
                // activity; other groups wrap the current magazines in a new ListMagazine and pass
                // them back with the title and row index.
                if (isSkillLane) {
                    DeepLinkLauncher.openLink(
                            fragment.getActivity(),
                            802,
                            groupInfo.getSortLinkUrl(),
                            groupInfo.getDisplayText(),
                            contentType.getIntValue(),
                            false);
                } else if (listener != null){
                    ListMagazine listMagazine = new ListMagazine();
                    listMagazine.setList(magazines);
                    listener.onGroupLoaded(groupInfo, listMagazine,title, rowIndex);
                }
            }
        });

        return magazineList;
    }

    protected int getColumnCount() {
        // Tablets read the column count from resources, phones always use 2; the same count also
        // sets the skill-lane cap of two rows.
        if (app.config.AppFeatureFlags.isTablet) return getResources().getInteger(R.integer.column_count);
        else return 2;
    }

    /**
     * Returns a book adapter whose items use the buffet cover grid layout and that has price
     * fetching turned on.
     */
    protected FeatureBookAdapter createBookList(FragmentActivity activity, SpiceManager spiceManager, ContentActions2.ContentActionsBuilder actionsBuilderBook) {
        return new FeatureBookAdapter(activity, spiceManager, actionsBuilderBook) {
            @Override
            protected View createItemView(FragmentActivity activity, SpiceManager spiceManager, ContentActions2.ContentActionsBuilder actionsBuilder, int position) {
                return new FeatureBookItemViewServiceV4(activity, spiceManager, actionsBuilder, position) {
                    @Override
                    protected int getLayoutId() {
                        return R.layout.book_cover_grid_buffet;
                    }
                };
            }
        }.setFetchPrices(true);
    }

    public void invalidateData() {
        // Tells attached views the data is no longer valid, unlike refreshData, which only signals
        // a change.
        adapter.notifyDataSetInvalidated();
    }

public void setLayoutShopFeature(boolean isShow){
    // Does nothing until getMagazineList has looked up the shop layout.
    if (shopLayout != null){
        if(isShow){
            shopLayout.setVisibility(View.VISIBLE);
        }else {
            shopLayout.setVisibility(View.GONE);
        }
    }
}
    /**
     * Requires getMagazineList to have run first, because it writes to titleView.
     */
    public void setList(MagazineGroupInfo magazineGroupInfo) {
        if (isSkillLane)
            contentType = ContentType.SKILLLANE;

        groupInfo = magazineGroupInfo;
        magazines = magazineGroupInfo.getListMagazine();
        title = magazineGroupInfo.getDisplayText();
        titleView.setText(groupInfo.getDisplayText());
        // Rebuilding here attaches a new adapter, so an adapter obtained earlier from getAdapter
        // no longer feeds the views.
        initViews();



        // The strip then jumps to loopMultiplier / 2 * size: with 5 magazines that is 2500, which
        // wraps to index 0, so the first magazine shows with 2500 positions of scroll room on each
        // side.
        adapter.notifyDataSetChanged();
        groupInfo.getListMagazine().size();
        // Start near the middle of the repeated list.
        magazineList.setSelection(loopMultiplier / 2 * magazines.size());


    }

    public ArrayAdapter<MagazineInfo> getAdapter() {
        return adapter;
    }

    public void refreshData() {
        // Signals the current adapter that the data changed, so visible rows bind again.
        adapter.notifyDataSetChanged();
    }
}
