/*
 * Renders one ranked item in a top-seller book list and turns taps on its menu into content
 * actions. The owner calls setInfo with a FeatureWidgetInfoAdapter to fill the cover, description,
 * price and rating. It then calls setTitle with the item's zero-based index to add a rank number,
 * which relies on the title that setInfo stored. A tap builds an ActionMenu from the content type,
 * the free flag and the user's access. Each chosen menu id then goes to the ContentActionHandler
 * given at construction, to a login or info alert, or to opening a library copy through a
 * LoadingDialog. AppFeatureFlags.USE_ALT_LAYOUT picks the layout variant both at inflation and
 * during view lookup.
 */
package melnevex.libv3.ui.topseller.book;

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

import app.config.AppFeatureFlags;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.ContentActionHandler;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.ui.feature.book.FeatureWidgetInfoAdapter;
import melnevex.libv3.utilities.LibraryUtils;

public class TopBookItemView extends ObBaseItemView<FeatureWidgetInfoAdapter> {

    /**
     * Raw int code, compared against ContentType values through getIntValue to decide which menu
     * entries are built and which callback a menu choice reaches.
     */
    private int contentType;
    private String bookId;
    private String title;
    private int position;
    /**
     * Set by setInfo; showPopupMenu and the id-13 branch read its issue code, so setInfo must run
     * before the menu can be shown.
     */
    private FeatureItem book;

