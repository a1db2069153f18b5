/*
 * Displays one audio book in a top chart, inflating the wide or normal layout according to
 * AppFeatureFlags.wideLayout. setInfo binds the book's text and loads its cover with Glide. The
 * menu button, debounced to one click per second, and the more layout in the wide layout both
 * build an action menu whose entries carry numeric action ids. menuListener maps each id to an
 * ItemSelectListener callback, checking login first for the sample and download actions. A
 * runnable started from initViews re-posts itself every second, dimming the cover and showing the
 * more button while the bound item is an active sample.
 */
package melnevex.libv3.ui.audio.topchart;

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
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import app.config.AppFeatureFlags;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.base.ObBaseItemView;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.utilities.LibraryUtils;

public class TopAudioItemView extends ObBaseItemView<AudioBookInfo2>
{
    private SpiceManager spiceManager;
    private ImageView coverImage;
    private TextView titleView, subtitleView,
            infoView , extraView;
    private AudioBookInfo2 item;
    private ItemSelectListener listener;
    private String itemId, title, author;
    private RatingBar ratingBar;
    private int layoutType;
    private ImageView moreButton;
    private RelativeLayout moreLayout;
    private int position;
    private ViewHolder holder;

    public TopAudioItemView(Context context, SpiceManager spiceManager, ItemSelectListener
            listener, int layoutType)
    {
        // Field initializers, including clickListener, menuListener and updateStateRunnable, run
        // after super and before the rest of this body, so they are set when initViews attaches
        // and posts them.
        super(context);
        this.spiceManager = spiceManager;
        this.layoutType = layoutType;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (AppFeatureFlags.wideLayout)
             inflater.inflate(LayoutIds.top_audio_item_wide, this, true);
        else
            inflater.inflate(LayoutIds.top_audio_item, this, true);

        initViews();

        // holder.image is the same cover_image view that initViews stores in coverImage, cast to
        // V3BookImageViewCustom; setInfo loads the cover through it.
        if (holder == null)
        {
            holder = new ViewHolder();
            holder.image = (V3BookImageViewCustom) findViewById(ViewIds.cover_image);
        } else
        {
            holder = (ViewHolder) getTag();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        private long lastClickTime = 0;

        public void onClick(View v)
        {
            // Clicks closer than 1000 ms to the last accepted one are dropped. Example: a click
            // accepted at 5000 ms means one at 5600 ms is ignored and one at 6100 ms is accepted.
            // elapsedRealtime does not jump when the wall clock is changed.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            // Only the menu_button id opens the menu; any other view using this listener is
            // debounced but does nothing.
            if (v.getId() == ResourceIds.ViewIds.menu_button)
            {
                showMenu(v);
            }
        }
    };

    /**
     * The first argument of each ActionMenuItem is the action id that menuListener branches on, so
     * a change here needs the matching branch there.
     */
    private void showMenu(View view)
    {
        ActionMenuItem backItem = new ActionMenuItem(-1, "Back", getResources()
                .getDrawable(ResourceIds.DrawableIds.ic_menu_back));
        ActionMenuItem addItem = new ActionMenuItem(0, item.isActiveSample() ? ActionPopupIds.ADD_ACTIVE : ActionPopupIds.ADD, getResources()
                .getDrawable(ResourceIds.DrawableIds.ic_menu_add));

        ActionMenuItem sampleItem = null;

        // The sample entry exists only when the sample_enabled resource is true. Its label is
        // SAMPLE_MODE when the current user id equals the mode_value string, SAMPLE_LOGGED_IN for
        // other registered users, and SAMPLE for everyone else.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.sample_enabled)) {
            if (SettingManager.getInstance().getListener().getCurrentUserId().equals(getResources().getString(StringIds.mode_value))) {
                sampleItem = new ActionMenuItem(3, ActionPopupIds.SAMPLE_MODE, getResources()
                        .getDrawable(ResourceIds.DrawableIds.ic_menu_sample));
            }
            else  if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                sampleItem = new ActionMenuItem(3, ActionPopupIds.SAMPLE_LOGGED_IN, getResources()
                        .getDrawable(ResourceIds.DrawableIds.ic_menu_sample));
            }
            else
            {
                sampleItem = new ActionMenuItem(3, ActionPopupIds.SAMPLE, getResources()
                        .getDrawable(ResourceIds.DrawableIds.ic_menu_sample));
            }
        }

        ActionMenuItem moreItem = new ActionMenuItem(1, ActionPopupIds.MORE, getResources()
                .getDrawable(ResourceIds.DrawableIds.ic_menu_more));

