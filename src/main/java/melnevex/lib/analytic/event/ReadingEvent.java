/*
 * Builds the attribute map for a reading event in the same shape as a page event. The six fixed
 * keys (Name, Issue, Orientation, Customer_Id, ID, Page Index) are always written. HeadCode,
 * Method, both time keys, Area and Action appear only when their builder fields are set. A
 * ReadingEventBuilder takes its issue data from IssueInfo when it is created, and every with...
 * method records one value and returns a new map built from everything the builder holds so far.
 * Values set earlier persist, so a builder reused for a second event carries them over.
 */
package melnevex.lib.analytic.event;

import android.text.TextUtils;

import java.util.HashMap;

import melnevex.lib.ui.reader.issue.IssueInfo;

public class ReadingEvent extends HashMap<String, String> {
    private static final String NAME_KEY = "Name";
    private static final String ISSUE_KEY = "Issue";
    private static final String METHOD_KEY = "Method";
    private static final String ORIENTATION_KEY = "Orientation";
    private static final String HEAD_CODE_KEY = "HeadCode";
    private static final String CUSTOMER_ID_KEY = "Customer_Id";
    private static final String ID_KEY = "ID";
    private static final String PAGE_INDEX_KEY = "Page Index";
    private static final String TIME_SPENT_SECONDS_KEY = "Time spent (s)";
    private static final String TIME_SPENT_BUCKET_KEY = "Time spent [bucketed]";
    private static final String AREA_KEY = "Area";
    private static final String ACTION_KEY = "Action";

    protected static final String BUCKET_0_1 = "0-1";
    protected static final String BUCKET_2_5 = "2-5";
    protected static final String BUCKET_6_10 = "6-10";
    protected static final String BUCKET_11_15 = "11-15";
    protected static final String BUCKET_16_30 = "16-30";
    protected static final String BUCKET_31_60 = "31-60";
    protected static final String BUCKET_60_PLUS = "60++";

    public static final String SHARE_FACEBOOK = "Facebook";
    public static final String SHARE_TWITTER = "Twitter";
    public static final String SHARE_LINE = "Line";
    public static final String SHARE_MESSAGE = "Message";

    /**
     * Integer division turns seconds into whole minutes before the range checks: 330 s is 5
     * minutes and gives "2-5", while 360 s is 6 minutes and gives "6-10". Any value of 3600 s or
     * more reaches "60++", and any negative value falls into "0-1".
     */
    private String toTimeBucket(int secondsSpent) {

        int minutes = secondsSpent / 60;

        // Timebuckets: 0-1min, 2-5min, 6-10min, 11-15min, 16-30min, 31-60min, > 60min
        if (minutes < 2) return BUCKET_0_1;
        else if (minutes < 6) return BUCKET_2_5;
        else if (minutes < 11) return BUCKET_6_10;
        else if (minutes < 16) return BUCKET_11_15;
        else if (minutes < 31) return BUCKET_16_30;
        else if (minutes < 60) return BUCKET_31_60;
        else return BUCKET_60_PLUS;
    }

    public static ReadingEventBuilder builderFor(IssueInfo issueInfo, int pageIndex, boolean isLandscapeMode, String customerId) {
        return new ReadingEventBuilder(issueInfo, pageIndex, isLandscapeMode, customerId);
    }

    private ReadingEvent(ReadingEventBuilder builder) {
        String name = builder.displayTitle;
        String issueCode = builder.issueCode;
        String issueName = builder.issueName;
        String magazineCode = builder.magazineCode;
        String customerId = builder.customerId;
        String orientation = builder.orientation;
        String pageIndex = builder.pageIndex;
        String method = builder.method;
        String action = builder.action;
        String area = builder.area;
        String secondsSpentSpent, timeBucket = null;

        // Zero is treated as no time recorded and leaves both time keys out. For 90, the map gets
        // "90" under the seconds key and "0-1" under the bucket key.
        if (builder.timeSpent != 0) {
            secondsSpentSpent = String.valueOf(builder.timeSpent);
        } else {
            secondsSpentSpent = null;
        }

        put(NAME_KEY, name);
        put(ISSUE_KEY, issueName);
        put(ORIENTATION_KEY, orientation);
        put(CUSTOMER_ID_KEY, customerId);
        put(ID_KEY, issueCode);
        put(PAGE_INDEX_KEY, pageIndex);
        // HeadCode, Method, Area and Action are checked with TextUtils.isEmpty, so either null or
        // "" leaves the key out.
        if (!TextUtils.isEmpty(magazineCode)) {
            put(HEAD_CODE_KEY, magazineCode);
        }
        if (!TextUtils.isEmpty(method)) {
            put(METHOD_KEY, method);
        }
        if (!TextUtils.isEmpty(secondsSpentSpent)) {
            timeBucket = toTimeBucket(builder.timeSpent);
            put(TIME_SPENT_BUCKET_KEY, timeBucket);
            put(TIME_SPENT_SECONDS_KEY, secondsSpentSpent);
        }
        if (!TextUtils.isEmpty(area)) {
            put(AREA_KEY, area);
        }
        if (!TextUtils.isEmpty(action)) {
            put(ACTION_KEY, action);
        }

    }


    public static class ReadingEventBuilder {

        private String orientation = "Portrait";
        private String displayTitle, issueCode, issueName, magazineCode, customerId, pageIndex, method, action, area;
        private int timeSpent;

        /**
         * The page index is kept as a string, so -1 is stored as "-1". Orientation becomes
         * "Landscape" only when landscapeMode is true and otherwise keeps its "Portrait" default.
         */
        public ReadingEventBuilder(IssueInfo info, int pageIndex, boolean landscapeMode, String customerId) {
            displayTitle = info.getDisplayTitleReader();
            issueCode = info.getIssueCode();
            issueName = info.getName();
            magazineCode = info.getMagazineCode();
            this.customerId = customerId;
            if (landscapeMode) {
                orientation = "Landscape";
            }
            this.pageIndex = String.valueOf(pageIndex);
        }

        /**
         * Nulls magazineCode on the builder itself, so this event and any event built later from
         * the same builder omit HeadCode.
         */
        public ReadingEvent withoutHeadCode() {
            this.magazineCode = null;
            return new ReadingEvent(this);
        }

        public ReadingEvent build() {
            return new ReadingEvent(this);
        }

        /**
         * toTimeBucket reads this value as seconds. Passing 0 produces an event with no time keys.
         */
        public ReadingEvent withTimeSpent(int timeSpent) {
            this.timeSpent = timeSpent;
            return new ReadingEvent(this);
        }

        public ReadingEvent withActionAndArea(String action, int area) {
            this.action = action;
            this.area = String.valueOf(area);
            return new ReadingEvent(this);
        }

        public ReadingEvent withMethod(String method) {
            this.method = method;
            return new ReadingEvent(this);
        }

    }
}
