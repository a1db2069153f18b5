/*
 * Shows one SkillLane course: onCreate reads the detail URL and title from the intent, then
 * loadContent inflates a layout, builds the matching list adapters and either fetches the course
 * or rebinds the one already held. bindSkillLane puts the course into the adapters, shows a
 * preview image or starts a player fragment, and flattens the course parts into an outline whose
 * clicks request chapter stream URLs. The buy button opens, claims or purchases the course
 * depending on login, access, price and the corporate flag. Rotation and fullscreen toggles
 * rebuild the layout in place, so fields such as skillLane, chapterUrl, playerFragment and
 * isFullscreen outlive each rebuild.
 */
package melnevex.libv3.ui.skilllane;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import common.concurrent.task.BackgroundTask.ResultCallback;
import app.config.AppFeatureFlags;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.skilllane.SkillLanePlayerFragment;
import melnevex.lib.v3.skilllane.model.SkillLaneChapter;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.SkillLaneContentInfo;
import melnevex.libv3.audiolist.SearchDialogFragment;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.purchase.PurchaseHelper;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.ui.custom.CustomLinearLayoutManager;
import melnevex.libv3.ui.skilllane.adapter.CourseOutlineAdapter;
import melnevex.libv3.ui.skilllane.adapter.SkillLaneDetailAdapter;
import melnevex.libv3.ui.skilllane.adapter.SkillLaneSummaryAdapter;
import melnevex.libv3.utilities.LibraryUtils;

/**
 * Keeps all screen state in fields instead of the saved-instance bundle, because inflateLayout
 * swaps the view tree inside the same activity instance on rotation and fullscreen changes.
 */
public class SkillLaneDetailActivity extends ObAppCompatActivity {
    /**
     * Intent extra with the course detail URL; when the URL contains "corporate" the course is
     * treated as corporate once the fetch succeeds.
     */
    public static final String LINK_URL_KEY = "LINK_URL_KEY";
    /**
     * Optional intent extra for the header title; a missing or empty value keeps the default
     * skill_lane_title string.
     */
    public static final String DETAIL_TITLE_KEY = "DETAIL_TITLE_KEY";
    /**
     * Whether the user may already open the course, set only by updateAccessState; it drives both
     * the buy button label and what a click on it does.
     */
    private boolean isAccessible;
    private FrameLayout contentContainer;

    private ImageView backButton;
    private ImageView infoButton;

    private TextView buyLabel;
    private TextView titleLabel;
    /**
     * Detail URL from the intent; an empty value makes fetchDetail log and toast instead of
     * loading anything.
     */
    private String linkUrl;
    private AutoDismissDialog loadingDialog;
    private LinearLayout buyButtonContainer;
    private SkillLaneSummaryAdapter summaryAdapter;
    private ProgressBar progressBar;
    private FrameLayout fragmentContainer;
    private ImageView previewImage;
    private AspectRatioFrameLayout videoContainer;
    /**
     * True when the preview image is shown instead of a player, so a chapter click must create a
     * player with showPlayer rather than reuse playerFragment.
     */
    private boolean isPreviewMode;
    /**
     * Set from the detail URL or the corporate-catalogue lookup; once true, the buy button and
     * label follow the corporate path whatever the price.
     */
    private boolean isCorporate;
    /**
     * Header text, reapplied by inflateLayout on every rebuild and passed to the outline adapters
     * as their heading.
     */
    private String title = "";
    /**
     * Started lazily in fetchDetail, started again in onStart and stopped in onStop. Its requests back the detail fetch,
     * purchase and the list adapters; chapter streaming and opening a course go through the shared
     * service-provider manager.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private SkillLaneDetailAdapter skillLaneAdapter;
    private RecyclerView outlineList;
    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT, and is refreshed by
     * inflateLayout before each layout choice.
     */
    private int orientation = 1;
    private RecyclerView listView;
    private CourseOutlineAdapter outlineAdapter;
    private CustomLinearLayoutManager outlineLayoutManager;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Null until the first detail fetch succeeds; loadContent uses it to rebind on a rebuild
     * instead of fetching again.
     */
    private SkillLaneInfoServiceV4 skillLane;
    /**
     * Copied from AppFeatureFlags in onCreate; with landscape it selects the two-pane layout, and
     * when false the screen is locked to portrait.
     */
    private boolean isTablet = false;

    /**
     * Playback position taken from the outgoing player in showPlayer and handed to the next player
     * in onReady, so swapping players keeps the place.
     */
    private int savedPosition;
    /**
     * Chapter stream now playing, shown again by bindSkillLane when the layout is rebuilt.
     */
    private String chapterUrl;
    /**
     * Title of the chapter in chapterUrl, given to the player when it is recreated.
     */
    private String chapterName;
    /**
     * Toggled only by the player's options button; while true with a player present, the
     * fullscreen layout is used and the lists are left alone.
     */
    private boolean isFullscreen;
    private SkillLanePlayerFragment playerFragment;
    private Toolbar toolbar;
    /**
     * Delay before rebuilding the tablet layout after leaving fullscreen, giving the sensor
     * orientation time to apply.
     */
    private final int fullscreenDelayMs = 50;