    private ViewHolder viewHolder;
    /**
     * Elapsed-realtime stamp of the last accepted tap; starting at zero lets the first tap
     * through, since elapsedRealtime counts from boot.
     */
    private long lastClickTime = 0;
    private ContentActionHandler callback;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignore clicks that come within one second of the previous one
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                return;
            }
            // Only accepted taps move the stamp. For example, with taps at 600 and 1100 ms after
            // an accepted one, the 600 ms tap is dropped and the 1100 ms tap is handled.
            lastClickTime = SystemClock.elapsedRealtime();
            // Only the menu button opens the popup; any other view passed here just resets the
            // debounce stamp.
            if (view.getId() == ResourceIds.ViewIds.menu_button) {
                showPopupMenu(view);
            }
        }
    };

    /**
     * Routes a chosen popup entry by its menu id; ids not matched here are ignored, and most
     * branches do nothing when no callback was supplied.
     */
    private ActionMenu.ActionMenuItemListener menuListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu actionMenu, int index, int menuId, List<ActionMenuItem> list) {

            if (menuId == 0) {
                if (callback == null) return;
                // Book, novel and DISNEYBOOK types go to onOpenSearch, magazine and newspaper
                // types go to onOpenAuthor, and any other type does nothing.
                if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue())
                    callback.onOpenSearch(bookId);
                else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue())
                    callback.onOpenAuthor(bookId);
            } else if (menuId == 3) {
                // Unregistered users get a login toast, and the shared listener's loading state is
                // cleared before returning so no loading indicator stays on.
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(ResourceIds.StringIds.libv3_txt_need_to_login), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }
                if (callback == null) return;
                // The selected entry's label decides the call: an entry titled
                // ActionPopupIds.PRIMARY goes to onOpenMagazine, and any other goes to
                // onOpenItemAt with the row position stored by setPositionInfo.
                if (list.get(index).getTitle().equals(ActionPopupIds.PRIMARY))
                    callback.onOpenMagazine(bookId, actionMenu);
                else
                    callback.onOpenItemAt(bookId, actionMenu, position);
            } else if (menuId == 1) {
                if (callback == null) return;
            } else if (menuId == 5) {
                // Same login gate as id 3, checked before onOpenIssue is called.
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(ResourceIds.StringIds.libv3_txt_need_to_login), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }
                if (callback == null) return;
                callback.onOpenIssue(bookId);
            } else if (menuId == 7) {
                if (callback == null) return;
                callback.onOpenNews(bookId);
            } else if (menuId == 8) {
                if (callback == null) return;
                callback.onOpenPromotion(bookId);
            } else if (menuId == 9) {
                if (callback == null) return;
                callback.onOpenHome(bookId);
            } else if (menuId == 10) {
                if (callback == null) return;
                callback.onOpenBanner(bookId);
            } else if (menuId == 15) {
                if (callback == null) return;
                callback.onOpenCollection(bookId);
            } else if (menuId == 12) {
                SettingManager.getInstance().getListener().showAlert(getContext().getResources().getString(ResourceIds.StringIds.lib_feature_info), getResources().getString(ResourceIds.StringIds.libv3_txt_book_title));
            } else if (menuId == 13) {
                // Looks up the signed-in user's library copy of this item by issue code, from a
                // database manager keyed by the user id text in the session token.
                UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(getContext(), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText()).getUserLibraryInfoByIssueCode(book.getIssueCode());
                if (userLibraryInfo != null) {
                    // A copy without valid access does nothing. A copy with valid access is marked
                    // as opened from the action menu and handed, with its mature-content flag, to
                    // a loading dialog on the current activity.
                    if (LibraryUtils.hasValidAccess(userLibraryInfo, getContext())) {
                        LoadingDialog loadingDialog = new LoadingDialog(getContext());
                        loadingDialog.setCanceledOnTouchOutside(false);
                        userLibraryInfo.setIsFromActionPoint(true);
                        loadingDialog.startView(AppConfig.getInstance().getCurrentActivity(), userLibraryInfo, userLibraryInfo.isMatureContent());
                    }
                } else {
                    // When no library copy exists, the same info alert as id 12 is shown.
                    SettingManager.getInstance().getListener().showAlert(getResources().getString(ResourceIds.StringIds.lib_feature_info), getResources().getString(ResourceIds.StringIds.libv3_txt_book_title));
                }
            }
        }
    };

    /**
     * Inflates one of two layouts into this view according to the feature flag. initViews looks up
     * the inflated children, so inflation must come first.
     */
    public TopBookItemView(Context context, SpiceManager spiceManager, ContentActionHandler callback, int contentType) {
        super(context);
        this.contentType = contentType;
        this.callback = callback;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (AppFeatureFlags.USE_ALT_LAYOUT)
            layoutInflater.inflate(ResourceIds.LayoutIds.top_book_item_alt, this, true);
        else
            layoutInflater.inflate(ResourceIds.LayoutIds.top_book_item, this, true);
        initViews();
    }

    private void showPopupMenu(View view) {
        // Access is checked again on every tap against the current profile's user id, so the menu
        // reflects the user's state at that moment.
        boolean isAccess = LibraryUtils.getInstance2().checkAccessWithContext(getContext(), contentType, book.getIssueCode(), UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
        ActionMenu actionMenu = new ActionMenu(getContext(), 1, ResourceIds.LayoutIds.action_menu_popup);
        actionMenu.setCancelable(false);
        actionMenu.setItemClickListener(menuListener);

        // Entries come from FeatureMenuBuilder using the content type, the free flag and the
        // access result; taps on them reach menuListener.
        actionMenu.setRootItems(FeatureMenuBuilder.buildMenuItems(getContext(), contentType, book.isFree(), isAccess));
        actionMenu.showAtAnchor(view);
        // The shown menu is also passed to onOpenBook when all of these hold: the current user id
        // differs from the libv3_txt_gplay_flavor string, popup_extension_enabled is true, a
        // callback exists, the user is registered and the type is not DISNEYBOOK.
        if (!SettingManager.getInstance().getListener().getCurrentUserId().equals(getResources().getString(ResourceIds.StringIds.libv3_txt_gplay_flavor)) && AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.popup_extension_enabled)) {
            if (callback != null)
                if (UserSessionManager.getInstance().getUserSession().isRegistered() && contentType != ContentType.DISNEYBOOK.getIntValue())
                    callback.onOpenBook(bookId, actionMenu);
        }
    }

    @Override
    protected void initViews() {
        // Children are looked up once and cached. item_layout is found only for the alternate
        // layout, so layout stays null in the other one.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.cover = (V3BookImageViewCustom) findViewById(ResourceIds.ViewIds.cover_image);
            viewHolder.titleView = (TextView) findViewById(ResourceIds.ViewIds.title_text);
            viewHolder.descriptionView = (TextView) findViewById(ResourceIds.ViewIds.description_text);
            viewHolder.priceView = (TextView) findViewById(ResourceIds.ViewIds.price_text);
            viewHolder.priceTextView = (TextView) findViewById(ResourceIds.ViewIds.price_text_alt);
            viewHolder.ratingBar = (RatingBar) findViewById(ResourceIds.ViewIds.rating_bar);
            viewHolder.clickButton = (ImageView) findViewById(ResourceIds.ViewIds.menu_button);
            if (AppFeatureFlags.USE_ALT_LAYOUT)
                viewHolder.layout = (RelativeLayout) findViewById(ResourceIds.ViewIds.item_layout);
        } else {
            viewHolder = (ViewHolder) getTag();
        }

        // The alternate layout shows the secondary price text instead of the primary one. Its
        // whole row also opens the popup directly, without the one-second debounce of
        // clickListener.
        if (AppFeatureFlags.USE_ALT_LAYOUT) {
            viewHolder.priceView.setVisibility(GONE);
            viewHolder.priceTextView.setVisibility(VISIBLE);
            viewHolder.ratingBar.setVisibility(GONE);
            viewHolder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v);
                }
            });
        }

        // The menu button uses the debounced listener in both layouts.
        viewHolder.clickButton.setOnClickListener(clickListener);
        viewHolder.ratingBar.setVisibility(VISIBLE);
    }

    public void setPositionInfo(int position) {
        this.position = position;
    }

    /**
     * Turns the zero-based index into a one-based rank; for example, index 0 with title Dune shows
     * "1. Dune". Call this after setInfo, which stores the title.
     */
    public void setTitle(int index) {
        viewHolder.titleView.setText((index + 1) + ". " + title);
    }

    @Override
    public void setInfo(FeatureWidgetInfoAdapter info) {
        book = info;
        // getId2 supplies the id that every callback in this view receives.
        bookId = info.getId2();
        title = info.getTitle();
        viewHolder.descriptionView.setText(info.getDescription());
        // The price goes to whichever price view the layout flag left in use.
        if (AppFeatureFlags.USE_ALT_LAYOUT)
            viewHolder.priceTextView.setText(book.getPriceText());
        else
            viewHolder.priceView.setText(book.getPriceText());
        viewHolder.ratingBar.setRating((float) info.getRate());
        // The color name selects the stripper style on the cover
        if (info.getSubtitle()!=null){
            if(info.getSubtitle().equals("red")){
                viewHolder.cover.setStripper(info.getAuthor(), 1);
            } else if (info.getSubtitle().equals("blue")){
                viewHolder.cover.setStripper(info.getAuthor(), 2);
            } else if (info.getSubtitle().equals("yellow")){
                viewHolder.cover.setStripper(info.getAuthor(), 3);
            } else if (info.getSubtitle().equals("green")){
                viewHolder.cover.setStripper(info.getAuthor(), 4);
            } else {
                // Any other non-null subtitle gets style 0; a null subtitle skips setStripper
                // altogether.
                viewHolder.cover.setStripper(info.getAuthor(), 0);
            }
        }
        // Clearing the bitmap first keeps the previous item's cover off screen while the new image
        // loads.
        viewHolder.cover.setImageBitmap(null);
        // Glide center-crops the image, caches the downloaded source on disk rather than the
        // transformed result, and fades it in.
        Glide.with(getContext()).load(info.getImageUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(viewHolder.cover);
    }

    /**
     * Child views cached by initViews; layout is filled only for the alternate layout.
     */
    static class ViewHolder {
        private V3BookImageViewCustom cover;
        private TextView titleView;
        private TextView descriptionView;
        private TextView priceView;
        private ImageView clickButton;
        private TextView priceTextView;
        private RatingBar ratingBar;
        private RelativeLayout layout;
    }
}
