/*
 * Runs the audiobook player screen. It binds to MusicService and copies that service's state into
 * the seek bar, the time texts, the chapter labels and the buttons, and into the BookmarkDialog's
 * views as well while that dialog is open (dialogViews non-null). Control runs onResume →
 * checkPermission → initPlayer → bindPlaybackService → serviceConnection, whose completion
 * listeners call setupControls, progressUpdater and refreshUi; progressUpdater then reposts itself
 * every second. musicService stays null until binding completes and returns to null on disconnect,
 * so most paths guard it. In read-online mode, libraryPoller extends the borrow every four
 * minutes, and pressing back returns the item before the screen closes.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import app.auth.SessionManager;
import app.auth.api.AuthApi;
import app.auth.api.BorrowExtendResult;
import app.callback.VisibilityListener;
import app.library.data.LibraryMetaResponse;
import app.support.TaggedLog;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.ObMeFragmentActivity;
import melnevex.lib.app.AppConfig;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.ShareInfo;
import melnevex.lib.ookbeeme.service.audioapi.ShareInfoResponse;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.runtime.permission.PermissionResult;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ui.progress.IndexListener;
import melnevex.lib.v3.audio.model.ObAudioBookmark;
import melnevex.lib.v3.audio.model.ObAudioLastseen;
import melnevex.lib.v3.audio.player.download.AudioDownloader;
import melnevex.lib.v3.audio.util.CallReceiver;
import melnevex.lib.v3.data.adapter.facebookshare.AudioFacebookShareInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.ui.custom.option.DialogOption;
import melnevex.lib.v3.ui.custom.option.OptionDialog;

/**
 * Acts as the ChangeListener of volumeObserver, so system settings changes reach onContentChanged,
 * which rereads the music-stream volume.
 */
public class PlaybackActivity extends ObMeFragmentActivity implements ContentChangeObserver.ChangeListener {

    public static final boolean ENABLE_DEBUG_LOG = false;
    public static final int REQUEST_CODE_PERMISSION = 101;
    /**
     * Intent extra key that onCreate reads into readOnline; it switches on the library polling,
     * the borrow extension and the return-on-back path.
     */
    public static final String TK_READONLINE_KEY = "tk_readonline";
    /**
     * Set only in serviceConnection.onServiceConnected and cleared in onServiceDisconnected;
     * callbacks that can run before binding or after disconnect check it for null.
     */
    MusicService musicService;
    Context context = this;
    TimeFormatter timeFormatter;
    /**
     * progressUpdater is posted to and removed from this one Handler, so removeCallbacks only
     * cancels the loop if every post uses this instance.
     */
    private final Handler handler = new Handler();
    /**
     * Last STREAM_MUSIC volume read by readVolume; the volume button writes this value back with
     * FLAG_SHOW_UI, which also brings up the system volume panel.
     */
    private int savedVolume = 0;
    private AudioManager audioManager;
    /**
     * Registered on Settings.System in setupControls and unregistered in onDestroy; each settings
     * change calls onContentChanged → readVolume.
     */
    private ContentChangeObserver volumeObserver = new ContentChangeObserver(new Handler(), this);
    /**
     * Set in onCreate on non-tablet devices, where the screen is locked to portrait.
     */
    private boolean forcedPortrait;
    /**
     * Used to register connectionDetector in onResume; the receiver is unregistered again in
     * onPause, so connectivity is watched only while the screen is in the foreground.
     */
    protected final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    protected final ConnectionDetector connectionDetector = new ConnectionDetector();

    /**
     * Registered in onCreate for the action "test" and unregistered at the very end of onDestroy;
     * any broadcast with that action closes this screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlaybackActivity.this.finish();
        }
    };

    private int remainingSeconds;
    private boolean timerActive;
    private CountDownTimer countDownTimer;
    private final String noNetworkMessage = "No network connection ";
    private final String notDownloadedMessage = "Chapter is not downloaded";
    private boolean firstLaunch = true;

    /**
     * If libraryPoller has already stored an item code, sends the return request, and the listener
     * runs on success or on failure. If no code is known yet, it falls back to the ordinary
     * exitOrConfirm path.
     */
    private void returnBookThenExit(final VisibilityListener listener) {
        if (tkItemCode != null) {
            requestReturnBook(tkItemCode, listener);
        } else {
            exitOrConfirm();
        }
    }

    /**
     * Saves the position only when audio is playing, tells the service to finish playback and
     * clears the AudioBook singleton before the screen closes. The outer catch only prints the
     * stack trace, so a failure here leaves the screen open.
     */
    private void stopAndFinish() {
        try {
            if (musicService.isPlaying()) {
                musicService.savePosition();
            }
            musicService.finishPlayback();
            AudioBook.clearInstance();

            try {
                finish();
                // finish() only schedules destruction, so the fields stay usable while the
                // background task releases the service and stops it off the main thread. If
                // starting the task throws, the catch does the same release synchronously before
                // finishing.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        MusicService.releaseService();
                        stopServiceIfIdle();
                        return null;
                    }
                }.execute();
            } catch (Exception ex) {
                MusicService.releaseService();
                stopServiceIfIdle();

                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the service must be restarted and sets shouldBind, which onServiceConnected
     * reads. If a running service holds a book whose id differs from the current AudioBook
     * singleton (for example, the service has book 12 and the user opened book 34), the service is
     * stopped and binding waits for a callback. Otherwise binding happens at once: shouldBind is
     * false when an instance already exists and true when none does.
     */
    private void bindPlaybackService() {
        final Intent serviceIntent = new Intent(PlaybackActivity.this, MusicService.class);
        // a different book is loaded: restart the service before binding
        if (MusicService.getInstance() != null && AudioBook.getInstance() != null && MusicService.getInstance().getAudioBook() != null && AudioBook.getInstance().getAudioId() != MusicService.getInstance().getAudioBook().getAudioId()) {
            shouldBind = true;
            // Binding and starting are deferred into this callback so they happen only when
            // MusicService invokes it; the callback clears itself so the same service cannot
            // trigger a second rebind.
            MusicService.getInstance().setDestroyListener(new ServiceBindingListener() {
                @Override
                public void onServiceBound(MusicService service) {
                    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    startService(serviceIntent);

                    service.setDestroyListener(null);
                }
            });
            // Issued after the listener is installed, so the listener is already in place when the
            // service reacts to the stop.
            stopService(serviceIntent);
        } else {
            if (MusicService.getInstance() != null) {
                shouldBind = false;
            } else if (MusicService.getInstance() == null) {
                shouldBind = true;
            }
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            startService(serviceIntent);
        }
    }

    /**
     * Releases the player and stops the service only when isStarted reports true; otherwise
     * nothing happens.
     */
    private void stopServiceIfIdle() {
        if (musicService.isStarted()) {
            musicService.releasePlayer();
            stopService(new Intent(this, MusicService.class));
        }
    }

    private void loadBookmarks() {
        for (ObAudioBookmark bookmark : ObAudioBookmark.findAll(context)) {
        }
    }

    private void loadLastSeen() {
        for (ObAudioLastseen lastSeen : ObAudioLastseen.findAll(context)) {
        }
    }

    /**
     * Greys out and disables the previous/next buttons depending on the chapter position. With one
     * track or none, both main buttons are disabled and the method returns before touching the
     * dialog copies. At index 0, previous is off and next is on. At the last index, previous is on
     * and next is off. Between those, both are on. Example: 5 tracks, index 4 → previous enabled,
     * next greyed. The dialog buttons follow the same rules only while dialogViews exists.
     */
    private void updateChapterButtons() {
        int trackListSize = musicService.getTracks().size();
        int chapterIndex = musicService.getChapterIndex();

        if (trackListSize <= 1) {
            previousButton.setColorFilter(Color.GRAY);
            previousButton.setClickable(false);
            nextButton.setColorFilter(Color.GRAY);
            nextButton.setClickable(false);
            return;
        }
        if (chapterIndex == 0) {
            previousButton.setColorFilter(Color.GRAY);
            previousButton.setClickable(false);
            nextButton.setColorFilter(null);
            nextButton.setClickable(true);
            if (dialogViews != null) {
                dialogViews.prevButton.setColorFilter(Color.GRAY);
                dialogViews.prevButton.setClickable(false);
                dialogViews.nextButton.setColorFilter(null);
                dialogViews.nextButton.setClickable(true);
            }
        } else {
            previousButton.setColorFilter(null);
            previousButton.setClickable(true);
            if (dialogViews != null) {
                dialogViews.prevButton.setColorFilter(null);
                dialogViews.prevButton.setClickable(true);
            }
            if (chapterIndex == (trackListSize - 1)) {
                nextButton.setColorFilter(Color.GRAY);
                nextButton.setClickable(false);
                if (dialogViews != null) {
                    dialogViews.nextButton.setColorFilter(Color.GRAY);
                    dialogViews.nextButton.setClickable(false);
                }
            } else {
                nextButton.setColorFilter(null);
                nextButton.setClickable(true);
                if (dialogViews != null) {
                    dialogViews.nextButton.setColorFilter(null);
                    dialogViews.nextButton.setClickable(true);
                }
            }
        }
    }

    /**
     * Routes the service's page-index events to sendGoogleAnalyticsPageSelect through
     * pageSelectListener.
     */
    private void registerPageSelect() {
        musicService.setPageSelectListener(this.pageSelectListener);
    }

    /**
     * Receives the actions taken in BookmarkDialog's chapter list; every handler returns early
     * while no service is bound.
     */
    ChapterListener chapterEventListener = new ChapterListener() {
        @Override
        public void onChapterSelected(final int index) {
            if (musicService == null) {
                return;
            }
            // downloadingChapter is the index last reported by downloadCallback.loadTrack, so a
            // tap on the chapter that is still downloading is ignored.
            if (index == downloadingChapter) {
                return;
            }

            musicService.saveProgress();

            // Chapter taps are dropped while the service is loading. Otherwise the controls are
            // shown at once, and the switch runs 1800 ms later. musicService is read again when
            // the runnable runs, not when it was posted.
            if (!musicService.isLoading()) {
                setControlsVisible(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetProgressUi();
                        musicService.setPlayAllowed(true);
                        musicService.playChapter(index);
                        handler.post(progressUpdater);

                    }
                }, 1800);
            }
        }

