/*
 * Builds a video overlay for one page entry and inserts it into a WebView at the entry's margin
 * rectangle. The caller must use the second constructor, which supplies the context and key, and
 * call setActivityController before display(), because setUpPlayer returns early without a context
 * or an activity. display() runs three steps in order. setUpPlayer lays out the container, adds a
 * MyVideoView and a spinning ProgressWheel, attaches itself to the WebView and hides the page's
 * play button; loadVideoSource then points the video view at the note path, and scrollToElement
 * scrolls to the entry. onPrepared removes the spinner and starts playback, and on completion the
 * overlay removes itself and shows the play button again.
 */
package com.ixvavel.gapp.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvavel.gapp.ui.views.ArticleWebView;
import com.ixvavel.gapp.ui.widget.ProgressWheel;

import app.ixvavel.api.R2;
import app.lib.core.storage.PrivateFile;
import app.library.model.PageEntry;
import app.storage.DeviceCrypto;
import app.util.AppUtils;
import app.util.Logger;

import java.io.File;

/**
 * Overlay that plays a page video inside a WebView, positioned absolutely from the page entry's
 * margins. View ids are built by appending the page id to one of the base strings, read as a long
 * and narrowed to int, so a long page id still gives an id; an id that fits in an int keeps the
 * plain number.
 */
