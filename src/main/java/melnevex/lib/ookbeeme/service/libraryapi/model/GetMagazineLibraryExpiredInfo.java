/*
 * Read-only expiry details of a library item from API JSON: an expired flag, an expire date
 * string, and a time span split into days, hours, minutes, seconds and milliseconds. Absent keys
 * leave the numbers 0, the flag false and the date null.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetMagazineLibraryExpiredInfo {
    @JsonProperty("days")
    private int days;
    @JsonProperty("milliseconds")
    private int milliseconds;
    @JsonProperty("hours")
    private int hours;
    @JsonProperty("seconds")
    private int seconds;
    @JsonProperty("minutes")
    private int minutes;
    @JsonProperty("isExpire")
    private boolean isExpire;
    @JsonProperty("expireDate")
    private String expireDate;

    public int getDays() {
        return days;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getHours() {
        return hours;
    }

    public int getMilliseconds() {
        return milliseconds;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isExpire() {
        return isExpire;
    }
}