        @Override
        public void onChapterDownloadRequested(final int index) {
            if (musicService == null) {
                return;
            }
            musicService.downloadChapter(index);
            if (dialogViews != null) {
                dialogViews.adapter.notifyDataSetChanged();
            }
        }

        // The encrypted file is deleted unless its index is the chapter currently playing.
        // Example: while index 2 plays, deleting 2 keeps the file and deleting 3 removes it. Only
        // while the dialog is showing does the row refresh, the finished state clear and the next
        // download start, and that download starts only when no track is loading.
        @Override
        public void onChapterDeleteRequested(final int index) {
            if (musicService == null) {
                return;
            }
            if (musicService.getChapterIndex() != index || !musicService.isPlaying()) {
                File fileToDelete = musicService.getTracks().get(index).getEncryptedFile();
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
            }
            if (playerDialog != null && playerDialog.isShowing()) {
                if (dialogViews != null) {
                    dialogViews.adapter.notifyItemChanged(index);
                }
                musicService.setFinishedState(false);
                if (!musicService.isTrackLoading()) {
                    musicService.downloadNext();
                }
            }
        }

    };

    /**
     * Runs on every service completion and every configuration change. It dereferences the view
     * fields, so bindViews must already have run. It rebuilds the exit dialog, hooks up the volume
     * observer and attaches a fresh set of listeners to the current views.
     */
    private void setupControls() {
        SleepTimerHandler.getInstance(context, musicService, this);
        // One Intent is shared by both dialog buttons; each branch adds its "result" extra before
        // calling setResult.
        final Intent result = new Intent();
        // builds the exit dialog
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Positive ("stop") returns RESULT_CANCELED and tears playback down. Negative
                // ("continue") returns RESULT_OK and leaves with playback running. Neutral matches
                // neither case, so the dialog just closes.
                switch (item) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        result.putExtra("result", "stop");
                        setResult(RESULT_CANCELED, result);
                        stopAndFinish();
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        result.putExtra("result", "play");
                        setResult(RESULT_OK, result);
                        if (musicService.isEnabled()) {
                            // Calls the superclass directly because this class's onBackPressed
                            // would only show the exit dialog again. When the service is not
                            // enabled, the branch handles the click as a stop by running the
                            // positive case.
                            PlaybackActivity.super.onBackPressed();
                        } else {
                            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        exitDialog = new AlertDialog.Builder(PlaybackActivity.this)
                .setMessage(getResources().getString(AppResources.StringIds.exit_player_message))
                .setPositiveButton(getResources().getString(AppResources.StringIds.exit_player_stop), listener)
                .setNegativeButton(getResources().getString(AppResources.StringIds.exit_player_continue), listener)
                .setNeutralButton(getResources().getString(AppResources.StringIds.exit_player_cancel), listener)
                .create();

        // savedVolume is seeded before the first settings change arrives through the observer.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);
        readVolume();

        // listeners
        View.OnClickListener pauseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setControlsVisible(true);
                resetProgressUi();
                pausePlayback();
            }
        };
        // Attached to previousButton: it resets the main progress display and steps back through
        // stopPlaybackAndDismiss, which calls playPrevious.
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setControlsVisible(true);
                resetProgressUi();
                stopPlaybackAndDismiss();
            }
        };
        View.OnClickListener bookmarkListListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shows bookmark dialog
                showBookmarkDialog();
            }
        };
        // Attached to bookmarkListText; opens BookmarkActivity, which receives no extras.
        View.OnClickListener bookMarkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookmarkActivity.class);
                startActivity(intent);
            }
        };
        // Attached to playButton. restartRequested is cleared again in serviceListener.onUpdate.
        // The updater is posted so the progress display resumes after a toggle.
        View.OnClickListener loopListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartRequested = true;
                musicService.togglePlayPause();
                handler.post(progressUpdater);
            }
        };
        // Works only while the service is enabled and the player is actually playing. Positions
        // are in seconds (the seek bar max is getDurationSeconds and display multiplies by 1000),
        // so this jumps back 30 s, e.g. from 95 to 65.
        View.OnClickListener rewindListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!musicService.isEnabled()) {
                    return;
                }
                if (musicService.getCurrentPosition() <= musicService.getDuration() && musicService.isPlayerPlaying()) {
                    musicService.seekTo(musicService.getCurrentPosition() - 30, false);
                    updateProgressUi();
                }
            }
        };
        // Jumps forward 30 s, but only into audio that has already buffered. A target at or past
        // the end seeks to the last second and saves the position. Otherwise the jump is refused
        // when the target passes bufferedPosition or the one-seventh threshold, unless everything
        // is buffered. Example: buffered 70 → threshold 60; from 25 the target 55 is allowed, from
        // 35 the target 65 is refused.
        View.OnClickListener forwardListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!musicService.isEnabled()) {
                    return;
                }
                if (musicService.getCurrentPosition() <= musicService.getDuration() && musicService.isPlayerPlaying()) {
                    long nextSeekTime = musicService.getCurrentPosition() + 30;
                    int bufferThreshold = getBufferedThreshold();

                    musicService.setPlayAllowed(true);

                    if (musicService.getDurationSeconds() <= nextSeekTime) {
                        musicService.seekTo(musicService.getDurationSeconds() - 1, false);
                        musicService.savePosition();
                    } else {
                        if ((nextSeekTime > bufferedPosition || nextSeekTime >= bufferThreshold)
                                && bufferedPosition != musicService.getDurationSeconds()) {
                            return;
                        }
                        musicService.seekTo(nextSeekTime, false);
                    }
                    updateProgressUi();
                }
            }
        };
        View.OnClickListener muteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
            }
        };
        // Attached to loopButton; flips the service's chapterEnded flag and redraws the icon from
        // the new value.
        View.OnClickListener replayListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicService.setChapterEnded(!musicService.isChapterEnded());
                setLoopState(musicService.isChapterEnded());
            }
        };
        // Goes through onBackPressed, so the close button follows the same read-online and
        // exit-dialog rules as the back key.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        // The BookmarkDialog is created once and reused on later taps. populateViews stores the
        // dialog's views in dialogViews and forwards its play, previous and next buttons to the
        // main buttons through performClick, so both sets share one code path. It also gives the
        // dialog's bar the shared seek listener and refreshes the UI at once.
        View.OnClickListener listListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerDialog == null) {
                    playerDialog = new BookmarkDialog(context, musicService, chapterEventListener, coverUrl) {
                        @Override
                        public void populateViews(BookmarkDialog.BookmarkDialogViews views) {
                            PlaybackActivity.this.dialogViews = views;

                            PlaybackActivity.this.dialogViews.playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PlaybackActivity.this.playButton.performClick();
                                }
                            });
                            PlaybackActivity.this.dialogViews.prevButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PlaybackActivity.this.previousButton.performClick();
                                }
                            });
                            PlaybackActivity.this.dialogViews.nextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PlaybackActivity.this.nextButton.performClick();
                                }
                            });
                            if (PlaybackActivity.this.dialogViews != null) {
                                PlaybackActivity.this.dialogViews.progressBar.setOnSeekBarChangeListener(PlaybackActivity.this.seekListener);
                            }
                            PlaybackActivity.this.refreshUi();
                        }
                    };
                    // Clearing dialogViews on dismiss stops every update method from writing to
                    // the closed dialog's views. The main controls are shown while the service is
                    // loading and hidden otherwise.
                    playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogViews = null;
                            if (musicService.isLoading()) {
                                showControls();
                            } else {
                                hideControls();
                            }
                        }
                    });
                }
                playerDialog.show();
            }
        };
        // Shared by the main seek bar and the dialog's bar, so a drag on either one moves both.
        // onProgressChanged also fires for programmatic setProgress calls, because fromUser is not
        // checked. Example: progress 65 in a 300 s chapter → elapsed from 65000 ms, remaining
        // |65−300|·1000 = 235000 ms.
        seekListener = new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (bar.getProgress() <= musicService.getDuration() && musicService.isPlayerPlaying()) {
                    lastProgress = progress;
                    position = progress;
                    String positionText = timeFormatter.formatMillis(position * 1000);
                    elapsedText.setText(positionText);
                    long remaining = Math.abs((position - musicService.getDurationSeconds()) * 1000);
                    remainingText.setText("-" + timeFormatter.formatMillis(remaining));
                    seekBar.setProgress(position);
                    if (dialogViews != null) {
                        dialogViews.elapsedText.setText(positionText);
                        dialogViews.durationText.setText("-" + timeFormatter.formatMillis(remaining));
                        dialogViews.progressBar.setProgress(position);
                    }
                }
            }

            // Stops the updater so it cannot move the thumb during the drag. setReady(false) also
            // keeps progressUpdater from rescheduling itself until setReady(true) is called on
            // release.
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                handler.removeCallbacks(progressUpdater);
                musicService.setReady(false);
            }

            // Takes a fresh buffered position, then snaps a drop that lands past buffered audio
            // back to the threshold, with 0 as the floor. Example: buffered 140 → threshold 120,
            // so a drop at 150 becomes 120. When the whole chapter is buffered (bufferedPosition
            // equals max), the drop stands as chosen.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int progress = bar.getProgress();
                if (progress <= musicService.getDuration() && musicService.isPlayerPlaying()) {
                    updateBufferedPosition();

                    int bufferThreshold = getBufferedThreshold();
                    if ((progress > bufferedPosition || progress >= bufferThreshold)
                            && bufferedPosition != bar.getMax()) {
                        progress = bufferThreshold < 0 ? 0 : bufferThreshold;
                        seekBar.setProgress(progress);
                        if (dialogViews != null) {
                            dialogViews.progressBar.setProgress(progress);
                        }
                    }
                    // At or past the end, the seek happens and the position is saved only when the
                    // player is not playing. Before the end, a smooth play seeks directly; while
                    // buffering, the current position is saved first, and a stopped player seeks
                    // only.
                    if (progress >= bar.getMax()) {
                        musicService.seekTo(progress, false);
                        if (!musicService.isPlaying()) {
                            musicService.savePosition();
                        }
                    } else {
                        if (!musicService.isBuffering() && musicService.isPlaying()) {
                            musicService.seekTo(progress, false);
                        } else {
                            if (musicService.isPlaying()) {
                                musicService.savePosition();
                            }
                            musicService.seekTo(progress, false);
                        }
                    }
                    handler.post(progressUpdater);
                    musicService.setReady(true);
                }
            }
        };
        // add listeners
        addBookmarkText.setOnClickListener(new BookmarkClickListener(this));
        speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpeedDialog();
            }
        });
        bookmarkListText.setOnClickListener(bookMarkListener);
        shareButton.setOnClickListener(shareClickListener);
        playButton.setOnClickListener(loopListener);
        nextButton.setOnClickListener(pauseListener);
        previousButton.setOnClickListener(playListener);
        rewindButton.setOnClickListener(rewindListener);
        forwardButton.setOnClickListener(forwardListener);
        loopButton.setOnClickListener(replayListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Covers the case where the dialog is already open when setupControls runs again, for
        // example after a rotation.
        if (dialogViews != null) {
            dialogViews.progressBar.setOnSeekBarChangeListener(seekListener);
        }
        closeButton.setOnClickListener(closeListener);
        listButton.setOnClickListener(listListener);
        volumeButton.setOnClickListener(muteListener);
        // reset all fields
        elapsedText.setText("00:00");
        seekBar.setProgress(0);
        if (dialogViews != null) {
            dialogViews.progressBar.setProgress(0);
        }
    }

    /**
     * layoutReady stops onResume and onConfigurationChanged from calling checkPermission again.
     * The views must be bound before refreshUi, which touches them once the service exists.
     * refreshUi returns early while musicService is still null, so timeFormatter is created here
     * before any progress text needs it.
     */
    private void initPlayer() {
        layoutReady = true;
        findViewById(AppResources.ViewIds.loading_view).setVisibility(View.GONE);
        showControls();
        bindViews();
        refreshUi();
        bindPlaybackService();
        if (timeFormatter == null) {
            timeFormatter = new TimeFormatter();
        }
    }

    /**
     * On the first visit without storage permission, it requests the permission with callback id 4
     * and sets the flag; the answer arrives in update(). On any later visit that still lacks the
     * permission, the screen finishes instead of asking again.
     */
    private void checkPermission() {
        PermissionRequest request = new PermissionRequest(PlaybackActivity.this, getString(AppResources.StringIds.storage_permission_rationale), PermissionRequest.STORAGE_PERMISSIONS);
        if (request.hasPermissions()) {
            initPlayer();
        } else {
            if (storagePermissionRequested) {
                finish();
                return;
            }
            request.startWithCallback(4);
            storagePermissionRequested = true;
        }
    }

    /**
     * Looks up every view again; it must run after each setContentView, because the old references
     * point to the replaced hierarchy. The cover is loaded only when the AudioBook singleton has a
     * non-empty URL, and coverUrl is also handed to BookmarkDialog.
     */
    private void bindViews() {
        addBookmarkText = (TextView) findViewById(AppResources.ViewIds.add_bookmark_text);
        bookmarkListText = (TextView) findViewById(AppResources.ViewIds.bookmark_list_text);
        shareButton = (ImageView) findViewById(AppResources.ViewIds.share_button);
        playButton = (ImageView) findViewById(AppResources.ViewIds.play_button);
        nextButton = (ImageView) findViewById(AppResources.ViewIds.next_button);
        previousButton = (ImageView) findViewById(AppResources.ViewIds.previous_button);
        rewindButton = (ImageView) findViewById(AppResources.ViewIds.rewind_button);
        forwardButton = (ImageView) findViewById(AppResources.ViewIds.forward_button);
        closeButton = (ImageView) findViewById(AppResources.ViewIds.close_button);
        speedText = (TextView) findViewById(AppResources.ViewIds.speed_text);
        listButton = (TextView) findViewById(AppResources.ViewIds.list_button);
        volumeButton = (ImageView) findViewById(AppResources.ViewIds.volume_button);
        overlayView = findViewById(AppResources.ViewIds.overlay_view);
        timerText = (TextView) findViewById(AppResources.ViewIds.timer_text);
        blurredCover = (ImageView) findViewById(AppResources.ViewIds.blurred_cover);
        seekBar = (SeekBar) findViewById(AppResources.ViewIds.seek_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setProgressDrawable(ContextCompat.getDrawable(this, AppResources.DrawableIds.seekbar_progress));
        }
        loopButton = (ImageView) findViewById(AppResources.ViewIds.loop_button);
        elapsedText = (TextView) findViewById(AppResources.ViewIds.elapsed_text);
        remainingText = (TextView) findViewById(AppResources.ViewIds.remaining_text);
        chapterNumberText = (TextView) findViewById(AppResources.ViewIds.chapter_number_text);
        chapterCountText = (TextView) findViewById(AppResources.ViewIds.chapter_count_text);
        titleText = (TextView) findViewById(AppResources.ViewIds.title_text);
        chapterTitleText = (TextView) findViewById(AppResources.ViewIds.chapter_title_text);
        authorText = (TextView) findViewById(AppResources.ViewIds.author_text);
        narratorText = (TextView) findViewById(AppResources.ViewIds.narrator_text);
        coverImage = (ImageView) findViewById(AppResources.ViewIds.cover_image);
        // The overlay is shown by showLoadingOverlay; a tap on it just hides it.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayView.setVisibility(View.GONE);
            }
        });

        if (AudioBook.getInstance() != null && (AudioBook.getInstance().getCoverImageUrl() != null && !AudioBook.getInstance().getCoverImageUrl().equals(""))) {
            coverUrl = AudioBook.getInstance().getCoverImageUrl();
            loadCoverImage(coverUrl);
        }
    }

    /**
     * Loads the URL into coverImage with brightness −0.5 and blur radius 25 applied. When that
     * request succeeds, it loads the same URL again, without transformations, into blurredCover.
     * Both listener methods return false, so Glide still sets its target as usual.
     */
    private void loadCoverImage(final String url) {
        com.bumptech.glide.Glide
                .with(this)
                .load(url)
                .bitmapTransform(new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(PlaybackActivity.this, com.bumptech.glide.Glide.get(PlaybackActivity.this).getBitmapPool(), -0.5f), new jp.wasabeef.glide.transformations.BlurTransformation(PlaybackActivity.this, com.bumptech.glide.Glide.get(PlaybackActivity.this).getBitmapPool(), 25))
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        com.bumptech.glide.Glide
                                .with(PlaybackActivity.this)
                                .load(url)
                                .into(blurredCover);
                        return false;
                    }
                })
                .into(coverImage);
    }

    /**
     * Ignored while the service is loading. Play is allowed before playNext(false) is called; the
     * progress loop is stopped here and restarts through serviceListener.onUpdate or another post.
     */
    private void pausePlayback() {
        if (musicService.isLoading()) {
            return;
        }
        handler.removeCallbacks(progressUpdater);
        showControls();
        musicService.setPlayAllowed(true);
        musicService.playNext(false);
    }


    /**
     * With no bound service, stopRequested makes a later onServiceConnected stop the service
     * instead of using it. While loading, it releases everything and closes without asking.
     * Otherwise it shows the stop/continue dialog built by setupControls, or falls back to the
     * default back behaviour when that dialog has not been built yet.
     */
    private void exitOrConfirm() {
        if (musicService == null) {
            stopRequested = true;
            MusicService.releaseService();
            finish();
            return;
        }
        if (musicService.isLoading()) {
            musicService.releaseAll();
            MusicService.releaseService();

            stopServiceIfIdle();
            finish();
        } else if (exitDialog != null) {
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same guard and preparation as pausePlayback, but steps back with playPrevious.
     */
    private void stopPlaybackAndDismiss() {
        if (musicService.isLoading()) {
            return;
        }
        handler.removeCallbacks(progressUpdater);
        showControls();
        musicService.setPlayAllowed(true);
        musicService.playPrevious();
    }

    /**
     * Watches outgoing-call and phone-state broadcasts. The receiver object is created once and
     * reused. callReceiverRegistered tells onDestroy to unregister it and keeps
     * requestCallPermission from running again.
     */
    private void registerCallReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
        }
        registerReceiver(callReceiver, filter);
        callReceiverRegistered = true;
    }

    /**
     * permissionRequested stops onResume's delayed check from asking again. A grant comes back
     * through update() with callback id 4 and registers the receiver there.
     */
    private void requestCallPermission() {
        if (callReceiverRegistered) {
            return;
        }
        PermissionRequest request = new PermissionRequest(PlaybackActivity.this, getString(AppResources.StringIds.phone_permission_rationale), PermissionRequest.PHONE_STATE_PERMISSIONS);
        if (request.hasPermissions()) {
            registerCallReceiver();
        } else {
            permissionRequested = true;
            request.startWithCallback(4);
        }
    }

    private void restartService() {
        setControlsVisible(true);
        bindPlaybackService();
    }

    /**
     * getPlayerPosition is used in the same seconds units as the seek bar, since the value is
     * compared directly with bar progress and with getDurationSeconds.
     */
    private void updateBufferedPosition() {
        bufferedPosition = musicService.getPlayerPosition();
    }

    /**
     * Resets only the main bar and texts; the dialog copies keep their values until
     * updateProgressUi runs.
     */
    private void resetProgressUi() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        elapsedText.setText("00:00");
        remainingText.setText("-00:00");
    }


    /**
     * Reads a boolean resource, so the result follows the resource set chosen for the current
     * device configuration.
     */
    static boolean isTablet(Context context) {
        return context.getResources().getBoolean(AppResources.BooleanIds.is_tablet);
    }

    /**
     * Positions come in seconds and are multiplied by 1000L for the formatter, which keeps the
     * product in long arithmetic. Example: position 125 in a 600 s chapter → max 600, elapsed
     * 125000 ms, remaining 475000 ms. timeFormatter must already exist.
     */
    private void updateProgressUi() {
        seekBar.setMax(musicService.getDurationSeconds());
        seekBar.setProgress(musicService.getCurrentPosition());
        elapsedText.setText(timeFormatter.formatMillis(musicService.getCurrentPosition() * 1000L));
        remainingText.setText("-" + timeFormatter.formatMillis((Math.abs((musicService.getCurrentPosition() - musicService.getDurationSeconds()) * 1000L))));

        if (dialogViews != null) {
            dialogViews.progressBar.setMax(musicService.getDurationSeconds());
            dialogViews.progressBar.setProgress(musicService.getCurrentPosition());
            dialogViews.elapsedText.setText(timeFormatter.formatMillis(musicService.getCurrentPosition() * 1000L));
            dialogViews.durationText.setText("-" + timeFormatter.formatMillis((Math.abs((musicService.getCurrentPosition() - musicService.getDurationSeconds()) * 1000L))));
        }
    }


    /** Lists the speeds as SpeedItems; the one tapped becomes the speed the player shows. */
    private void showSpeedDialog() {
        final Dialog dialog = new Dialog(context);
        android.widget.LinearLayout items = new android.widget.LinearLayout(context);
        items.setOrientation(android.widget.LinearLayout.VERTICAL);
        for (final String label : new String[]{"0.75x", "1x", "1.25x", "1.5x", "2x"}) {
            // The rate is parsed from the label by dropping the "x": "1.25x" becomes 1.25f.
            SpeedItem item = new SpeedItem(context, Float.parseFloat(label.replace("x", "")), label);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speedLabel = label;
                    refreshUi();
                    dialog.dismiss();
                }
            });
            items.addView(item);
        }
        dialog.setContentView(items);
        dialog.show();
    }

    private void showBookmarkDialog() {
        bookmarkDialog = new Dialog(context);
        bookmarkDialog.setTitle("Select Bookmark");
        ObAudioBookmark.findAll(context);
    }

    /**
     * Two layouts of the controls exist. While the dialog is open, its container is shown and the
     * main panel and overlay are hidden, and an already-visible container returns at once. With no
     * dialog, the main panel and overlay are shown.
     */
    private void showControls() {
        if (dialogViews != null) {
            // already visible
            if (dialogViews.container.getVisibility() == View.VISIBLE) {
                return;
            }
            dialogViews.container.setVisibility(View.VISIBLE);
            findViewById(AppResources.ViewIds.controls_panel).setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.controls_overlay).setVisibility(View.GONE);
        } else {
            findViewById(AppResources.ViewIds.controls_panel).setVisibility(View.VISIBLE);
            findViewById(AppResources.ViewIds.controls_overlay).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the main controls and the dialog container; a missing view's exception is only
     * printed.
     */
    private void hideControls() {
        try {
            findViewById(AppResources.ViewIds.controls_panel).setVisibility(View.GONE);
            findViewById(AppResources.ViewIds.controls_overlay).setVisibility(View.GONE);
            if (dialogViews != null) {
                dialogViews.container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no service, it rebinds instead of drawing. Otherwise the drawing is posted to the main
     * looper, so it runs after the current message, and the null check is repeated inside because
     * the service can disconnect in between.
     */
    private void refreshUi() {
        try {
            if (musicService == null) {
                restartService();
                return;
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (musicService == null) {
                        restartService();
                        return;
                    }
                    if (musicService.getAudioBookInstance() != null && musicService.getTracks() != null
                            && !musicService.getTracks().isEmpty()) {
                        int chapterIndex = musicService.getChapterIndex();
                        // An index of −1 means the service has no valid chapter, so the screen
                        // shows a toast and closes rather than drawing a label from an invalid
                        // index.
                        if (chapterIndex == -1) {
                            Toast.makeText(context, "Something went wrong about chapter size, please try again", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        updateChapterButtons();
                        AudioBook audioBook = musicService.getAudioBookInstance();
                        if (audioBook == null) {
                            return;
                        }

                        String audioBookName = audioBook.getTitle();
                        audioBookName = TextUtils.isEmpty(audioBookName) ? "" : audioBookName;

                        String chapterTitle = "";
                        try {
                            List<AudioDownloader> tracks = musicService.getTracks();
                            if (tracks != null) {
                                int currentIndex = musicService.getChapterIndex();
                                // Only the upper bound is checked; any exception from the lookup
                                // is printed and leaves the chapter title empty.
                                if (currentIndex < tracks.size()) {
                                    chapterTitle = tracks.get(currentIndex).getTitle();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (dialogViews != null) {
                            dialogViews.titleText.setText(audioBookName);
                            dialogViews.subtitleText.setText(chapterTitle);
                            dialogViews.adapter.notifyDataSetChanged();
                        }
                        updateProgressUi();

                        // The label is 1-based: index 2 shows the chapter string followed by " 3",
                        // and a book with 10 chapters shows "10" as the count.
                        String chapterLabel = getResources().getString(AppResources.StringIds.chapter) + " " + (chapterIndex + 1);
                        String chapterCountText = "";

                        List chapters = audioBook.getChapters();
                        if (chapters != null) {
                            try {
                                chapterCountText += chapters.size();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        PlaybackActivity.this.chapterNumberText.setText(chapterLabel);
                        PlaybackActivity.this.chapterCountText.setText(chapterCountText);

                        titleText.setText(audioBookName);
                        chapterTitleText.setText(chapterTitle);
                        author = audioBook.getAuthor();
                        // An empty author or narrator hides its view; this method never makes a
                        // hidden view visible again.
                        if (author != null && !author.isEmpty()) {
                            authorText.setText(author);
                        } else {
                            author = "";
                            authorText.setVisibility(View.GONE);
                        }
                        String narrator = musicService.getAudioBookInstance().getNarrator();
                        if (narrator != null && !narrator.isEmpty()) {
                            narratorText.setText(narrator);
                        } else {
                            narratorText.setVisibility(View.GONE);
                        }

                        // The pause icon is shown only when the service is playing and not
                        // buffering.
                        setPlayingState(!musicService.isBuffering() && musicService.isPlaying());
                        setLoopState(musicService.isChapterEnded());
                        speedText.setText("Speed " + speedLabel);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleep-timer dialog. It is replaced on each first completion and each time the timer option
     * is chosen, and onDestroy stops its timer.
     */
    private SleepTimerDialog controls;
    /**
     * A self-rescheduling one-second loop. It ends silently when there is no service or player,
     * and it keeps polling without redrawing while the player is paused. While playing, it redraws
     * progress and the buffered bar, and when the position runs past buffered audio with no
     * network, it saves the position and toasts on every tick. Example: buffered 210 → threshold
     * 180, so position 185 offline triggers the toast.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (musicService == null) {
                return;
            }
            if (musicService.getPlayer() == null) {
                return;
            }
            if (!musicService.isPlayerPlaying()) {
                handler.postDelayed(this, 1000);
                return;
            }
            updateProgressUi();
            updateBufferedPosition();
            seekBar.setSecondaryProgress(bufferedPosition);
            if (dialogViews != null) {
                dialogViews.progressBar.setSecondaryProgress(bufferedPosition);
            }


            if (musicService.getCurrentPosition() > bufferedPosition || musicService.getCurrentPosition() >= getBufferedThreshold()) {
                if (bufferedPosition != seekBar.getMax()) {
                    if (!AppUtils.isNetworkAvailable(PlaybackActivity.this)) {
                        try {
                            if (musicService.isPlaying()) {
                                musicService.savePosition();
                                Toast.makeText(PlaybackActivity.this, "No network connection ", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The loop continues only while the service is started without a player, or while
            // isReady holds; setReady(false) during a drag therefore ends it until a new post.
            if (musicService.isStarted() && !musicService.hasPlayer()) {
                handler.postDelayed(this, 1000);
            } else if (musicService.isReady()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void readVolume() {
        if (audioManager != null) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * −1 means no chapter is reported as downloading; chapterEventListener compares taps against
     * it.
     */
    private int downloadingChapter = -1;
    /**
     * Last percentage passed to loadTrack; a repeated value skips the row refresh.
     */
    private int downloadProgress = 0;

    /**
     * Registered with the service in onServiceConnected; the service drives the screen through
     * these callbacks, and several of them do nothing here.
     */
    private PlaybackController downloadCallback = new PlaybackController() {

        @Override
        public void refresh() {
            stopAndFinish();
        }

        // Rebinds if the service is gone. Otherwise the controls stay visible unless the current
        // chapter is the last track, in which case the position is saved instead.
        @Override
        public void initialize() {
            if (musicService == null) {
                setControlsVisible(true);
                bindPlaybackService();
                return;
            }
            int trackListSize = musicService.getTracks().size();
            int chapterIndex = musicService.getChapterIndex();
            remainingText.setText("-0.00");
            if (chapterIndex != trackListSize - 1) {
                setControlsVisible(true);
            } else {
                musicService.savePosition();
            }
        }

        @Override
        public void runOnPlayerThread(Runnable runnable) {
            // Whatever the service asks to run on the player thread is run on the UI thread here.
            runOnUiThread(runnable);
        }

        @Override
        public void setRange(long start, long end) {
        }

        @Override
        public void setSize(int width, int height) {
        }

        @Override
        public void shutdown() {
        }

        @Override
        public void stopPlayback() {
        }

        @Override
        public void setListener(MusicService.PlayerState stateListener) {
        }

        // Code 9 shows the not-downloaded toast and any other code shows the no-network toast;
        // either way the controls are hidden and the UI is redrawn on the UI thread.
        @Override
        public void setAudioStreamType(final int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (9 == code) {
                        Toast.makeText(PlaybackActivity.this, "Chapter is not downloaded", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PlaybackActivity.this, "No network connection ", Toast.LENGTH_SHORT).show();
                    }
                    setControlsVisible(false);
                    refreshUi();
                }
            });

        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void resumePlayback() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (playerDialog != null && playerDialog.isShowing()) {
                            dialogViews.adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The index is recorded even when the dialog is closed. Only while the dialog is showing
        // is the row refreshed, and duplicate percentages are skipped. A report of 100 or more
        // resets the index to −1 and the progress to 0 without a row refresh. Example: 40, 40, 41,
        // 100 → one skip, one refresh, then reset.
        @Override
        public void loadTrack(AudioDownloader track, final int index, int progress) {
            downloadingChapter = index;
            if (playerDialog != null && playerDialog.isShowing()) {
                if (downloadProgress == progress) {
                    return;
                }
                if (progress >= 100) {
                    downloadProgress = 0;
                    downloadingChapter = -1;
                    return;
                }
                downloadProgress = progress;
                dialogViews.adapter.notifyItemChanged(index);
            }
        }

        @Override
        public void rewind() {
            if (playerDialog != null) {
                playerDialog.setCloseEnabled(true);
            }
        }

        @Override
        public void skipNext() {
        }

        @Override
        public void retry() {
        }

        // Rebinds if the service is gone; otherwise the controls are visible exactly while the
        // service is loading.
        @Override
        public void reset() {
            if (musicService == null) {
                restartService();
                return;
            }
            if (!musicService.isLoading()) {
                setControlsVisible(false);
            } else {
                setControlsVisible(true);
            }
        }

        @Override
        public void flush() {
            setControlsVisible(false);
        }

        @Override
        public void skipPrevious() {
            setControlsVisible(false);
        }
    };


    private AlertDialog exitDialog;
    /**
     * Read in onServiceConnected: true with an unloaded service waits for the completion
     * listeners, and any other case runs them at once.
     */
    private boolean shouldBind = true;
    /**
     * Set when back is pressed before binding finished; onServiceConnected then stops the service
     * instead of using it.
     */
    private boolean stopRequested = false;
    private boolean restartRequested = false;
    /**
     * Started in onStart and told to stop in onStop; the share, borrow-extend and return requests
     * all run through it.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(
            JacksonSpringAndroidSpiceService.class);
    /**
     * Buffered position in seconds, refreshed by updateBufferedPosition and used as the limit for
     * forward jumps and seek drops.
     */
    private int bufferedPosition = 0;
    /**
     * Filled by libraryPoller from the user's library record; until then the back key closes
     * without returning the item.
     */
    private String tkItemCode;
    private boolean readOnline;
    private boolean permissionRequested;
    private boolean callReceiverRegistered;
    private String author;
    private String speedLabel = "1x";
    /**
     * Orientation captured in onCreate on phones and restored in onPause, while onResume locks
     * portrait again.
     */
    private int originalOrientation;
    private boolean storagePermissionRequested;
    private boolean layoutReady;

    /**
     * The library poll lives exactly as long as the window is attached: its first run is
     * immediate, and onDetachedFromWindow cancels the pending one.
     */
    @Override
    public void onAttachedToWindow() {
        if (readOnline) {
            TaggedLog.debug("readonline", "onAttachedToWindow audio");
            delayHandler.post(libraryPoller);
        } else {
            TaggedLog.debug("readonline_fromLib", "onAttachedToWindow audio");
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (readOnline) {
            TaggedLog.debug("readonline", "onDetachedFromWindow audio");
            delayHandler.removeCallbacks(libraryPoller);
        } else {
            TaggedLog.debug("readonline_fromLib", "onDetachedFromWindow audio");
        }
        super.onDetachedFromWindow();
    }

    /**
     * In read-online mode, the listener ignores whether the return succeeded and closes the screen
     * either way; when no item code is known, returnBookThenExit uses the normal exit path
     * instead.
     */
    @Override
    public void onBackPressed() {
        if (readOnline) {
            returnBookThenExit(new VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean newVisibility) {
                    stopAndFinish();
                }
            });
        } else {
            exitOrConfirm();
        }
    }


    /**
     * Mirrors the icon onto the dialog's play button whenever the dialog is open.
     */
    public void setPlayingState(boolean isPlaying) {
        if (!isPlaying) {
            playButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.ic_play));
            if (dialogViews != null) {
                dialogViews.playButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.ic_play));
            }
        } else {
            playButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.ic_pause));
            if (dialogViews != null) {
                dialogViews.playButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.ic_pause));
            }
        }
    }

    /**
     * Updates only the main button and looks at isPlaying alone, without the buffering check that
     * refreshUi applies.
     */
    public void updatePlayIcon() {
        if (!musicService.isPlaying()) {
            playButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.ic_play));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.ic_pause));
        }
    }

    public void setLoopState(boolean enabled) {
        if (enabled) {
            loopButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.ic_repeat));
        } else {
            loopButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableIds.ic_repeat));
        }
    }

    private TextView remainingText;
    private ImageView rewindButton;
    private ImageView forwardButton;
    private ImageView loopButton;
    private TextView timerText;
    private ImageView volumeButton;
    private SeekBar seekBar;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private TextView elapsedText;
    private TextView titleText;
    private TextView chapterTitleText;
    private TextView authorText;
    private TextView narratorText;
    private ImageView coverImage;
    private ImageView blurredCover;
    private TextView speedText;
    private TextView chapterNumberText;
    private TextView chapterCountText;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView listButton;
    private ImageView shareButton;
    private TextView bookmarkListText;
    private TextView addBookmarkText;
    private Dialog bookmarkDialog;
    private View overlayView;
    private String coverUrl;
    private ImageView closeButton;
    private boolean receiverRegistered;
    private BookmarkDialog playerDialog;
    /**
     * Non-null only between populateViews and the dialog's dismissal; every update method checks
     * it to decide whether to mirror into the dialog.
     */
    private BookmarkDialog.BookmarkDialogViews dialogViews;

    /**
     * Last progress seen by the seek listener, in seconds; exposed through getPosition and
     * setPosition.
     */
    private int position;


    /**
     * Reached when the activity handles the configuration change itself, so the same instance
     * inflates the layout again. Every orientation branch uses the same layout. The views are then
     * re-bound and redrawn, or the permission check runs if the player was never initialised, and
     * the listeners are re-attached to the new views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(AppResources.LayoutIds.activity_playback);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (forcedPortrait) {
                setContentView(AppResources.LayoutIds.activity_playback);
            } else {
                setContentView(AppResources.LayoutIds.activity_playback);
            }
        }
        if (!layoutReady) {
            checkPermission();
        } else {
            findViewById(AppResources.ViewIds.loading_view).setVisibility(View.GONE);
            bindViews();
            refreshUi();
        }
        setupControls();
    }

    /**
     * Registered only between onResume and onPause. The flag is cleared after every connectivity
     * broadcast, so the first broadcast received only clears it. Each later broadcast that reports
     * connectivity, with a service bound, saves the player's position and rechecks the current
     * track.
     */
    protected class ConnectionDetector extends BroadcastReceiver {

        boolean connected = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    return;
                }
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (!connected && musicService != null && !noConnectivity) {
                    musicService.savePositionFromPlayer();
                    musicService.checkCurrentTrack();
                }
                connected = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Handler delayHandler = new Handler();

    /**
     * Looks up the user's library record for the current audio id and stores its item code. In
     * read-online mode it then asks to extend the borrow. It reschedules itself every 4 minutes
     * (1000 × 60 × 4 = 240000 ms) only when a record was found; no AudioBook or no record ends the
     * polling.
     */
    final Runnable libraryPoller = new Runnable() {
        @Override
        public void run() {
            if (AudioBook.getInstance() != null) {
                UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(PlaybackActivity.this,
                        SessionManager.getInstance().getSession().getUserInfo().getUserId()).getUserLibraryInfo(AudioBook.getInstance().getAudioId());
                if (userLibraryInfo != null) {
                    tkItemCode = userLibraryInfo.getTkItemCode();
                    if (tkItemCode != null && readOnline) {
                        requestBorrowExtend(tkItemCode);
                    }
                    delayHandler.postDelayed(libraryPoller, 1000 * 60 * 4);
                }
            }
        }
    };

    @Override
    protected void restoreCore() {
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    // buffered position minus a safety margin of one seventh
    public int getBufferedThreshold() {
        // Integer division keeps this whole: buffered 140 → 140 − 20 = 120, buffered 6 → 6 − 0 =
        // 6, buffered 0 → 0.
        return bufferedPosition - bufferedPosition / 7;
    }

    /**
     * The request object is built once and reused. The first successful response is cached for the
     * life of this activity, and later calls answer synchronously from that cache. On failure
     * nothing is cached and the caller's callback is not called, so the next call sends the
     * request again.
     */
    public void loadShareInfo(final ResultCallback<ShareInfoResponse> callback) {

        if (pendingRequest == null && AudioBook.getInstance() != null) {
            pendingRequest = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi().getShareInfoRequest("" + AudioBook.getInstance().getAudioId(), StorageHelper.folderName);
        }

        if (cachedShareInfo == null) {
            spiceManager.loadWithoutCache(pendingRequest, new ResultCallback<ShareInfoResponse>() {
                @Override
                public void onRequestSuccess(ShareInfoResponse result) {
                    cachedShareInfo = result;
                    callback.onRequestSuccess(result);
                }

                @Override
                public void onRequestFailure(ErrorData error) {

                }
            });
        } else {
            callback.onRequestSuccess(cachedShareInfo);
        }
    }

    public void hideLoading() {
        timerText.setVisibility(View.GONE);
    }

    /**
     * The timer text takes seconds: 90 is formatted as 90000 ms.
     */
    public void showTimer(final int seconds) {
        timerText.setVisibility(View.VISIBLE);
        timerText.setText(timeFormatter.formatMillis(seconds * 1000L));
    }

    public void showMessage(final String message) {
        timerText.setVisibility(View.VISIBLE);
        timerText.setText(message);
    }

    private com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ShareInfoResponse> pendingRequest = null;
    private ShareInfoResponse cachedShareInfo = null;

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "reader";
    }

    @Override
    public void onContentChanged() {
        readVolume();
    }

    /**
     * Callable from service threads; the view changes always happen on the UI thread.
     */
    public void setControlsVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    showControls();
                } else {
                    hideControls();
                }
            }
        });
    }

    /**
     * The controls are hidden asynchronously, but the overlay is shown directly, so this must be
     * called on the UI thread.
     */
    public void showLoadingOverlay() {
        setControlsVisible(false);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the progress loop and the observers before the superclass teardown. Each unregister
     * sits in a try block, so one failure is printed instead of aborting the rest. The bookmark
     * receiver is unregistered only when receiverRegistered was set. finishReceiver is removed
     * last, after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressUpdater);

        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);

        if (null != controls) {
            controls.stopSleepTimer();
            controls = null;
        }

        if (callReceiverRegistered && null != callReceiver) {
            try {
                unregisterReceiver(callReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            if (null != bookmarkReceiver && null != serviceConnection) {
                try {
                    if (receiverRegistered) {
                        unregisterReceiver(bookmarkReceiver);
                    }
                    unbindService(serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    private CallReceiver callReceiver;

    /**
     * Starting the service here, as well as binding it, keeps it running after this screen
     * unbinds. The service is then told whether to suppress its notification, is resumed, and gets
     * downloadCallback. A back press that came before binding stops it right away.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // start the audio service
            startService(new Intent(PlaybackActivity.this, MusicService.class));
            musicService = ((MusicService.LocalBinder) service).getService();
            musicService.setSuppressNotification(readOnline);
            if (musicService == null) {
                restartService();
                return;
            }
            musicService.resume();
            musicService.addListener(downloadCallback);
            if (stopRequested) {
                musicService.stopSelf();
                return;
            }
            musicService.setStateListener(serviceListener);
            // A freshly bound service that has not finished loading gets both completion listeners
            // to run later; a loaded or reused one has them run at once.
            if (shouldBind && !musicService.isLoaded()) {
                musicService.addCompleteListener(completeListener);
                musicService.addCompleteListener(refreshListener);
            } else {
                completeListener.onComplete();
                refreshListener.onComplete();
            }
            musicService.setActivity(PlaybackActivity.this);
            IntentFilter bookmarkFilter = new IntentFilter();
            bookmarkFilter.addAction("ACTION_PLAYBOOKMARK");
            // The flag is set before registering so that onDestroy knows to unregister the
            // bookmark receiver.
            receiverRegistered = true;
            registerReceiver(bookmarkReceiver, bookmarkFilter);
            registerPageSelect();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicService = null;
        }
    };
    /**
     * One-shot setup on first completion. On the UI thread it builds the controls and a
     * sleep-timer dialog, runs one progress tick and redraws. After 1000 ms it starts playback if
     * the service is not playing and places both bars at the resume position. It then removes
     * itself, while refreshListener stays registered and redraws on every completion.
     */
    private MusicService.CompleteListener completeListener = new MusicService.CompleteListener() {

        @Override
        public void onComplete() {
            //initially update the ui after the audio service has bound,
            //will be called when the audio service has fully loaded
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (musicService == null) {
                            return;
                        }
                        setupControls();
                        controls = new SleepTimerDialog(context, musicService, PlaybackActivity.this);
                        progressUpdater.run();
                        refreshUi();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (musicService == null) {
                                    restartService();
                                    return;
                                }
                                if (!musicService.isPlaying()) {
                                    musicService.startPlayback();
                                }
                                seekBar.setProgress((int) musicService.getResumePosition());
                                if (dialogViews != null) {
                                    dialogViews.progressBar.setProgress((int) musicService.getResumePosition());
                                }
                            }
                        }, 1000);
                        if (completeListener != null && musicService != null) {
                            musicService.removeCompleteListener(completeListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    };
    /**
     * Stays registered for the life of the service; each completion runs one progress tick and a
     * full redraw.
     */
    private MusicService.CompleteListener refreshListener = new MusicService.CompleteListener() {
        @Override
        public void onComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressUpdater.run();
                    refreshUi();
                }
            });
        }
    };
    private IndexListener pageSelectListener = new IndexListener() {
        @Override
        public void onIndex(int position) {
            sendGoogleAnalyticsPageSelect(position);
        }
    };

    /**
     * Handles "ACTION_PLAYBOOKMARK" with "STOP" as the chapter index and "PAUSE" as the position.
     * For a different chapter, a one-shot completion listener starts playback once that chapter
     * loads and then removes itself. Example: current chapter 3 with STOP=5 adds the listener;
     * STOP=3 plays the bookmark without it.
     */
    private final BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("STOP")) {
                if (musicService.getChapterIndex() != intent.getExtras().getInt("STOP")) {
                    setControlsVisible(true);
                    musicService.addCompleteListener(new MusicService.CompleteListener() {
                        @Override
                        public void onComplete() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    musicService.startPlayback();
                                }
                            });
                            musicService.removeCompleteListener(this);
                        }
                    });
                }
                musicService.playBookmark(intent.getExtras().getInt("STOP"), intent.getExtras().getLong("PAUSE"));
                handler.post(progressUpdater);
                refreshUi();
            }
        }
    };

    /**
     * Builds a two-level menu: the sleep timer (5) and share (1) at the top, with close (−1),
     * Facebook (7), Twitter (8), mail (9) and message (10) under share. The listener switches on
     * the parentId it is given against those ids. The dialog is not cancelable, so it closes only
     * through its options.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogOption closeOption = new DialogOption(-1, getResources().getString(AppResources.StringIds.close), getResources().getDrawable(AppResources.DrawableIds.ic_close));
            DialogOption timerOption = new DialogOption(5, getResources().getString(AppResources.StringIds.sleep_timer), getResources().getDrawable(AppResources.DrawableIds.ic_sleep_timer));
            DialogOption shareOption = new DialogOption(1, getResources().getString(AppResources.StringIds.share), getResources().getDrawable(AppResources.DrawableIds.ic_share));
            DialogOption facebookOption = new DialogOption(7, "Facebook", getResources().getDrawable(AppResources.DrawableIds.ic_facebook));
            DialogOption twitterOption = new DialogOption(8, "Twitter", getResources().getDrawable(AppResources.DrawableIds.ic_twitter));
            DialogOption mailOption = new DialogOption(9, "Mail", getResources().getDrawable(AppResources.DrawableIds.ic_mail));
            DialogOption messageOption = new DialogOption(10, "Message", getResources().getDrawable(AppResources.DrawableIds.ic_message));
            List<DialogOption> subOptions = new ArrayList<>();
            subOptions.add(closeOption);
            subOptions.add(facebookOption);
            subOptions.add(twitterOption);
            subOptions.add(mailOption);
            subOptions.add(messageOption);
            shareOption.setChildren(subOptions);
            List<DialogOption> mainOptions = new ArrayList<>();
            mainOptions.add(timerOption);
            mainOptions.add(shareOption);
            OptionDialog dialog = new OptionDialog(context, 1, AppResources.LayoutIds.option_dialog);
            dialog.setCancelable(false);
            dialog.setOptionListener(new OptionDialog.OptionListener() {
                @Override
                public void onOptionSelected(OptionDialog optionDialog, int position, int parentId, List<DialogOption> childOptions) {
                    switch (parentId) {
                        case 5: {
                            // Replaces the previous sleep-timer dialog; onDestroy stops only the
                            // latest one.
                            controls = new SleepTimerDialog(context, musicService, PlaybackActivity.this);
                            controls.buildDialog();
                            controls.show();
                            handler.post(progressUpdater);
                            break;
                        }

                        case 7: { // facebook
                            // Shares through the Facebook SDK helper using the fetched share info;
                            // success, cancel and error are all ignored.
                            loadShareInfo(new ResultCallback<ShareInfoResponse>() {
                                @Override
                                public void onRequestSuccess(ShareInfoResponse result) {
                                    ShareInfo shareInfo = result.getData();
                                    AudioFacebookShareInfo audioShareInfo = new AudioFacebookShareInfo(shareInfo);

                                    ShareHelper shareHelper = new ShareHelper(PlaybackActivity.this, 999);
                                    shareHelper.shareLink(audioShareInfo.getName(), audioShareInfo.getDescription(), audioShareInfo.getPictureURL(), Uri.parse(audioShareInfo.getShareLink()), new FacebookCallback<Sharer.Result>() {
                                        @Override
                                        public void onSuccess(Sharer.Result sharerResult) {
                                        }

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onError(FacebookException e) {
                                        }
                                    });
                                }

                                @Override
                                public void onRequestFailure(ErrorData error) {

                                }
                            });
                            break;
                        }

                        case 8: { //Twitter
                            loadShareInfo(new ResultCallback<ShareInfoResponse>() {
                                @Override
                                public void onRequestSuccess(ShareInfoResponse result) {
                                    // The tweet is only the share link. The SEND intent is limited
                                    // to the Twitter app's package; without that app,
                                    // ActivityNotFoundException opens the web intent URL with the
                                    // text URL-encoded in both parameters.
                                    String tweet = "" + result.getData().getLinkUrl();
                                    Intent tweetIntent = new Intent("android.intent.action.SEND");
                                    tweetIntent.putExtra(Intent.EXTRA_TITLE, tweet);
                                    tweetIntent.putExtra(Intent.EXTRA_TEXT, tweet);
                                    tweetIntent.setType("text/plain");
                                    tweetIntent.setPackage("com.twitter.android");

                                    Intent webIntent = null;
                                    try {
                                        context.startActivity(tweetIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        try {
                                            webIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweet, "UTF-8") + "&t="
                                                            + URLEncoder.encode(String.valueOf(tweet), "UTF-8")));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        context.startActivity(webIntent);
                                    }
                                }

                                @Override
                                public void onRequestFailure(ErrorData error) {

                                }
                            });

                            break;
                        }

                        case 9: { // Mail
                            loadShareInfo(new ResultCallback<ShareInfoResponse>() {
                                @Override
                                public void onRequestSuccess(ShareInfoResponse result) {
                                    // Mail and message build the same plain-text SEND intent with
                                    // the title and link, and the system chooses the handling app.
                                    Intent sendEmail = new Intent("android.intent.action.SEND");
                                    sendEmail.setType("text/plain");
                                    sendEmail.putExtra(android.content.Intent.EXTRA_TITLE, result.getData().getTitle());
                                    sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, result.getData().getLinkUrl());
                                    context.startActivity(sendEmail);
                                }

                                @Override
                                public void onRequestFailure(ErrorData error) {

                                }
                            });

                            break;
                        }

                        case 10: { // Message
                            loadShareInfo(new ResultCallback<ShareInfoResponse>() {
                                @Override
                                public void onRequestSuccess(ShareInfoResponse result) {
                                    Intent sendMessage = new Intent("android.intent.action.SEND");
                                    sendMessage.setType("text/plain");
                                    sendMessage.putExtra(android.content.Intent.EXTRA_TITLE, result.getData().getTitle());
                                    sendMessage.putExtra(android.content.Intent.EXTRA_TEXT, result.getData().getLinkUrl());
                                    context.startActivity(sendMessage);
                                }

                                @Override
                                public void onRequestFailure(ErrorData error) {

                                }
                            });

                            break;
                        }
                        default:
                            break;
                    }
                }
            });

            dialog.setItems(mainOptions);
            dialog.show(view);
        }
    };

    /**
     * Reads the read-online and "mode" flags from the launching intent. On phones it records the
     * current orientation before locking portrait. Binding does not start here: onResume →
     * checkPermission → initPlayer starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceiver(finishReceiver, new IntentFilter("test"));


        if (AudioBook.getInstance() != null) {
            // Attaches the book name to crash reports while an AudioBook is loaded.
            Crashlytics.setString("AudioBook onCreate", "Book Name : " + AudioBook.getInstance().getName());
        }

        Intent intent = getIntent();
        if (null != intent) {
            readOnline = intent.getBooleanExtra(PlaybackActivity.TK_READONLINE_KEY, false);
            buffetMode = intent.getBooleanExtra("mode", false);
        }
        if (!isTablet(PlaybackActivity.this)) {
            forcedPortrait = true;
            originalOrientation = DisplayUtils.getScreenOrientation(PlaybackActivity.this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(AppResources.LayoutIds.activity_playback);
        } else {
            setContentView(AppResources.LayoutIds.activity_playback);

        }

        if (null == imageLoader) {
            imageLoader = ImageLoader.getInstance();
        }
    }

    /**
     * Locks portrait again each time because onPause restores the original orientation. The
     * call-permission prompt is delayed 1400 ms and skipped if the screen is finishing or the
     * permission was already handled. checkPermission runs on every resume until initPlayer has
     * set layoutReady.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isTablet(PlaybackActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            this.registerReceiver(connectionDetector, connectivityFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (musicService != null) {
            setControlsVisible(musicService.isLoading());
        }

        if (null == imageLoader) {
            imageLoader = ImageLoader.getInstance();
        }

        imageLoader.resume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (!permissionRequested && !callReceiverRegistered) {
                    requestCallPermission();
                }
            }
        }, 1400);

        if (!layoutReady) {
            checkPermission();
        }
    }

    /**
     * Undoes onResume's portrait lock and connectivity registration; an unregister failure is only
     * printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        imageLoader.pause();
        if (!isTablet(PlaybackActivity.this)) {
            setRequestedOrientation(originalOrientation);
        }
        try {
            unregisterReceiver(connectionDetector);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Requests sent through spiceManager need it started; onStop tells it to stop.
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        imageLoader.stop();

        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Observer callback. Next and previous events reuse the buttons' own listeners through
     * callOnClick. Type 14 carries a PermissionResult. Results with callback id 4, which matches
     * startWithCallback(4), start the player or close the screen for storage, and register the
     * call receiver when the phone permission is granted.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent) {
            AnalyticEvent event = (AnalyticEvent) data;
            if (event.getType() == AnalyticEvent.TYPE_NEXT) {
                nextButton.callOnClick();
            } else if (event.getType() == AnalyticEvent.TYPE_PREVIOUS) {
                previousButton.callOnClick();
            } else if (event.getType() == 14) {
                PermissionResult result = (PermissionResult) event.getData();
                if (result != null && result.getPageCallback() == 4) {
                    if (Arrays.equals(result.getPermissions(), PermissionRequest.STORAGE_PERMISSIONS)) {
                        if (result.isGranted()) {
                            initPlayer();
                        } else {
                            finish();
                        }
                    }
                    if (Arrays.equals(result.getPermissions(), PermissionRequest.PHONE_STATE_PERMISSIONS) && result.isGranted()) {
                        registerCallReceiver();
                    }
                }
            }
        }
    }


    /**
     * Installed in onServiceConnected. Stopping playback redraws the UI. Each change also sends a
     * tracker event with the audio id, name, chapter number, corporate flag, member id, the
     * play/pause time and the plan label; any exception is printed and ignored.
     */
    private PlaybackObserver serviceListener = new PlaybackObserver() {
        @Override
        public void onPlayingChanged(boolean isPlaying) {
            if (!isPlaying) {
                refreshUi();
            }
            try {
                String memberId = null;
                if (getTracker() != null && musicService != null) {
                    AudioBook audioBook = musicService.getAudioBookInstance();
                    if (null == audioBook) {
                        return;
                    }
                    if (isBuffet()) {
                        memberId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMemberId();
                        boolean isCorporate = UserSessionManager.getInstance().getUserSession().getAccount().isCorporate();

                        TaggedLog.debug("ice.tag.audio", "tag mStartTime Buffet " + musicService.getPlayPauseTime());
                        getTracker().logSignInEvent("" + audioBook.getAudioId(), audioBook.getName(), "" + audioBook.getChapters().get(musicService.getChapterIndex()).getNumber(), isCorporate, memberId, (int) musicService.getPlayPauseTime(), (int) musicService.getPlayPauseTime(), isBuffetOrAlacart());
                    } else {
                        memberId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getMemberId();
                        boolean isCorporate = UserSessionManager.getInstance().getUserSession().getAccount().isCorporate();

                        TaggedLog.debug("ice.tag.audio", "tag mStartTime Buffet " + musicService.getPlayPauseTime());
                        getTracker().logSignInEvent("" + audioBook.getAudioId(), audioBook.getName(), "" + audioBook.getChapters().get(musicService.getChapterIndex()).getNumber(), isCorporate, memberId, (int) musicService.getPlayPauseTime(), (int) musicService.getPlayPauseTime(), isBuffetOrAlacart());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Clears restartRequested set by the play button, then runs one progress tick and a
        // redraw.
        @Override
        public void onUpdate() {
            if (restartRequested) {
                restartRequested = false;
            }
            progressUpdater.run();
            refreshUi();
        }
    };

    /**
     * Uses the session's token id; the outcome is only logged.
     */
    private void requestBorrowExtend(final String tkItemcode) {
        String userTkTokenId = SessionManager.getInstance().getSession().getTkInfo().getTokenId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest borrowExtendRequest = AuthApi.getInstance().createBorrowExtendRequest(userTkTokenId, tkItemcode);

        spiceManager.loadWithoutCache(borrowExtendRequest, new ResultCallback<BorrowExtendResult>() {
            @Override
            public void onRequestSuccess(BorrowExtendResult result) {
                TaggedLog.debug("readonline", "borrow extend success (audio)");
            }

            @Override
            public void onRequestFailure(ErrorData error) {
                TaggedLog.debug("readonline", error.getMessage() + " (audio)");
            }
        });
    }

    /**
     * The listener gets true on success and false on failure, so the caller decides what each
     * outcome means.
     */
    private void requestReturnBook(final String tkItemcode, final VisibilityListener listener) {
        String userTkTokenId = SessionManager.getInstance().getSession().getTkInfo().getTokenId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest returnBookRequest = AuthApi.getInstance().createReturnItemRequest(userTkTokenId, tkItemcode);

        spiceManager.loadWithoutCache(returnBookRequest, new ResultCallback<LibraryMetaResponse>() {
            @Override
            public void onRequestSuccess(LibraryMetaResponse result) {
                TaggedLog.debug("readonline", "return success (audio)");
                if (listener != null) {
                    listener.onVisibilityChanged(true);
                }
            }

            @Override
            public void onRequestFailure(ErrorData error) {
                TaggedLog.debug("readonline", error.getMessage() + " (audio)");
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
            }
        });
    }

    private ImageLoader imageLoader;

    private boolean buffetMode;

    /**
     * True when the device id equals StorageHelper.folderName or getCurrentApp(null, 2) returns 0;
     * buffetMode plays no part here.
     */
    private boolean isBuffet() {
        boolean needBuffet = AppConfig.getInstance().getDeviceId().equals(StorageHelper.folderName);
        boolean isFree = AppPreferences.getCurrentApp(null, 2) == 0;

        return needBuffet || isFree;
    }

    /**
     * The first three conditions each yield "Corporate/" plus the company name when corporate info
     * exists, and "Buffet" otherwise; only when none holds is the label "A-La-Carte". Example:
     * buffetMode true with no corporate info → "Buffet".
     */
    private String isBuffetOrAlacart() {

        boolean needBuffet = AppConfig.getInstance().getDeviceId().equals(StorageHelper.folderName);
        boolean isFree = AppPreferences.getCurrentApp(null, 2) == 0;

        if (needBuffet) {
            if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
                return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
            }
            return "Buffet";
        }

        if (isFree) {
            if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
                return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
            }
            return "Buffet";
        }

        if (buffetMode) {
            if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null) {
                return "Corporate/" + UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().getCompanyName();
            }
            return "Buffet";
        }
        return "A-La-Carte";
    }


    /**
     * The screen name is set on the tracker before the checks. The hit is not sent when there is
     * no service, the audio id is 0 or the title is null; otherwise it carries the type "audio",
     * the id, the title, the page and the plan label as custom dimensions.
     */
    private void sendGoogleAnalyticsPageSelect(final int page) {
        AnalyticsApplication application = (AnalyticsApplication) this.getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(this.getGoogleAnalyticsScreenName());
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        if (null == musicService) {
            return;
        }
        if (musicService.getAudioBookInstance().getAudioId() == 0) {
            return;
        }
        if (musicService.getAudioBookInstance().getTitle() == null) {
            return;
        }
        builder.setCustomDimension(6, "audio");
        builder.setCustomDimension(8, String.valueOf(musicService.getAudioBookInstance().getAudioId()));
        builder.setCustomDimension(12, musicService.getAudioBookInstance().getTitle());
        builder.setCustomDimension(9, String.valueOf(page));
        builder.setCustomDimension(2, isBuffetOrAlacart());
        tracker.send(builder.build());
    }
}
