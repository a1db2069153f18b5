/*
 * Shows one explore category as a tile and opens the matching browse screen when it is tapped. The
 * constructor inflates the layout, and initViews caches the child views and wires the click.
 * setInfo must then bind an ExploreItems, because the click handler reads that item when it fires.
 * openCategory takes one of three paths: a SkillLane deep link, a cached subcategory request whose
 * result decides between a list dialog and an explore dialog, or an explore dialog built directly
 * from the category id. Each path records the same analytics event and shows its dialog under
 * TAG_BROWSE through the fragment's activity.
 */
package melnevex.libv3.buffet.itemview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreCore;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;
import melnevex.lib.ookbeeme.service.catalogapi.ListExplore;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.libv3.R;
import melnevex.libv3.download.callback.MagazineActions;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.base.explore.ExploreDialogFragment;
import melnevex.libv3.ui.base.explore.MagazineListDialog;
import melnevex.libv3.utilities.DeepLinkLauncher;

public class ExploreDiscoverItemView extends ObBaseItemView<ExploreItems> {

    /**
     * Fragment tag under which every dialog opened by this tile is shown.
     */
    public static final String TAG_BROWSE = "BROWSE";
    /**
     * Prefix of the request cache key; the content type number is appended, e.g.
     * "KEY_STACK_EXPLORE_3" for a type whose int value is 3.
     */
    protected final String stackKey = "KEY_STACK_EXPLORE";
    protected ItemViewHolder holder;
    protected ExploreItems item;
    protected MagazineActions quickActionListener;
    private Context context;
    private Fragment fragment;
    /**
     * Owns the request manager used for subcategory lookups; it is started lazily on the first
     * click that needs it.
     */
    private ServiceObserveManager stackManager = new ServiceObserveManager();
    private int contentTypeId;

    private MetaBookInfo metaBookInfo;
    private MetaMagazineInfo metaMagazineInfo;
    private ContentType contentType;
    private Context ownerContext;

    public ExploreDiscoverItemView(Context context, final ContentType contentType, final Fragment fragment) {
        super(context);
        this.fragment = fragment;
        this.ownerContext = context;
        this.contentType = contentType;
        this.contentTypeId = contentType.getIntValue();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation attaches the layout to this view, so initViews can find the children with
        // findViewById right after.
        inflater.inflate(getLayoutId(), this, true);
        initViews();
    }

    public void setQuickActionListener(final MagazineActions quickActionListener) {
        this.quickActionListener = quickActionListener;
    }

    @Override
    protected void initViews() {
        // On the first call the holder is built from the inflated children, and the title font is
        // loaded from assets and set bold; later calls take the holder stored as this view's tag
        // instead.
        if (holder == null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf");
            holder = new ItemViewHolder();
            holder.titleView = (TextView) findViewById(R.id.tvTitle);
            holder.titleView.setTypeface(tf, Typeface.BOLD);
            holder.coverView = (ImageView) findViewById(R.id.iconView);
            holder.containerView = (RelativeLayout) findViewById(R.id.frameContainer);
        }
        else {
            holder = (ItemViewHolder) this.getTag();
        }
        // The listener reads item only when the tap happens, so a tap before setInfo has bound an
        // item dereferences null.
        holder.containerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openCategory(ExploreDiscoverItemView.this.item.getmId(), item.getmName());
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.item_explore_all_view;
    }

    @Override
    public void setInfo(ExploreItems info) {
        item = info;
        // The title is upper-cased for display, e.g. "Comics" becomes "COMICS"; the stored item
        // keeps the original name, which openCategory receives.
        holder.titleView.setText(info.getmName().toUpperCase());
        loadIcon(info.getmIconUrl());
        this.onInfoBound();
    }

    /**
     * Hook called after the title and icon are bound; empty here so subclasses can add their own
     * binding.
     */
    protected void onInfoBound() {

    }

