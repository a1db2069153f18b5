/*
 * Shows one catalogue item as a row with cover, title, price and rating, and turns taps on it into
 * an action popup. The constructor inflates the layout and wires the click handlers through
 * initViews. setInfo then fills the views and stores the item, its id and its issue code, which
 * the popup and its item listener read later. A tap on the row or on its menu button opens an
 * ActionMenu anchored to the button, with entries from FeatureMenuBuilder. The chosen menu id is
 * logged through the tracker and handed to BookActionListener, the user library or an alert.
 * setInfo must run before any tap, because the handlers dereference item.
 */
package melnevex.libv3.ui.feature.book;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds.BoolIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.analytics.ItemClickTracker;
import melnevex.libv3.listener.BookActionListener;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.utilities.LibraryUtils;

public class FeatureBookItemView extends ObBaseItemView<FeatureItem> {

    private FeatureItem item;
    private BookActionListener listener;
    private ItemViewHolder holder;
    private SpiceManager spiceManager;
    private String bookId;
    /**
     * Holds the SystemClock.elapsedRealtime() value of the last accepted tap. Both clickable views
     * share it, so a tap on either one blocks the other for one second.
     */
    private long lastClickTime = 0;
    /**
     * Set by setPositionInfo and passed only to onOpenItemAt when an item is removed from the
     * wishlist.
     */
    private int positionInfo;
    private Activity activity;
    private final ItemClickTracker tracker;
    /**
     * ContentType int value fixed at construction. It selects the menu entries, the tracking event
     * and listener call for menu ids 0 and 6, and whether onOpenBook is called.
     */
    private int contentType;
    /**
     * Empty until setInfo copies the item's issue code. It feeds the access check in
     * showActionPopup and the library lookup for menu id 13.
     */
    private String issueCode = "";
    private boolean enabled = true;
    private int lastState = 0;

    /**
     * Inflation and initViews run here, so holder exists before any setter is called; the tracker
     * always records SHOP click events.
     */
    public FeatureBookItemView(Activity activity, SpiceManager spiceManager, BookActionListener bookActionListener, int contentType) {
        super(activity);
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        this.listener = bookActionListener;
        this.tracker = new ItemClickTracker(ItemClickTracker.ClickEventType.SHOP);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view lets findViewById in initViews find its
        // children.
        inflater.inflate(getLayoutId(), this, true);
        initViews();
    }

