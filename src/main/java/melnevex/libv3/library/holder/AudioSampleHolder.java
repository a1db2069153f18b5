/*
 * Shows one audio title in a list row and lets the user play its sample or act on it through a
 * pop-up menu. bind stores the item, clears the cached sample URL and builds audioParams, which
 * showMenu later reads for its access check. Menu choices go to menuListener, which either toggles
 * the sample or forwards to callback with the bound book. Playback runs through the shared
 * AppUtilities player. requestSample reuses a cached URL or fetches one through spiceManager, and
 * the callbacks in playSample drive the playButton indicator. A row counts as playing when the
 * item's numeric issue code equals the player's current id.
 */
package melnevex.libv3.library.holder;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.config.AppFeatureFlags.CachePolicy;
import app.support.TaggedLog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.bumptech.glide.BitmapTypeRequest;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailList;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.custom.popup.ActionMenuItem;
import melnevex.lib.ui.custom.popup.ActionPopupIds;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.feature.FeatureItem;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.LibraryUtils;

public class AudioSampleHolder extends BookItemViewHolder2 {
    /**
     * Item currently bound; set by bind and read by isSampleActive, the menu actions and the
     * callback calls.
     */
    private FeatureItem book;
    /**
     * Rebuilt from the item on each bind; showMenu reads its link id for the access check.
     */
    private AudioBookInfo2 audioParams;
    /**
     * Sample file URL cached for the bound item; null after bind until a fetch succeeds for the
     * same issue code.
     */
    private String sampleUrl;
    /**
     * Stored by setListener.
     */
    private PlaybackListener listener;
    /**
     * Sample indicator looked up in bindViews; shown while this row's sample is ready or playing,
     * and tapping it stops playback.
     */
    private ImageView playButton;
    /**
     * Activity passed to the constructor, used for toasts, strings, drawables and the menu.
     */
    private Context context;

    /**
     * Receives an integer playback state; an instance is kept by setListener.
     */
    public interface PlaybackListener {
        void onPlaybackChanged(int playbackState);
    }