    private void openCategory(final int catId, final String name) {
        // SkillLane items skip the catalog and open their link URL through the deep link launcher.
        if (contentType == ContentType.SKILLLANE) {
            ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("shop-explore-item-click", "main-category", item.getmName(), findActivity());
            DeepLinkLauncher.openLink(fragment.getActivity(), DeepLinkLauncher.TYPE_WIDGET_SKILLLANE, item.getLinkUrl(), item.getmName(), contentType.getIntValue(), false);
        }
        else if (item.getmSubcategoryCount() > 0) {
            // The manager is started against the fragment's activity only if it is not already
            // running, so later clicks reuse it.
            if (!stackManager.getSpiceManager().isStarted()) {
                stackManager.getSpiceManager().start(fragment.getActivity());
            }

            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance()
                    .getUserClient()
                    .getCatalogApi()
                    .requestExploreSub(contentType.getIntValue(), item.getmId());
            // fetch the sub categories of this item
            stackManager.getSpiceManager().loadWithCache(request, stackKey + "_" + contentType.getIntValue(), -1L, new ResultCallback<ExploreCore>() {
                @Override
                public void onRequestSuccess(ExploreCore exploreCore) {
                    // A non-empty list opens a list dialog whose first row is a synthetic "show
                    // whole category" entry carrying the parent id, followed by the fetched
                    // subcategories; e.g. two subcategories give three rows.
                    if (((ListExplore) exploreCore.getData()).getList().size() != 0) {
                        MagazineListDialog dialog = MagazineListDialog.newInstance(item.getmName(), ExploreDialogFragment.maxItems, null, "-1", null, contentType, null);
                        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("shop-explore-item-click", "main-category", item.getmName(), findActivity());
                        List<ExploreItems> list = new ArrayList<>();
                        ExploreItems items = new ExploreItems();
                        items.setName(ExploreDiscoverItemView.this.fragment.getActivity().getString(R.string.show_whole_category));
                        items.setId(catId);
                        list.add(items);
                        list.addAll(((ListExplore) exploreCore.getData()).getList());
                        dialog.setItems(list);
                        dialog.setListener(quickActionListener);
                        dialog.setShowAll(true);

                        dialog.show(ExploreDiscoverItemView.this.fragment.getActivity().getSupportFragmentManager(), TAG_BROWSE);
                    }
                    else {
                        // An empty subcategory list falls back to the explore dialog filtered by
                        // w. For non-magazine types the id is cut back out of w after the
                        // five-character "?cat=" prefix, so catId 12 gives w "?cat=12", catIds
                        // "12" and param "categoryId", while magazines get an empty param.
                        String w = "?cat=" + catId;
                        String catIds = catId + "";
                        String param = "";
                        if (contentTypeId == ContentType.MAGAZINE.getIntValue() || TextUtils.isEmpty(w)) {
                            param = "";
                            catIds = catId + "";
                        }
                        else {
                            param = "categoryId";
                            catIds = w.substring(w.indexOf("?cat=") + 5);
                        }
                        ((AnalyticsApplication) AppConfig.getInstance().getContext()).trackEventNoValue("shop-explore-item-click", "main-category", item.getmName(), findActivity());

                        ExploreDialogFragment exploreDialog = ExploreDialogFragment.newInstance(name, ExploreDialogFragment.maxItems, w, catIds, param, contentType, null);
                        exploreDialog.setListener(quickActionListener);
                        exploreDialog.show(fragment.getActivity().getSupportFragmentManager(), TAG_BROWSE);
                    }
                }

                @Override
                public void onRequestFailure(ErrorData errorData) {
                }
            });
        }
        else {
            // Without subcategories the filter is built here. For "All", w stays empty for
            // magazines and becomes the sentinel "?cat=-1" with catIds "-1" for other types; any
            // other name gets "?cat=" plus its id.
            String w = "";
            String catIds = catId + "";
            if (!name.equals("All")) {
                w = "?cat=" + catId;
                catIds = catId + "";
            }
            String param = "";
            // Magazines are queried without a parameter name; other types send the id as
            // "categoryId".
            if (contentTypeId == ContentType.MAGAZINE.getIntValue()) {
                param = "";
            }
            else {
                param = "categoryId";
                if (name.equals("All")) {
                    w = "?cat=-1";
                    catIds = "-1";
                }
                else {
                    if (!TextUtils.isEmpty(w)) {
                        catIds = w.substring(w.indexOf("?cat=") + 5);
                    }
                    else {
                        param = "";
                    }
                }
            }
            ((AnalyticsApplication) AppConfig.getInstance()
                    .getContext()).trackEventNoValue("shop-explore-item-click", "main-category", item.getmName(), findActivity());

            ExploreDialogFragment exploreDialog = ExploreDialogFragment.newInstance(name, ExploreDialogFragment.maxItems, w, catIds, param, contentType, null);
            exploreDialog.setListener(quickActionListener);
            exploreDialog.show(fragment.getActivity().getSupportFragmentManager(), TAG_BROWSE);
        }
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity; e.g. a ContextThemeWrapper
     * around an Activity yields that Activity. It returns null if the chain ends without one. The
     * result is passed to every analytics event.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void loadIcon(final String url) {
        // Clearing first keeps a reused tile from showing its previous icon while the new one
        // loads; a null URL shows the placeholder instead.
        holder.coverView.setImageBitmap(null);
        if (url != null) {
            Glide.with(this.getContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .animate(android.R.anim.fade_in)
                    .into(holder.coverView);
        }
        else {
            holder.coverView.setImageResource(R.drawable.placeholder);
        }
        holder.coverView.setBackgroundResource(R.drawable.transparent);
    }

    /**
     * Caches the three child views so binding does not look them up again.
     */
    static class ItemViewHolder {
        private TextView titleView;
        private ImageView coverView;
        private RelativeLayout containerView;
    }
}
