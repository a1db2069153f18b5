/*
 * Shows a list of sleep durations and configures the shared SleepTimerHandler from the chosen row.
 * A positive duration starts a countdown, -1 ("End of chapter") arms a stop at the end of the
 * current chapter, and 0 ("OFF") just cancels. selectedLabel is static, so the checkmark is the
 * same across dialog instances, and the handler resets it to "OFF" when a timer finishes. The
 * constructor builds the row adapter and fetches the handler, and buildDialog sets the content,
 * wires the list and shows it.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import app.support.TaggedLog;

/**
 * Provides a sleep timer dialog
 */
public class SleepTimerDialog {
    private Dialog dialog;
    private ImageView closeButton;
    private ListView listView;
    private HashMap<String, String> labelMap = new HashMap<>();
    private ArrayAdapter<String> adapter;

    /**
     * Static and shared by all dialog instances; stopSleepTimer sets it to null so the next
     * selection fetches it again.
     */
    private static SleepTimerHandler sleepHandler;
    private Context context;
    private MusicService musicService;
    private PlaybackActivity activity;

    /**
     * Parallel to durationSeconds by index: position 3 is "15 mins", which is 900 seconds.
     */
    public static final String[] durationLabels = {"OFF", "30 secs", "8 mins", "15 mins", "30 mins", "45 mins", "60 mins", "End of chapter"};
    /**
     * -1 is the only negative value and marks the end-of-chapter mode.
     */
    public static long[] durationSeconds = {0, 30, 60 * 8, 60 * 15, 60 * 30, 60 * 45, 60 * 60, -1};
    protected static String selectedLabel = durationLabels[0];

    public static void setSelectedLabel(String label) {
        selectedLabel = label;
    }


    /**
     * Needs sleepHandler non-null, unlike cancelIfPresent.
     */
    public void cancelSleepTimer() {
        sleepHandler.cancelTimer();
    }

    /**
     * Resets the checkmark to "OFF", zeroes and cancels the handler, and clears its references.
     * release leaves the singleton's context null, and getInstance only resets the service and
     * activity, so a later countdown finishes without its toast.
     */
    public void stopSleepTimer() {
        if (sleepHandler == null) return;
        TaggedLog.debug("Audio.Sleep", "SLEEP! Cancel");
        selectedLabel = durationLabels[0];
        sleepHandler.setDuration(0);
        sleepHandler.cancelTimer();
        sleepHandler.release();
        sleepHandler = null;
    }


    public void buildDialog() {
        dialog.setContentView(melnevex.lib.AppResources.LayoutIds.sleepTimerDialog);
        closeButton = (ImageView) dialog.findViewById(melnevex.lib.AppResources.ViewIds.sleepTimerClose);
        listView = (ListView) dialog.findViewById(melnevex.lib.AppResources.ViewIds.sleepTimerList);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedLabel = durationLabels[position];
                // Seconds become milliseconds: "15 mins" gives 900000 and "End of chapter" gives
                // -1000.
                long millis = durationSeconds[position] * 1000;
                if (sleepHandler == null) {
                    sleepHandler = SleepTimerHandler.getInstance(context, musicService, activity);
                }
                // Any running countdown or end-of-chapter listener is removed before the new
                // choice is applied.
                sleepHandler.cancelTimer();
                if (millis < 0) {
                    sleepHandler.setDuration(millis);
                    sleepHandler.startEndOfChapter();
                } else {
                    sleepHandler.setDuration(millis);
                    // For "OFF" the duration is 0, so SleepTimerHandler.start cancels its timer
                    // instead of starting it.
                    startSleepTimer();
                }

                // Closes the list right after a choice.
                dialog.cancel();
            }
        });
        listView.setAdapter(adapter);
        dialog.show();
    }

    public void cancelIfPresent() {
        if (sleepHandler != null) {
            sleepHandler.cancelTimer();
        }
    }

    public SleepTimerDialog(Context ctx, MusicService MusicService, PlaybackActivity activity) {

        this.context = ctx;
        this.musicService = MusicService;
        this.activity = activity;

        this.dialog = new Dialog(this.context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // The adapter is built once per dialog instance, and buildDialog attaches it.
        adapter = new ArrayAdapter<String>(ctx, melnevex.lib.AppResources.LayoutIds.sleepTimerItem, durationLabels) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(melnevex.lib.AppResources.LayoutIds.sleepTimerItem, null);
                }
                ((TextView) convertView.findViewById(melnevex.lib.AppResources.ViewIds.sleepTimerLabel)).setText(durationLabels[position]);
                ((ImageView) convertView.findViewById(melnevex.lib.AppResources.ViewIds.sleepTimerCheck)).setColorFilter(Color.BLACK);
                // Rows are matched to the static selectedLabel by text, so the checkmark follows
                // whichever label was last chosen or reset.
                if (getItem(position).equals(selectedLabel)) {
                    convertView.findViewById(melnevex.lib.AppResources.ViewIds.sleepTimerCheck).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(melnevex.lib.AppResources.ViewIds.sleepTimerCheck).setVisibility(View.INVISIBLE);
                }
                return convertView;
            }
        };


        // Fetched here so cancelSleepTimer and startSleepTimer have a handler before any row is
        // chosen.
        sleepHandler = SleepTimerHandler.getInstance(context, MusicService, activity);
    }

    public void startSleepTimer() {
        sleepHandler.start();
    }


    public void show() {
        dialog.show();
    }
}
