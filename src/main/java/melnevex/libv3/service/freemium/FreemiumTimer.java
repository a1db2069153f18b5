/*
 * Counts down once per second from the time of day in a Date, reports each remaining value as an
 * HH:mm:ss string through onTick, and then calls onFinish. start turns the hour, minute and second
 * fields into a total and schedules that many plus one java.util.Timer tasks. Each task posts the
 * same tickTask to a Handler, and tickTask decrements the shared remainingSeconds. stop drops
 * pending tasks and posted callbacks without calling onFinish.
 */
package melnevex.libv3.service.freemium;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class FreemiumTimer {
    private static final String TAG = "FreemiumCounter";
    private Timer timer;
    private long totalSeconds = 0;
    private int hours;
    private int minutes;
    private int seconds;
    private boolean running = false;
    /**
     * new Handler() binds to the Looper of the thread that builds the timer, so that thread must
     * have one, and the ticks run on it.
     */
    private Handler handler = new Handler();
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Starting from 00:00:02 schedules three posts: the first two tick "00:00:02" and
            // "00:00:01", and the third finds zero and finishes.
            if (remainingSeconds > 0) {
                onTick(formatTime(remainingSeconds * 1000));
                remainingSeconds--;
            } else {
                running = false;
                onFinish();
            }
        }
    };


    private long remainingSeconds;
    private SimpleDateFormat timeFormat;

    public FreemiumTimer() {
        timeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance();
        timeFormat.applyPattern("HH:mm:ss");
        running = false;
    }

    /**
     * 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so the result is
     * "01:02:05".
     */
    private String formatTime(long millis) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    // Schedules one tick per second, each posted to the handler's thread.
    private void scheduleTicks() {
        for (int i = 0; i <= totalSeconds; i++) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(tickTask);
                }
            };
            // Task i fires i seconds after scheduling; each delay counts from that moment, not
            // from the previous tick.
            timer.schedule(task, i * 1000);
        }
    }

    public FreemiumTimer start(Date date) {
        timer = new Timer();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        hours = calendar.get(Calendar.HOUR);
        minutes = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);
        totalSeconds = 0;
        totalSeconds += seconds;
        totalSeconds += minutes * 60;
        totalSeconds += hours * 60 * 60;
        running = true;
        // remainingSeconds starts equal to the total and is the only counter that the ticks
        // change.
        remainingSeconds = totalSeconds;
        scheduleTicks();
        return this;
    }

    public boolean isRunning() {
        return running;
    }


    /**
     * Does nothing if start was never called. Cancelling the Timer drops tasks not yet fired, and
     * removeCallbacksAndMessages(null) drops ticks already posted, so no onTick or onFinish
     * follows.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            totalSeconds = 0;
            remainingSeconds = 0;
            handler.removeCallbacksAndMessages(null);
            running = false;
        }
    }

    public abstract void onTick(String timeRemain);

    protected abstract void onFinish();
}
