/*
 * Shows one audiobook in a shop row with its cover, title and price, and dims the cover and shows
 * a lock icon while the item's sample is active. setInfo binds an AudioBookInfo2 and loads its
 * cover with Glide. A runnable started from initViews re-checks the lock state every second.
 * Tapping the row or the more button opens an ActionMenu built in showMenu, and popupListener
 * routes each selection by its numeric type to analytics tracking and to the ItemSelectListener
 * given to the constructor. Opening the menu also sends a cached request through the SpiceManager
 * passed in, so setInfo must run before any tap reaches the menu code.
 */
package melnevex.libv3.ui.audio.ItemView;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.libv3.R;
import melnevex.libv3.analytics.ItemClickTracker;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.utilities.LibraryUtils;

public class FeatureBookAudioItemView extends ObBaseItemView<AudioBookInfo2> {
    private TextView titleView;
    private TextView extraView;
    private TextView authorView;
    private ItemSelectListener listener;
    /**
     * Set from the item's link URL in setInfo and passed to the listener's wishlist and section
     * callbacks.
     */
    private String itemId;
    /**
     * Set from the item's author name in setInfo and forwarded with onBookDetailClicked.
     */
    private String imageKey;
    /**
     * Row index supplied by setPositionInfo, forwarded when a wishlist entry is removed.
     */
    private int position;

