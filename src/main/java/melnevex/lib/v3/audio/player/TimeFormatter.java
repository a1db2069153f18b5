/*
 * Formats the current local time in several fixed patterns and turns millisecond durations into
 * clock-style text.
 */
package melnevex.lib.v3.audio.player;

import android.text.format.Time;

public class TimeFormatter {

    public String getDate(){

        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();

        String day = "" + time.monthDay;
        // Time.month counts from 0, so 1 is added; the day and month are not zero-padded.
        String month = "" + (time.month + 1);
        String year = "" + time.year;

        String returnValue = time.format(day + "/" + month + "/" + year);

        return returnValue;
    }

    public String getDateTime(){
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();

        String date = time.format("%Y-%m-%d %H:%M:%S.000");
        return date;
    }

    public String getClock(){
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        // %k gives the hour in 24-hour form, padded with a space instead of a zero.
        return time.format("%k:%M");
    }

    public String formatMillis(int duration) {
        String output;
        int seconds = (duration / 1000) % 60;
        int minutes = (duration / (1000 * 60)) % 60;
        int hours = (duration / (1000 * 60 * 60)) % 60;

        // Hours appear only when non-zero: 3725000 ms gives 1 h, 2 min and 5 s, shown as 01:02:05,
        // while 95000 ms gives 01:35.
        if (hours > 0)
            output = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            output = String.format("%02d:%02d", minutes, seconds);

        return output;
    }

    public String formatMillis(long duration) {
        // Follows the same rules as the int version, for durations beyond the int range.
        String output;
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (1000 * 60)) % 60;
        long hours = (duration / (1000 * 60 * 60)) % 60;

        if (hours > 0)
            output = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            output = String.format("%02d:%02d", minutes, seconds);

        return output;
    }
}
