/*
 * Shows one catalog item (book, magazine and similar content types) in a list row, with a buffet
 * purchase view and an action menu. The constructor stores the request manager, content type,
 * image request and callback, then binds views by content type. bind fills the title and subtitle,
 * loads the cover with a permission stripper and creates a BuffetView anchored on the thumbnail.
 * The magazineInfo that bind sets is what showMenu and onClick read later. Tapping the row opens
 * the item and tapping the buffet area refreshes the buffet. Subclasses can override the protected
 * hooks onBound, onMenuShown, getMenuListener and showMenu.
 */
package melnevex.libv3.library.holder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaBookInfo;
import melnevex.lib.ookbeeme.service.catalogapi.meta.MetaMagazineInfo;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.lib.ui.progress.ThrottledClickListener;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.custom.BuffetView;
import melnevex.libv3.download.callback.DownloadListenerHolder;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.ui.feature.book.FeatureBookInfoAdapter;
import melnevex.libv3.utilities.LibraryUtils;

public class BookItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Action icon; also the anchor passed to BuffetView in bind.
     */
    protected ImageView thumbnail;
    private RatingBar ratingBar;
    private LinearLayout menuButton;
    protected ImageView iconView;
    protected V3BookImageViewCustom coverImage;
    private TextView priceText;
    private TextView discText;
    private RelativeLayout container;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Created anew on every bind; refreshBuffet depends on it.
     */
    BuffetView buffetView;
    private TextView newBadge;
    private V3BookImageViewCustom bookCover;
    private MetaMagazineInfo metaMagazine;
    private MetaBookInfo bookInfo;
    private ContentType contentType;
    /**
     * Adapter position, set by setPosition.
     */
    protected int position;
    protected View itemRoot;
    private Context context;
    /**
     * Receives open actions; setCallback can replace it.
     */
    protected ContentActions2.ContentActionsBuilder callback;
    private com.bumptech.glide.BitmapTypeRequest<String> imageRequest;


    /**
     * Handles menu choices by action id. For users who are not registered, ids 3 and 5 show a
     * login-required toast and clear the loading flag. Id 12 shows the book message alert.
     */
    private ActionMenu.ActionMenuItemListener menuListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int position, int actionId, List<ActionMenuItem> actions) {
            if (actionId == 0 || actionId == 6) {
                if (contentType == ContentType.BOOK
                        || contentType == ContentType.NOVEL
                        || contentType == ContentType.DISNEYBOOK
                        || contentType == ContentType.MAGAZINE
                        || contentType == ContentType.NEWSPAPER) {

                }
            } else if (actionId == 3) {
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(context, context.getResources().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                } else {
                    ActionMenuItem item = actions.get(position);
                    if (item.getTitle().equals(ActionPopupIds.PREVIEW)) {

                    } else {

                    }
                }
            } else if (actionId == 5) {
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(context, context.getResources().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                } else {

                }
            } else if (actionId == 12) {
                SettingManager.getInstance().getListener()
                        .showAlert(context.getResources().getString(ResourceIds.StringIds.message_title),
                                context.getResources().getString(ResourceIds.StringIds.book_message));
            }

        }
    };


    protected MagazineInfo magazineInfo;
    protected SpiceManager requestManager;
    /**
     * Throttled click routing by view id: the action icon anchors the menu on itself, and the
     * buffet layout anchors it on anchorView.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == ResourceIds.ViewIds.action_icon) {
                showMenu(v);
            } else if (v.getId() == ResourceIds.ViewIds.buffet_layout) {
                showMenu(anchorView);
            }
        }
    };


    /**
     * showMenu reads the listener through this method, so a subclass can supply its own.
     */
    protected ActionMenu.ActionMenuItemListener getMenuListener() {
        return menuListener;
    }

    private View anchorView;

    public ImageView getCoverImage() {
        return coverImage;
    }


    /**
     * SKILLLANE rows use the skill_* view ids. Every other type uses the common ids and also binds
     * iconView, which this method leaves unset for SKILLLANE.
     */
    protected void bindViews(View anchor) {
        //Bind Common views based on content type
        if(contentType == ContentType.SKILLLANE){
            titleText = anchor.findViewById(ResourceIds.ViewIds.skill_title);
            subtitleText = anchor.findViewById(ResourceIds.ViewIds.skill_subtitle);
            thumbnail = anchor.findViewById(ResourceIds.ViewIds.action_icon);
            bookCover = anchor.findViewById(ResourceIds.ViewIds.skill_cover);
            menuButton = anchor.findViewById(ResourceIds.ViewIds.skill_buffet_layout);
            // Buffet taps refresh only when AppUtils.canPerformAction() allows it.
            menuButton.setOnClickListener(view -> {
                if (AppUtils.canPerformAction()) {
                    refreshBuffet();
                }
            });
        }else{
            titleText = anchor.findViewById(ResourceIds.ViewIds.title);
            subtitleText = anchor.findViewById(ResourceIds.ViewIds.subtitle);
            thumbnail = anchor.findViewById(ResourceIds.ViewIds.action_icon);
            bookCover = anchor.findViewById(ResourceIds.ViewIds.cover);
            menuButton = anchor.findViewById(ResourceIds.ViewIds.buffet_layout);
            iconView = anchor.findViewById(ResourceIds.ViewIds.icon);
            menuButton.setOnClickListener(view -> {
                if (AppUtils.canPerformAction()) {
                    refreshBuffet();
                }
            });
        }
    }


    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The item view's own click goes to onClick, and the context is taken from the item view.
     */
    public BookItemHolder(View itemView, SpiceManager requestManager, ContentType contentType,
                          com.bumptech.glide.BitmapTypeRequest<String> imageRequest, ContentActions2.ContentActionsBuilder actions) {
        super(itemView);
        this.itemRoot = itemView;
        this.callback = actions;
        itemView.setOnClickListener(this);
        this.context = itemView.getContext();
        this.requestManager = requestManager;
        this.contentType = contentType;
        this.imageRequest = imageRequest;
        // contentType must be assigned before this call because bindViews picks its view ids from
        // it.
        bindViews(itemView);
    }

    public void setCallback(ContentActions2.ContentActionsBuilder callback) {
        this.callback = callback;
    }

    /**
     * Sets magazineInfo, which showMenu and onClick read, so bind must come before them. The cover
     * stripper gets the user's permission level from the session along with the item's level.
     */
    public void bind(MagazineInfo magazine) {
        this.magazineInfo = magazine;
        subtitleText.setText(magazineInfo.getSubTitle());
        titleText.setText(magazineInfo.getTitle());
        int userLevel = UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getPermissionLevel();
        loadCover(magazine.getImageUrl(), magazine.getPermissionLevel(), userLevel, magazine.isDisney());
        // A new BuffetView on each bind ties the buffet to the current item, the thumbnail and the
        // host activity.
        buffetView = new BuffetView(context, thumbnail, contentType.getIntValue(), magazine, findActivity());
        // onBound runs last, so subclasses see fully bound views.
        onBound();
    }

    /**
     * Private methods
     */
    private void refreshBuffet() {
        // Reads the current tab state as purchase info before redrawing; buffetView comes from
        // bind.
        buffetView.setPurchaseInfo(SettingManager.getInstance().getListener().getTabState());
        buffetView.refresh();
    }

    /**
     * Walks the ContextWrapper chain to the first Activity; for example, a ContextThemeWrapper
     * around an Activity yields that Activity. Returns null when the chain reaches a context that
     * is neither a wrapper nor an Activity.
     */
    private Activity findActivity() {
        Context context = this.context;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /**
     * Hook for subclasses after bind; empty here.
     */
    protected void onBound() {

    }

    /**
     * Hook called after the menu is on screen, with the same access result that was used to build
     * it.
     */
    protected void onMenuShown(ActionMenu menu, boolean hasAccess) {
        if (!SettingManager.getInstance().getListener().getCurrentUserId().equals(context.getResources().getString(ResourceIds.StringIds.restricted_language))) {
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.preview_enabled)) {
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {

                }
            }
        }
    }


    /**
     * Checks access for the item's issue code and user, then builds items from the content type,
     * the access result and the PDF sample flag, shows the menu and calls onMenuShown.
     */
    protected void showMenu(View anchor) {
        boolean hasAccess = LibraryUtils.getInstance2().checkAccessWithContext(context, contentType.getIntValue(), magazineInfo.getIssueCode(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
//Build Items
        List<ActionMenuItem> actions = FeatureMenuBuilder.buildMenuItems(context, contentType.getIntValue(), hasAccess, magazineInfo.hasPdfSample());
//Display menu
        final ActionMenu menu = new ActionMenu(context, 1, ResourceIds.LayoutIds.action_menu);
        menu.setShowArrows(false);
        // The listener comes from getMenuListener, so a subclass override takes effect.
        menu.setItemClickListener(getMenuListener());
        menu.setRootItems(actions);
        menu.showAtAnchor(anchor);
//Whenever menu was displayed
        onMenuShown(menu, hasAccess);
    }

    private Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * The stripper is set from the access level, the user level and the Disney flag before the
     * image loads.
     */
    private void loadCover(String url, int accessLevel, int userLevel, boolean useDefaultProduct) {
        bookCover.setStripperBuffet(accessLevel, userLevel, useDefaultProduct);
        // Clearing the bitmap first keeps a recycled row from showing the previous cover while
        // Glide loads.
        bookCover.setImageBitmap(null);
        // DiskCacheStrategy.SOURCE caches the original downloaded data; the bitmap is
        // center-cropped and faded in.
        Glide.with(context).load(url).asBitmap().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(bookCover);
    }

    private int getAccentColor() {
        return context.getResources().getColor(ResourceIds.ColorIds.accent);
    }

    @Override
    public void onClick(View view) {
        // SKILLLANE content opens directly through the download listener with its magazine code;
        // other types go through callback.
        if (contentType == ContentType.SKILLLANE) {
            DownloadListenerHolder.getInstance().getListener().openMagazine(contentType.getIntValue(), magazineInfo.getMagazineCode(), magazineInfo);
        } else {
            String bookId = magazineInfo.getMagazineCode();
            if (contentType.getIntValue() == ContentType.MAGAZINE.getIntValue()) {
                bookId = magazineInfo.getIssueCode();
            }

            BookInfo book = new BookInfo();
            book.setCoverUrl(magazineInfo.getImageUrl());
            book.setMagazineName(magazineInfo.getTitle());
            book.setIssueName(magazineInfo.getSubTitle());
            book.setMagazineType(contentType.getIntValue());
            book.setCode(bookId);
            book.setMatureContent(magazineInfo.isMatureContent());
            // The BookInfo is wrapped in a FeatureBookInfoAdapter, the item type that onLinkOpened
            // receives.
            FeatureBookInfoAdapter featureItem = new FeatureBookInfoAdapter(book);
            callback.onLinkOpened(featureItem, magazineInfo.getTitle());
        }
    }


    /**
     * Does nothing while the badge view is null. Hiding uses INVISIBLE, so the badge keeps its
     * space in the layout.
     */
    public void setNewBadgeVisible(boolean visible) {
        if (newBadge == null) {
            return;
        }
        if (visible) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hide show rating
     */
    public void setRatingVisible(boolean isVisible) {
        // Does nothing while the rating bar is null. Hiding uses GONE, which removes its space,
        // unlike the badge.
        if (ratingBar == null) {
            return;
        }
        if (isVisible) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }
}