    /**
     * Uses integer arithmetic: 200 and 150 give 50*100/200 = 25, while 300 and 200 give 10000/300
     * = 33, with the fraction dropped before Math.round sees it. An originPrice of 0 throws
     * ArithmeticException.
     */
    private int calculateDiscount(int originPrice, int salePrice) {
        return Math.round((originPrice - salePrice) * 100 / originPrice);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore repeated clicks within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // Only accepted taps reset the timestamp, so fast repeated taps do not keep extending
            // the block.
            lastClickTime = SystemClock.elapsedRealtime();
            // ViewIds.se is the menu button and ViewIds.Uh is the row container, as set in
            // initViews. In both cases the popup is anchored to the menu button.
            if (v.getId() == ViewIds.se) {
                showActionPopup(v);
            } else if (v.getId() == ViewIds.Uh) {
                showActionPopup(holder.menuButton);
            }
        }
    };

    private ActionMenu.ActionMenuItemListener popupListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu popupMenu, int index, int menuId, List<ActionMenuItem> items) {
            // Menu ids 0 and 6 share one action chosen by content type. Book, novel and DISNEYBOOK
            // types log a sample try and call onOpenSearch with bookId. Magazine and newspaper
            // types log a preview and call onOpenAuthor with the issue code. Other types do
            // nothing.
            if (menuId == 0 || menuId == 6) {
                if (listener == null) {
                    return;
                }
                if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                    tracker.withTitle(item.getTitle()).trackTrySample(activity);
                    listener.onOpenSearch(bookId);
                } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                    tracker.withTitle(item.getTitle()).trackPreview(activity);
                    listener.onOpenAuthor(item.getIssueCode());
                }
            } else if (menuId == 3) {
                // An unregistered user gets a toast, and the shared loading indicator is switched
                // off instead of the wishlist call being made.
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(StringIds.g6), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                } else {
                    if (listener == null) {
                        return;
                    }
                    // Add or remove is decided by comparing the selected entry's title with
                    // ActionPopupIds.ADD_WISHLIST. Any other title counts as removal, which also
                    // passes positionInfo.
                    if (items.get(index).getTitle().equals(ActionPopupIds.ADD_WISHLIST)) {
                        tracker.withTitle(item.getTitle()).trackAddWishlist(activity);
                        listener.onOpenMagazine(bookId, popupMenu);
                    } else {
                        tracker.withTitle(item.getTitle()).trackRemoveWishlist(activity);
                        listener.onOpenItemAt(bookId, popupMenu, positionInfo);
                    }
                }
            } else if (menuId == 5) {
                // The purchase event is tracked before the registration check, so it is logged
                // even for unregistered users.
                tracker.withTitle(item.getTitle()).trackBuyPurchaseOption(activity);
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(StringIds.g6), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                } else {
                    if (listener == null) {
                        return;
                    }
                    listener.onOpenIssue(bookId);
                }
            } else if (menuId == 7) {
                // Each share id (7, 8, 9, 10 and 15) logs its channel name without the item title
                // before the null-listener check, then calls one listener method with bookId.
                tracker.trackShare("Facebook", activity);
                if (listener == null) {
                    return;
                }
                listener.onOpenNews(bookId);
            } else if (menuId == 8) {
                tracker.trackShare("Twitter", activity);
                if (listener == null) {
                    return;
                }
                listener.onOpenPromotion(bookId);
            } else if (menuId == 9) {
                tracker.trackShare("Email", activity);
                if (listener == null) {
                    return;
                }
                listener.onOpenHome(bookId);
            } else if (menuId == 10) {
                tracker.trackShare("Message", activity);
                if (listener == null) {
                    return;
                }
                listener.onOpenBanner(bookId);
            } else if (menuId == 15) {
                tracker.trackShare("Line", activity);
                if (listener == null) {
                    return;
                }
                listener.onOpenCollection(bookId);
            } else if (menuId == 12) {
                // Menu id 12 only shows an alert, using the same two strings as a failed lookup
                // for id 13.
                SettingManager.getInstance().getListener().showAlert(getContext().getResources().getString(StringIds.tr), getResources().getString(StringIds.Z));
            } else if (menuId == 13) {
                tracker.withTitle(item.getTitle()).trackReadNow(activity);
                // Looks up the library entry by issueCode in the per-user database, keyed by the
                // user id text of the session token.
                UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(getContext(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()).getUserLibraryInfoByIssueCode(issueCode);
                // When the entry is found, it is marked as coming from this action point and
                // opened through a LoadingDialog on the current activity. Touching outside does
                // not close that dialog. Otherwise the same alert as for id 12 is shown.
                if (userLibraryInfo != null) {
                    LoadingDialog loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.setCanceledOnTouchOutside(false);
                    userLibraryInfo.setIsFromActionPoint(true);
                    loadingDialog.startView(AppConfig.getInstance().getCurrentActivity(), userLibraryInfo, userLibraryInfo.isMatureContent());
                } else {
                    SettingManager.getInstance().getListener().showAlert(getResources().getString(StringIds.tr), getResources().getString(StringIds.Z));
                }
            }

        }
    };

    /**
     * Builds a new popup on every call. Access for the current user's id and issue code, together
     * with the item's purchased flag, decides the entries, and popupListener handles the choice.
     */
    private void showActionPopup(View v) {
        boolean hasAccess = LibraryUtils.getInstance2().checkAccessWithContext(getContext(), contentType, issueCode, UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
        ActionMenu actionMenu = new ActionMenu(getContext(), 1, LayoutIds.da);
        actionMenu.setCancelable(false);
        actionMenu.setItemClickListener(popupListener);
        actionMenu.setRootItems(FeatureMenuBuilder.buildMenuItems(getContext(), contentType, hasAccess, item.isPurchased()));
        actionMenu.showAtAnchor(v);

        // After the popup is shown, onOpenBook receives bookId and the menu only when all of these
        // hold: the current user id differs from string StringIds.wx, resource flag BoolIds.B0 is
        // true, a listener is set, the user is registered, and the type is not DISNEYBOOK.
        if (!SettingManager.getInstance().getListener().getCurrentUserId().equals(getResources().getString(StringIds.wx)) && AppConfig.getInstance().getContext().getResources().getBoolean(BoolIds.B0)) {
            if (listener != null) {
                if (UserSessionManager.getInstance().getUserSession().isRegistered() && contentType != ContentType.DISNEYBOOK.getIntValue()) {
                    listener.onOpenBook(bookId, actionMenu);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // The views are looked up only while holder is null. A later call takes the holder from
        // getTag instead.
        if (holder == null) {
            holder = new ItemViewHolder();
            holder.coverImage = (V3BookImageViewCustom) findViewById(ViewIds.ab);
            holder.titleText = (TextView) findViewById(ViewIds.JF);
            holder.subtitleText = (TextView) findViewById(ViewIds.jI);
            holder.priceText = (TextView) findViewById(ViewIds.tI);
            holder.ratingBar = (RatingBar) findViewById(ViewIds.Ir);
            holder.container = (RelativeLayout) findViewById(ViewIds.Uh);
            holder.menuButton = (ImageView) findViewById(ViewIds.se);
        } else {
            holder = (ItemViewHolder) getTag();
        }
        // Both views share clickListener, so its one-second guard and id switch cover both.
        holder.menuButton.setOnClickListener(clickListener);
        holder.container.setOnClickListener(clickListener);
    }

    /**
     * GONE removes the bar from layout rather than leaving empty space.
     */
    public void setRatingVisible(boolean isVisible) {
        if (isVisible) {
            holder.ratingBar.setVisibility(VISIBLE);
        } else {
            holder.ratingBar.setVisibility(GONE);
        }
    }

    /**
     * initViews expects this layout to contain every view id it looks up. A missing menu button or
     * container would make setOnClickListener fail.
     */
    protected int getLayoutId() {
        return LayoutIds.s9;
    }

    public void setPositionInfo(int positionInfo) {
        this.positionInfo = positionInfo;
    }

    /**
     * Stores the item, its id and its issue code for later taps, then fills the views. The
     * subtitle view is always hidden; the subtitle value picks the cover stripe style instead.
     */
    @Override
    public void setInfo(FeatureItem info) {
        item = info;
        bookId = info.getId2();
        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setVisibility(View.GONE);
        issueCode = item.getIssueCode();
        holder.priceText.setText(item.getPriceText());
        holder.ratingBar.setRating((float) info.getRate());

        // Exact matches of red, blue, yellow and green map to stripe styles 1 to 4 with the author
        // text. Any other non-null value gives style 0, and null clears the stripe.
        if (item.getSubtitle() != null) {
            if (item.getSubtitle().equals("red")) {
                holder.coverImage.setStripper(item.getAuthor(), 1);
            } else if (item.getSubtitle().equals("blue")) {
                holder.coverImage.setStripper(item.getAuthor(), 2);
            } else if (item.getSubtitle().equals("yellow")) {
                holder.coverImage.setStripper(item.getAuthor(), 3);
            } else if (item.getSubtitle().equals("green")) {
                holder.coverImage.setStripper(item.getAuthor(), 4);
            } else {
                holder.coverImage.setStripper(item.getAuthor(), 0);
            }
        } else {
            holder.coverImage.clearStripper();
        }
        // Clearing the bitmap first keeps the previous cover from staying visible while the new
        // one loads.
        holder.coverImage.setImageBitmap(null);
        // Loads the image URL as a center-cropped bitmap with a fade-in, and caches the downloaded
        // source on disk.
        Glide.with(getContext())
                .load(item.getImageUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in)
                .into(holder.coverImage);
    }

    static class ItemViewHolder {
        private RelativeLayout container;
        private V3BookImageViewCustom coverImage;
        private TextView titleText;
        private TextView subtitleText;
        private TextView statusText;
        private TextView priceText;
        private RatingBar ratingBar;
        private ImageView menuButton;
    }
}
