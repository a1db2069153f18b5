/*
 * Holds and fills one RecyclerView row for a FeatureItem: cover image, title, description, price
 * and rating. A tap on the row opens the item's link through the action builder. bind stores the
 * item and its issue code in fields that the popup-menu code reads later, so bind must run before
 * any menu is shown, and setPosition supplies the adapter position used when adding to the wish
 * list. showMenu builds an action popup from content type, access and purchase state. menuListener
 * turns each chosen action code into a call on the action builder, a login prompt, an alert, or
 * opening the library copy.
 */
package melnevex.libv3.library.holder;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.download.AppContext;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.utilities.LibraryUtils;

public class BookItemViewHolder extends RecyclerView.ViewHolder {
    private TextView badgeView;
    private ImageView coverImage;
    private TextView titleView;
    private TextView descriptionView;
    private TextView priceView;
    private RatingBar ratingBar;
    private RelativeLayout actionLayout;
    private ImageView actionButton;
    /**
     * Elapsed-realtime timestamp of the last accepted click, used by clickListener to drop
     * repeats.
     */
    private long lastClickTime = 0;
    private SpiceManager requestManager;
    private Context context;
    private String itemId;
    private FeatureItem item;
    /**
     * Starts empty and is replaced by bind; used for the access check in showMenu and for the
     * library lookup in action 13.
     */
    private String issueCode = "";
    private boolean showRating = true;

    private int menuIndex = 0;

    private ContentActions2.ContentActionsBuilder actionListener;
    /**
     * Integer value of a ContentType, compared against getIntValue() results throughout.
     */
    private int contentType;
    /**
     * Adapter position set from outside through setPosition; passed along when an item is added to
     * the wish list.
     */
    private int position;

    public BookItemViewHolder(View itemView, SpiceManager requestManager, ContentActions2.ContentActionsBuilder actionListener, int contentType) {
        super(itemView);

        context = itemView.getContext();

        this.requestManager = requestManager;
        this.contentType = contentType;
        this.actionListener = actionListener;

        this.bindViews(itemView);

    }

