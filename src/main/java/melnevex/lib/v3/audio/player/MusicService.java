package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import androidx.core.app.NotificationCompat;

import melnevex.lib.AppResources;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioChapter;
import melnevex.lib.audio.download.QueueEventListener;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.progress.IndexListener;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

/**
 * Plays the chapters of the current AudioBook. Each chapter is an AudioDownloader whose decrypted
 * data streams into the shared player; the screen binds through LocalBinder. Sample players of
 * the store screens register with setPlayer so the book and a sample never play together. While
 * the book plays, a notification opens NotificationPlayer; the media button (RemoteControlReceiver)
 * plays or pauses it.
 */
public class MusicService extends Service implements Observer {

    public static PlayerManager player = PlayerManager.getInstance();

    private static MusicService instance;

    /**
     * Told to stop its sample when the service takes the audio back.
     */
    public interface PlayerCallback {
        void onStopSample();
    }

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * Receiver of player state changes handed to a PlaybackController.
     */
    public interface PlayerState {
    }

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());

    Context context;
    boolean enabled = true;
    int chapterIndex;
    int lastAutoIndex = -1;
    ChapterListener uiCallback;
    final PlayerEvents playerEventListener = new PlayerEvents() {
        @Override
        public void onLoaded() {
            trackLoading = false;
        }

        @Override
        public void onPrepared() {
            buffering = false;
            ready = true;
            if (resumePosition > 0) {
                player.seekTo((int) (resumePosition * 1000));
                resumePosition = 0;
            }
            if (playAllowed && autoResume) {
                startPlayback();
            }
            notifyObservers();
        }

        @Override
        public void onStarted() {
            started = true;
            playPauseTime = System.currentTimeMillis();
            notifyPlayingChanged(true);
            postNotification();
        }

        @Override
        public void onPaused() {
            playPauseTime = System.currentTimeMillis();
            notifyPlayingChanged(false);
        }

        @Override
        public void onBufferLoaded() {
            buffering = false;
            notifyObservers();
        }

        @Override
        public void onCompleted() {
            chapterEnded = true;
            savePosition();
            if (autoNext && chapterIndex < tracks.size() - 1 && !timerSkipped) {
                playNext(true);
            } else {
                finished = true;
                notifyPlayingChanged(false);
                for (PlaybackController c : new ArrayList<>(controllers)) {
                    c.initialize();
                }
            }
            timerSkipped = false;
        }

        @Override
        public void onError(int what, int extra, int code) {
            buffering = false;
            for (PlaybackController c : new ArrayList<>(controllers)) {
                c.setAudioStreamType(code);
            }
        }
    };

    private AudioBook audioBook;
    private final List<AudioDownloader> tracks = new ArrayList<>();
    private final List<CompleteListener> completeListeners = new ArrayList<>();
    private final List<PlaybackController> controllers = new ArrayList<>();
    private PlaybackObserver stateListener;
    private ServiceBindingListener destroyListener;
    private QueueEventListener finishListener;
    private IndexListener pageSelectListener;
    private Activity activity;

    private MediaPlayer samplePlayer;
    private PlayerCallback sampleCallback;

    private boolean loaded;
    private boolean loading;
    private boolean trackLoading;
    private boolean ready;
    private boolean started;
    private boolean buffering;
    private boolean chapterEnded;
    private boolean finished;
    private boolean autoNext = true;
    private boolean autoResume = true;
    private boolean playAllowed = true;
    private boolean timerSkipped;
    private boolean suppressNotification;
    private boolean pausedByOther;
    private long resumePosition;
    private long playPauseTime;

    public static MusicService getInstance() {
        return instance;
    }

    /**
     * Pauses the book so a sample can play; playIfPaused resumes it afterwards.
     */
    public static void pauseIfPlaying() {
        if (instance != null && instance.isPlaying()) {
            player.pause();
            instance.pausedByOther = true;
        }
    }

    public static void pauseMusic() {
        pauseIfPlaying();
    }

    public static void pausePlayback() {
        pauseIfPlaying();
    }

    public static void playIfPaused() {
        if (instance != null && instance.pausedByOther) {
            instance.pausedByOther = false;
            player.start();
        }
    }

    public static void resumePlayback() {
        playIfPaused();
    }

    public static void stopMusic() {
        if (instance != null && instance.isPlaying()) {
            instance.savePosition();
            player.pause();
        }
    }

    public static void releaseService() {
        if (instance != null) {
            instance.releaseAll();
            instance.stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        audioBook = AudioBook.getInstance();
        loadTracks();
        AnalyticsNotifier.getInstance().addObserver(this);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
    }

    /** The media button's event (RemoteControlReceiver) plays or pauses the book. */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent && ((AnalyticEvent) data).getType() == AnalyticEvent.MEDIA_BUTTON) {
            togglePlayPause();
        }
    }

    /** Posts the player notification (id 0, which NotificationPlayer cancels): book and chapter. */
    private void postNotification() {
        if (suppressNotification || audioBook == null) {
            return;
        }
        String chapter = chapterIndex < tracks.size() ? tracks.get(chapterIndex).getTitle() : "";
        Intent open = new Intent(this, NotificationPlayer.class).putExtra("title", audioBook.getTitle()).putExtra("subtitle", chapter);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("player", getString(AppResources.StringIds.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(0, new NotificationCompat.Builder(this, "player").setSmallIcon(AppResources.DrawableIds.ic_play)
                .setContentTitle(audioBook.getTitle()).setContentText(chapter)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AnalyticsNotifier.getInstance().deleteObserver(this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        releasePlayer();
        if (instance == this) {
            instance = null;
        }
        if (destroyListener != null) {
            destroyListener.onServiceBound(this);
        }
        super.onDestroy();
    }

    private void loadTracks() {
        tracks.clear();
        if (audioBook == null || audioBook.getChapters() == null) {
            return;
        }
        for (AudioChapter chapter : audioBook.getChapters()) {
            tracks.add(new AudioDownloader(audioBook.getAudioId(), chapter, context));
        }
        ObAudioLastseen lastseen = findLastseen();
        if (lastseen != null && lastseen.getChapter() < tracks.size()) {
            chapterIndex = lastseen.getChapter();
            resumePosition = lastseen.getTime();
        }
    }

    private int userId() {
        return UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
    }

    private ObAudioLastseen findLastseen() {
        if (audioBook == null) {
            return null;
        }
        try {
            return ObAudioLastseen.find(userId(), audioBook.getAudioId(), context);
        } catch (Exception e) {
            return null;
        }
    }

    private void notifyObservers() {
        if (stateListener != null) {
            stateListener.onUpdate();
        }
    }

    private void notifyPlayingChanged(boolean playing) {
        if (stateListener != null) {
            stateListener.onPlayingChanged(playing);
        }
    }

    private void stopSample() {
        if (sampleCallback != null) {
            sampleCallback.onStopSample();
        }
    }

    public void setPlayer(MediaPlayer mediaPlayer, PlayerCallback callback) {
        samplePlayer = mediaPlayer;
        sampleCallback = mediaPlayer == null ? null : callback;
    }

    public void setSamplePlayer(MediaPlayer mediaPlayer, PlayerCallback callback) {
        setPlayer(mediaPlayer, callback);
    }

    public void addListener(PlaybackController controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void removeListener(PlaybackController controller) {
        controllers.remove(controller);
    }

    public void addCompleteListener(CompleteListener listener) {
        if (!completeListeners.contains(listener)) {
            completeListeners.add(listener);
        }
    }

    public void removeCompleteListener(CompleteListener listener) {
        completeListeners.remove(listener);
    }

    public void setStateListener(PlaybackObserver listener) {
        stateListener = listener;
    }

    public void setDestroyListener(ServiceBindingListener listener) {
        destroyListener = listener;
    }

    public void setFinishListener(QueueEventListener listener) {
        finishListener = listener;
    }

    public void setPageSelectListener(IndexListener listener) {
        pageSelectListener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public AudioBook getAudioBook() {
        return audioBook;
    }

    public AudioBook getAudioBookInstance() {
        return audioBook;
    }

    public List<AudioDownloader> getTracks() {
        return tracks;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public PlayerManager getPlayer() {
        return hasPlayer() ? player : null;
    }

    public boolean hasPlayer() {
        return player != null && player.getTrack() != null && tracks.contains(player.getTrack());
    }

    /**
     * In seconds.
     */
    public int getCurrentPosition() {
        return hasPlayer() ? player.getCurrentPosition() / 1000 : (int) resumePosition;
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return hasPlayer() ? player.getDuration() / 1000 : 0;
    }

    public int getDurationSeconds() {
        if (hasPlayer() && player.getDuration() > 0) {
            return player.getDuration() / 1000;
        }
        if (audioBook != null && chapterIndex < audioBook.getChapters().size()) {
            return (int) audioBook.getChapters().get(chapterIndex).getDuration();
        }
        return 0;
    }

    /**
     * Seconds of the chapter that are already downloaded, in proportion to its size.
     */
    public int getPlayerPosition() {
        if (chapterIndex >= tracks.size()) {
            return 0;
        }
        return getDurationSeconds() * tracks.get(chapterIndex).getProgress() / 100;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public long getPlayPauseTime() {
        return playPauseTime;
    }

    public boolean isPlaying() {
        return player != null && hasPlayer() && player.isPlaying();
    }

    public boolean isPlayerPlaying() {
        return isPlaying();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isTrackLoading() {
        return trackLoading;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isChapterEnded() {
        return chapterEnded;
    }

    public void setChapterEnded(boolean ended) {
        chapterEnded = ended;
    }

    public void setFinishedState(boolean finished) {
        this.finished = finished;
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setPlayAllowed(boolean allowed) {
        playAllowed = allowed;
    }

    /** The sleep timer ran out: the book stops where its position was saved. */
    public void setTimerSkipped(boolean skipped) {
        timerSkipped = skipped;
        if (skipped && isPlaying()) {
            player.pause();
        }
    }

    public void setSuppressNotification(boolean suppress) {
        suppressNotification = suppress;
    }

    /**
     * Picks the book up again after the screen rebinds; a different book reloads the tracks.
     */
    public void resume() {
        AudioBook current = AudioBook.getInstance();
        if (current != null && current != audioBook) {
            releasePlayer();
            for (AudioDownloader track : tracks) {
                track.release();
            }
            audioBook = current;
            loaded = false;
            loadTracks();
        }
        if (!loaded && !loading) {
            checkCurrentTrack();
        }
    }

    /**
     * Starts the download (and so the playback) of the current chapter unless it is under way.
     */
    public void checkCurrentTrack() {
        if (chapterIndex < tracks.size()) {
            AudioDownloader track = tracks.get(chapterIndex);
            if (!track.isRunning()) {
                loadChapter(chapterIndex);
            }
        }
    }

    private void loadChapter(int index) {
        if (index < 0 || index >= tracks.size()) {
            return;
        }
        chapterIndex = index;
        loading = true;
        trackLoading = true;
        buffering = true;
        ready = false;
        chapterEnded = false;
        AudioDownloader track = tracks.get(index);
        track.addCallback(new MusicServicePlaybackCallback(this, audioBook.getChapters().get(index), track));
        if (activity != null) {
            track.attachActivity(new AudioDownloader.UiPoster() {
                @Override
                public void post(Runnable job) {
                    handler.post(job);
                }
            }, activity);
        }
        track.resumeOrStart(context);
        if (pageSelectListener != null) {
            pageSelectListener.onIndex(index);
        }
    }

    void notifyDownloadProgress(AudioDownloader downloader, int index, int percentage) {
        notifyObservers();
    }

    void notifyReady() {
        loaded = true;
        loading = false;
        for (CompleteListener listener : new ArrayList<>(completeListeners)) {
            listener.onComplete();
        }
    }

    /**
     * Downloads the chapter after the current one in the background, so it is ready in time.
     */
    public void downloadNext() {
        int next = chapterIndex + 1;
        if (next < tracks.size() && !tracks.get(next).isComplete() && !tracks.get(next).isRunning()) {
            tracks.get(next).startDownloadSilently();
        }
    }

    public void downloadChapter(int index) {
        if (index >= 0 && index < tracks.size() && !tracks.get(index).isRunning()) {
            tracks.get(index).startDownloadSilently();
        }
    }

    public void playChapter(int index) {
        if (index < 0 || index >= tracks.size()) {
            return;
        }
        savePosition();
        player.stop();
        resumePosition = 0;
        lastAutoIndex = index;
        loadChapter(index);
    }

    public void playNext(boolean automatic) {
        if (chapterIndex + 1 < tracks.size()) {
            autoResume = automatic || autoResume;
            playChapter(chapterIndex + 1);
        }
    }

    public void playPrevious() {
        if (chapterIndex > 0) {
            playChapter(chapterIndex - 1);
        }
    }

    /**
     * Plays the bookmark at position seconds of the chapter; another chapter is loaded first.
     */
    public void playBookmark(int chapter, long position) {
        if (chapter == chapterIndex && hasPlayer()) {
            seekTo(position, true);
        } else {
            playChapter(chapter);
            resumePosition = position;
        }
    }

    public void startPlayback() {
        if (!playAllowed || !hasPlayer()) {
            return;
        }
        stopSample();
        pausedByOther = false;
        timerSkipped = false;
        finished = false;
        player.start();
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            player.pause();
            savePosition();
        } else {
            startPlayback();
        }
    }

    /**
     * Seeks to seconds; with play set the player starts from there.
     */
    public void seekTo(long seconds, boolean play) {
        if (!hasPlayer()) {
            resumePosition = Math.max(0, seconds);
            return;
        }
        player.seekTo((int) (Math.max(0, seconds) * 1000));
        if (play) {
            startPlayback();
        }
        notifyObservers();
    }

    public void savePosition() {
        if (audioBook == null) {
            return;
        }
        long time = hasPlayer() ? player.getCurrentPosition() / 1000 : resumePosition;
        try {
            ObAudioLastseen lastseen = findLastseen();
            if (lastseen == null) {
                lastseen = new ObAudioLastseen();
                lastseen.setAudiobookId(audioBook.getAudioId());
                lastseen.setUserId(userId());
            }
            lastseen.setChapter(chapterIndex);
            lastseen.setTime(time);
            lastseen.save(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void savePositionFromPlayer() {
        if (hasPlayer()) {
            resumePosition = player.getCurrentPosition() / 1000;
        }
        savePosition();
    }

    public void saveProgress() {
        savePosition();
    }

    /**
     * Stops the book at the end of the last chapter and lets the queue go on.
     */
    public void finishPlayback() {
        savePosition();
        player.stop();
        finished = true;
        notifyPlayingChanged(false);
        if (finishListener != null && chapterIndex < tracks.size()) {
            finishListener.onChapterCompleted(tracks.get(chapterIndex));
        }
    }

    public void releasePlayer() {
        if (hasPlayer()) {
            savePosition();
            player.stop();
            player.reset();
        }
        started = false;
        ready = false;
    }

    public void releaseAll() {
        releasePlayer();
        for (AudioDownloader track : tracks) {
            track.release();
        }
        completeListeners.clear();
        controllers.clear();
        stateListener = null;
        loaded = false;
        loading = false;
    }
}
