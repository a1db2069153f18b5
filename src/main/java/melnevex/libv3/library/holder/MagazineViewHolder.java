/*
 * Binds a MagazineInfo into the same book-row layout as a RecyclerView holder and shows the row's
 * popup action menu. The constructor caches the child views through bindViews() and routes both
 * the menu icon and its layout to one click listener that drops repeated taps. bind() stores the
 * item, link and issue code that showMenu() reads, so it must run before a menu tap. The menu
 * entries depend on library access alone, with the purchased flag passed as false.
 */
package melnevex.libv3.library.holder;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.libv3.R;
import melnevex.libv3.library.action.ContentActions2;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.FeatureMenuBuilder;
import melnevex.libv3.utilities.LibraryUtils;

public class MagazineViewHolder extends RecyclerView.ViewHolder {

    /**
     * Elapsed-realtime time of the last accepted menu tap, used by clickListener to drop taps
     * within 1000 ms.
     */
    private long lastClickTime = 0;
    private Context context;
    private SpiceManager spiceManager;
    private MagazineInfo magazineInfo;
    private RelativeLayout menuLayout;
    private ImageView menuButton;
    private V3BookImageViewCustom coverImage;
    private TextView titleView, subtitleView, tagView, priceView;
    private RatingBar ratingBar;
    private String link;
    /**
     * Empty until bind() stores the issue code that showMenu() checks library access with.
     */
    private String issueCode = "";
    private int position;
    private boolean isVisible = true;
    private int count = 0;
    private int contentType;

    private ContentActions2.ContentActionsBuilder actionListener;

    public MagazineViewHolder(View view, SpiceManager spiceManager, ContentActions2.ContentActionsBuilder listener, int type){
        super(view);
        this.context = view.getContext();
        this.spiceManager = spiceManager;
        this.contentType = type;
        this.actionListener = listener;

        bindViews(view);
    }

    /**
     * Integer percentage off the normal price: 80 and 60 give (20 * 100) / 80 = 25.
     */
    private int discountPercent(int nomal, int sell) {
        return Math.round(((nomal - sell) * 100) / nomal);
    }

    private Context getContext() {
        return context;
    }

    private void showMenu(View itemView) {
        // Checks library access for the bound issue code and the signed-in profile's user id; the
        // built menu depends on this result.
        boolean isUserInLibrary = LibraryUtils.getInstance2().checkAccessWithContext(getContext(), contentType, issueCode, UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId());
        ActionMenu actionMenu = new ActionMenu(getContext(), 1, R.layout.action_menu_2);
        actionMenu.setCancelable(false);
        actionMenu.setItemClickListener(menuItemListener);
        // Purchase state is always passed as false, so the menu never shows entries for an owned
        // purchase.
        actionMenu.setRootItems(FeatureMenuBuilder.buildMenuItems(getContext(), this.contentType, isUserInLibrary, false));
        actionMenu.showAtAnchor(itemView);

        boolean canAddToWishlist = SettingManager.getInstance().getListener().getCurrentUserId().equals(getContext().getString(R.string.bookstack));
        if (!canAddToWishlist && AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.enable_myadded)) {
            if (actionListener != null && UserSessionManager.getInstance().getUserSession().isRegistered()) {
                if (contentType != ContentType.DISNEYBOOK.getIntValue()) {
                }
            }
        }
    }

    /**
     * GONE removes the rating bar from the layout instead of leaving blank space.
     */
    public void setRatingVisible(boolean visible) {
        if (visible) {
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    /**
     * Caches the child views once per holder; the icon and its layout share clickListener so both
     * open the same menu.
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

    public void bind(final MagazineInfo info) {

        this.magazineInfo = info;
        this.link = info.getLink();

        titleView.setText(magazineInfo.getTitle());
        subtitleView.setText(magazineInfo.getSubTitle());
        issueCode = magazineInfo.getIssueCode();

        // The price is blanked on every bind so a recycled row never keeps a previous item's
        // price.
        priceView.setText("");

        ratingBar.setRating((float) info.getRate());

        // Magazine rows never show a stripe; clearing it and the old bitmap keeps a recycled row
        // from showing the previous item's cover while Glide loads the new one.
        coverImage.clearStripper();
        coverImage.setImageBitmap(null);
        Glide.with(getContext()).load(magazineInfo.getImageUrl()).asBitmap().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(coverImage);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private ActionMenu.ActionMenuItemListener menuItemListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu actionMenu, int menuId, int actionId, List<ActionMenuItem> items) {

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
                // A layout tap anchors the popup on the menu icon, matching where a direct icon
                // tap places it.
                showMenu(menuButton);
            }
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }
}
