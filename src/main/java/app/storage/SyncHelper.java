package app.storage;

import app.ApiClient;
import app.database.DatabaseManager;
import app.model.action.Action;
import app.model.action.SyncAction;
import app.util.Logger;

import f.a.a.n_2;
import f.a.a.s_2;

import java.util.ArrayList;
import java.util.List;

public class SyncHelper {
    private static final String TAG = Logger.tagFor(SyncHelper.class);

    /**
     * Stores the given actions locally so they can be sent later by syncQueuedActions; an empty
     * list stores nothing.
     */
    public static void queueForSync(final List<Action> toSync) {
        l.b.a_2.y(toSync);
        if (toSync.size() > 0) {
            List<SyncAction> syncActions = new ArrayList<>();
            for (Action action : toSync) {
                syncActions.add(new SyncAction(action));
            }
            // Each Action is wrapped in a SyncAction one to one, in input order, before the whole
            // batch is saved in a single call.
            DatabaseManager.getInstance().saveCategories(syncActions);
        }
    }

    /**
     * Sends every stored action in one request and clears the local store only on success, so a
     * failed send leaves the queue intact for the next attempt.
     */
    public static void syncQueuedActions() {
        List<SyncAction> syncActions = DatabaseManager.getInstance().getAllCategories();
        if (syncActions != null && syncActions.size() > 0) {
            List<Action> actions = new ArrayList<>();
            for (SyncAction action : syncActions) {
                actions.add(action.toAction());
            }
            ApiClient.getInstance().syncActivities(actions, new n_2.b_2<String>() {
                @Override
                public void b(String response) {
                    Logger.debug(TAG, "Sync action success");
                    // Clears everything in the store, including anything queued after the read on
                    // line 31 but before this response.
                    DatabaseManager.getInstance().clearCategories();
                }
            }, new n_2.a_2() {
                @Override
                public void c(s_2 volleyError) {
                    // Nothing is requeued here; the actions stay stored because clearCategories
                    // runs only on success.
                    Logger.error(TAG, "Sync actions error, add to queue to sync later", volleyError);
                }
            });
        }
    }
}
