/*
 * Drives on-screen playback controls for a player provided by the base fragment, and reports to a
 * PlayerFragmentListener. findViews must bind the views before setupControls runs, and
 * setupControls creates the progress handler and time formatter that later code depends on. When
 * the player reports it is prepared, the seek bar listener is attached and progressUpdater starts
 * a once-per-second loop that refreshes the seek bar and time labels from the player. Controls
 * fade in and out, and with auto-hide a delayed task hides them again. savePlaybackState and
 * restorePlaybackState share savedPosition and wasPlaying to pause and later resume at the same
 * point.
 */
package melnevex.lib.v3.skilllane;

import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import melnevex.lib.AppResources;
import melnevex.lib.v3.audio.player.TimeFormatter;

/**
 * Extended PlayerFragment for SkillLane with custom controls.
 */
public class SkillLanePlayerFragment extends SkillLaneBaseFragment {

    private ImageButton playPauseButton;

    private TextView currentTimeText;

    private TextView durationText;

    private SeekBar seekBar;

    private ImageButton optionsButton;

    private View controlsView;

    private TextView titleText;

    private Handler progressHandler;

    private TimeFormatter timeFormatter;

    private Handler hideHandler;

    /**
     * Fade length in milliseconds, used by both the fade-in and the fade-out animation.
     */
    private final int fadeDuration = 400;

    /**
     * Milliseconds that auto-hidden controls stay visible before hideControlsTask runs.
     */
    private final int hideDelay = 4000;

    private String title;