    /**
     * Dispatches on the action id of the chosen item. Ids 0, 3 and 5 match items built in
     * showMenu, and the other branches forward to callback with the bound book. Ids with no branch
     * are ignored.
     */
    private ActionMenu.ActionMenuItemListener menuListener = new ActionMenu.ActionMenuItemListener() {
        @Override
        public void onItemSelected(ActionMenu menu, int position, int actionId, List<ActionMenuItem> actions) {
            // Acts as a toggle: it stops the sample when this row is the one playing, otherwise it
            // starts it.
            if (actionId == 0) {
                if (isSampleActive()) {
                    stopSample();
                } else {
                    requestSample();
                }
            } else if (actionId == 3) {
                // A logged-out user gets a login-required toast and the shared loading indicator
                // is cleared; callback is not called.
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(context, context.getResources().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                } else {
                    ActionMenuItem item = actions.get(position);
                    // The item's title picks the direction: a PREVIEW title removes the book from
                    // the wish list, and any other title adds it with 0.
                    if (item.getTitle().equals(ActionPopupIds.PREVIEW)) {
                        callback.removeFromWishList(book);
                    } else {
                        callback.addToWishList(book, 0);
                    }
                }
            } else if (actionId == 5) {
                if (!UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    Toast.makeText(context, context.getResources().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
                    SettingManager.getInstance().getListener().setLoading(false);
                } else {
                    callback.showPurchaseOptions(book);
                }
            } else if (actionId == 7) {
                callback.shareByFacebook(book);
            } else if (actionId == 8) {
                callback.shareByTwitter(book);
            } else if (actionId == 9) {
                callback.shareByEmail(book);
            } else if (actionId == 10) {
                callback.shareBySms(book);
            } else if (actionId == 15) {
                callback.shareByLine(book);
            } else if (actionId == 11) {
                // The issue code is passed on as a string through String.valueOf.
                callback.addToLibraryByCode(String.valueOf(book.getIssueCode()));
            } else if (actionId == 12) {
                SettingManager.getInstance().getListener()
                        .showAlert(context.getResources().getString(ResourceIds.StringIds.message_title),
                                context.getString(ResourceIds.StringIds.audio_message));
            } else if (actionId == 14) {
                callback.readFromLibrary(book);
            }

        }
    };


    /**
     * Passes the view, request manager, content type and image loader to the superclass and keeps
     * the activity for UI calls.
     */
    public AudioSampleHolder(View itemView, FragmentActivity context, SpiceManager requestManager, ContentType type, com.bumptech.glide.BitmapTypeRequest<String> imageLoader) {
        super(itemView, requestManager, type, imageLoader);
        this.context = context;
    }

    /**
     * True when the player's current id equals the bound issue code parsed as an integer. For
     * example, issue code "1234" with current id 1234 is active. A non-numeric code makes
     * Integer.valueOf throw NumberFormatException.
     */
    private boolean isSampleActive() {
        return Integer.valueOf(book.getIssueCode()).intValue() == AppUtilities.getInstance().getCurrentId();
    }

    /**
     * With a cached URL the sample plays at once; otherwise a progress dialog stays up while the
     * audio detail is fetched, and the sample plays on success.
     */
    private void requestSample() {
        if (!TextUtils.isEmpty(sampleUrl)) {
            playSample(sampleUrl, Integer.parseInt(book.getIssueCode()));
        } else {
            // The dialog has an empty title and the user can cancel it; both request callbacks
            // dismiss it.
            final ProgressDialog dlg = ProgressDialog.show(itemView.getContext(), "", itemView.getContext().getString(ResourceIds.StringIds.loading), false, true);
            // The code is captured now because the holder may be rebound to another item before
            // the response arrives.
            final String issueCode = book.getIssueCode();
            UserSessionManager manager = UserSessionManager.getInstance();
            SpringAndroidSpiceRequest sampleRequest =
                    manager.getUserClient().getAudioPlayerApi().getAudioDetailRequest(StorageHelper.folderName, "" + book.getIssueCode());

            // The cache key includes the issue code, so each title's detail is cached separately
            // for the default duration.
            spiceManager.execute(sampleRequest, "audiosample" + book.getIssueCode(), CachePolicy.Durations.DEFAULT,
                    new RequestListener<AudioBookDetailList>() {
                        @Override
                        public void onRequestSuccess(AudioBookDetailList ret) {
                            dlg.dismiss();
                            // This stores the URL before playing it, while the holder still shows
                            // the same item, so a repeat tap takes the fast path even if playback fails.
                            String url = ret.getData().getSampleFileUrl();
                            if (issueCode.equals(book.getIssueCode())) {
                                sampleUrl = url;
                            }
                            // Plays under the captured code, not the holder's current one, so the
                            // player's id matches the item that was requested.
                            playSample(url, Integer.parseInt(issueCode));
                        }

                        @Override
                        public void onRequestFailure(SpiceException e) {
                            dlg.dismiss();
                            TaggedLog.debug("Audio.Sample", "REQUEST FAILED");
                        }
                    });
        }
    }

    /**
     * Starts playback in the shared player under the given id and ties this holder's playButton to
     * the player's progress.
     */
    private void playSample(String url, int issueCode) {
        AppUtilities.getInstance().play(url, issueCode, new AppUtilities.SamplePlayerCallback() {
            @Override
            public void onReady() {
                // Once playback is ready the indicator is shown and enabled, so a tap can stop it.
                playButton.setEnabled(true);
                playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {
                // Finished playback hides the indicator but leaves it enabled for the next run.
                playButton.setEnabled(true);
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoading() {
                // Disabled while loading, so the stop listener set in bind cannot fire until
                // onReady enables it again.
                playButton.setEnabled(false);
            }
        });
    }

    private void stopSample() {
        // Calls stopAndClear on the shared player, then hides this row's indicator whatever the
        // player's state was.
        AppUtilities.getInstance().stopAndClear();
        playButton.setVisibility(View.GONE);
    }

    /**
     * Builds a two-level menu. The root holds the access, sample, optional full/preview and More
     * items, and the secondary actions are More's children.
     */
    @Override
    protected void showMenu(View anchor) {
        ActionMenuItem titleItem = new ActionMenuItem(-1, context.getResources().getString(ResourceIds.StringIds.menu_title),
                ContextCompat.getDrawable(context, ResourceIds.DrawableIds.ic_menu_title));

        // The label follows isSampleActive, which matches the toggle done for id 0.
        ActionMenuItem sampleItem = new ActionMenuItem(0, isSampleActive() ?
                ActionPopupIds.SAMPLE_STOP : ActionPopupIds.SAMPLE_PLAY, ContextCompat.getDrawable(context, ResourceIds.DrawableIds.ic_sample));

        ActionMenuItem fullItem = null;

        // The full item exists only when the preview_enabled flag is true, and it is added to the
        // root under the same check below.
        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.preview_enabled)) {
            // The label depends on the user. When the current user id equals the
            // restricted_language string it is preview_label; otherwise it is READ_FULL for
            // registered users and PREVIEW for others. The id-3 handler compares the title against
            // PREVIEW.
            if (SettingManager.getInstance().getListener().getCurrentUserId().equals(context.getResources().getString(ResourceIds.StringIds.restricted_language))) {
                fullItem = new ActionMenuItem(3, context.getString(ResourceIds.StringIds.preview_label), ContextCompat.getDrawable(context, ResourceIds.DrawableIds.ic_preview));
            } else {
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    fullItem = new ActionMenuItem(3, ActionPopupIds.READ_FULL, ContextCompat.getDrawable(context, ResourceIds.DrawableIds.ic_preview));
                } else {
                    fullItem = new ActionMenuItem(3, ActionPopupIds.PREVIEW, ContextCompat.getDrawable(context, ResourceIds.DrawableIds.ic_preview));
                }
            }
        }

        ActionMenuItem moreItem = new ActionMenuItem(1, context.getString(ResourceIds.StringIds.more), ContextCompat.getDrawable(context, ResourceIds.DrawableIds.ic_more));
        ActionMenuItem accessItem;
        ActionMenuItem reviews;
        ActionMenuItem shareItem;
        ActionMenuItem reportItem;
        ActionMenuItem readItem;
        ActionMenuItem goToPublisher;
        // Access decides the purchase slot. With access it is buy-again (id 14, routed to
        // readFromLibrary); without it, it is add-to-library (id 5, which requires login).
        boolean hasAccess = LibraryUtils.getInstance2().checkAccessWithContext(context, ContentType.AUDIO.getIntValue(),
                String.valueOf(audioParams.getLinkIdAsInt()), UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
        if (hasAccess) {
            accessItem = new ActionMenuItem(14, ActionPopupIds.BUY_AGAIN, context.getResources().getDrawable(ResourceIds.DrawableIds.ic_purchase));
        } else {
            accessItem = new ActionMenuItem(5, ActionPopupIds.ADD_TO_LIBRARY, context.getResources().getDrawable(ResourceIds.DrawableIds.ic_purchase));
        }

        reviews = new ActionMenuItem(7, ActionPopupIds.REVIEWS, context.getResources().getDrawable(ResourceIds.DrawableIds.ic_review));
        shareItem = new ActionMenuItem(8, ActionPopupIds.SHARE, context.getResources().getDrawable(ResourceIds.DrawableIds.ic_share));
        reportItem = new ActionMenuItem(9, ActionPopupIds.REPORT, context.getResources().getDrawable(ResourceIds.DrawableIds.ic_report));
        readItem = new ActionMenuItem(10, ActionPopupIds.READ_NOW, context.getResources().getDrawable(ResourceIds.DrawableIds.ic_read));
        goToPublisher = new ActionMenuItem(15, context.getString(ResourceIds.StringIds.go_to_publisher), context.getResources().getDrawable(ResourceIds.DrawableIds.ic_publisher));
        // Children of More, in display order: title, reviews, share, report, read now, publisher.
        List<ActionMenuItem> items = new ArrayList<>();
        items.add(titleItem);
        items.add(reviews);
        items.add(shareItem);
        items.add(reportItem);
        items.add(readItem);
        items.add(goToPublisher);

        moreItem.setChildren(items);

        List<ActionMenuItem> menuItems = new ArrayList<>();

        final ActionMenu menu = new ActionMenu(context, 1, ResourceIds.LayoutIds.action_menu);
        menu.setShowArrows(false);
        menu.setItemClickListener(menuListener);
        // Root order is the access item, the sample toggle, the full item when enabled, and More
        // last.
        menuItems.add(accessItem);
        menuItems.add(sampleItem);

        if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.preview_enabled)) {
            menuItems.add(fullItem);
            // Wish-list status is requested only outside the restricted id and only when a
            // callback is set; the book and the menu are handed over.
            if (!SettingManager.getInstance().getListener().getCurrentUserId().equals(context.getResources().getString(ResourceIds.StringIds.restricted_language))) {
                if (callback != null) {
                    callback.checkWishStatus(book, menu);
                }
            }
        }

