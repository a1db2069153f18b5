/*
 * Records reading history as Lane rows through DatabaseManager, stamping each row with the current
 * time before it is saved. recordHistory saves unconditionally. recordIfChanged compares against
 * the first lane DatabaseManager returns and saves only when that lane's ISBN differs. A private
 * helper builds an add-item action for the first collection and hands it to SyncHelper's queue.
 */
package app.storage;

import app.database.DatabaseManager;
import app.library.model.Collection2;
import app.library.model.Lane;
import app.model.action.Action;
import app.model.action.ActionParser;
import app.model.action.AddCollectionItemAction;
import app.model.action.CollectionAction;

import java.util.Arrays;
import java.util.List;

/**
 * Store recently accessed ISBNs for tracking
 */
public class ReadingHistory {

    // Queue an add-item action for the first collection
    private static void pushSyncItem(Lane item) {
        // Does nothing when there are no collections; otherwise only the first collection in the
        // returned order is targeted.
        List<Collection2> collections = DatabaseManager.getInstance().getAllCollections();
        if (collections.size() > 0) {
            Collection2 collection = collections.get(0);
            CollectionAction action = new AddCollectionItemAction();
            ActionParser.updateTimestamps(action);
            action.setIsbn(item.isbn);
            action.setCollectionId(collection.getCollectionId());
            // The action is queued as a one-element list of Action.
            SyncHelper.queueForSync(Arrays.asList((Action) action));
        }
    }

    // Record to history
    public static void recordHistory(Lane item) {
        stampAndStore(item);
    }

    private static void stampAndStore(Lane item) {

        // A null lane fails here, before it is modified.
        junit.framework.Assert.assertNotNull(item);

        // Overwrites the lane's timestamp with the current epoch milliseconds, mutating the
        // caller's object.
        item.timestamp = System.currentTimeMillis();
        DatabaseManager.getInstance().saveLane(item);
    }

    // Record to history if the last ISBN differs
    public static void recordIfChanged(Lane item) {
        List<Lane> lanes = DatabaseManager.getInstance().getAllLanes();
        if (lanes != null && lanes.size() > 0) {
            // Compares only against the first lane in the order getAllLanes returns.
            String lastIsbn = lanes.get(0).isbn;
            // Nothing is saved if the first lane's ISBN is null or equals the new one, so repeated
            // opens of the same ISBN are not re-stamped.
            if (lastIsbn != null && !lastIsbn.equals(item.isbn)) {
                stampAndStore(item);
            }
        } else {
            // With no lanes at all, the item is always stored.
            stampAndStore(item);
        }
    }
}