    /**
     * Reposts itself every 1000 ms, so once posted it keeps running until removeCallbacks is
     * called on progressHandler.
     */
    private final Runnable progressUpdater = new Runnable()
    {

        @Override
        public void run()
        {
            updateProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Posted by showControls(true) after hideDelay; showControls removes any pending copy before
     * posting it again.
     */
    private Runnable hideControlsTask = new Runnable()
    {
        @Override
        public void run()
        {
            hideControls();
        }
    };

    /**
     * Callbacks to the owner: isBookmarked picks the options icon, onReady fires after the player
     * is prepared, and onOptionsClicked forwards taps on the options button.
     */
    public interface PlayerFragmentListener
    {
        boolean isBookmarked();

        void onReady(SkillLanePlayerFragment fragment);

        void onOptionsClicked();
    }

    private PlayerFragmentListener listener;

    public SkillLanePlayerFragment()
    {
        selectedFilter = false;
    }

    /**
     * Binds the views on demand if they have not been looked up yet, because this can be called
     * before findViews.
     */
    private boolean isControlsVisible()
    {
        if (controlsView == null)
        {
            findViews();
        }
        return controlsView.getVisibility() == View.VISIBLE;
    }

    public static SkillLanePlayerFragment newInstance()
    {
        return new SkillLanePlayerFragment();
    }

    /**
     * Pauses only while the player is playing, so a repeated pause request from events or the
     * button does nothing.
     */
    private void pausePlayback()
    {
        if (getPlayer().isPlaying())
        {
            getPlayer().pause();
        }
    }

    private void startPlayback()
    {
        if (!getPlayer().isPlaying())
        {
            getPlayer().start();
        }
    }

    /**
     * Reads the live player state, so it must run after each start or pause to keep the icon in
     * step.
     */
    private void updatePlayPauseIcon()
    {
        if (getPlayer().isPlaying())
        {
            playPauseButton.setImageResource(AppResources.DrawableIds.icPause);
        }
        else
        {
            playPauseButton.setImageResource(AppResources.DrawableIds.icPlay);
        }
    }

    private void updateTimeLabels()
    {
        currentTimeText.setText(timeFormatter.formatMillis(getPlayer().getCurrentPosition()));
        durationText.setText(timeFormatter.formatMillis(getPlayer().getDuration()));
    }

    /**
     * The seek bar range is reset to the duration on every tick, so progress and the buffered
     * amount share the millisecond scale of the player position.
     */
    private void updateProgress()
    {
        seekBar.setMax(getPlayer().getDuration());
        seekBar.setProgress(getPlayer().getCurrentPosition());
        int percent = getPlayer().getBufferPercentage();
        // Buffered amount scaled to the seek bar range. For example, duration 200000 at 40% gives
        // 80000. The product is computed as a long, so long durations stay in range.
        seekBar.setSecondaryProgress((int) ((percent * (long) getPlayer().getDuration()) / 100));
        updateTimeLabels();
    }

    /**
     * Detaches listeners and drops the owner callback before onDestroy, so no further events reach
     * the owner; onDestroy also stops the progress loop.
     */
    public void release()
    {

        detachListeners();
        listener = null;
        onDestroy();
    }

    public int getPlayerPosition()
    {
        return getPlayer().getCurrentPosition();
    }

    /**
     * With no listener set the icon is left as it is; otherwise the bookmark state picks one of
     * the two icons.
     */
    public void updateBookmarkIcon()
    {
        if (listener == null)
        {
            return;
        }
        if (listener.isBookmarked())
        {
            optionsButton.setImageResource(AppResources.DrawableIds.icBookmarked);
        }
        else
        {
            optionsButton.setImageResource(AppResources.DrawableIds.icBookmark);
        }
    }

    /**
     * A null or empty title leaves whatever text the title view already shows.
     */
    public void showTitle()
    {
        if (!TextUtils.isEmpty(title))
        {
            titleText.setText(title);
        }
    }

    public void seekTo(int position)
    {
        getPlayer().seekTo(position);
    }

    public void setListener(PlayerFragmentListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only preparation, completion, pause and play requests are acted on; state changes and stop
     * take no action here.
     */
    @Override
    protected PlayerEvents createPlaybackListener()
    {
        return new PlayerEvents()
        {
            @Override
            public void onStateChanged(int mode, int currentWindowIndex, int playbackState)
            {

            }

            @Override
            public void onStopped()
            {

            }

            @Override
            public void onPrepared()
            {
                // The seek bar becomes interactive only once the player is prepared, so drags
                // before that do not seek.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        try
                        {
                            // While dragging, only the current time label follows the thumb; the
                            // player is not moved until the touch ends.
                            currentTimeText.setText(timeFormatter.formatMillis(seekBar.getProgress()));
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        // Stops the loop during a drag so the next tick does not pull the thumb
                        // back to the player position under the user's finger.
                        progressHandler.removeCallbacks(progressUpdater);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        // Seeks once on release, then restarts the loop at once so the labels
                        // catch up without waiting a full second.
                        int currentPosition = seekBar.getProgress();
                        getPlayer().seekTo(currentPosition);
                        progressHandler.post(progressUpdater);
                    }
                });
                // Start updating progress
                try
                {
                    // Removing first prevents a second loop if onPrepared fires again, which would
                    // otherwise update twice per second.
                    progressHandler.removeCallbacks(progressUpdater);
                    progressHandler.post(progressUpdater);
                }
                catch (Exception ignored)
                {
                }
                // Icons are refreshed before onReady so the owner sees a consistent state and can
                // already call seekTo or getPlayerPosition.
                updateBookmarkIcon();
                updatePlayPauseIcon();
                if (listener != null)
                {
                    listener.onReady(SkillLanePlayerFragment.this);
                }
            }

            @Override
            public void onCompletion()
            {
                updatePlayPauseIcon();
                // Controls are shown without auto-hide at the end, so they stay up for the user to
                // replay.
                showControls(false);
            }

            @Override
            public void onPause()
            {
                pausePlayback();
            }

            @Override
            public void onPlay()
            {
                startPlayback();
            }
        };
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    protected int getLayoutId()
    {
        return AppResources.LayoutIds.fragmentSkillLanePlayer;
    }

    @Override
    protected void hideControls()
    {
        // The view is set to GONE only when the fade ends, so it stays visible during the
        // animation and isControlsVisible still reports it visible until then.
        YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                controlsView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        }).duration(fadeDuration).playOn(controlsView);
    }