        ActionMenuItem downloadItem = null;
        int tpyeDefault = UserSessionManager
                .getInstance()
                .getUserSession()
                .getAccount()
                .getProfile()
                .getUserId();
        // With access to this audio's link id for the current user, download takes id 14 and
        // routes to onAudioLongClicked. Otherwise it takes id 5, which passes the login check and
        // then calls onBookDownloadClicked.
        if ((LibraryUtils.getInstance2()
                .checkAccessWithContext(getContext(), ContentType.AUDIO.getIntValue(),
                        item.getLinkId(), UserSessionManager
                                .getInstance()
                                .getUserSession()
                                .getAccount()
                                .getProfile()
                                .getUserId())))
            downloadItem = new ActionMenuItem(14, ActionPopupIds.DOWNLOAD_ACCESSIBLE, getResources()
                    .getDrawable(ResourceIds.DrawableIds.ic_menu_download));
        else
            downloadItem = new ActionMenuItem(5, ActionPopupIds.DOWNLOAD, getResources()
                    .getDrawable(ResourceIds.DrawableIds.ic_menu_download));
        ActionMenuItem detailItem = new ActionMenuItem(7, ActionPopupIds.DETAIL, getResources()
                .getDrawable(ResourceIds.DrawableIds.ic_menu_detail));
        ActionMenuItem playItem = new ActionMenuItem(8, ActionPopupIds.PLAY, getResources()
                .getDrawable(ResourceIds.DrawableIds.ic_menu_play));
        ActionMenuItem buyItem = new ActionMenuItem(9, ActionPopupIds.BUY, getResources()
                .getDrawable(ResourceIds.DrawableIds.ic_menu_buy));
        ActionMenuItem infoItem = new ActionMenuItem(10, ActionPopupIds.INFO, getResources()
                .getDrawable(ResourceIds.DrawableIds.ic_menu_info));

        ActionMenuItem shareItem = new ActionMenuItem(15, getContext().getString(StringIds.share), getResources()
                .getDrawable(ResourceIds.DrawableIds.ic_menu_share));

        // These six entries sit under the More item rather than at the top level.
        List<ActionMenuItem> subMenu = new ArrayList<>();
        subMenu.add(backItem);
        subMenu.add(detailItem);
        subMenu.add(playItem);
        subMenu.add(buyItem);
        subMenu.add(infoItem);
        subMenu.add(shareItem);
        moreItem.setChildren(subMenu);

        List<ActionMenuItem> actionMenuItems = new ArrayList<>();
        // The root list is passed and the menu is shown before entries are added to that list; the
        // resulting root order is download, add, sample when enabled, then more.
        ActionMenu menu = new ActionMenu(getContext(), 1, LayoutIds.action_menu);
        menu.setCancelable(false);
        menu.setItemClickListener(menuListener);
        menu.setRootItems(actionMenuItems);
        menu.showAtAnchor(view);

