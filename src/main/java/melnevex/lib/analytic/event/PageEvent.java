/*
 * Builds the attribute map for a reader page event. Title, issue, orientation, customer id, issue
 * code and page index are always present, while head code, method, time spent and action/area are
 * added only when set. The builder copies the IssueInfo fields once, when it is created. Each
 * with... method sets one more field and immediately builds a new map from the builder's current
 * state. Because fields stay on the builder, a value set by an earlier call appears in every later
 * event built from it.
 */
package melnevex.lib.analytic.event;

import android.text.TextUtils;

import java.util.HashMap;

import melnevex.lib.ui.reader.issue.IssueInfo;

public class PageEvent extends HashMap<String, String> {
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
     * Maps seconds to a minute bucket using integer division, so partial minutes are dropped: 125
     * s gives 2 minutes and "2-5", and 119 s gives 1 minute and "0-1". Exactly 60 minutes falls
     * into "60++", because the last range test is minutes < 60. Negative input gives fewer than 2
     * minutes and lands in "0-1".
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

    public static PageEventBuilder builderFor(IssueInfo issueInfo, int pageIndex, boolean isLandscapeMode, String customerId) {
        return new PageEventBuilder(issueInfo, pageIndex, isLandscapeMode, customerId);
    }

    private PageEvent(PageEventBuilder builder) {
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

        // A time of zero means no time was recorded, so neither time key is written. Any non-zero
        // value, negative ones included, writes both keys.
        if (builder.timeSpent != 0) {
            secondsSpentSpent = String.valueOf(builder.timeSpent);
        } else {
            secondsSpentSpent = null;
        }

        // HashMap accepts null values, so these six keys are put even when the source field is
        // null.
        put(NAME_KEY, name);
        put(ISSUE_KEY, issueName);
        put(ORIENTATION_KEY, orientation);
        put(CUSTOMER_ID_KEY, customerId);
        put(ID_KEY, issueCode);
        put(PAGE_INDEX_KEY, pageIndex);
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


    public static class PageEventBuilder {

        private String orientation = "Portrait";
        private String displayTitle, issueCode, issueName, magazineCode, customerId, pageIndex, method, action, area;
        private int timeSpent;

        /**
         * Reads the title, issue code, name and magazine code from the IssueInfo once. The page
         * index is stored as its decimal string, so 7 becomes "7", and orientation changes from
         * its "Portrait" default only when landscapeMode is true.
         */
        public PageEventBuilder(IssueInfo info, int pageIndex, boolean landscapeMode, String customerId) {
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
         * Clearing magazineCode makes the constructor's empty check skip HeadCode. The builder
         * stays cleared, so later events from it also omit HeadCode.
         */
        public PageEvent withoutHeadCode() {
            this.magazineCode = null;
            return new PageEvent(this);
        }

        public PageEvent build() {
            return new PageEvent(this);
        }

        public PageEvent withTimeSpent(int timeSpent) {
            this.timeSpent = timeSpent;
            return new PageEvent(this);
        }

        /**
         * area is an int, so its string is never empty and this call always writes Area; for
         * example, 3 becomes "3". Action is written only when the given action is non-empty.
         */
        public PageEvent withActionAndArea(String action, int area) {
            this.action = action;
            this.area = String.valueOf(area);
            return new PageEvent(this);
        }

        public PageEvent withMethod(String method) {
            this.method = method;
            return new PageEvent(this);
        }

    }
}
