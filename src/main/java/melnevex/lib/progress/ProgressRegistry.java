/*
 * Process-wide singleton that maps each IssueQueueItem to its ProgressTracker, so every caller
 * asking for the same item shares one tracker. getTracker creates and stores a tracker on first
 * request, and putTracker replaces it. Lookup uses the item's equals and hashCode.
 */
package melnevex.lib.progress;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.content.IssueQueueItem;

public class ProgressRegistry {
    private Map<IssueQueueItem, ProgressTracker> trackers = new HashMap();
    private static ProgressRegistry instance = new ProgressRegistry();

    public static ProgressRegistry getInstance() {
        return instance;
    }

    public ProgressTracker getTracker(IssueQueueItem item) {
        ProgressTracker tracker = this.trackers.get(item);

        if (tracker == null) {
            tracker = new ProgressTracker();
            this.trackers.put(item, tracker);
        }

        return tracker;
    }

    public void putTracker(IssueQueueItem item, ProgressTracker tracker) {
        this.trackers.put(item, tracker);
    }
}
