package melnevex.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import melnevex.lib.ui.reader.issue.ReadableIssueInfo;

/**
 * Keeps, per user and library group (a magazine or a book series), the publish date of the newest
 * issue seen, so that issues published later are found as new and downloaded. Subclasses say how
 * an issue is downloaded and which date counts as its publish date.
 */
public abstract class MagazineSyncBase {

    private static final String PREFS_NAME = "magazine_sync_groups";

    protected Context context;

    protected abstract void downloadIssue(ReadableIssueInfo issue, boolean isAutoSync);

    protected abstract Date getPublishDate(ReadableIssueInfo issue);

    private static SharedPreferences getGroupPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String groupKey(String userKey, String groupName) {
        return userKey + "/" + groupName;
    }

    private long getTime(ReadableIssueInfo issue) {
        Date date = getPublishDate(issue);
        return date == null ? 0 : date.getTime();
    }

    /**
     * The issues of every stored group published after the newest issue stored for that group.
     * A group never stored has no new issues.
     */
    public List<ReadableIssueInfo> listNewIssues(Context context,
                                                 Map<String, ? extends Map<String, ? extends ReadableIssueInfo>> groups,
                                                 String userKey) {
        List<ReadableIssueInfo> newIssues = new ArrayList<ReadableIssueInfo>();
        if (groups == null) {
            return newIssues;
        }
        SharedPreferences prefs = getGroupPrefs(context);
        for (Map.Entry<String, ? extends Map<String, ? extends ReadableIssueInfo>> group : groups.entrySet()) {
            String key = groupKey(userKey, group.getKey());
            if (!prefs.contains(key) || group.getValue() == null) {
                continue;
            }
            long lastTime = prefs.getLong(key, 0);
            for (ReadableIssueInfo issue : group.getValue().values()) {
                if (issue != null && getTime(issue) > lastTime) {
                    newIssues.add(issue);
                }
            }
        }
        return newIssues;
    }

    /**
     * Stores, for each group, the publish date of its newest issue.
     */
    public void storeGroups(Context context,
                            Map<String, ? extends Map<String, ? extends ReadableIssueInfo>> groups,
                            String userKey) {
        if (groups == null) {
            return;
        }
        SharedPreferences.Editor editor = getGroupPrefs(context).edit();
        for (Map.Entry<String, ? extends Map<String, ? extends ReadableIssueInfo>> group : groups.entrySet()) {
            long newest = 0;
            if (group.getValue() != null) {
                for (ReadableIssueInfo issue : group.getValue().values()) {
                    if (issue != null) {
                        newest = Math.max(newest, getTime(issue));
                    }
                }
            }
            editor.putLong(groupKey(userKey, group.getKey()), newest);
        }
        editor.apply();
    }

    /**
     * Downloads the new issues of the stored groups, then stores the groups as seen.
     */
    public void downloadNewIssues(Context context,
                                  Map<String, ? extends Map<String, ? extends ReadableIssueInfo>> groups,
                                  String userKey) {
        this.context = context;
        for (ReadableIssueInfo issue : listNewIssues(context, groups, userKey)) {
            downloadIssue(issue, true);
        }
        storeGroups(context, groups, userKey);
    }

    /**
     * Downloads every issue of the given groups.
     */
    public void loadIssueContents(Context context,
                                  Map<String, ? extends Map<String, ? extends ReadableIssueInfo>> groups,
                                  String token) {
        this.context = context;
        if (groups == null) {
            return;
        }
        for (Map<String, ? extends ReadableIssueInfo> issues : groups.values()) {
            if (issues == null) {
                continue;
            }
            for (ReadableIssueInfo issue : issues.values()) {
                if (issue != null) {
                    downloadIssue(issue, false);
                }
            }
        }
    }
}
