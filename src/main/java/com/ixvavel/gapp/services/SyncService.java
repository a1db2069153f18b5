/*
 * Syncs local data with the server through ApiClient and DatabaseManager. Starting the service
 * runs ActionSyncThread, which uploads the queued SyncActions and clears them on success. The
 * static syncAll chain does the same upload, then runs syncCollections and then
 * syncCollectionItems, each step starting in the previous step's response listener, and it ends in
 * the SyncCallback. The lanes of the first collection are merged with the stored ones by isbn and
 * replace them.
 */
package com.ixvavel.gapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ixvavel.api.ApiClient;
import app.database.DatabaseManager;
import app.library.model.Collection2;
import app.library.model.Lane;
import app.model.action.Action;
import app.model.action.SyncAction;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SyncService extends Service {

    private static final String TAG = Logger.tagFor(SyncService.class);

    private ActionSyncThread syncThread;
    private boolean running = false;

    /**
     * Returns the first stored lane with the same isbn, or the incoming lane itself when none
     * matches; a null isbn on the incoming lane throws NullPointerException.
     */
    private static Lane findExisting(Lane lane, List<Lane> existingLanes) {
        for (Lane fileLane : existingLanes) {
            if (lane.isbn.equals(fileLane.isbn)) {
                return fileLane;
            }
        }
        return lane;
    }

    public static void syncAll(final SyncCallback callback) {
        Logger.debug(TAG, "syncStuff actions...");
        final DatabaseManager db = DatabaseManager.getInstance();
        final ApiClient api = ApiClient.getInstance();

        // Queued actions are read with getAllCategories and cleared with clearCategories only
        // after the server accepts them.
        List<SyncAction> actions = db.getAllCategories();
        List<Action> list = new ArrayList<>();

        for (SyncAction a : actions) {
            list.add(a.toAction());
        }

        if (list.size() > 0) {
            api.syncActivities(list, new Response.Listener<String>() {
                @Override
                public void onResponse(String output) {
                    db.clearCategories();
                    syncCollections(callback);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only a log line is written: the collection steps do not run and
                    // the callback is not called.
                    Logger.debug(TAG, "Sync actions error");
                }
            });
        } else {
            // Nothing is queued, so the chain goes straight to collections.
            syncCollections(callback);
        }
    }

    public static void syncCollections(final SyncCallback callback) {
        final DatabaseManager db = DatabaseManager.getInstance();
        final ApiClient api = ApiClient.getInstance();

        List<Collection2> collections = db.getAllCollections();
        // Stored collections are used as they are, with no server request for the collection list.
        if (collections.size() > 0) {
            syncCollectionItems(collections, callback);
        } else {
            api.listCollections(new Response.Listener<List<Collection2>>() {
                @Override
                public void onResponse(List<Collection2> collections) {
                    Logger.debug(TAG, "collections found: " + collections.size());
                    if (collections.size() > 0) {
                        // The server's list replaces the stored one, and syncCollectionItems then
                        // reads it back from the database.
                        db.clearCollections();
                        db.saveCollections(collections);
                        syncCollectionItems(db.getAllCollections(), callback);
                    } else {
                        // The server has no collections, so one named HOME_COLLECTION is created
                        // and stored as the only collection.
                        api.createCollection("HOME_COLLECTION", new Response.Listener<Collection2>() {
                                    @Override
                                    public void onResponse(Collection2 collection) {
                                        db.clearCollections();
                                        db.saveCollection(collection);
                                        syncCollectionItems(db.getAllCollections(), callback);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Logger.debug(TAG, "Can't create collection, error: " + error);
                                        if (callback != null) { callback.onComplete(); }
                                    }
                                }
                        );
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug(TAG, "Something went wrong, maybe network not connect. Anyway, don't care.");
                    // Failures still end the chain by calling the callback.
                    if (callback != null) { callback.onComplete(); }
                }
            });
        }
    }

    private static void syncCollectionItems(List<Collection2> collections, final SyncCallback callback) {

        final DatabaseManager db = DatabaseManager.getInstance();
        final ApiClient api = ApiClient.getInstance();

        // A null list fails with junit's AssertionFailedError; an empty one returns without
        // calling the callback.
        junit.framework.Assert.assertNotNull(collections);

        if (collections.size() == 0) {
            return;
        }

        // Only the first collection's items are fetched.
        final Collection2 collection = collections.get(0);

        api.getCollectionItems("" + collection.getCollectionId(), new Response.Listener<List<Lane>>() {
            @Override
            public void onResponse(List<Lane> lanes) {

                // A null or empty reply returns early, which keeps the stored lanes and skips the
                // callback.
                if (lanes == null || lanes.size() == 0) {
                    return;
                }

                List<Lane> existingLanes = db.getAllLanes();

                // Each fetched lane is swapped for the stored lane with the same isbn, so the
                // stored object is kept. Example: with A and B stored and A and C fetched, the
                // stored A and the fetched C are saved.
                for (int i = 0; i < lanes.size(); i++) {
                    lanes.set(i, findExisting(lanes.get(i), existingLanes));
                }


                // Every stored lane is deleted before saving, so B from the example above is
                // dropped, and the stored objects that were kept are written again by saveLanes.
                db.deleteLanes(existingLanes);

                db.saveLanes(lanes);

                if (callback != null) { callback.onComplete(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "Error while sync collection items", error);
                if (callback != null) { callback.onComplete(); }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (syncThread != null) {
            syncThread.interrupt();
        }
        syncThread = null;
        Logger.debug(TAG, "SyncService stopped");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A new thread starts only if none is alive, so a start that arrives during a running
        // upload does nothing extra.
        if (syncThread == null || !syncThread.isAlive()) {
            running = true;
            syncThread = new ActionSyncThread();
            syncThread.start();
        }
        // The system may recreate the service after killing it; the intent is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface SyncCallback {
        void onComplete();
    }

    /**
     * Sends the queued actions once each time the service is started.
     */
    class ActionSyncThread extends Thread {

        DatabaseManager dataStore = DatabaseManager.getInstance();
        ApiClient remoteApi = ApiClient.getInstance();

        /**
         * Does the same upload as syncAll but stops after clearing the queue; nothing here fetches
         * collections or lanes.
         */
        private void syncActions() {
            Logger.debug(TAG, "Syncing actions...");

            List<SyncAction> actions = dataStore.getAllCategories();
            List<Action> list = new ArrayList<>();

            for (SyncAction a : actions) {
                list.add(a.toAction());
            }

            if (list.size() > 0) {
                remoteApi.syncActivities(list, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String output) {
                        dataStore.clearCategories();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug(TAG, "Sync actions error");
                    }
                });
            }
        }

        @Override
        public void run() {
            Logger.debug(TAG, "Running sync service");
            // run returns once syncActions has issued the request, and clearing the queue happens
            // later in the response listener.
            syncActions();
        }
    }
}