    private AudioBookInfo2 item;
    private ImageView lockIcon;
    /**
     * Built once in initViews; setInfo and lockUpdater both write to its cover view.
     */
    private ViewHolder holder;
    // Re-checks the sample state and reposts itself every second
    private Runnable lockUpdater = new Runnable() {
        @Override
        public void run() {
            // item stays null until setInfo runs, so before that each tick only reposts.
            if (item != null) {
                if (item.isActiveSample()) {
                    lockIcon.setVisibility(View.VISIBLE);
                    // A 0.5 alpha draws the cover at half opacity while the sample is active.
                    holder.cover.setAlpha(0.5f);
                } else {
                    lockIcon.setVisibility(View.GONE);
                    holder.cover.setAlpha(1.0f);
                }
            }
            // The runnable reposts after every check, even while item is null, so state set later
            // by setInfo shows within about a second.
            postDelayed(this, 1000);
        }
    };
    /**
     * Shop-type analytics tracker; every menu branch that tracks sets the item title first with
     * withTitle.
     */
    private final ItemClickTracker tracker;
    /**
     * Holds the elapsedRealtime of the last accepted click, not of the last attempted one.
     */
    private long lastClickTime = 0;
    private SpiceManager requestManager;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ป้องกันการกดซ้ำ
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (v.getId() == R.id.more_button) {
                showMenu(v);
            } else if (v.getId() == R.id.root_layout) {
                ImageView button = findViewById(R.id.more_button);
                showMenu(button);
            }
        }
    };
    /**
     * type is the id given as the first ActionMenuItem argument in showMenu. Each share entry (7,
     * 8, 9, 10, 15) is tracked with its channel name and then forwarded to the listener callback
     * wired to that type.
     */
    private ActionMenu.ActionMenuItemListener popupListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int position, int type, List<ActionMenuItem> entries) {
            if (type == 0) {
                if (listener == null) return;
                listener.onBookRemoved(item);
            } else if (type == 3) {
                // Wishlist actions need a registered session. Without one the user sees a toast,
                // the shared loading state is cleared, and the listener is never reached.
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.req_login), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }
                if (listener == null) return;
                // position here is the menu entry's index, which is why the row index is read
                // through FeatureBookAudioItemView.this.position. Add and remove are told apart by
                // the selected entry's title.
                if (entries.get(position).getTitle().equals(ActionPopupIds.ADD_WISHLIST)) {
                    tracker.withTitle(item.getTitle()).trackAddWishlist(activity);
                    listener.onSectionShown(itemId, menu);
                } else {
                    tracker.withTitle(item.getTitle()).trackRemoveWishlist(activity);
                    listener.onSectionItemScrolled(itemId, menu, FeatureBookAudioItemView.this.position);
                }
            } else if (type == 1) {
                if (listener == null) return;
            } else if (type == 5) {
                // The buy tap is tracked before the login check, so taps from users who are not
                // logged in are also recorded.
                tracker.withTitle(item.getTitle()).trackBuyPurchaseOption(activity);
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.req_login), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                }
                if (listener == null) return;
                listener.onBookDownloadClicked(item);
            } else if (type == 7) {
                tracker.withTitle(item.getTitle()).trackShare("Facebook", activity);
                if (listener == null) return;
                listener.onBookDetailClicked(item, imageKey);
            } else if (type == 8) {
                tracker.withTitle(item.getTitle()).trackShare("Twitter", activity);
                if (listener == null) return;
                listener.onBookPlayClicked(item);
            } else if (type == 9) {
                tracker.withTitle(item.getTitle()).trackShare("Email", activity);
                if (listener == null) return;
                listener.onBookBuyClicked(item);
            } else if (type == 10) {
                tracker.withTitle(item.getTitle()).trackShare("Message", activity);
                if (listener == null) return;
                listener.onAudioInfoClicked(item);
            } else if (type == 15) {
                tracker.withTitle(item.getTitle()).trackShare("Line", activity);
                if (listener == null) return;
                listener.onBookShareClicked(item);
            } else if (type == 11) {
                tracker.withTitle(item.getTitle()).trackAddToLibrary(activity);
                if (listener == null) return;
                listener.onAudioFavoriteToggled(item);
            } else if (type == 12) {
                // Type 12 only shows an alert built from the two string resources and does not use
                // the listener.
                SettingManager.getInstance().getListener().showAlert(getContext().getResources().getString(R.string.popup_refer), getResources().getString(R.string.fragment_refer_desp));
            } else if (type == 14) {
                tracker.withTitle(item.getTitle()).trackListenNow(activity);
                listener.onAudioLongClicked(item);
            }
        }
    };
    private Activity activity;

    /**
     * The layout is inflated straight into this view before initViews looks up its children. The
     * tracker is created afterwards, which is enough because it is only used from click handling.
     */
    public FeatureBookAudioItemView(Context context, ItemSelectListener listener, SpiceManager requestManager, Activity activity) {
        super(context);
        this.activity = activity;
        this.listener = listener;
        this.requestManager = requestManager;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_feature_book_audio, this, true);
        initViews();
        tracker = new ItemClickTracker(ItemClickTracker.ClickEventType.SHOP);
    }

    private int discountPercent(int fullPrice, int price) {
        return Math.round((fullPrice - price) * 100 / fullPrice);
    }

    /**
     * Builds the root entries in this order: listen-now or buy, sample, the wishlist entry
     * (audiobook builds only), then a share submenu. Reads item, so setInfo must already have run.
     */
    private void showMenu(final View viewById) {
        ActionMenuItem item_title = new ActionMenuItem(-1, getContext().getResources().getString(R.string.f_shop_popup_audio_more), getResources().getDrawable(R.drawable.popup_more_icon));
        // The sample entry is labelled SAMPLE_ACTIVE or SAMPLE from the item's current sample
        // state, matching what lockUpdater shows.
        ActionMenuItem item_sample = new ActionMenuItem(0, item.isActiveSample() ? ActionPopupIds.SAMPLE_ACTIVE : ActionPopupIds.SAMPLE, getResources().getDrawable(R.drawable.p_refr));
        ActionMenuItem item_more_3 = null;
        // The wishlist entry exists only when the isAudiobook boolean resource is true. It gets
        // the restricted label when the current user id equals the proposed_restricted_content
        // string. Otherwise a registered session gets REMOVE_WISHLIST and an unregistered one gets
        // ADD_WISHLIST.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.isAudiobook)) {
            if (SettingManager.getInstance().getListener().getCurrentUserId().equals(getResources().getString(R.string.proposed_restricted_content))) {
                item_more_3 = new ActionMenuItem(3, getContext().getString(R.string.f_shop_popup_audio_more_online_library_restricted), getResources().getDrawable(R.drawable.popup_preview_icon));
            } else {
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    item_more_3 = new ActionMenuItem(3, ActionPopupIds.REMOVE_WISHLIST, getResources().getDrawable(R.drawable.popup_preview_icon));
                } else {
                    item_more_3 = new ActionMenuItem(3, ActionPopupIds.ADD_WISHLIST, getResources().getDrawable(R.drawable.popup_preview_icon));
                }
            }
        }
        ActionMenuItem item_more_2 = new ActionMenuItem(1, getContext().getString(R.string.f_shop_popup_audio_more_shared_via), getResources().getDrawable(R.drawable.by_book_search));
        // The access check uses the audio content type, the item's link id and the logged-in
        // profile's user id. With access the entry is type 14 LISTEN_NOW, and without it type 5
        // BUY, with the same icon.
        ActionMenuItem item_more_1 = LibraryUtils.getInstance2().checkAccessWithContext(getContext(), ContentType.AUDIO.getIntValue(), item.getLinkId(), UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId()) ?
                new ActionMenuItem(14, ActionPopupIds.LISTEN_NOW, getResources().getDrawable(R.drawable.by_audio)) :
                new ActionMenuItem(5, ActionPopupIds.BUY, getResources().getDrawable(R.drawable.by_audio));
        ActionMenuItem item_more_4 = new ActionMenuItem(7, ActionPopupIds.FACEBOOK, getResources().getDrawable(R.drawable.p_fb));
        ActionMenuItem item_more_5 = new ActionMenuItem(8, ActionPopupIds.TWITTER, getResources().getDrawable(R.drawable.share_to_link));
        ActionMenuItem item_more_6 = new ActionMenuItem(9, ActionPopupIds.EMAIL, getResources().getDrawable(R.drawable.share_via_message));
        ActionMenuItem item_more_7 = new ActionMenuItem(10, ActionPopupIds.MESSAGE, getResources().getDrawable(R.drawable.facebook_share));
        ActionMenuItem item_more_8 = new ActionMenuItem(15, getContext().getString(R.string.f_shop_popup_audio_more_share_to_WhatsApp), getResources().getDrawable(R.drawable.whatapp_small));

        // These become the children of the share entry. The first child has type -1, which no
        // branch of popupListener handles.
        List<ActionMenuItem> item_more = new ArrayList<ActionMenuItem>();
        item_more.add(item_title);
        item_more.add(item_more_4);
        item_more.add(item_more_5);
        item_more.add(item_more_6);
        item_more.add(item_more_7);
        item_more.add(item_more_8);

        item_more_2.setChildren(item_more);

        final List<ActionMenuItem> items = new ArrayList<>();
        ActionMenu menu = new ActionMenu(getContext(), 1, R.layout.action_menu);
        menu.setShowArrows(false);
        menu.setItemClickListener(popupListener);

        // The order of the adds is the order of the entries on screen.
        items.add(item_more_1);
        items.add(item_sample);
        if (AppConfig.getInstance().getContext().getResources().getBoolean(R.bool.isAudiobook)) {
            items.add(item_more_3);
            // Unless the current user is the restricted id, the listener receives the menu before
            // it is set as root and shown.
            if (!SettingManager.getInstance().getListener().getCurrentUserId().equals(getResources().getString(R.string.proposed_restricted_content)))
                listener.onSectionMoreClicked(itemId, menu);
        }
        items.add(item_more_2);
        menu.setRootItems(items);

        menu.showAtAnchor(viewById);
        // Sent each time the menu opens, keyed by the item's numeric link id; both callbacks leave
        // the result unused here.
        requestMeFree(String.valueOf(item.getLinkIdAsInt()), ContentType.AUDIO.getIntValue(), new RequestListener<ObMeFreeRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(ObMeFreeRequestResult result) {

            }
        });
    }

    @Override
    protected void initViews() {
        // initViews runs from the constructor while holder is still null, so the first branch
        // creates the holder and looks up the cover.
        if (holder == null) {
            this.holder = new ViewHolder();
            holder.cover = (V3BookImageViewCustom) findViewById(R.id.cover_image);
        } else {
            holder = (ViewHolder) getTag();
        }
        titleView = (TextView) findViewById(R.id.title_text);
        extraView = (TextView) findViewById(R.id.extra_text);
        authorView = (TextView) findViewById(R.id.author_text);
        lockIcon = (ImageView) findViewById(R.id.lock_icon);
        // A tap on the lock icon goes straight to the listener with this view, skipping the menu
        // and the one-second tap guard.
        lockIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAudioMenuClicked(item, FeatureBookAudioItemView.this);
            }
        });
        ImageView moreButton = (ImageView) findViewById(R.id.more_button);
        moreButton.setOnClickListener(clickListener);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(clickListener);
        // Starts the one-second lock-state loop as soon as the views are bound.
        post(lockUpdater);
    }

    /**
     * Builds the audio request from the content id and the app's data file name, then runs it on
     * the shared SpiceManager. The cache key is a fixed prefix plus the id, so id "42" is cached
     * under "key_is_can_jump_to_melnevex_me42", separately from other items. buy_type is not used.
     */
    public void requestMeFree(String content_id, int buy_type, RequestListener<ObMeFreeRequestResult> listener) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMelnevexMeFreeForAudio(content_id, AppConfig.getInstance().getDataFileName());
        requestManager.execute(request, "key_is_can_jump_to_melnevex_me" + content_id, app.config.AppFeatureFlags.CachePolicy.DEFAULT, listener);
    }

    public void setPositionInfo(int position) {
        this.position = position;
    }

    @Override
    public void setInfo(AudioBookInfo2 item) {
        this.item = item;
        itemId = item.getLinkUrl();
        titleView.setText(item.getTitle());
        extraView.setVisibility(View.GONE);
        authorView.setText(item.formatPrice());
        imageKey = item.getAuthorName();
        holder.cover.setStripper("Audio", 2);
        holder.cover.setImageBitmap(null);
        // Glide decodes the image as a bitmap, fades it in, center-crops it to the view and keeps
        // the downloaded source in its disk cache.
        Glide.with(getContext()).load(item.getImageUrl()).asBitmap().animate(android.R.anim.fade_in).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(holder.cover);
    }

    static class ViewHolder {
        private V3BookImageViewCustom cover;
        private TextView label;
    }
}
