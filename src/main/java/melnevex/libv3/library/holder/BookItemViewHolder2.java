/*
 * Binds one FeatureItem into a RecyclerView row showing cover, title, description, price and
 * rating, and sends row taps and an overflow action menu to a
 * ContentActions2.ContentActionsBuilder callback. The constructor looks up the child views and
 * sets the row click handler. setCallback and bind must both run before any click is handled,
 * because onClick, showMenu and the menu listener all read item and callback. Tapping the more
 * button or the more area opens an ActionMenu whose entries come from FeatureMenuBuilder, and
 * actionListener dispatches on the selected entry id. bind replaces contentType with the item's
 * own type, so menu routing follows the last bound item rather than the constructor argument.
 */
package melnevex.libv3.library.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.lib.ui.progress.ThrottledClickListener;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.utilities.LibraryUtils;

public class BookItemViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Cover view, also exposed as a plain ImageView through getCoverImage; updateCoverStripper
     * draws the permission stripper on it.
     */
    protected V3BookImageViewCustom cover;
    protected View rootView;
    protected com.octo.android.robospice.SpiceManager spiceManager;
    /**
     * Set only through setPosition and read only when adding to the wish list, so it holds
     * whatever value the adapter last set.
     */
    protected int position;
    private TextView titleView;
    private TextView descriptionView;
    private View menuButton;
    private RelativeLayout clickArea;
    private RatingBar ratingBar;
    private FeatureItem item;
    private Context context;
    private ContentType contentType;
    /**
     * Shared by the more button and the more area; a tap on the area anchors the menu at the
     * button, so the popup appears in the same place either way.
     */
    private ThrottledClickListener menuClickListener = new ThrottledClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == ResourceIds.ViewIds.more_button) {
                showMenu(v);
            } else if (v.getId() == ResourceIds.ViewIds.more_area) {
                showMenu(menuButton);
            }
        }
    };
    private com.bumptech.glide.BitmapTypeRequest<String> imageLoader;
    /**
     * Dispatches on the menu entry id. Ids 0 and 6 open a sample for book, novel and Disney book
     * types or issue details for magazines and newspapers, and do nothing for any other type. Ids
     * 7 to 10, 13 and 15 go straight to the matching callback, and 12 shows an information alert.
     * Any other id is ignored.
     */
    private ActionMenu.ActionMenuItemListener actionListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu ownedMenu, int resId, int id, List<ActionMenuItem> items) {
            // Ids 3 and 5 require a logged-in user
            boolean needLogin = false;
            if (id == 0 || id == 6) {
                if (contentType == ContentType.BOOK || contentType == ContentType.NOVEL || contentType == ContentType.DISNEYBOOK) {
                    callback.openSample(item);
                } else if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
                    callback.showIssueDetail(item);
                }
            } else if (id == 3) {
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    needLogin = true;
                } else {
                    // resId is used as an index into items. If the entry at that index is titled
                    // ActionPopupIds.PREVIEW, the item is removed from the wish list; any other
                    // title adds it, together with the stored row position.
                    if (items.get(resId).getTitle().equals(ActionPopupIds.PREVIEW)) {
                        callback.removeFromWishList(item);
                    } else {
                        callback.addToWishList(item, position);
                    }
                }
            } else if (id == 5) {
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    needLogin = true;
                } else {
                    callback.shareByTwitter(item);
                }
            } else if (id == 7) {
                callback.shareByEmail(item);
            } else if (id == 8) {
                callback.shareBySms(item);
            } else if (id == 9) {
                callback.shareByFacebook(item);
            } else if (id == 10) {
                callback.readFromLibrary(item);
            } else if (id == 15) {
                callback.shareByLine(item);
            } else if (id == 12) {
                SettingManager.getInstance().getListener().showAlert(context.getResources().getString(ResourceIds.StringIds.info_dialog_title), context.getResources().getString(ResourceIds.StringIds.info_dialog_message));
            } else if (id == 13) {
                callback.showPurchaseOptions(item);
            }

            // Reached only for the login-gated ids when the user is not registered; besides the
            // toast, it clears the shared loading state through SettingManager.
            if (needLogin) {
                Toast.makeText(context, context.getResources().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
                SettingManager.getInstance().getListener().setLoading(false);
            }
        }
    };
    /**
     * Null until setCallback runs, and every click path dereferences it.
     */
    protected ContentActions2.ContentActionsBuilder callback;

    /**
     * Registers this holder as the row's click listener before the child views are bound; context
     * comes from the item view, while spiceManager and imageLoader are only stored.
     */
    public BookItemViewHolder2(View itemView, final com.octo.android.robospice.SpiceManager spiceManager, ContentType contentType, com.bumptech.glide.BitmapTypeRequest<String> imageLoader) {
        super(itemView);
        this.rootView = itemView;
        rootView.setOnClickListener(this);
        context = itemView.getContext();
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        this.imageLoader = imageLoader;
        bindViews(itemView);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Access is checked for this item's issue code with the current user's id. The result,
     * together with the purchase state, selects the menu entries and is passed on to showPopup.
     * The menu is shown before showPopup runs, so checkWishStatus receives a menu that is already
     * visible.
     */
    protected void showMenu(View anchorView) {
        boolean hasAccess = LibraryUtils.getInstance2().checkAccessWithContext(context, contentType.getIntValue(), item.getIssueCode(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        final ActionMenu actionMenu = new ActionMenu(context, 1, ResourceIds.LayoutIds.action_menu);
        actionMenu.setCancelable(false);
        actionMenu.setItemClickListener(getActionListener());
        actionMenu.setRootItems(FeatureMenuBuilder.buildMenuItems(context, contentType.getIntValue(), hasAccess, item.isPurchased()));
        actionMenu.showAtAnchor(anchorView);
        showPopup(actionMenu, hasAccess);
    }

    private int getAccentColor() {
        return context.getResources().getColor(ResourceIds.ColorIds.accent);
    }

    private Drawable getIconDrawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onClick(View v) {
        callback.onLinkOpened(item, item.getTitle());
    }

    /**
     * Hiding uses INVISIBLE, so the description keeps its space in the layout, unlike the rating
     * bar below.
     */
    public void setDescriptionVisible(boolean visible) {
        if (visible) {
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * GONE removes the rating bar from the layout entirely, so the neighbouring views can shift
     * into its space.
     */
    public void setRatingVisible(boolean visible) {
        if (visible) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    protected ActionMenu.ActionMenuItemListener getActionListener() {
        return actionListener;
    }

    public ImageView getCoverImage() {
        return cover;
    }

    /**
     * Protected so that subclasses can bind other layouts. clickArea may be missing from a layout,
     * and bind checks for that; the other views are used without null checks.
     */
    protected void bindViews(View parent) {
        cover = (V3BookImageViewCustom) parent.findViewById(ResourceIds.ViewIds.book_cover);
        titleView = (TextView) parent.findViewById(ResourceIds.ViewIds.book_title);
        descriptionView = (TextView) parent.findViewById(ResourceIds.ViewIds.book_description);
        priceView = (TextView) parent.findViewById(ResourceIds.ViewIds.book_price);
        ratingBar = (RatingBar) parent.findViewById(ResourceIds.ViewIds.book_rating);

        clickArea = (RelativeLayout) parent.findViewById(ResourceIds.ViewIds.more_area);
        menuButton = parent.findViewById(ResourceIds.ViewIds.more_button);
    }

    /**
     * Asks the callback to check the wish-list status on the open menu only when all of these
     * hold: the current id from SettingManager is not the wish-list screen string, wish lists are
     * enabled in the app resources, the user is registered, and the type is not DISNEYBOOK.
     */
    protected void showPopup(ActionMenu menu, boolean hasAccess) {
        boolean needClickWish = true;
        if (SettingManager.getInstance().getListener().getCurrentUserId().equals(context.getResources().getString(ResourceIds.StringIds.wish_list_screen))) {
            needClickWish = false;
        }
        if (needClickWish && AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.wish_list_enabled)
                && UserSessionManager.getInstance().getUserSession().isRegistered()
                && contentType != ContentType.DISNEYBOOK) {
            callback.checkWishStatus(item, menu);
        }
    }

    /**
     * Clears the stripper when the user's permission level is at least the item's. Otherwise the
     * subtitle picks a stripper code, with the author as its text: "red" gives 1, "blue" 2,
     * "yellow" 3, "green" 4 and any other non-null text 0, while a null subtitle clears the
     * stripper. Example: user level 1, item level 2 and subtitle "blue" give setStripper(author,
     * 2).
     */
    protected void updateCoverStripper() {
        int permission = UserSessionManager.getInstance().getUserSession().getAccount().getUserPermission().getPermissionLevel();
        if (permission >= item.getPermission()) {
            cover.clearStripper();
        } else {
            if (item.getSubtitle() != null) {
                if (item.getSubtitle().equals("red")) {
                    cover.setStripper(item.getAuthor(), 1);
                } else if (item.getSubtitle().equals("blue")) {
                    cover.setStripper(item.getAuthor(), 2);
                } else if (item.getSubtitle().equals("yellow")) {
                    cover.setStripper(item.getAuthor(), 3);
                } else if (item.getSubtitle().equals("green")) {
                    cover.setStripper(item.getAuthor(), 4);
                } else {
                    cover.setStripper(item.getAuthor(), 0);
                }
            } else {
                cover.clearStripper();
            }
        }

    }

    /**
     * Assigned in bindViews like the other child views; bind fills it with the item's price text.
     */
    private TextView priceView;

    public void setCallback(ContentActions2.ContentActionsBuilder c) {
        callback = c;
    }

    /**
     * Listeners are reattached on every bind. The cover bitmap is cleared before Glide starts, so
     * a recycled row does not show the previous cover while the new one loads; Glide caches the
     * source image on disk, center-crops it and fades it in. The stripper is updated last, after
     * item has been replaced.
     */
    public void bind(FeatureItem featureItem) {
        item = featureItem;
        ratingBar.setRating((float)featureItem.getRate());

        descriptionView.setText(item.getDescription());
        menuButton.setOnClickListener(menuClickListener);
        if (clickArea != null) {
            clickArea.setOnClickListener(menuClickListener);
        }
        // Overrides the constructor's contentType, so the access check, menu building and id
        // routing all use the bound item's type.
        contentType = item.getContentType();
        titleView.setText(item.getTitle());
        priceView.setText(item.getPriceText());
        cover.setImageBitmap(null);
        Glide.with(context)
                .load(item.getImageUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in)
                .into(cover);

        updateCoverStripper();
    }
}
