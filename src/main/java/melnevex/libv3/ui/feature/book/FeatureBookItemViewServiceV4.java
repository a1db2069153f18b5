/*
 * Renders one feature-list row for a FeatureItem: a cover with an optional coloured strip, title,
 * description, price and rating, plus a popup action menu. setInfo fills the views and keeps the
 * item and its issue code. A click on the row or on its menu button opens showMenu, which builds
 * the menu from the content type, an access check and the item's purchased flag, and may have
 * ContentActions2 check the wish-list state. shareMenuListener turns the chosen action id into a
 * tracked call on the ContentActionsBuilder, and several of those calls require a registered user
 * session.
 */
package melnevex.libv3.ui.feature.book;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.analytics.ItemClickTracker;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.utilities.LibraryUtils;

public class FeatureBookItemViewServiceV4 extends ObBaseItemView<FeatureItem> {

    private SpiceManager spiceManager;
    private ViewHolder holder;
    private String itemCode;
    private FragmentActivity activity;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime, shared by the menu button
     * and the row.
     */
    private long lastClickTime = 0;
    private ContentActions2.ContentActionsBuilder contentActions;
    private final ItemClickTracker clickTracker;
    private int contentType;
    private String issueCode = "";
    /**
     * Row position set by setPositionInfo; only the add-to-wish-list action passes it on.
     */
    private int position;
    private FeatureItem item;
    private boolean pendingLoad = true;
    private int count = 0;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ignore clicks that follow the previous one within a second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
            if (view.getId() == ResourceIds.ViewIds.btn_menu) {
                showMenu(view);
            } else if (view.getId() == ResourceIds.ViewIds.item_container) {
                // A tap anywhere on the row opens the same menu, anchored to the menu button
                // rather than to the row.
                showMenu(holder.menuButton);
            }
        }
    };

    private void showMenu(View view) {
        boolean accessdenial;
        // Access is checked for this row's content type and the issueCode stored by setInfo, using
        // the current profile's user id. The result goes to FeatureMenuBuilder along with the
        // item's purchased flag.
        accessdenial = LibraryUtils.getInstance2().checkAccessWithContext(
                getContext()
                , contentType
                , issueCode
                , UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
        ActionMenu popupMenu = new ActionMenu(getContext(), 1, ResourceIds.LayoutIds.popup_action_menu);
        popupMenu.setCancelable(false);

        popupMenu.setItemClickListener(shareMenuListener);
        popupMenu.setRootItems(FeatureMenuBuilder.buildMenuItems(getContext(),
                contentType, accessdenial, item.isPurchased()));
        popupMenu.showAtAnchor(view);

        // The wish-list check runs after show(), so the menu is already visible when checkWishStatus
        // gets it; it is skipped for the guest id, when wish lists are switched off, when logged
        // out, and for DISNEYBOOK items.
        if (!SettingManager.getInstance().getListener().getCurrentUserId().equals(getResources().getString(ResourceIds.StringIds.guest_user_id))
                && AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.wish_list_enabled)
                && UserSessionManager.getInstance().getUserSession().isRegistered()

                && (contentType != ContentType.DISNEYBOOK.getIntValue())) {
            contentActions.checkWishStatus(item, popupMenu);
        }

    }

    /**
     * Handles each selection from the popup built in showMenu, reading the item, contentType and
     * activity fields set when the row was constructed and bound.
     */
    private ActionMenu.ActionMenuItemListener shareMenuListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu actionMenu, int position, int actionId, List<ActionMenuItem> list) {
            // Action ids come from the menu items FeatureMenuBuilder produced; ids not listed here
            // fall to default and do nothing.
            switch (actionId) {
                case 0:
                case 6:
                    // Ids 0 and 6 share this branch, and what it does depends on the row's content
                    // type: book-like types need a login, magazines and newspapers go straight to
                    // showIssueDetail, and any other type does nothing.
                    if ((contentType == ContentType.BOOK.getIntValue())
                            || (contentType == ContentType.NOVEL.getIntValue())
                            || (contentType == ContentType.DISNEYBOOK.getIntValue())) {

                        // A guest gets a toast and the shared listener's loading state is set to
                        // false; no sample is tracked or opened.
                        if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                            Toast.makeText(getContext(),
                                    "Please login first.", Toast.LENGTH_SHORT).show();
                            SettingManager.getInstance().getListener().setLoading(false);

                            return;
                        }
                        clickTracker.withTitle(item.getTitle()).trackTrySample(activity);
                        contentActions.openSample(item);

                    } else if ((contentType == ContentType.MAGAZINE.getIntValue())
                            || (contentType == ContentType.NEWSPAPER.getIntValue())) {
                        clickTracker.withTitle(item.getTitle()).trackPreview(activity);
                        contentActions.showIssueDetail(item);
                    }
                    break;
                case 13:
                    clickTracker.withTitle(item.getTitle()).trackReadNow(activity);
                    contentActions.readFromLibrary(item);
                    break;
                case 5:
                    // The purchase tap is tracked before the login check, so guests are counted
                    // too; only registered users reach showPurchaseOptions.
                    clickTracker.withTitle(item.getTitle()).trackBuyPurchaseOption(activity);
                    if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        Toast.makeText(getContext(),
                                getResources().getString(ResourceIds.StringIds.login_required),
                                Toast.LENGTH_SHORT).show();
                        SettingManager.getInstance().getListener().setLoading(false);

                        return;
                    }
                    contentActions.showPurchaseOptions(item);
                    break;
                case 7:
                    // Share actions track the channel name rather than the title, and they need no
                    // login.
                    clickTracker.trackShare("Facebook", activity);
                    contentActions.shareByFacebook(item);
                    break;
                case 8:
                    clickTracker.trackShare("Twitter", activity);
                    contentActions.shareByTwitter(item);
                    break;
                case 9:
                    clickTracker.trackShare("Email", activity);
                    contentActions.shareByEmail(item);
                    break;
                case 10:
                    clickTracker.trackShare("Message", activity);
                    contentActions.shareBySms(item);
                    break;
                case 15:
                    clickTracker.trackShare("Line", activity);
                    contentActions.shareByLine(item);
                    break;

                case 12:
                    // Opens a fixed web page from string resources; the row's item is not used.
                    SettingManager.getInstance().getListener().openWebPage(
                            getContext().getResources().getString(ResourceIds.StringIds.web_page_url),
                            getResources().getString(ResourceIds.StringIds.web_page_title));
                    break;

                case 3:
                    if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        Toast.makeText(getContext(),
                                getResources().getString(ResourceIds.StringIds.login_required),
                                Toast.LENGTH_SHORT).show();
                        SettingManager.getInstance().getListener().setLoading(false);

                        return;
                    }

                    // Inside this listener, position is the menu row that was tapped. A row titled
                    // STATE_ACTIVE leads to removal from the wish list; any other title leads to
                    // adding.
                    if (list.get(position).getTitle().equals(ActionPopupIds.STATE_ACTIVE)) {
                        clickTracker.withTitle(item.getTitle()).trackPreview(activity);
                        contentActions.removeFromWishList(item);
                    } else {
                        clickTracker.withTitle(item.getTitle()).trackPreview(activity);
                        // The outer class's position must be named explicitly because the listener
                        // parameter position shadows it; it is the list row, not the menu row.
                        contentActions.addToWishList(item, FeatureBookItemViewServiceV4.this.position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the content type that drives menu building and action routing, inflates getLayoutId
     * into this view, and then binds the child views through initViews.
     */
    public FeatureBookItemViewServiceV4(FragmentActivity activity, SpiceManager spiceManager,
            ContentActions2.ContentActionsBuilder onContentActions, int pContentType) {
        super(activity);
        this.spiceManager = spiceManager;
        this.activity = activity;
        this.contentActions = onContentActions;
        // Clicks are recorded as SHOP events; withTitle adds the item title before each track call
        // that needs one.
        clickTracker = new ItemClickTracker(ItemClickTracker.ClickEventType.SHOP);

        contentType = pContentType;
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutId(), this, true);
        initViews();
    }

    @Override
    protected void initViews() {
        // The first call looks up each child view once; a later call takes the holder from the
        // view's tag instead.
        if (holder == null) {
            holder = new ViewHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(ResourceIds.ViewIds.book_cover);
            holder.title = (TextView) findViewById(ResourceIds.ViewIds.txt_title);
            holder.description = (TextView) findViewById(ResourceIds.ViewIds.txt_description);
            holder.price = (TextView) findViewById(ResourceIds.ViewIds.txt_price);
            holder.rating = (RatingBar) findViewById(ResourceIds.ViewIds.rating_bar);
            holder.container = (RelativeLayout) findViewById(ResourceIds.ViewIds.item_container);
            holder.menuButton = (ImageView) findViewById(ResourceIds.ViewIds.btn_menu);
        } else {
            holder = (ViewHolder) getTag();
        }
        // When the layout has a menu button, both the button and the row container get the shared
        // click listener; a layout without one gets no listeners.
        if (holder.menuButton != null) {
            holder.menuButton.setOnClickListener(clickListener);
            holder.container.setOnClickListener(clickListener);
        }
    }

    /**
     * Shows or removes the rating bar; GONE also frees its layout space.
     */
    public void setRatingVisible(boolean visible) {
        if (visible) {
            holder.rating.setVisibility(VISIBLE);
        } else {
            holder.rating.setVisibility(GONE);
        }
    }

    /**
     * Subclasses may return another row layout, which initViews expects to carry the same view
     * ids.
     */
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.item_feature_book;
    }

    public void setPositionInfo(int index) {
        this.position = index;
    }

    @Override
    public void setInfo(FeatureItem v3Item) {
        item = v3Item;
        itemCode = v3Item.getId2();
        holder.title.setText(item.getTitle());

        holder.description.setVisibility(View.VISIBLE);
        holder.description.setText(item.getDescription());

        // The issue code is kept for the access check that showMenu runs later.
        issueCode = item.getIssueCode();

        // Both adapters in this package trim the price to two decimals and append the price
        // suffix.
        holder.price.setText(item.getPriceText());
        holder.rating.setRating((float) v3Item.getRate());

        // The subtitle names the strip colour and getAuthor gives its text. Red, blue, yellow and
        // green map to codes 1 to 4, any other string maps to 0, and null removes the strip.
        // FeatureBookInfoAdapter's fixed "no highlightColor" therefore gets code 0 with empty
        // text.
        if (item.getSubtitle() != null) {
            if (item.getSubtitle().equals("red")) {
                holder.cover.setStripper(item.getAuthor(), 1);
            } else if (item.getSubtitle().equals("blue")) {
                holder.cover.setStripper(item.getAuthor(), 2);
            } else if (item.getSubtitle().equals("yellow")) {
                holder.cover.setStripper(item.getAuthor(), 3);
            } else if (item.getSubtitle().equals("green")) {
                holder.cover.setStripper(item.getAuthor(), 4);
            } else {
                holder.cover.setStripper(item.getAuthor(), 0);
            }
        } else {
            holder.cover.clearStripper();
        }

        // Clearing the bitmap first keeps a reused row from showing the previous item's cover
        // while Glide loads the new one.
        holder.cover.setImageBitmap(null);
        // Glide caches the downloaded source on disk, crops the image to the view and fades it in.
        Glide.with(getContext())
                .load(item.getImageUrl())
                .asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(holder.cover);
    }

    /**
     * Child views looked up once by initViews.
     */
    static class ViewHolder {

        private V3BookImageViewCustom cover;
        private TextView title;
        private TextView description;
        private TextView price;
        private RatingBar rating;
        private ImageView menuButton;
        private TextView subtitle;
        private RelativeLayout container;
    }

}
