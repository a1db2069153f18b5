package melnevex.lib.v3.skilllane;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import melnevex.lib.AppResources;

/**
 * Video lesson player: a VideoView playing one stream, with controls a subclass lays out and
 * shows or hides. Playback state is saved when the fragment pauses and restored when it resumes.
 */
public abstract class SkillLaneBaseFragment extends Fragment {

    /**
     * Playback events a subclass receives from the video view.
     */
    public interface PlayerEvents {
        void onStateChanged(int mode, int currentWindowIndex, int playbackState);

        void onStopped();

        void onPrepared();

        void onCompletion();

        void onPause();

        void onPlay();
    }

    protected VideoView listView;
    protected String selectedIssueId;
    protected boolean selectedFilter = true;
    protected boolean stateSaved;

    private PlayerEvents playbackListener;
    private boolean playWhenReady;
    private int startPosition;

    public static SkillLaneBaseFragment newInstance() {
        return SkillLanePlayerFragment.newInstance();
    }

    protected abstract int getLayoutId();

    protected abstract PlayerEvents createPlaybackListener();

    protected abstract void hideControls();

    protected abstract void showControls(boolean autoHide);

    protected abstract void savePlaybackState();

    protected abstract void restorePlaybackState();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        setupControls();
        if (selectedIssueId != null) {
            initListView(playWhenReady);
        }
    }

    protected void findViews() {
        if (getView() != null) {
            listView = (VideoView) getView().findViewById(AppResources.ViewIds.video_view);
        }
    }

    protected void setupControls() {
        if (getView() == null) {
            return;
        }
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleControls();
                }
                return true;
            }
        });
    }

    protected void toggleControls() {
    }

    /**
     * The player the controls drive; null before the view exists.
     */
    public VideoView getPlayer() {
        return listView;
    }

    public int getCurrentPosition() {
        return listView != null ? listView.getCurrentPosition() : startPosition;
    }

    /**
     * Sets the stream to play; with autoPlay it starts as soon as it is prepared.
     */
    public void prepareVideo(String url, boolean autoPlay) {
        selectedIssueId = url;
        playWhenReady = autoPlay;
        stateSaved = false;
        if (listView != null) {
            initListView(autoPlay);
        }
    }

    public void setStartPosition(int position) {
        startPosition = position;
        if (listView != null) {
            listView.seekTo(position);
        }
    }

    public void play() {
        playWhenReady = true;
        if (listView != null && selectedIssueId != null) {
            listView.start();
            if (playbackListener != null) {
                playbackListener.onPlay();
            }
        }
    }

    /**
     * Loads the selected stream into the video view and wires the playback listener.
     */
    protected void initListView(final boolean autoPlay) {
        if (listView == null || selectedIssueId == null) {
            return;
        }
        playbackListener = createPlaybackListener();
        listView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (startPosition > 0) {
                    listView.seekTo(startPosition);
                }
                if (autoPlay || playWhenReady) {
                    listView.start();
                }
                if (playbackListener != null) {
                    playbackListener.onPrepared();
                }
            }
        });
        listView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playbackListener != null) {
                    playbackListener.onCompletion();
                }
            }
        });
        listView.setVideoURI(Uri.parse(selectedIssueId));
    }

    protected void detachListeners() {
        if (listView != null) {
            listView.setOnPreparedListener(null);
            listView.setOnCompletionListener(null);
            listView.stopPlayback();
        }
        if (playbackListener != null) {
            playbackListener.onStopped();
        }
        playbackListener = null;
    }

    @Override
    public void onPause() {
        savePlaybackState();
        stateSaved = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stateSaved) {
            stateSaved = false;
            restorePlaybackState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        if (listView != null) {
            listView.stopPlayback();
        }
        super.onDestroy();
    }
}