        menuItems.add(moreItem);
        menu.setRootItems(menuItems);
        menu.showAtAnchor(anchor);
    }


    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * A row tap stops the sample through the shared player first, then opens the item with its
     * title.
     */
    @Override
    public void onClick(View view) {
        stopSample();
        callback.onLinkOpened(book,
                book.getTitle());
    }

    /**
     * Returns the same listener that showMenu attaches.
     */
    @Override
    protected ActionMenu.ActionMenuItemListener getActionListener() {
        return menuListener;
    }

    @Override
    public ImageView getCoverImage() {
        return cover;
    }

    @Override
    protected void bindViews(View anchor) {
        // super.bindViews runs first, then the sample indicator is looked up in the same anchor
        // view.
        super.bindViews(anchor);
        playButton = anchor.findViewById(ResourceIds.ViewIds.sample_indicator);
    }

    @Override
    protected void updateCoverStripper() {
        // Marks the cover with the "Audio" stripper text.
        cover.setStripper("Audio", 2);
    }

    @Override
    public void bind(FeatureItem item) {
        // book and audioParams are set before isSampleActive reads the issue code further down.
        book = item;
        // Clearing the URL keeps a recycled holder from playing the previous item's sample.
        sampleUrl = null;
        audioParams = new AudioBookInfo2();
        // The issue code must be numeric; otherwise parseInt throws NumberFormatException.
        audioParams.setBookId(Integer.parseInt(book.getIssueCode()));
        audioParams.setLinkUrl(item.getId2());
        audioParams.setAuthorName(book.getDescription());
        audioParams.setTitle(book.getTitle());
        audioParams.setImageUrl(book.getImageUrl());
//Bind the action listeners
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSample();
            }
        });
//Set initial state
        if (isSampleActive()) {
            playButton.setVisibility(View.VISIBLE);
            cover.setAlpha(0.5f);
        } else {
            playButton.setVisibility(View.GONE);
            cover.setAlpha(1.0f);
        }
        // The superclass bind runs last, after this row's playback state is set.
        super.bind(item);
    }
}