        actionMenuItems.add(downloadItem);
        actionMenuItems.add(addItem);

        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.sample_enabled)) {
            actionMenuItems.add(sampleItem);
            // This condition matches the case where the sample entry was labelled SAMPLE_LOGGED_IN
            // above; the listener then gets the item id and the menu.
            if (!SettingManager.getInstance().getListener().getCurrentUserId().equals(getResources().getString(StringIds.mode_value))&& UserSessionManager.getInstance().getUserSession().isRegistered())
            {
                listener.onSectionMoreClicked(itemId, menu);
            }
        }

        actionMenuItems.add(moreItem);
    }

    private ActionMenu.ActionMenuItemListener menuListener = new ActionMenu
            .ActionMenuItemListener()
    {

        @Override
        public void onItemSelected(ActionMenu actionMenu, int indexAction, int actionId, List<ActionMenuItem> menuItems)
        {
            // Callbacks that need the listener return quietly when it is null. The sample and
            // download actions first need a registered session; without one they show the
            // login_required toast, clear the loading state through SettingManager and stop.
            if (actionId == 0)
            {
                if (listener == null) return;
                listener.onBookAddedToPlaylist(item);
            } else if (actionId == 3)
            {
                if (!UserSessionManager.getInstance().getUserSession()
                        .isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(StringIds.login_required), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                } else if (listener == null) return;
                else {
                    ActionMenuItem m = menuItems.get(indexAction);
                    // The chosen entry's title separates the sample variants: SAMPLE calls
                    // onSectionShown, and any other title calls onSectionItemScrolled with the
                    // position from setPositionInfo.
                    if (m.getTitle().equals(ActionPopupIds.SAMPLE))
                        listener.onSectionShown(itemId, actionMenu);

                    else
                        listener.onSectionItemScrolled(itemId, actionMenu,position);
                }
            } else if (actionId == 1)
            {
                if (listener == null) return;
                else
                {

                }
            } else if (actionId == 5)
            {
                if (!UserSessionManager.getInstance().getUserSession()
                        .isRegistered()) {
                    Toast.makeText(getContext(), getResources().getString(StringIds.login_required), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                    return;
                } else if (listener == null)
                    return;
                listener.onBookDownloadClicked(item);
            }
            else if (actionId == 7)
            {
                if (listener == null) return;
                listener.onBookDetailClicked(item, author);
            }
            else if (actionId == 8)
            {
                if (listener == null) return;
                listener.onBookPlayClicked(item);
            }
            else if (actionId == 9)
            {
                if (listener == null) return;
                listener.onBookBuyClicked(item);
            }
            else if (actionId == 10)
            {
                if (listener == null) return;
                listener.onAudioInfoClicked(item);
            }
            else if (actionId == 15)
            {
                if (listener == null) return;
                listener.onBookShareClicked(item);
            }
            else if (actionId == 11)
            {
                if (listener == null) return;
                listener.onAudioFavoriteToggled(item);
            }
            else if (actionId == 12)
            {
                // Shows an alert from the message_title and message_body strings without going
                // through the listener.
                SettingManager.getInstance().getListener().showAlert(getContext().getResources().getString(StringIds.message_title), getResources().getString(StringIds.message_body));
            }
            else if (actionId == 14)
            {
                listener.onAudioLongClicked(item);
            }
        }
    };

    @Override
    protected void initViews()
    {
        titleView = (TextView) findViewById(ViewIds.title_text);
        subtitleView = (TextView) findViewById(ViewIds.subtitle_text);
        infoView = (TextView) findViewById(ViewIds.info_text);
        ratingBar = (RatingBar) findViewById(ViewIds.rating_bar);
        coverImage = (ImageView) findViewById(ViewIds.cover_image);

        // The rating bar is hidden for every item, and nothing in this view shows it again.
        ratingBar.setVisibility(View.GONE);

        moreButton = (ImageView) findViewById(ViewIds.more_button);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Unlike menu_button, which builds the menu here, the more button passes the item
                // and this view to the listener.
                listener.onAudioMenuClicked(item, TopAudioItemView.this);
            }
        });

        // more_layout is looked up only in the wide layout; its clicks open the menu directly,
        // without clickListener's one-second debounce.
        if (AppFeatureFlags.wideLayout) {
            moreLayout = (RelativeLayout) findViewById(ViewIds.more_layout);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });
        }

        ((ImageView) findViewById(ViewIds.menu_button)).setOnClickListener(clickListener);

        // Starts the once-per-second loop; post runs it on the UI thread after the current
        // message.
        post(updateStateRunnable);

    }

    public void setPositionInfo(int position)
    {
        this.position = position;
    }

    public void setTitle(int position)
    {
        // The int addition happens before string concatenation, so position 0 with title "Song"
        // gives "1. Song". title comes from setInfo, so call this afterwards.
        titleView.setText(position + 1 + ". " + title);
    }

    // Keeps the sample state of the views in sync by re-posting itself every second
    private Runnable updateStateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Before setInfo the item is null and the views are left alone, but the runnable still
            // schedules its next run. Example: an active sample shows the more button and draws
            // the cover at half opacity.
            if (item != null)
            {
                if (item.isActiveSample())
                {
                    moreButton.setVisibility(View.VISIBLE);
                    coverImage.setAlpha(0.5f);
                }
                else
                {
                    moreButton.setVisibility(View.GONE);
                    coverImage.setAlpha(1.0f);
                }
            }
            TopAudioItemView.this.postDelayed(this, 1000);
        }
    };

    @Override
    public void setInfo(AudioBookInfo2 item)
    {
        this.item = item;
        // itemId holds the link URL and is what the section callbacks receive; title and author
        // are kept for setTitle and for the detail callback.
        itemId = item.getLinkUrl();
        title = item.getTitle();
        subtitleView.setText(item.getDescription());
        titleView.setText(item.getTitle());
        // The subtitle ends up showing the author name, because this call replaces the description
        // set just above.
        subtitleView.setText(item.getAuthorName());
        infoView.setText(item.formatPrice());
        author = item.getAuthorName();

        holder.image.setStripper("Audio", 2);
        // Clearing the bitmap first keeps the previous cover from showing while Glide loads the
        // new one. DiskCacheStrategy.SOURCE caches the downloaded source data, and the image is
        // center-cropped and faded in.
        holder.image.setImageBitmap(null);
        Glide.with(getContext())
                .load(item.getImageUrl())
                .asBitmap()
                .animate(android.R.anim.fade_in)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.image);


    }

    /**
     * The Class ViewHolder.
     */
    static class ViewHolder
    {

        /**
         * The label.
         */
        private TextView label;

        /**
         * The image.
         */
        private V3BookImageViewCustom image;
    }
}
