/*
 * Stores user actions for later upload and sends the whole stored queue to the server.
 * queueForSync wraps each Action in a SyncAction and saves the batch through DatabaseManager.
 * syncQueuedActions reads every stored entry back, converts each to an Action and posts the list
 * with ApiClient's syncActivities. The store is cleared only in the success callback, so after a
 * network error the entries stay and a later syncQueuedActions call sends them again.
 */
package app.storage;

import app.ixvavel.api.ApiClient;
import app.database.DatabaseManager;
import app.model.action.Action;
import app.model.action.SyncAction;
import app.util.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class SyncHelper {
    private static final String TAG = Logger.tagFor(SyncHelper.class);

    public static void queueForSync(final List<Action> toSync) {
        // A null list fails the JUnit assertion with an AssertionFailedError; an empty list stores
        // nothing.
        junit.framework.Assert.assertNotNull(toSync);
        if (toSync.size() > 0) {
            List<SyncAction> syncActions = new ArrayList<>();
            for (Action action : toSync) {
                syncActions.add(new SyncAction(action));
            }
            DatabaseManager.getInstance().saveCategories(syncActions);
        }
    }

    public static void syncQueuedActions() {
        List<SyncAction> syncActions = DatabaseManager.getInstance().getAllCategories();
        // Nothing is sent when the store returns null or no entries.
        if (syncActions != null && syncActions.size() > 0) {
            List<Action> actions = new ArrayList<>();
            for (SyncAction action : syncActions) {
                actions.add(action.toAction());
            }
            ApiClient.getInstance().syncActivities(actions, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.debug(TAG, "Sync action success");
                    DatabaseManager.getInstance().clearCategories();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger.error(TAG, "Sync actions error, add to queue to sync later", volleyError);
                }
            });
        }
    }
}