    @Override
    protected void setupControls()
    {
        // The base setup runs first; showTitle and the button listeners rely on views bound by
        // findViews.
        super.setupControls();
        showTitle();

        // Created lazily and kept, so repeated setupControls calls reuse the same handler and
        // formatter.
        if (progressHandler == null)
        {
            progressHandler = new Handler();
        }
        if (timeFormatter == null)
        {
            timeFormatter = new TimeFormatter();
        }
        playPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles on the live player state and refreshes the icon immediately instead of
                // waiting for a player event.
                if (getPlayer().isPlaying())
                {
                    pausePlayback();
                    updatePlayPauseIcon();
                }
                else
                {
                    startPlayback();
                    updatePlayPauseIcon();
                }
            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onOptionsClicked();
                }
            }
        });
    }

    @Override
    protected void findViews()
    {
        super.findViews();
        // Without a root view the fields keep their previous values.
        if (getView() == null)
        {
            return;
        }
        playPauseButton = (ImageButton) getView().findViewById(AppResources.ViewIds.btnPlayPause);
        currentTimeText = (TextView) getView().findViewById(AppResources.ViewIds.textCurrentTime);
        durationText = (TextView) getView().findViewById(AppResources.ViewIds.textDuration);
        seekBar = (SeekBar) getView().findViewById(AppResources.ViewIds.seekBar);
        optionsButton = (ImageButton) getView().findViewById(AppResources.ViewIds.btnOptions);
        // The fade animations run on this view, so it is the view shown and hidden as the
        // controls.
        controlsView = getView().findViewById(AppResources.ViewIds.frameLayoutPrepare);
        titleText = (TextView) getView().findViewById(AppResources.ViewIds.textTitle);
    }

    /**
     * Written by savePlaybackState and read by restorePlaybackState; wasPlaying starts true, so a
     * restore with no earlier save seeks to 0 and starts playing.
     */
    private int savedPosition;

    private boolean wasPlaying = true;

    /**
     * Saves the current playback position and state, then pauses.
     */
    @Override
    protected void savePlaybackState()
    {
        // Saves only when the list is set up and the base class has not already saved state; the
        // player is paused in either case.
        if (listView != null && !stateSaved)
        {
            savedPosition = getPlayerPosition();
            wasPlaying = getPlayer().isPlaying();
            getPlayer().pause();
        }
    }

    /**
     * Restores the saved playback state, or initializes playback if not yet set up.
     */
    @Override
    protected void restorePlaybackState()
    {
        // With no selected issue there is nothing to restore.
        if (selectedIssueId == null)
        {
            return;
        }
        // A missing list means playback was never set up, so it is built through
        // initListView(true) instead of seeking.
        if (listView == null)
        {
            initListView(true);
        }
        else
        {
            // Returns to the saved position first, then resumes or stays paused to match the state
            // at save time.
            getPlayer().seekTo(savedPosition);
            if (wasPlaying)
            {
                getPlayer().start();
            }
            else
            {
                getPlayer().pause();
            }
            updatePlayPauseIcon();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Refreshes the bookmark icon after the configuration change is handled by the base class.
        updateBookmarkIcon();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // progressHandler is null if setupControls never ran; the catch covers that case.
            progressHandler.removeCallbacks(progressUpdater);
        }
        catch (Exception ignored)
        {

        }
    }

    @Override
    protected void showControls(boolean autoHide)
    {

        // The view is made visible as the fade starts, so the fade-in can be seen.
        YoYo.with(Techniques.FadeIn).withListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                controlsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        }).duration(fadeDuration).playOn(controlsView);

        // Each auto-hide call restarts the countdown: showing at 0 ms and again at 3000 ms hides
        // at 7000 ms, not 4000 ms.
        if (autoHide)
        {
            if (hideHandler == null)
            {
                hideHandler = new Handler();
            }
            hideHandler.removeCallbacks(hideControlsTask);
            hideHandler.postDelayed(hideControlsTask, hideDelay);
        }
    }

    @Override
    protected void toggleControls()
    {
        super.toggleControls();
        // Chooses by current visibility after the base toggle: hidden controls fade in with
        // auto-hide, visible ones fade out.
        if (!isControlsVisible())
        {
            showControls(true);
        }
        else
        {
            hideControls();
        }
    }
}