    /**
     * Builds the adapters to match the layout inflateLayout just chose. In fullscreen nothing is
     * touched, because the fullscreen layout has no lists. Tablet landscape gets an outline
     * adapter and a summary adapter; every other case gets a single SkillLaneDetailAdapter.
     */
    private void setupAdapters() {
        // The fullscreen layout has no detail_list, so listView would still point at the previous
        // layout's list.
        if (playerFragment == null || !isFullscreen) {
            layoutManager = new CustomLinearLayoutManager(this);
            listView.setLayoutManager(layoutManager);
            // Must match the branch in inflateLayout: outlineList exists only in the tablet
            // landscape layout, so any other case would find no outline list to set up.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE
                    && isTablet) {
                outlineLayoutManager = new CustomLinearLayoutManager(this);
                outlineList.setLayoutManager(outlineLayoutManager);
                outlineAdapter = new CourseOutlineAdapter(this, isCorporate);
                outlineList.setAdapter(outlineAdapter);
                summaryAdapter = new SkillLaneSummaryAdapter(this, spiceManager);
                listView.setAdapter(summaryAdapter);
            } else {
                skillLaneAdapter = new SkillLaneDetailAdapter(this, spiceManager);
                listView.setAdapter(skillLaneAdapter);
            }
        }

    }

    /**
     * Replaces any current player with a new fragment in fragmentContainer and starts the given
     * stream. The old player's position is saved before release so onReady can restore it.
     */
    private void showPlayer(final String url, final String name) {
        // Hides the preview image so the player takes its place in the same slot.
        previewImage.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        // Keep the old player's position before release; onReady will seek the new player to it.
        if (playerFragment != null) {
            savedPosition = playerFragment.getCurrentPosition();
            playerFragment.release();
            playerFragment = null;
        }
        playerFragment = SkillLanePlayerFragment.newInstance();
        playerFragment.setListener(playerListener);
        playerFragment.setTitle(name);
        // The fragment was just created, so this is false unless newInstance returns an already
        // attached instance.
        boolean isFragmentExist = playerFragment.isAdded();
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        if (isFragmentExist) {
            fragmentTransaction.remove(playerFragment);
        }
        // Allows a commit after onSaveInstanceState, as this can run from network callbacks that
        // arrive late.
        fragmentTransaction.replace(fragmentContainer.getId(), playerFragment).commitAllowingStateLoss();
        if (!TextUtils.isEmpty(url)) {
            String streamUrl = url;
            if (!url.contains("http")) {
                streamUrl = "https:" + streamUrl;
            }
            // An empty URL leaves the player attached but with nothing prepared.
            playerFragment.prepareVideo(streamUrl, true);
        }
    }

    /**
     * Rebuilds the view tree in content_container for the current mode: fullscreen player, tablet
     * landscape, or the plain content layout. In fullscreen only the video, player and progress
     * views are looked up, so listView, buyLabel and the other header views keep pointing at the
     * previous layout. All click listeners are attached again on each rebuild because the views
     * are new.
     */
    private void inflateLayout() {
        orientation = getLayoutOrientation();
        contentContainer = (FrameLayout) findViewById(ResourceIds.ViewIds.content_container);
        contentContainer.removeAllViews();
        View view;
        // The fullscreen layout is chosen only while a player exists; with no player, isFullscreen
        // alone does not change the layout.
        if (playerFragment != null && isFullscreen) {
            view = getLayoutInflater().inflate(ResourceIds.LayoutIds.skill_lane_detail_fullscreen, null);
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE
                    && isTablet) {
                // Only this layout carries outline_list, which setupAdapters and the landscape
                // branches then rely on.
                view = getLayoutInflater().inflate(ResourceIds.LayoutIds.skill_lane_detail_tablet, null);
                outlineList = (RecyclerView) view.findViewById(ResourceIds.ViewIds.outline_list);
            } else {
                view = getLayoutInflater().inflate(ResourceIds.LayoutIds.skill_lane_detail_content, null);

            }
            // A null inflation stops here before anything is added to the container, leaving it
            // empty.
            if (view == null) {
                return;
            }
            listView = (RecyclerView) view.findViewById(ResourceIds.ViewIds.detail_list);
            previewImage = (ImageView) view.findViewById(ResourceIds.ViewIds.preview_image);
            toolbar = (Toolbar) view.findViewById(ResourceIds.ViewIds.toolbar);
            buyButtonContainer = (LinearLayout) view.findViewById(ResourceIds.ViewIds.buy_button);
            buyLabel = (TextView) view.findViewById(ResourceIds.ViewIds.buy_label);
            titleLabel = (TextView) view.findViewById(ResourceIds.ViewIds.title_label);
            backButton = (ImageView) view.findViewById(ResourceIds.ViewIds.back_button);
            infoButton = (ImageView) view.findViewById(ResourceIds.ViewIds.info_button);
            // Title must be reapplied because the label is a fresh view after every rebuild.
            titleLabel.setText(title);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info button opens the search dialog with an empty tag.
                    new SearchDialogFragment().show(getSupportFragmentManager(), "");
                }
            });

            // Decides the action from, in order: login, access, price, corporate flag. Every
            // registered corporate path opens the course through openCorpSkillLane, whatever the
            // access or price.
            buyButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unregistered users are sent out of the screen instead of into a purchase.
                    if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                        // Access already granted: open the course, with a cancelable progress
                        // dialog that the callback dismisses.
                        if (isAccessible) {
                            if(isCorporate) {
                                final ProgressDialog progressDialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getApplication().getString(
                                        ResourceIds.StringIds.loading),
                                        false, true);
                                // Opening a course uses the shared service-provider SpiceManager,
                                // not this activity's one.
                                LibraryUtils.getInstance2()
                                            .openCorpSkillLane(skillLane, SkillLaneDetailActivity.this,
                                                AppConfig.getInstance()
                                                        .getServiceProvider()
                                                        .getSpiceManager(),
                                                    new ResultCallback<Boolean>() {
                                                @Override
                                                public void onResult(Boolean b)  {
                                                    progressDialog.dismiss();
                                                }
                                            });

                            } else {
                                final ProgressDialog progressDialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getApplication().getString(
                                    ResourceIds.StringIds.loading),
                                    false, true);
                                LibraryUtils.getInstance2()
                                        .openSkillLaneOrWarn(skillLane.getId(), skillLane.getName(), SkillLaneDetailActivity.this,
                                                AppConfig.getInstance()
                                                        .getServiceProvider()
                                                        .getSpiceManager(), new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean b)  {
                                            progressDialog.dismiss();
                                        }
                                    });
                            }
                        } else {
                            // Not yet accessible but free: non-corporate users claim it through
                            // startPurchase, which opens it once access is confirmed.
                            if (skillLane.isFree()) {
                                if(isCorporate){
                                    final ProgressDialog progressDialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getApplication().getString(
                                            ResourceIds.StringIds.loading),
                                            false, true);
                                    LibraryUtils.getInstance2()
                                            .openCorpSkillLane(skillLane, SkillLaneDetailActivity.this,
                                                    AppConfig.getInstance()
                                                            .getServiceProvider()
                                                            .getSpiceManager(),
                                                    new ResultCallback<Boolean>() {
                                                        @Override
                                                        public void onResult(Boolean b)  {
                                                            progressDialog.dismiss();
                                                        }
                                                    });
                                } else {
                                // A free course still goes through the purchase helper, which
                                // records the free claim before access is rechecked.
                                startPurchase();
                            }
                            } else {
                                if(isCorporate){
                                    final ProgressDialog progressDialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getApplication().getString(
                                            ResourceIds.StringIds.loading),
                                            false, true);
                                    LibraryUtils.getInstance2()
                                            .openCorpSkillLane(skillLane, SkillLaneDetailActivity.this,
                                                    AppConfig.getInstance()
                                                            .getServiceProvider()
                                                            .getSpiceManager(),
                                                    new ResultCallback<Boolean>() {
                                                        @Override
                                                        public void onResult(Boolean b)  {
                                                           progressDialog.dismiss();
                                                        }
                                                    });
                                } else {
                                    // Paid, non-corporate course: show purchase options; on
                                    // completion access and the label are refreshed, but the
                                    // course is not opened automatically.
                                    PurchaseFlow2 purchaseFlow2 = new PurchaseFlow2(new SkillLaneContentInfo(skillLane), SkillLaneDetailActivity.this, AppConfig.getInstance()
                                            .getServiceProvider()
                                            .getSpiceManager()) {
                                        @Override
                                        public void onPurchaseComplete() {
                                            updateAccessState(skillLane);
                                            updateButtonLabel();
                                        }
                                    };
                                purchaseFlow2.showOptions(getSupportFragmentManager());
                            }
                            }
                        }
                    } else {
                        // Closes the screen and clears the loading state held by the settings
                        // listener.
                        finish();
                        SettingManager.getInstance().getListener()
                                                 .setLoading(false);
                    }
                }
            });
        }
        // These three views exist in every layout, so they are looked up after both branches.
        videoContainer = (AspectRatioFrameLayout) view.findViewById(ResourceIds.ViewIds.video_frame);
        fragmentContainer = (FrameLayout) view.findViewById(ResourceIds.ViewIds.player_container);
        progressBar = (ProgressBar) view.findViewById(ResourceIds.ViewIds.progress_bar);
        contentContainer.addView(view);
    }

    /**
     * Picks the buy label. start_learning shows whenever the course is accessible or corporate;
     * otherwise a free course shows get_free and a paid one shows price_prefix + price +
     * price_suffix. Must run after updateAccessState to reflect a change in access.
     */
    private void updateButtonLabel() {
                if (isAccessible) {
                    buyLabel.setText(getResources().getString(ResourceIds.StringIds.start_learning));
                } else {
                    if (skillLane.isFree()) {
                        if(isCorporate){
                            buyLabel.setText(getResources().getString(ResourceIds.StringIds.start_learning));
                        } else {
                            buyLabel.setText(getResources().getString(ResourceIds.StringIds.get_free));
                        }

                    } else {
                        if(isCorporate){
                            buyLabel.setText(getResources().getString(ResourceIds.StringIds.start_learning));
                        } else {
                            // With a price of 199 the label is price_prefix, then "199", then
                            // price_suffix, with no extra spacing added here.
                            String buyLabelText = getResources().getString(ResourceIds.StringIds.price_prefix) + skillLane.getPrice () + getResources()
                                    .getString(ResourceIds.StringIds.price_suffix);
                            // Phones shrink the price text to the price_text_size dimension;
                            // tablets keep the layout's size.
                            if (!isTablet) {
                                buyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.DimenIds.price_text_size));
                            }
                            buyLabel.setText(buyLabelText);
                        }
                    }
                }
    }

    /**
     * Flattens every part's chapters into one list off the main thread and binds it to the outline
     * adapter for the current layout. A course with null or empty parts leaves the outline
     * unbound.
     */
    private void loadChapters(final SkillLaneInfoServiceV4 skillLane) {
        if (skillLane.getParts() != null
                    && skillLane.getParts()
                                .size() > 0) {
            // Copies the parts so the background pass iterates a list that later changes to
            // skillLane cannot touch.
            final List<SkillLanePartsInfoServiceV4> parts = new ArrayList<>();
            parts.addAll(skillLane.getParts());
            final List<SkillLaneChapter> chapters = new ArrayList<>();
            // The loop runs in doInBackground, but adapters are touched only in onPostExecute on
            // the main thread.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (SkillLanePartsInfoServiceV4 part : parts) {
                        for (SkillLaneChapter item : part.getChapters()) {
                            // Each chapter is stamped with its part and course ids so the outline
                            // click can build the stream request without looking up the part.
                            item.setPartId(part.getId());
                            item.setCourseId(part.getCourseID());
                            item.setPartName(part.getName());
                        }
                        chapters.addAll(part.getChapters());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // If all parts have no chapters, the adapters keep whatever outline they had.
                    if (chapters.size() > 0) {
                        // On a phone the outline is bound to skillLaneAdapter here; the portrait
                        // branch below then binds it there as well.
                        if (!isTablet) {
                            skillLaneAdapter.bindOutline(chapters, title);
                            skillLaneAdapter.setOutlineClickListener(outlineClickListener);
                            skillLaneAdapter.notifyDataSetChanged();
                        }
                        // Landscape is reached only on a tablet, where outlineAdapter exists.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            outlineAdapter.bindOutline(chapters, title);
                            outlineAdapter.setOutlineClickListener(outlineClickListener);
                            outlineAdapter.notifyDataSetChanged();
                        } else {
                            skillLaneAdapter.bindOutline(chapters, title);
                            skillLaneAdapter.setOutlineClickListener(outlineClickListener);
                            skillLaneAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Single entry for every rebuild: inflate, optionally size the video slot, build adapters,
     * then fetch or rebind. Inflation must come first because setupAdapters and bindSkillLane use
     * views it looks up.
     */
    private void loadContent(boolean adjustHeight) {
        inflateLayout();
        // Callers pass false when entering fullscreen so the player is not clamped to the 16:9
        // preview height.
        if (adjustHeight) {
            adjustVideoHeight();
        }
        setupAdapters();
        // The course is fetched only once; later rebuilds reuse it so rotation does not hit the
        // network.
        if (skillLane == null) {
            fetchDetail();
        } else {
            bindSkillLane(skillLane);
        }
    }

    /**
     * Sizes the preview image slot to 16:9 using getPreviewHeight; 1.77 is the ratio width over
     * height.
     */
    private void adjustPreviewHeight() {
        videoContainer.setAspectRatio(1.77f);
        previewImage.getLayoutParams()
              .height = getPreviewHeight();
    }

    /**
     * Same 16:9 sizing as adjustPreviewHeight but applied to the player container.
     */
    private void adjustVideoHeight() {
        videoContainer.setAspectRatio(1.77f);
        fragmentContainer.getLayoutParams()
                          .height = getPreviewHeight();
    }

    /**
     * Sends a screen view with the content kind "video" and the course id and name in custom
     * dimensions.
     */
    private void trackScreenView(final DetailSkillLaneRequestResultServiceV4 result) {
        String contentId = result.getData().getId();
        String contentName = result.getData().getName();
        // Empty or null ids and names are sent as "" so the hit never carries null.
        if (TextUtils.isEmpty(contentId)) {
            contentId = "";
        }
        if (TextUtils.isEmpty(contentName)) {
            contentName = "";
        }
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(getGoogleAnalyticsScreenName());
        // Screen name comes from getGoogleAnalyticsScreenName, so this hit uses "shop-detail".
        tracker.send(new HitBuilders.ScreenViewBuilder()
                          .setCustomDimension(6, "video")
                          .setCustomDimension(8, contentId)
                          .setCustomDimension(12, contentName)
                          .build());
    }



    /**
     * Puts the course on screen. A chapter chosen earlier is replayed instead of the preview,
     * which keeps playback across rebuilds. Outside fullscreen it binds the adapters, sets the
     * label and loads the outline.
     */
    private void bindSkillLane(final SkillLaneInfoServiceV4 skillLane) {
        // chapterUrl is set only after a successful chapter stream lookup, so until then the
        // preview is shown.
        if (!TextUtils.isEmpty(chapterUrl)) {
            showPlayer(chapterUrl, chapterName);
        } else {
            showPreview(skillLane);
        }
        // In fullscreen only the player is restored; the lists and label are skipped because their
        // views are not in that layout.
        if (playerFragment == null || !isFullscreen) {
            // Phones bind the detail adapter here; the portrait branch below binds it again on a
            // phone.
            if(!isTablet){
                skillLaneAdapter.bindInfo(skillLane);
                updateButtonLabel();
                skillLaneAdapter.notifyDataSetChanged();
            }
            // Landscape fills the summary and outline adapters, which exist only in the tablet
            // landscape layout.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                summaryAdapter.bindInfo(skillLane, isCorporate);
                outlineAdapter.bindInfo(skillLane);
                updateButtonLabel();
                summaryAdapter.notifyDataSetChanged();
            } else {
                skillLaneAdapter.bindInfo(skillLane);
                updateButtonLabel();
                skillLaneAdapter.notifyDataSetChanged();
            }
            // Outline loading runs after the info bind so the chapters land on adapters that
            // already show the course.
            loadChapters(skillLane);
        }
    }

    /**
     * Callbacks from the player fragment: restoring position, toggling fullscreen and reporting
     * fullscreen state.
     */
    private final SkillLanePlayerFragment.PlayerFragmentListener playerListener = new SkillLanePlayerFragment.PlayerFragmentListener() {
        @Override
        public void onReady(SkillLanePlayerFragment fragment) {
            // Applies the position saved in showPlayer; for the first player this is 0.
            fragment.setStartPosition(savedPosition);
        }

        @Override
        public void onOptionsClicked() {
            // Entering fullscreen forces landscape and rebuilds with the fullscreen layout.
            if (!isFullscreen) {
                isFullscreen = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // false: the fullscreen player is not given the 16:9 preview height.
                loadContent(false);
            } else {
                isFullscreen = false;
                // Tablets return to sensor orientation and rebuild after fullscreenDelayMs, but
                // only if the device is still landscape.
                if(isTablet) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    // Rebuild the tablet layout once the rotation has settled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A finishing activity is not rebuilt; a non-landscape result is left
                            // to onConfigurationChanged, which rebuilds once isFullscreen is
                            // false.
                            if (!isFinishing() &&
                                getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE
                                    ) {
                                loadContent(true);
                            }
                        }
                    },  fullscreenDelayMs);
                } else {
                    // Phones go back to portrait, and the rotation's configuration change triggers
                    // the rebuild.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        @Override
        public boolean isBookmarked() {
            return isFullscreen;
        }
    };

    /**
     * Maps any orientation other than landscape, including square or undefined, to portrait.
     */
    private int getCurrentOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return currentOrientation;
    }

    /**
     * progressBar belongs to whichever layout was last inflated; failures when changing its
     * visibility are swallowed.
     */
    private void setLoading(boolean loading) {
        try {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Dismisses any earlier dialog first so at most one loading dialog is showing.
     */
    private void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new AutoDismissDialog(this);
        loadingDialog.show(false, getString(ResourceIds.StringIds.please_wait));
    }

    /**
     * Claims the course through PurchaseHelper with this activity's SpiceManager. On success or an
     * already-owned course, access is rechecked and the buy button's click is replayed, which now
     * takes the accessible branch and opens the course.
     */
    private void startPurchase() {
        showLoadingDialog();
        PurchaseHelper helper = new PurchaseHelper(this, spiceManager, new PurchaseHelper.PurchaseCallback() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                updateAccessState(skillLane);
                updateButtonLabel();
                // Replays the buy button logic with the refreshed isAccessible.
                buyButtonContainer.callOnClick();
            }

            @Override
            public void onError(PurchaseHelper.PurchaseError state) {
                dismissLoadingDialog();
                switch (state) {
                    // Already owned is treated like a successful purchase.
                    case ALREADY_PURCHASE:
                        updateAccessState(skillLane);
                        updateButtonLabel();
                        buyButtonContainer.callOnClick();
                        break;
                    case NO_PRICE:
                        DialogUtils.showToast(SkillLaneDetailActivity.this, "There's no price for this book", Toast.LENGTH_LONG);
                        break;
                    // Unauthorized clears the settings listener's loading state; any other error
                    // only dismisses the dialog.
                    case UNAUTHORIZED:
                        SettingManager.getInstance().getListener()
                                                 .setLoading(false);
                        break;
                }
            }
        });
        helper.loadOptionsAndPurchase(new SkillLaneContentInfo(skillLane), ContentType.SKILLLANE);
    }

    /**
     * Reads access from the library records for this SKILLLANE id. A null course or an exception
     * leaves isAccessible at its previous value.
     */
    private void updateAccessState(final SkillLaneInfoServiceV4 skillLane) {
        if(skillLane != null) {
            try {
                isAccessible = LibraryUtils.getInstance2()
                                           .checkIssueAccess(this, ContentType.SKILLLANE.getIntValue(), skillLane.getId());
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Shows a static image when the intro is disabled or there is no preview video, else plays the
     * preview video. A null course shows nothing.
     */
    private void showPreview(final SkillLaneInfoServiceV4 skillLane) {
        if (skillLane == null) {
            return;
        }
        // Image mode sets isPreviewMode so the first chapter click creates a player instead of
        // reusing one.
        if (skillLane.isDisableIntro() || TextUtils.isEmpty(skillLane.getPreviewVideo())) {
            isPreviewMode = true;
            fragmentContainer.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            adjustPreviewHeight();
            Glide.with(this)
                    .load(skillLane.getPreviewImage())
                    .into(previewImage);
        } else {
            isPreviewMode = false;
            // The preview plays through showPlayer, so the course name becomes the player title.
            showPlayer(skillLane.getPreviewVideo(), skillLane.getName());
        }
    }

    /**
     * Safe to call with no dialog; only a dialog that is still showing is dismissed.
     */
    private void dismissLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismissDialog();
        }
    }

    /**
     * Handles an outline chapter click by requesting its stream URL and playing it. The corporate
     * endpoint is used only when the account has corporate info, the course is corporate and
     * SkillLane is enabled for that account; every other case uses the regular endpoint. Failure
     * and an empty URL both show the same toast.
     */
    private final ResultCallback<SkillLaneChapter> outlineClickListener = new ResultCallback<SkillLaneChapter>() {
        @Override
        public void onResult(final SkillLaneChapter item) {
            // Corporate info is checked for null before isSkillLaneEnabled is read on it.
            if(UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo()  != null &&
                    isCorporate) {
                if(UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isSkillLaneEnabled() ){
                    final ProgressDialog dialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getString(
                            ResourceIds.StringIds.loading),
                            false, true);
                    // Integer.parseInt throws NumberFormatException on a non-numeric chapter id,
                    // before any dialog result or request.
                    BaseRestRequest requestStreamingUrl = AlacarteClientService.INSTANCE.getShopApi()
                                                                                        .requestCorpSkillLaneStreamingUrl(StorageHelper.folderName, item.getCourseId(),
                                                                                                Integer.parseInt(item.getChapterId()),
                                                                                                UserSessionManager.getInstance()
                                                                                                                  .getUserSession()
                                                                                                                  .getAccount().getToken()
                                                                                                                  .getUserId());
                    // The stream lookup uses the shared service-provider SpiceManager, not this
                    // activity's.
                    AppConfig.getInstance()
                              .getServiceProvider()
                              .getSpiceManager()
                              .execute(requestStreamingUrl, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            dialog.dismiss();
                            Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                                 .show();
                        }

                        @Override
                        public void onRequestSuccess(SkillLaneChapterStreamingUrlResult result) {
                            dialog.dismiss();
                            // Only the first available URL is used; a null result, null data or
                            // empty URL falls to the toast.
                            String linkUrl = null;
                            if (result != null &&
                                    result.getData() != null &&
                                    !TextUtils.isEmpty(result.getData()
                                                             .getFirstAvailableUrl())) {
                                linkUrl = result.getData()
                                                .getFirstAvailableUrl();
                                // Remembered so bindSkillLane replays this chapter after a
                                // rotation or fullscreen rebuild.
                                chapterUrl = linkUrl;
                                chapterName = item.getName();
                                // In image mode no player exists, so one is created; otherwise the
                                // current player switches stream and starts.
                                if (isPreviewMode) {
                                    showPlayer(linkUrl, item.getName());
                                } else {
                                    // false is passed here, where showPlayer passes true; the
                                    // title and play call follow the prepare.
                                    playerFragment.prepareVideo(linkUrl, false);
                                    playerFragment.setTitle(item.getName());
                                    playerFragment.play();
                                }
                            } else {
                                Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                                     .show();
                            }
                        }
                    });

                } else {
                    // Corporate course without SkillLane enabled: falls back to the regular stream
                    // endpoint.
                    final ProgressDialog dialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getString(
                            ResourceIds.StringIds.loading),
                            false, true);
                    BaseRestRequest requestStreamingUrl = AlacarteClientService.INSTANCE.getShopApi()
                            .requestSkillLaneStreamingUrl(StorageHelper.folderName, item.getCourseId(),
                                    Integer.parseInt(item.getChapterId()),
                                    UserSessionManager.getInstance()
                                            .getUserSession()
                                            .getAccount().getToken()
                                            .getUserId());
                    AppConfig.getInstance()
                            .getServiceProvider()
                            .getSpiceManager()
                            .execute(requestStreamingUrl, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                                @Override
                                public void onRequestFailure(SpiceException spiceException) {
                                    dialog.dismiss();
                                    Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                                            .show();
                                }

                                @Override
                                public void onRequestSuccess(SkillLaneChapterStreamingUrlResult result) {
                                    dialog.dismiss();
                                    String linkUrl = null;
                                    if (result != null &&
                                            result.getData() != null &&
                                            !TextUtils.isEmpty(result.getData()
                                                    .getFirstAvailableUrl())) {
                                        linkUrl = result.getData()
                                                .getFirstAvailableUrl();
                                        chapterUrl = linkUrl;
                                        chapterName = item.getName();
                                        if (isPreviewMode) {
                                            showPlayer(linkUrl, item.getName());
                                        } else {
                                            playerFragment.prepareVideo(linkUrl, false);
                                            playerFragment.setTitle(item.getName());
                                            playerFragment.play();
                                        }
                                    } else {
                                        Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            });
                }

            }else {
                // Non-corporate path: the same lookup on the regular stream endpoint.
                final ProgressDialog dialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getString(
                        ResourceIds.StringIds.loading),
                        false, true);
                BaseRestRequest requestStreamingUrl = AlacarteClientService.INSTANCE.getShopApi()
                                                                                    .requestSkillLaneStreamingUrl(StorageHelper.folderName, item.getCourseId(),
                                                                                            Integer.parseInt(item.getChapterId()),
                                                                                            UserSessionManager.getInstance()
                                                                                                              .getUserSession()
                                                                                                              .getAccount().getToken()
                                                                                                              .getUserId());
                AppConfig.getInstance()
                          .getServiceProvider()
                          .getSpiceManager()
                          .execute(requestStreamingUrl, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        dialog.dismiss();
                        Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                             .show();
                    }

                    @Override
                    public void onRequestSuccess(SkillLaneChapterStreamingUrlResult result) {
                        dialog.dismiss();
                        String linkUrl = null;
                        if (result != null &&
                                result.getData() != null &&
                                !TextUtils.isEmpty(result.getData()
                                                         .getFirstAvailableUrl())) {
                            linkUrl = result.getData()
                                            .getFirstAvailableUrl();
                            chapterUrl = linkUrl;
                            chapterName = item.getName();
                            if (isPreviewMode) {
                                showPlayer(linkUrl, item.getName());
                            } else {
                                playerFragment.prepareVideo(linkUrl, false);
                                playerFragment.setTitle(item.getName());
                                playerFragment.play();
                            }
                        } else {
                            Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                                 .show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Loads the course from linkUrl with this activity's SpiceManager. If the user's library holds
     * a non-expired copy, or the URL is corporate, the result is bound directly; otherwise a
     * corporate catalogue lookup by course id is tried, and its failure falls back to the first
     * result.
     */
    private void fetchDetail() {
        if (!TextUtils.isEmpty(this.linkUrl)) {
            // onCreate reaches here before onStart, so the manager may not be started yet.
            if (!spiceManager.isStarted()) {
                spiceManager.start(this);
            }
            setLoading(true);
            BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi()
                                                                 .requestSkillLaneDetail(this.linkUrl);
            spiceManager.execute(request, new RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    setLoading(false);
                }

                @Override
                public void onRequestSuccess(final DetailSkillLaneRequestResultServiceV4 result) {
                        setLoading(false);
                    // The corporate flag comes only from the URL text, checked on each successful
                    // fetch.
                    if(linkUrl.contains("corporate")){
                        isCorporate = true;
                    }
                    if (result != null &&
                            result.getData() != null) {
                        trackScreenView(result);
                        // Library records are read from the per-user database keyed by the
                        // account's user id text.
                        UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(SkillLaneDetailActivity.this, UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText())
                                                                                           .getUserLibraryInfo(result.getData().getId());
                        // A library entry that has expired counts as not owned.
                        boolean isAvailable = userLibraryInfo != null && !userLibraryInfo.isExpired();
                        // Owned or corporate courses skip the catalogue lookup.
                        if (isAvailable || (linkUrl.contains("corporate"))) {
                            skillLane = result.getData();
                            // bindSkillLane sets the label from the old access flag, so access is
                            // refreshed and the label set again right after.
                            bindSkillLane(skillLane);
                            updateAccessState(skillLane);
                            updateButtonLabel();

                        } else {
                            // Not in the library yet: try the corporate catalogue, falling back to the shop detail.
                            boolean useHttps = ServiceUrls.useHttps;
                            // Builds the corporate catalogue detail URL from the app id and the
                            // course id in the first result.
                            final String corpUrl = "https://corporate-learning.api.example/app/" + AppConfig.getInstance()
                                                                                                                                           .getAppId()
                                            + "/course/" + result.getData()
                                                                 .getId();
                            BaseRestRequest request = AlacarteClientService.INSTANCE.getShopApi()
                                                                                    .requestSkillLaneDetail(corpUrl);
                            spiceManager.execute(request, new RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                                @Override
                                public void onRequestFailure(SpiceException spiceException) {
                                    // The lookup failed, so the first shop result is shown as is.
                                    skillLane = result.getData();
                                    bindSkillLane(skillLane);
                                    updateAccessState(skillLane);
                                    updateButtonLabel();
                                }

                                @Override
                                public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 v) {
                                    // A reply without data is handled exactly like a failed
                                    // request.
                                    if (v == null || v.getData() == null) {
                                        onRequestFailure(null);
                                        return;
                                    }
                                    // corpUrl always contains "corporate", so a successful lookup
                                    // always marks the course corporate.
                                    if(corpUrl.contains("corporate")){
                                        isCorporate = true;
                                    }
                                    // v carries data here; a reply without data uses the shop detail above.
                                    skillLane = v.getData();
                                    bindSkillLane(skillLane);
                                    updateAccessState(skillLane);
                                    updateButtonLabel();
                                }
                            });
                        }

                    }
                }
            });
        } else {
            // No URL means nothing is fetched and the screen stays empty apart from this toast.
            TaggedLog.debug(SkillLaneDetailActivity.class.getName(), "URL Not found");
            Toast.makeText(this, "Something went wrong, please try again later", Toast.LENGTH_SHORT)
                 .show();
        }
    }

    /**
     * Same mapping as getCurrentOrientation; used by inflateLayout to pick the layout.
     */
    private int getLayoutOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return currentOrientation;
    }

    /**
     * Height in pixels of the default display, used for the tablet landscape player height.
     */
    public int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Width in pixels of the default display, used for the player height in every other case.
     */
    public int getScreenWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Republishes the result to AnalyticsNotifier as an AnalyticEvent carrying this activity,
     * request code, result code and intent, in that order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Object> objects = new ArrayList<>();
        objects.add(this);
        objects.add(requestCode);
        objects.add(resultCode);
        objects.add(data);
        AnalyticEvent event = new AnalyticEvent(16, objects);
        AnalyticsNotifier notifier = AnalyticsNotifier.getInstance();
        notifier.publish(event);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop-detail";
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void onBackPressed() {
        // Back in fullscreen leaves fullscreen through the same toggle as the options button
        // instead of closing the screen.
        if(isFullscreen) {
            playerListener.onOptionsClicked();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The label needs a loaded course because updateButtonLabel reads its price.
        if (skillLane != null) {
            updateButtonLabel();
        }

        // In fullscreen the forced landscape is kept and the fullscreen layout is not rebuilt.
        if(playerFragment == null ||
                        !isFullscreen) {
            loadContent(true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this screen as the current activity before any layout work.
        super.onCreate(savedInstanceState);
        AppConfig.getInstance()
                  .setCurrentActivity(this);
        // The root layout must be set first because inflateLayout looks up content_container in
        // it.
        setContentView(ResourceIds.LayoutIds.activity_skill_lane_detail);

        // Read before loadContent because the layout choice depends on it.
        isTablet = AppFeatureFlags.IS_TABLET;
        title = getString(ResourceIds.StringIds.skill_lane_title);
        try {
            // Extras are read in a try block; a failure leaves linkUrl null and the default title,
            // and fetchDetail then reports the missing URL.
            linkUrl = getIntent().getStringExtra(LINK_URL_KEY);
            if(!TextUtils.isEmpty(getIntent().getStringExtra(DETAIL_TITLE_KEY))) {
                title = getIntent().getStringExtra(DETAIL_TITLE_KEY);
            }
        } catch (Exception e) {
        }
        // Phones are locked to portrait, so only tablets ever reach the landscape layouts.
        if(!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // First build: inflate, size the video slot and start the detail fetch.
        loadContent(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the manager stopped in onStop so pending and new requests can run.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
        AppConfig.getInstance()
                  .setCurrentActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop lets the manager stop once its work allows, instead of forcing it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    /**
     * Player height for a 16:9 slot: a 1080 px wide phone gives 1080 * 9 / 16 = 607 after integer
     * division.
     */
    public int getPreviewHeight() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                && isTablet) {
            // Tablet landscape derives the height from screen height instead, e.g. 1600 px gives
            // 900 px.
            return getScreenHeight(SkillLaneDetailActivity.this) * 9 / 16;
        } else {
            return getScreenWidth(SkillLaneDetailActivity.this) * 9 / 16;
        }
    }
}
