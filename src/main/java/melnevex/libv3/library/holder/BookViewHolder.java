/*
 * Binds a FeatureItem into a book row of a RecyclerView list and drives the row's popup action
 * menu. The constructor looks up the child views once through bindViews() and wires the menu icon
 * and its surrounding layout to one shared click listener. bind() must run before any menu tap,
 * because showMenu() and the menu handler read the item, link and issue code it stores. Row taps
 * and menu choices are passed to the ContentActionsBuilder callback. showMenu() picks the menu
 * entries from library access, purchase state and whether the link contains "corporate".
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
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.ui.base.dialog.LoadingDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.utilities.LibraryItemFactory;
import melnevex.libv3.utilities.LibraryUtils;

public class BookViewHolder extends RecyclerView.ViewHolder {

    /**
     * Time, from SystemClock.elapsedRealtime(), of the last accepted menu tap; clickListener reads
     * and updates it to drop taps less than 1000 ms apart.
     */
    private long lastClickTime = 0;
    private Context context;
    private SpiceManager spiceManager;
    private FeatureItem bookInfo;
    private RelativeLayout menuLayout;
    private ImageView menuButton;
    private V3BookImageViewCustom coverImage;
    private TextView titleView, subtitleView, tagView, priceView;
    private RatingBar ratingBar;
    private String link;
    /**
     * Starts empty and is replaced by the item's issue code in bind(); showMenu() checks library
     * access with it and menu action 13 looks content up by it.
     */
    private String issueCode = "";
    /**
     * Row index set from outside through setPosition(); passed on to addToWishList().
     */
    private int position;
    private boolean isVisible = true;
    private int count = 0;
    /**
     * Content type as an int, compared with ContentType.getIntValue() values to choose menu
     * entries and which listener call to make.
     */
    private int contentType;

    private ContentActions2.ContentActionsBuilder actionListener;

    /**
     * actionListener may be null. Each menu action and the row tap in bind() check it before use.
     */
    public BookViewHolder(View view, SpiceManager spiceManager, ContentActions2.ContentActionsBuilder listener, int type){
        super(view);
        this.context = view.getContext();
        this.spiceManager = spiceManager;
        this.contentType = type;
        this.actionListener = listener;

        bindViews(view);
    }

    /**
     * Integer percentage cut from the normal price to the selling price: for 200 and 150, (50 *
     * 100) / 200 gives 25.
     */
    private int discountPercent(int nomal, int sell) {
        return Math.round(((nomal - sell) * 100) / nomal);
    }

    private Context getContext() {
        return context;
    }

    private void showMenu(View itemView) {
        // Asks LibraryUtils whether the current user already has this issue in the library, using
        // the issue code stored by bind() and the signed-in profile's user id.
        boolean isUserInLibrary = LibraryUtils.getInstance2().checkAccessWithContext(getContext(), contentType, issueCode, UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());

        ActionMenu actionMenu = new ActionMenu(getContext(), 1, R.layout.action_menu_2);
        actionMenu.setCancelable(false);
        actionMenu.setItemClickListener(menuItemListener);
        // Links containing "corporate" build the menu as if the item were in the library, whatever
        // the access check returned.
        if (link.contains("corporate")) {
            actionMenu.setRootItems(FeatureMenuBuilder.buildMenuItems(getContext(), this.contentType, true, bookInfo.isPurchased()));
        } else {
            actionMenu.setRootItems(FeatureMenuBuilder.buildMenuItems(getContext(), this.contentType, isUserInLibrary, bookInfo.isPurchased()));
        }
        actionMenu.showAtAnchor(itemView);

        // True when the current user id equals the bookstack string resource. In that case, or
        // when the enable_myadded flag is off, no wishlist status is fetched; otherwise a
        // registered user with a listener gets checkWishStatus() on the shown menu, except for
        // DISNEYBOOK content.
        boolean canAddToWishlist = SettingManager.getInstance().getListener().getCurrentUserId().equals(getContext().getString(R.string.bookstack));
        if (!canAddToWishlist && AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_myadded)) {
            if (actionListener != null && UserSessionManager.getInstance().getUserSession().isRegistered()) {
                if (contentType != ContentType.DISNEYBOOK.getIntValue()) {
                    actionListener.checkWishStatus(bookInfo, actionMenu);
                }
            }
        }
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    /**
     * Builds a UserLibraryInfo from the given MagazineInfo through a new LibraryItemFactory on
     * each call; it does not read or change this holder's bound item.
     */
    public UserLibraryInfo getUserLibraryInfo(MagazineInfo magazineInfo, int position) {
        LibraryItemFactory factory = new LibraryItemFactory();
        return factory.getMagazineLibraryInfo(this.context, magazineInfo, position);
    }

    /**
     * Caches the child views once per holder. The menu icon and its surrounding layout share
     * clickListener, so either one opens the same menu.
     */
    protected void bindViews(View itemView) {
        coverImage = (V3BookImageViewCustom) itemView.findViewById(R.id.book_cover);
        titleView = (TextView) itemView.findViewById(R.id.book_title);
        subtitleView = (TextView) itemView.findViewById(R.id.book_sub_title);
        priceView = (TextView) itemView.findViewById(R.id.book_price);
        ratingBar = (RatingBar) itemView.findViewById(R.id.book_rating_bar);

        menuLayout = (RelativeLayout) itemView.findViewById(R.id.book_icon_menu_layout);
        menuButton = (ImageView) itemView.findViewById(R.id.book_image_btn_menu);

        menuButton.setOnClickListener(clickListener);
        menuLayout.setOnClickListener(clickListener);
    }

    public void bind(final FeatureItem info) {

        this.bookInfo = info;
        // The id2 value is kept as the link; bind(), showMenu() and menu action 13 all test it for
        // "corporate".
        this.link = info.getId2();

        titleView.setText(bookInfo.getTitle());
        subtitleView.setText(bookInfo.getDescription());
        issueCode = bookInfo.getIssueCode();

        // Corporate items hide the price. Other items set the price view back to VISIBLE, so a
        // recycled row that once held a corporate item shows it again.
        if (link.contains("corporate")) {
            priceView.setVisibility(View.GONE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(bookInfo.getPriceText());
        }

        ratingBar.setRating((float) info.getRate());

        // A non-null subtitle picks a stripe code, red 1, blue 2, yellow 3, green 4 and any other
        // text 0, passed with the author. A null subtitle clears the stripe so a recycled row does
        // not keep the previous item's one.
        if (bookInfo.getSubtitle() != null) {
            if (bookInfo.getSubtitle().equals("red")) {
                coverImage.setStripper(bookInfo.getAuthor(), 1);
            } else if (bookInfo.getSubtitle().equals("blue")) {
                coverImage.setStripper(bookInfo.getAuthor(), 2);
            } else if (bookInfo.getSubtitle().equals("yellow")) {
                coverImage.setStripper(bookInfo.getAuthor(), 3);
            } else if (bookInfo.getSubtitle().equals("green")) {
                coverImage.setStripper(bookInfo.getAuthor(), 4);
            } else {
                coverImage.setStripper(bookInfo.getAuthor(), 0);
            }
        } else {
            coverImage.clearStripper();
        }
        // Clears the old bitmap first so a recycled row does not show the previous cover while
        // Glide loads the new one.
        coverImage.setImageBitmap(null);
        Glide.with(getContext()).load(bookInfo.getImageUrl()).asBitmap().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(coverImage);

        // Row taps call onLinkOpened() with the item bound to this holder and its title.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) {
                    return;
                }
                actionListener.onLinkOpened(bookInfo, bookInfo.getTitle());
            }
        });
    }

    /**
     * Dispatches on the chosen entry's actionId; menuId indexes the items list, which case 3 uses
     * to read the chosen entry's title.
     */
    private ActionMenu.ActionMenuItemListener menuItemListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu actionMenu, int menuId, int actionId, List<ActionMenuItem> items) {
            switch (actionId) {
                // Cases 0 and 6 open a sample for BOOK, NOVEL and DISNEYBOOK content and the issue
                // detail for MAGAZINE and NEWSPAPER; any other type does nothing.
                case 0:
                case 6:
                    if (actionListener == null) {
                        return;
                    }

                    if (contentType == ContentType.BOOK.getIntValue()
                            || contentType == ContentType.NOVEL.getIntValue()
                            || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                        actionListener.openSample(bookInfo);
                    } else if (contentType == ContentType.MAGAZINE.getIntValue()
                            || contentType == ContentType.NEWSPAPER.getIntValue()) {
                        actionListener.showIssueDetail(bookInfo);
                    }
                    break;

                case 3:
                    // Guests get a must-login toast and the shared loading state is switched off
                    // instead of a wishlist change.
                    if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.must_login), Toast.LENGTH_SHORT).show();
                        SettingManager.getInstance().getListener().setLoading(false);
                    } else {
                        if (actionListener == null) {
                            return;
                        }
                        // An entry whose title equals ActionPopupIds.CHECKED marks an item already
                        // on the wishlist, so choosing it removes the item; otherwise the item is
                        // added along with the row position.
                        if (items.get(menuId).getTitle().equals(ActionPopupIds.CHECKED)) {
                            actionListener.removeFromWishList(bookInfo);
                        } else {
                            actionListener.addToWishList(bookInfo, position);
                        }
                    }
                    break;

                case 1:

                    break;

                // Purchase options follow the same login rule as the wishlist case.
                case 5:
                    if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        Toast.makeText(getContext(), getContext().getString(R.string.must_login), Toast.LENGTH_SHORT).show();
                        SettingManager.getInstance().getListener().setLoading(false);
                    } else {
                        if (actionListener == null) {
                            return;
                        }
                        actionListener.showPurchaseOptions(bookInfo);
                    }
                    break;
                // Cases 7, 8, 9, 10 and 15 each hand the bound item to one share target on the
                // listener.
                case 7:
                    if (actionListener == null) {
                        return;
                    }

                    actionListener.shareByFacebook(bookInfo);
                    break;
                case 8:
                    if (actionListener == null) {
                        return;
                    }

                    actionListener.shareByTwitter(bookInfo);
                    break;
                case 9:
                    if (actionListener == null) {
                        return;
                    }
                    actionListener.shareByEmail(bookInfo);
                    break;
                case 10:
                    if (actionListener == null) {
                        return;
                    }
                    actionListener.shareBySms(bookInfo);
                    break;
                case 15:
                    if (actionListener == null) {
                        return;
                    }
                    actionListener.shareByLine(bookInfo);
                    break;
                // Opens the subscription detail page from string resources; the bound item is not
                // used.
                case 12:
                    SettingManager.getInstance()
                            .getListener()
                            .openDetail(getContext().getResources().getString(R.string.subscribe_news_banner_text),
                                    getContext().getString(R.string.LINK_FROM_CONTENT));
                    break;
                case 13:
                    // The user library store is opened for the token's user id, while showMenu()
                    // checks access with the profile's user id.
                    OrmUserLibraryDatabaseManager dao = OrmUserLibraryDatabaseManager.getInstance(getContext(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));

                    // Corporate items open straight from the issue code. Other items need a local
                    // library record with valid access before LoadingDialog.startView() runs; with
                    // no record the subscription detail page opens, and a record without valid
                    // access does nothing.
                    if (link.contains("corporate") ) {
                        LoadingDialog loadingDialog = new LoadingDialog(getContext());
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.openIssueWithCode(AppConfig.getInstance().getCurrentActivity(), issueCode, bookInfo.getTitle());
                    } else {
                        UserLibraryInfo userLibraryInfo = dao.getUserLibraryInfoByIssueCode(issueCode);
                        if (userLibraryInfo != null) {
                            if (LibraryUtils.hasValidAccess(userLibraryInfo, context)) {
                                LoadingDialog loadingDialog = new LoadingDialog(getContext());
                                loadingDialog.setCanceledOnTouchOutside(false);
                                // Marks the record as opened from the action menu before
                                // startView() receives it.
                                userLibraryInfo.setIsFromActionPoint(true);
                                loadingDialog.startView(AppConfig.getInstance().getCurrentActivity(), userLibraryInfo, userLibraryInfo.isMatureContent());
                            }
                        } else {
                            SettingManager.getInstance()
                                    .getListener()
                                    .openDetail(getContext().getString(R.string.subscribe_news_banner_text),
                                            getContext().getString(R.string.LINK_FROM_CONTENT));
                        }
                    }
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            // Only accepted taps store the time, so taps stay blocked until 1000 ms after the last
            // one that opened the menu.
            lastClickTime = SystemClock.elapsedRealtime();

            if (view.getId() == R.id.book_image_btn_menu) {
                showMenu(view);
            } else if (view.getId() == R.id.book_icon_menu_layout) {
                // A tap on the surrounding layout anchors the popup to the menu icon, so the menu
                // appears in the same place for both targets.
                showMenu(menuButton);
            }
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden rating bar takes no space in the row layout.
     */
    public void setRatingVisible(boolean visible) {
        if (visible) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }
}
