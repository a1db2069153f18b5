/*
 * Animates a GIF inside an expanded notification. onStartCommand registers a notification id and
 * decodes its stored GIF off the main thread, then showGifFrames redraws one frame every 50 ms on
 * a main-looper Handler, tracking progress in the shared frameTimes and loopCounts maps. After
 * maxLoops passes the id is dropped from both maps, and a final notification with the last frame
 * and a visible play button is posted; that button broadcasts to GifPlayReceiver, which starts the
 * cycle again. A registered "delete_gif_broadcast" receiver ends an animation early, and the
 * service stops itself once frameTimes is empty.
 */
package com.pelteno.insider.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderActivity;
import com.pelteno.insider.InsiderUtils;
import com.pelteno.insider.R;
import com.pelteno.insider.receivers.GifPlayReceiver;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class GifPlayService extends Service {

    private Context context;
    private NotificationManager notificationManager;
    /**
     * Per notification id, the movie time in milliseconds of the next frame to draw. A present key
     * marks an animation as running, and onStartCommand uses that to reject duplicates.
     */
    private ConcurrentHashMap<Integer, Integer> frameTimes;
    /**
     * Per notification id, the number of complete passes through the GIF so far, counting from 0
     * up to maxLoops.
     */
    private ConcurrentHashMap<Integer, Integer> loopCounts;
    private final int maxLoops = 5;
    /**
     * Created on the main looper in onCreate, so frame steps run on the main thread and can all be
     * cancelled together in onDestroy.
     */
    private Handler handler;

    /**
     * Builds the notification for one id, with a custom expanded layout holding the icon, title
     * and message. With onClick false (the animation phase) the play button is hidden and
     * dismissal sends "delete_gif_broadcast". With onClick true the button is shown and dismissal
     * sends "delete_seperate_gif_broadcast". Returns null if any step throws.
     */
    private Notification buildNotification(Intent intent, Bitmap bitmap, boolean onClick) {
        Notification notification = null;
        try {
            Intent mainIntent = new Intent(this, InsiderActivity.class);
            mainIntent.putExtras(intent);
            int notificationId = intent.getIntExtra("notification_id", 0);
            PendingIntent deleteIntent = InsiderUtils.createDeleteIntent(context, onClick ? "delete_seperate_gif_broadcast" : "delete_gif_broadcast", notificationId);
            // The request code comes from the clock and changes between calls, so
            // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's pending intent with
            // this intent's extras.
            PendingIntent activityIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Falls back to the app's own icon when no "insider_notification_icon" resource is
            // found, which getResourceId reports as 0.
            int notificationIcon = InsiderUtils.getResourceId(getApplicationContext(), "insider_notification_icon");
            if (notificationIcon == 0) {
                notificationIcon = getApplicationInfo().icon;
            }
            NotificationCompat.Builder builder = null;
            // From Android O a notification must name a channel; on older versions the
            // channel-less builder is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, "InteractivePush");
                builder.setChannelId("InteractivePush");// The id of the channel.
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            builder.setSmallIcon(notificationIcon).setAutoCancel(true).setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setTicker(intent.getStringExtra("message"))
                    .setDeleteIntent(deleteIntent)
                    .setContentIntent(activityIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The system keeps one channel per id, so repeating this on every build does not
                // add new channels.
                NotificationChannel notificationChannel = new NotificationChannel("InteractivePush", "InteractivePush", NotificationManager.IMPORTANCE_LOW);
                builder.setChannelId("InteractivePush");// The id of the channel.
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notification = builder.build();
            // The custom expanded view is attached after build(). showGifFrames later changes this
            // same RemoteViews object to swap frames.
            notification.bigContentView = new RemoteViews(context.getPackageName(), R.layout.ins_lay_xcv_expanded);
            notification.bigContentView.setImageViewResource(R.id.notify_icon, notificationIcon);
            notification.bigContentView.setTextViewText(R.id.notTitleTv, intent.getStringExtra("title"));
            notification.bigContentView.setTextViewText(R.id.notDescTv, intent.getStringExtra("message"));
            notification.bigContentView.setViewVisibility(R.id.playGifBt, onClick ? View.VISIBLE : View.GONE);
            // Only a final still frame wires the play button to GifPlayReceiver. With a null
            // bitmap the button gets no click action, and in that case it is also hidden.
            if (bitmap != null) {
                notification.bigContentView.setImageViewBitmap(R.id.gifIv, bitmap);
                Intent gifIntent = new Intent("gif_play_clicked");
                gifIntent.setClass(this, GifPlayReceiver.class);
                gifIntent.putExtras(intent);
                PendingIntent playGifIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), gifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.bigContentView.setOnClickPendingIntent(R.id.playGifBt, playGifIntent);
            }
        } catch (Exception exception) {
            Insider.Instance.putLog(exception);
        }
        return notification;
    }

    /**
     * Runs when an animating notification is dismissed. It deletes the stored GIF in the
     * background, cancels the notification, and drops the id from both maps. Dropping the id also
     * stops its frame loop, because the Runnable no longer reschedules once the key is missing.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final int notificationId = intent.getIntExtra("notification_id", 0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InsiderUtils.deleteGif(getApplicationContext(), notificationId);
                        } catch (Exception e) {
                            Insider.Instance.putLog(e);
                        }
                    }
                }).start();
                notificationManager.cancel(notificationId);
                removeNotification(notificationId);
            } catch (Exception e) {
                Insider.Instance.putLog(e);
            }
        }
    };

    /**
     * Forgets the animation state for one id. When frameTimes becomes empty the service stops
     * itself, which leads to onDestroy.
     */
    private void removeNotification(int notificationId) {
        try {
            frameTimes.remove(notificationId);
            loopCounts.remove(notificationId);
            if (frameTimes.size() == 0) {
                stopSelf();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    /**
     * Starts the frame loop for one decoded GIF, reusing a single notification and a single
     * ARGB_8888 bitmap of the movie's size for every frame. If decoding failed the movie is null
     * and nothing is shown.
     */
    private void showGifFrames(final Movie movie, final Intent intent) {
        try {
            final int notificationId = intent.getIntExtra("notification_id", 0);
            if (movie != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final Notification notification = buildNotification(intent, null, false);
                final Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                final int duration = movie.duration();
                // Each run draws the frame at the stored time, advances the time by 50 ms and
                // reschedules itself 50 ms later. For a 1000 ms GIF it draws times 0, 50, up to
                // 1000 (21 frames). On the next run 1050 exceeds 1000, so the time resets to 0 and
                // one loop is counted without drawing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing key means the id was removed, either by the delete
                            // receiver or by the final branch below. The Runnable then ends
                            // without rescheduling.
                            if (frameTimes.containsKey(notificationId) && loopCounts.containsKey(notificationId)) {
                                if (loopCounts.get(notificationId) < maxLoops) {
                                    int frameTime = frameTimes.get(notificationId);
                                    if (duration >= frameTime) {
                                        Canvas frameCanvas = new Canvas(frame);
                                        movie.setTime(frameTimes.get(notificationId));
                                        movie.draw(frameCanvas, 0, 0);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            notification.bigContentView.setImageViewBitmap(R.id.gifIv, frame);
                                        }
                                        frameTimes.put(notificationId, frameTime + 50);
                                        notificationManager.notify(intent.getIntExtra("notification_id", 0), notification);
                                    } else {
                                        frameTimes.put(notificationId, 0);
                                        loopCounts.put(notificationId, loopCounts.get(notificationId) + 1);
                                    }
                                    // The step is rescheduled after a loop reset as well as after
                                    // drawing, so the loop-count check runs again on the next
                                    // tick.
                                    handler.postDelayed(this, 50);
                                } else if (loopCounts.get(notificationId) == maxLoops && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    removeNotification(notificationId);
                                    Notification separateNotification = buildNotification(intent, frame, true);
                                    notificationManager.notify(notificationId, separateNotification);
                                }
                            }
                        } catch (Exception e) {
                            Insider.Instance.putLog(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            context = getApplicationContext();
            frameTimes = new ConcurrentHashMap<>();
            loopCounts = new ConcurrentHashMap<>();
            // The main looper is shared with onPostExecute and with the delete receiver, so frame
            // steps and map updates run on one thread.
            handler = new Handler(getMainLooper());
            // Listens for dismissals of animating notifications while the service is alive.
            registerReceiver(deleteReceiver, new IntentFilter("delete_gif_broadcast"));
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Drops every pending frame step, so no Runnable touches the maps or the notification
            // manager after the service is gone.
            handler.removeCallbacksAndMessages(null);
            unregisterReceiver(deleteReceiver);
            loopCounts.clear();
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Intents without "notification_id" start nothing. An id already in frameTimes is
            // ignored, so the same GIF never runs two loops at once.
            if (intent != null && intent.hasExtra("notification_id")) {
                int notificationId = intent.getIntExtra("notification_id", 0);
                if (frameTimes.containsKey(notificationId)) {
                    return super.onStartCommand(intent, flags, startId);
                }
                // Both maps are filled before decoding starts, so a repeated start for this id
                // during the decode is rejected by the check above.
                frameTimes.put(notificationId, 0);
                loopCounts.put(notificationId, 0);
                new AsyncTask<Void, Void, Movie>() {

                    @Override
                    protected Movie doInBackground(Void... params) {
                        Movie movie = null;
                        try {
                            // Decoding runs in doInBackground, off the main thread; onPostExecute
                            // passes the result, which may be null, back on the main thread.
                            InputStream gifStream = InsiderUtils.getGifStream(context, notificationId);
                            movie = Movie.decodeStream(gifStream);
                            InsiderUtils.closeStream(gifStream);
                        } catch (Exception e) {
                            Insider.Instance.putLog(e);
                        }
                        return movie;
                    }

                    @Override
                    protected void onPostExecute(final Movie movie) {
                        super.onPostExecute(movie);
                        try {
                            showGifFrames(movie, intent);
                        } catch (Exception e) {
                            Insider.Instance.putLog(e);
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