public class VideoViewer extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Ids are these digits followed by the page id, so page id 42 gives container 222242, video
     * 333342 and play button 111142. If the joined digits exceed the long range, Long.parseLong
     * throws NumberFormatException.
     */
    public static final String CONTAINER_ID_BASE = "2222";
    public static final String VIDEO_ID_BASE = "3333";
    public static final String PROGRESS_ID_BASE = "4444";
    public static final String SPINNER_ID_BASE = "55555";
    public static final String PLAY_BUTTON_ID_BASE = "1111";

    private Activity activity;
    private Context context;
    private PageEntry element;
    private VideoView videoView;
    private MediaController mediaController;
    private PrivateFile privateVideoSource;
    private WebView webView;
    private ArticleWebView.Listener clickListener;
    private ProgressWheel progressWheel;
    private String key;
    private ImageView playButton;

    /**
     * Starts false; setEventChanged sets it and nothing in this class clears it.
     */
    private boolean eventChanged = false;

    /**
     * Leaves context and key null, so setUpPlayer, showPreview and loadVideoSource return without
     * building or loading anything; after display() only scrollToElement acts.
     */
    public VideoViewer(Context context, WebView webView, PageEntry element, ArticleWebView.Listener clickListener) {
        super(context);
        this.webView = webView;
        this.element = element;
        this.clickListener = clickListener;
    }

    /**
     * Sets the context used for every child view and resource lookup, and the key that
     * loadVideoSource needs for .private files. No click listener is set, so taps on the play
     * button only log.
     */
    public VideoViewer(Context context, WebView webView, String key, PageEntry element) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.key = key;
        this.element = element;
    }

    // Play button that forwards clicks to the web view listener.
    private ImageView createPlayButton(final PageEntry entry) {
        ImageView playButtonImage = new ImageView(context);
        playButtonImage.setImageResource(R2.IntegerRes.play_button);

        // Passes the entry's note as the URL argument of shouldOverrideUrl; with no listener a tap
        // only logs.
        playButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("123", "You touch on image view1");
                if (clickListener != null) {
                    clickListener.shouldOverrideUrl(webView, entry.getNote(), entry);
                }
            }
        });

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // A 60 dp square, centred in the container: at density 2.0 this is 120 by 120 pixels.
        LayoutParams params = new LayoutParams((int) (60 * displayMetrics.density), (int) (60 * displayMetrics.density));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        playButtonImage.setLayoutParams(params);

        return playButtonImage;
    }

    private ProgressWheel createProgressWheel(final PageEntry entry) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Bar 4.5 dp and rim 0.75 dp; at density 2.0 these become 9 and 1 pixels after truncation
        // to int.
        int barWidth = (int) (4.5f * displayMetrics.density);
        progressWheel = new ProgressWheel(context, null);

        progressWheel.setBarColor(context.getResources().getColor(R2.ColorRes.progress_bar));
        progressWheel.setBarWidth(barWidth);
        progressWheel.setRimColor(context.getResources().getColor(R2.ColorRes.video_background));

        int rimWidth = (int) (0.75f * displayMetrics.density);
        progressWheel.setRimWidth(rimWidth);

        // Spins from creation; onPrepared removes the wheel from the container once the player is
        // ready.
        progressWheel.startSpinning();
        progressWheel.setSpinSpeed(5);

        LayoutParams params = new LayoutParams((int) (60 * displayMetrics.density), (int) (60 * displayMetrics.density));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        progressWheel.setLayoutParams(params);

        return progressWheel;
    }

    /**
     * Needs a non-empty note. Adds a play button to this container, and if a player was already
     * set up it removes the video view and spinner and drops the controller, which turns the
     * overlay back into a preview.
     */
    private void showPreview() {
        if (context != null && webView != null && element != null && element.getNote() != null && !element.getNote().equals("")) {

            int containerId = (int) Long.parseLong(CONTAINER_ID_BASE + element.getPageId());

            setId(containerId);

            playButton = createPlayButton(element);

            this.addView(playButton);

            if (videoView != null) {
                this.removeView(videoView);
                this.removeView(progressWheel);
                mediaController = null;
            }

        }
    }

    private void setUpPlayer() {

        if (context == null || webView == null || activity == null) {
            return;
        }

        int containerId =  (int) Long.parseLong(CONTAINER_ID_BASE + element.getPageId());

        // Position and size must be set before webView.addView, because the WebView places
        // children by AbsoluteLayout.LayoutParams.
        setLayoutParams();
        setId(containerId);

        videoView = new MyVideoView(context, element);

        progressWheel = createProgressWheel(element);

        setGravity(Gravity.CENTER_VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        this.addView(videoView);
        this.addView(progressWheel);

        // The overlay becomes a child of the web view; the completion listener below is what
        // removes it again.
        webView.addView(this);

        // Looks up the play button by its page-derived id inside the web view, not in this
        // container.
        setPlayButtonVisible(false);

        // Built from the activity rather than the stored context, which is one reason setUpPlayer
        // returns when activity is null.
        mediaController = new MediaController(activity, true);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the player if it is still running, then detaches the whole overlay from
                // the web view and shows the page's play button again.
                if(mp.isPlaying()) {
                    mp.stop();
                }

                // only if webView already created.
                if (webView != null && videoView != null) {
                    if (VideoViewer.this != null) {
                        webView.removeView(VideoViewer.this);
                        setPlayButtonVisible(true);
                    }
                }
            }
        });

        // Called before loadVideoSource sets the source. onPrepared starts the MediaPlayer itself,
        // so playback begins once that later source is prepared.
        videoView.start();

    }

    private void loadVideoSource() {
        // Needs the video view that setUpPlayer creates, plus the activity and the key; if any is
        // missing, nothing is loaded.
        if (videoView != null && activity != null && key != null && element.getNote() != null) {

            // A note ending in .private is opened through a PrivateFile built with the key
            // encrypted by the device key. start() runs before getUrl() is read, and the video
            // view plays that URL. Any other note is used as a plain file path.
            if (element.getNote().endsWith(".private")) {
                privateVideoSource = new PrivateFile(new File(element.getNote()), DeviceCrypto.encryptWithDeviceKey(key));
                privateVideoSource.start();
                String url = privateVideoSource.getUrl();
                videoView.setVideoURI(Uri.parse(url));
            } else {
                videoView.setVideoPath(element.getNote());
            }


        }
    }

    private void setPlayButtonVisible(boolean visible) {
        // Example: page id 42 looks for view id 111142; if the web view holds no such view,
        // nothing changes.
        ImageView playButtonImage = (ImageView)webView.findViewById((int) Long.parseLong(PLAY_BUTTON_ID_BASE + element.getPageId()));

        if (playButtonImage != null) {
            if (visible != true) {
                playButtonImage.setVisibility(View.GONE);
            } else {
                playButtonImage.setVisibility(View.VISIBLE);
            }
        }
    }

    public PageEntry getElement() {
        return element;
    }

    public void display() {
        setUpPlayer();
        loadVideoSource();
        scrollToElement(true);

    }

    public boolean isEventChanged() {
        return eventChanged;
    }

    public void onPositionChanged(int position) {

    }

    public void scrollToElement(boolean scrollTo) {
        if(scrollTo) {
            // Scrolls the web view so that the entry's top-left margin corner sits at the top-left
            // of the visible area.
            webView.scrollTo(element.margins.getX(), element.margins.getY());
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Pauses, lets AppUtils.showErrorIfOffline report a missing connection to the activity,
        // and returns false to mark the error as not handled by this listener.
        mediaPlayer.pause();
        AppUtils.showErrorIfOffline(activity);

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // progressWheel is null until setUpPlayer has run; removing it here leaves only the video
        // and its controller.
        if (progressWheel != null) {
            this.removeView(progressWheel);
        }

        mediaPlayer.start();
    }

    public void setActivityController(Activity activity) {
        this.activity = activity;
    }

    public void setElm(PageEntry element) {
        this.element = element;
    }

    public void setEventChanged() {
        eventChanged = true;
    }

    public void setLayoutParams() {
        // Width, height, x and y all come from the entry's margins. For example, margins of 800 by
        // 600 at 20, 300 place an 800 by 600 overlay at pixel 20, 300 of the web view's content.
        final AbsoluteLayout.LayoutParams absParams = new AbsoluteLayout.LayoutParams(element.margins.getWidth(), element.margins.getHeight(), element.margins.getX(), element.margins.getY());
        setBackgroundColor(context.getResources().getColor(R2.ColorRes.video_background));
        setLayoutParams(absParams);
    }

    /**
     * Full-size child of the container that also offers a manual measure based on the video's own
     * size. It reads the outer viewer's element, not its constructor argument.
     */
    public class MyVideoView extends VideoView {

        private int overflow = 0;
        private float scale = 1;
        private int width;
        private int height;
        private boolean playing = false;

        public MyVideoView(Context context, PageEntry element) {
            super(context);
            initDimensions();
        }

        /**
         * Keeps the ratio of the longer side to the shorter: 1920 by 1080 gives 1.777, and so does
         * 1080 by 1920. Equal sides leave the previous scale, which starts at 1.
         */
        private void updateAspectRatio(final int w, final int h) {
            if (w > h) {
                scale = (float) w / h;
            } else if (h > w) {
                scale = (float) h / w;
            }
        }

        private void initDimensions() {
            width = element.margins.getWidth();

            height = element.margins.getHeight();

            // Page id 42 gives view id 333342.
            int vid = (int) Long.parseLong(VIDEO_ID_BASE + element.getPageId());
            setId(vid);

            setLayoutParams();

            playing = true;

        }

        /**
         * Compares the video size with the entry's box. When one side falls short, that shortfall
         * times scale is added to the other side, and the short side is measured at the box size.
         * Example with an 800 by 600 box: a video of 800 by 450 with scale 1.777 gives overflow
         * 150 and measure(1066, 600).
         */
        public void remeasure(final int w, final int h) {
            if (w >= element.margins.getWidth() && h < element.margins.getHeight()) {
                overflow = element.margins.getHeight() - h;
                measure(w + (int) (overflow * scale), element.margins.getHeight());
            } else if (w < element.margins.getWidth() && h >= element.margins.getHeight()) {
                overflow = element.margins.getWidth() - w;
                measure(element.margins.getWidth(), h + (int) (overflow * scale));
            } else if (w < element.margins.getWidth() && h < element.margins.getHeight()) {

                // Both sides are short, so the larger shortfall wins. With an 800 by 600 box and a
                // 640 by 360 video, wOver is 160 and hOver is 240, so the else branch measures 640
                // + 426 = 1066 by 600.
                int wOver = (element.margins.getWidth() - w);
                int hOver = (element.margins.getHeight() - h);

                if (wOver > hOver) {
                    // pixels to extend height by
                    overflow = wOver;
                    measure(element.margins.getWidth(), h + (int) (overflow * scale));
                } else {
                    overflow = hOver;
                    measure(w + (int) (overflow * scale), element.margins.getHeight());
                }
            }
            else {
                // The video is at least as large as the box on both sides, so it is measured at
                // its own size.
                measure(w, h);
            }
        }

        /**
         * This order matters: scale is updated before remeasure multiplies the overflow by it.
         */
        public void setDimention(final int w, final int h) {
            width = w;
            height = h;
            updateAspectRatio(w, h);
            remeasure(w, h);
        }

        public void setIsPlaying(boolean isPlaying) {
            playing = isPlaying;
        }

        public void setLayoutParams() {
            // Fills the VideoViewer container, whose own size comes from the entry margins.
            final RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setLayoutParams(relParams);
        }

    }

}
