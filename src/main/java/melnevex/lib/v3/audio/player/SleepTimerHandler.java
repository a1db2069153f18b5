/*
 * Runs the sleep timer as a single shared instance in one of two modes. Countdown mode runs a
 * CountDownTimer with a 500 ms tick that reports the remaining seconds to the activity.
 * End-of-chapter mode blocks play and registers a PlaybackController listener with MusicService,
 * and its initialize callback performs the stop. Both modes end by saving the playback position,
 * resetting the dialog label to "OFF" and showing the activity's loading overlay. cancelTimer
 * undoes both modes and allows play again.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.Toast;

import app.support.TaggedLog;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class SleepTimerHandler {
    /**
     * True while idle. start and startEndOfChapter clear it, and each finish path checks and sets
     * it so a repeated callback does nothing.
     */
    private boolean stopped = true;
    private long duration;
    private Context context;
    private MusicService musicService;
    private PlaybackActivity activity;
    private Drawable[] drawables;
    /**
     * Static, so at most one countdown runs at a time; start cancels any earlier one before
     * creating another.
     */
    private static CountDownTimer countDownTimer;
    private static SleepTimerHandler instance;

    private String tag = "CountDownSleepHandler";

    public SleepTimerHandler(Context ctx, MusicService musicService, PlaybackActivity activity) {
        this.context = ctx;
        this.musicService = musicService;
        this.activity = activity;
    }

    public static SleepTimerHandler getInstance(Context ctx, MusicService musicService, PlaybackActivity activity) {
        // The context is only taken on first creation; later calls keep it but replace the service
        // and activity.
        if (instance == null)
            instance = new SleepTimerHandler(ctx, musicService, activity);
        instance.setMusicService(musicService);
        instance.setActivity(activity);
        return instance;
    }

    /**
     * Needs musicService and activity set, so after release it only works once getInstance has run
     * again.
     */
    public void cancelTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        musicService.removeListener(playbackListener);
        musicService.setPlayAllowed(true);
        musicService.setAutoResume(true);
        stopped = true;
        activity.hideLoading();
    }

    public void release() {
        musicService = null;
        activity = null;
        context = null;
    }

    public void start() {
        stopped = false;
        if (countDownTimer != null)
            countDownTimer.cancel();
        // The duration is in milliseconds with a 500 ms tick: 30000 reports 29, 29, 28 and so on,
        // because l / 1000 drops the fraction.
        countDownTimer = new CountDownTimer(this.duration, 500) {
            @Override
            public void onTick(long l) {
                TaggedLog.info(tag, Long.toString(l / 1000));
                // Keeping duration at the remaining time means getDuration reports what is left
                // while counting.
                setDuration(l);
                if (l > 0)
                    activity.showTimer((int) (l / 1000));
            }

            @Override
            public void onFinish() {
                // A cancelled or already finished timer does nothing here.
                if (stopped)
                    return;
                stopped = true;
                try {
                    if (context != null)
                        Toast.makeText(context, "Sleep Timer is finished", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
                musicService.setAutoNext(true);
                musicService.savePosition();
                musicService.setTimerSkipped(true);
                countDownTimer.cancel();
                // Zeroes the duration so a later start without a new setDuration does not run
                // again.
                setDuration(0L);

                SleepTimerDialog.setSelectedLabel(SleepTimerDialog.durationLabels[0]);
                if (activity != null) {
                    activity.hideLoading();
                    activity.showLoadingOverlay();
                }
            }
        };


        // A duration of zero or less never starts the countdown; this is how "OFF" ends up with
        // nothing running.
        if (this.duration > 0) {
            countDownTimer.start();
        } else {
            countDownTimer.cancel();
        }
    }

    public void startEndOfChapter() {
        stopped = false;
        // Nothing is scheduled here: the stop happens when MusicService calls initialize on the
        // listener registered below.
        activity.showMessage("End of Chapter");
        musicService.setPlayAllowed(false);
        musicService.addListener(playbackListener);
    }

    /**
     * Only initialize acts; every other PlaybackController callback is left empty.
     */
    private PlaybackController playbackListener = new PlaybackController() {
        @Override
        public void initialize() {
            if (stopped)
                return;
            stopped = true;
            SleepTimerDialog.setSelectedLabel(SleepTimerDialog.durationLabels[0]);
            musicService.removeListener(playbackListener);
            if (countDownTimer != null)
                countDownTimer.cancel();
            // The position is saved and play stays blocked, so playback does not continue into the
            // next chapter.
            musicService.savePosition();
            musicService.setPlayAllowed(false);
            if (activity != null) {
                // The UI changes are posted to the main thread because this callback can arrive
                // from the service off that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        activity.showLoadingOverlay();
                    }
                });
            }
        }

        @Override
        public void stopPlayback() {

        }

        @Override
        public void setAudioStreamType(int streamType) {


        }

        @Override
        public void resumePlayback() {

        }

        @Override
        public void rewind() {

        }

        @Override
        public void setListener(MusicService.PlayerState listener) {

        }

        @Override
        public void setRange(long startMs, long endMs) {

        }

        @Override
        public void reset() {

        }

        @Override
        public void runOnPlayerThread(Runnable runnable) {

        }

        @Override
        public void skipNext() {

        }

        @Override
        public void skipPrevious() {

        }

        @Override
        public void refresh() {

        }

        @Override
        public void setSize(int width, int height) {

        }

        @Override
        public void flush() {

        }

        @Override
        public void shutdown() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onPlay() {

        }

        @Override
        public void retry() {

        }

        @Override
        public void loadTrack(AudioDownloader audioInfo, int autoplay, final int offset) {

        }
    };

    /**
     * While counting, this returns the remaining milliseconds rather than the length first chosen.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMusicService(MusicService musicService) {
        this.musicService = musicService;
    }

    public void setActivity(PlaybackActivity activity) {
        this.activity = activity;
    }
}