    /**
     * Debounced handler for the action button and its surrounding layout; both open the same popup
     * anchored on the button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // ignore clicks less than a second apart
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            // Only accepted clicks move the timestamp. For clicks at 5000 ms and 5600 ms, the
            // second is dropped and the window still counts from 5000. elapsedRealtime counts from
            // boot, so wall-clock changes do not affect the gap.
            lastClickTime = SystemClock.elapsedRealtime();
            if (v.getId() == ResourceIds.ViewIds.action_button)
            {
                showMenu(v);
            } else if (v.getId() == ResourceIds.ViewIds.action_layout)
            {
                // A tap on the wider layout still anchors the popup on the button, so it appears
                // in the same place.
                showMenu(actionButton);
            }

        }
    };

    /**
     * Dispatches on the chosen item's action code. position here is the index within items and is
     * distinct from the holder's own position field, which is reached as
     * BookItemViewHolder.this.position.
     */
    private ActionMenu.ActionMenuItemListener menuListener = new ActionMenu.ActionMenuItemListener(){

        @Override
        public void onItemSelected(ActionMenu view, int position, int actionCode, List<ActionMenuItem> items) {

            // Codes 0 and 6 open a sample for BOOK, NOVEL and DISNEYBOOK and the issue detail for
            // MAGAZINE and NEWSPAPER; any other content type does nothing.
            if (actionCode == 0 || actionCode == 6) {
                if (actionListener == null)
                    return;
                if(contentType == ContentType.BOOK.getIntValue()
                        || contentType == ContentType.NOVEL.getIntValue()
                        || contentType ==  ContentType.DISNEYBOOK.getIntValue()) {
                    actionListener.openSample(item);
                } else if(contentType == ContentType.MAGAZINE.getIntValue()
                        || contentType == ContentType.NEWSPAPER.getIntValue()) {
                    actionListener.showIssueDetail(item);
                }
            } else if (actionCode == 3) {
                // Wish-list changes need a registered session. Otherwise a login-required toast is
                // shown and the shared loading indicator is turned off before returning.
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(getContext(), getContext().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }
                if (actionListener == null)
                    return;

                // The chosen item's title decides the direction: a title equal to PREVIEW_ID
                // removes the item, and any other title adds it at this holder's adapter position.
                if (items.get(position).getTitle().equals(ActionPopupIds.PREVIEW_ID)) {
                    actionListener.removeFromWishList(item);
                } else {
                    actionListener.addToWishList(item, BookItemViewHolder.this.position);
                }
            } else if (actionCode == 1) {
            }
            else if (actionCode == 5) {
                // Purchase options use the same login gate as code 3.
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(getContext(), getContext().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }
                if (actionListener == null)
                    return;

                actionListener.showPurchaseOptions(item);
            } else if (actionCode == 7) {
                // Codes 7, 8, 9, 10 and 15 each pass the item to one share method of the action
                // builder and do nothing when the builder is null.
                if (actionListener == null)
                    return;

                actionListener.shareByFacebook(item);
            } else if (actionCode == 8) {
                if (actionListener == null)
                    return;

                actionListener.shareByTwitter(item);
            } else if (actionCode == 9) {
                if (actionListener == null)
                    return;

                actionListener.shareByEmail(item);
            }  else if (actionCode == 10) {
                if (actionListener == null)
                    return;
                actionListener.shareBySms(item);
            }  else if (actionCode  == 15) {
                if (actionListener == null)
                    return;
                actionListener.shareByLine(item);
            }
            else if(actionCode == 12) {
                // Code 12 shows the generic alert through the settings listener.
                SettingManager.getInstance().getListener().showAlert(getContext().getResources().getString(ResourceIds.StringIds.alert_title), getContext().getString(ResourceIds.StringIds.alert_message));

            } else if(actionCode == 13) {
                // Code 13 opens the library database for the signed-in user's id and looks up the
                // entry by the issue code saved in bind.
                OrmUserLibraryDatabaseManager userLibraryManager = OrmUserLibraryDatabaseManager.getInstance(getContext(),
                        String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
                UserLibraryInfo userLibraryInfo = userLibraryManager.getUserLibraryInfoByIssueCode(issueCode);
               if(userLibraryInfo != null) {
                   // A found entry opens only when access is valid. A found entry without access
                   // does nothing, and only a missing entry shows the alert.
                   if(LibraryUtils.hasValidAccess(userLibraryInfo, context)){
                       LoadingDialog loadingDialog = new LoadingDialog(getContext());
                       loadingDialog.setCanceledOnTouchOutside(false);
                       // The entry is marked as opened from the action point, then the loading
                       // dialog starts the viewer on the current activity with the entry's
                       // mature-content flag.
                       userLibraryInfo.setIsFromActionPoint(true);
                       loadingDialog.startView(AppConfig.getInstance().getCurrentActivity(), userLibraryInfo, userLibraryInfo.isMatureContent());
                   }
               }  else {
                   SettingManager.getInstance().getListener().
                           showAlert(getContext().getString(ResourceIds.StringIds.alert_title), getContext().getString(ResourceIds.StringIds.alert_message));
               }
            }
        }
    };

    /**
     * Each call builds a new popup. Access is checked for the current issue code and the profile's
     * user id, and that result together with the purchase state selects the menu items.
     */
    private void showMenu(View v) {
        boolean hasAccess = LibraryUtils.getInstance2().checkAccessWithContext(
                getContext(), contentType, issueCode, UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());

        ActionMenu actionMenu = new ActionMenu(getContext(), 1, ResourceIds.LayoutIds.popup_action_menu);
        actionMenu.setAutoDismiss(false);
        actionMenu.setItemClickListener(menuListener);
        List<ActionMenuItem> items = FeatureMenuBuilder.buildMenuItems(getContext(),
                contentType,
                hasAccess, item.isPurchased());


        actionMenu.setRootItems(items);

        // The wish-list status check runs after the popup is shown and receives the popup itself.
        actionMenu.showAtAnchor(v);

        // All five conditions must hold for that check: the current user id differs from the
        // wishlist_disabled_mode string, the wishlist_enabled resource is true, the action builder
        // exists, the session is registered, and the content is not DISNEYBOOK.
        if(!SettingManager.getInstance().getListener().getCurrentUserId().equals(getContext().getString(ResourceIds.StringIds.wishlist_disabled_mode))) {
            if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.wishlist_enabled)) {
                if (actionListener != null) {
                    if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        if(contentType != ContentType.DISNEYBOOK.getIntValue()) {
                            actionListener.checkWishStatus(item, actionMenu);
                        }
                    }
                }
            }
        }
    }


    /**
     * Integer division truncates before rounding, so Math.round gets no fraction: price 300 and
     * sale price 200 give 100 * 100 / 300 = 33. price must not be zero, since it is the divisor.
     */
    private int calcDiscountPercent(int price, int salePrice) {
        return Math.round((price - salePrice) * 100 / price);
    }

    private Context getContext() {
        return context;
    }

    /**
     * Looks up the row's views by resource id. The action button and its layout start hidden and
     * disabled, so they take no clicks until something else enables them.
     */
    protected void bindViews(View view) {
        coverImage = (ImageView) view.findViewById(ResourceIds.ViewIds.cover_image);

        titleView = (TextView) view.findViewById(ResourceIds.ViewIds.title_text);

        descriptionView = (TextView) view.findViewById(ResourceIds.ViewIds.description_text);

        priceView = (TextView) view.findViewById(ResourceIds.ViewIds.price_text);

        ratingBar = (RatingBar) view.findViewById(ResourceIds.ViewIds.rating_bar);

        actionLayout = (RelativeLayout) view.findViewById(ResourceIds.ViewIds.action_layout);
        actionButton = (ImageView) view.findViewById(ResourceIds.ViewIds.action_button);

        actionButton.setVisibility(View.GONE);
        actionButton.setEnabled(false);
        actionButton.setClickable(false);
        actionLayout.setEnabled(false);
        actionLayout.setClickable(false);

    }

    /**
     * Must run before any menu or click, because it stores the item and issue code that showMenu
     * and the menu handlers read.
     */
    public void bind(final FeatureItem item) {

        this.item = item;
        this.itemId = item.getId2();

        titleView.setText(this.item.getTitle());

        descriptionView.setText(this.item.getDescription());

        this.issueCode = this.item.getIssueCode();

        priceView.setText(this.item.getPriceText());


        float rating = (float) item.getRate();
        ratingBar.setRating(rating);

        // Clears the old bitmap first so a recycled row does not keep the previous cover while
        // Glide loads the new one asynchronously.
        coverImage.setImageBitmap(null);
        // Glide loads the image as a bitmap, crops it to fill the view, caches the original source
        // data on disk and fades it in.
        Glide.with(getContext())
                .load(item.getImageUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in)
                .into(coverImage);

        // Set again on every bind, replacing the previous listener, so a reused row opens the item
        // it currently shows.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onLinkOpened(item, BookItemViewHolder.this.item.getTitle());
            }
        });

    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden rating bar takes no space in the layout.
     */
    public void setRatingVisible(boolean visible) {
        if(visible) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    public ImageView getCoverImage() {
        return coverImage;
    }
}
