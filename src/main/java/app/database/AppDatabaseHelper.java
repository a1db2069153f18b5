/*
 * Opens the app's SQLite database through OrmLite, creates its eight entity tables on first run
 * and migrates older schema versions step by step. Each entity has a DAO getter that builds the
 * DAO on first use and caches it in a field, so callers share one instance per helper. The
 * framework calls onCreate when no database file exists and onUpgrade when the stored version is
 * below DB_VERSION. close resets part of that cache, so those DAOs are rebuilt on the next getter
 * call.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import app.library.model.Bookmark;
import app.library.model.Collection2;
import app.library.model.CollectionLane;
import app.library.model.Lane;
import app.library.model.Membership;
import app.library.model.PurchasedLane;
import app.library.model.Subscription;
import app.model.action.SyncAction;
import app.util.Logger;

import java.sql.SQLException;

public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = Logger.tagFor(AppDatabaseHelper.class);

    private static final String DB_NAME = "ixvavel.db";
    /**
     * Raising this value makes the framework call onUpgrade with the stored version as oldVersion,
     * so each new step needs its own case in the switch there.
     */
    private static final int DB_VERSION = 5;

    /**
     * DAO caches start as null and are filled by the matching getter; close sets only laneDao and
     * purchasedLaneDao back to null.
     */
    private Dao<Lane, Integer> laneDao = null;
    private Dao<PurchasedLane, Integer> purchasedLaneDao = null;
    private Dao<Subscription, Integer> subscriptionDao = null;
    private Dao<Membership, Integer> membershipDao;
    private Dao<Bookmark, String> bookmarkDao;
    private Dao<SyncAction, Integer> syncActionDao;
    private Dao<Collection2, Integer> collectionDao;

    private Dao<CollectionLane, Integer> collectionLaneDao;

    public AppDatabaseHelper(Context context) {
        // No cursor factory is passed, so default cursors are used.
        super(context, DB_NAME, null, DB_VERSION);
    }

    public Dao<SyncAction, Integer> getSyncActionDao() {
        // Every getter here follows this lazy pattern: on SQLException the trace is printed and
        // null is returned, and because the field stays null the next call tries again.
        if (syncActionDao == null) {
            try {
                syncActionDao = getDao(SyncAction.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } return syncActionDao;
    }

    public Dao<Collection2, Integer> getCollectionDao() {
        if (collectionDao == null) {
            try {
                collectionDao = getDao(Collection2.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } return collectionDao;
    }

    @Override
    public void close() {
        // After the connection is closed only the lane and purchased-lane DAOs are cleared; the
        // other cached fields keep their instances.
        super.close();
        laneDao = null;
        purchasedLaneDao = null;
    }

    public Dao<CollectionLane, Integer> getCollectionLaneDao() {
        if (collectionLaneDao == null) {
            try {
                collectionLaneDao = getDao(CollectionLane.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } return collectionLaneDao;
    }

    public Dao<Lane, Integer> getLaneDao() {
        if (laneDao == null) {
            try {
                laneDao = getDao(Lane.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return laneDao;
    }

    public Dao<Membership, Integer> getMembershipDao() {
        if (membershipDao == null) {
            try {
                membershipDao = getDao(Membership.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } return membershipDao;
    }

    public Dao<PurchasedLane, Integer> getPurchasedLaneDao() {
        if (purchasedLaneDao == null) {
            try {
                purchasedLaneDao = getDao(PurchasedLane.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return purchasedLaneDao;
    }

    //Bookmark dao
    public Dao<Bookmark, String> getBookmarkDao() {
        if (bookmarkDao == null) {
            try {
                bookmarkDao = getDao(Bookmark.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return bookmarkDao;
    }

    public Dao<Subscription, Integer> getSubscriptionDao() {
        if (subscriptionDao == null) {
            try {
                subscriptionDao = getDao(Subscription.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return subscriptionDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Logger.debug(TAG, "Database not exist, creating database...");
            // Tables are created in this order; an SQLException stops the remaining creates, and
            // it is logged and swallowed, so the database can be left with only some of its
            // tables.
            TableUtils.createTable(connectionSource, Lane.class);
            TableUtils.createTable(connectionSource, PurchasedLane.class);
            TableUtils.createTable(connectionSource, Subscription.class);
            TableUtils.createTable(connectionSource, Membership.class);
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, SyncAction.class);
            TableUtils.createTable(connectionSource, Collection2.class);
            TableUtils.createTable(connectionSource, CollectionLane.class);
            Logger.debug(TAG, "Database created");
        } catch (SQLException e) {
            Logger.error(TAG, "Create database error, message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger.debug(TAG, "Upgrading database...");
        // Cases fall through on purpose, so the step for oldVersion and every later step run in
        // order. For example oldVersion 2 recreates Subscription and Membership and then creates
        // the four tables of case 4, while oldVersion 4 runs only case 4. newVersion is not read.
        switch (oldVersion) {
            case 1:
                // Adds current_paragraph_id to the existing lane_info table without touching its
                // rows.
                database.execSQL("ALTER TABLE lane_info ADD COLUMN current_paragraph_id VARCHAR;");
            case 2:
            case 3:
                try {
                    // ignoreErrors is true, so a missing table does not throw; stored
                    // subscriptions and memberships are lost and both tables are rebuilt from the
                    // current entity classes.
                    TableUtils.dropTable(connectionSource, Subscription.class, true);
                    TableUtils.dropTable(connectionSource, Membership.class, true);
                    TableUtils.createTable(connectionSource, Subscription.class);
                    TableUtils.createTable(connectionSource, Membership.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            case 4:
                try {
                    // createTable fails if a table already exists, and an exception skips the
                    // remaining creates in this block; it is printed and the upgrade carries on.
                    TableUtils.createTable(connectionSource, SyncAction.class);
                    TableUtils.createTable(connectionSource, Bookmark.class);
                    TableUtils.createTable(connectionSource, Collection2.class);
                    TableUtils.createTable(connectionSource, CollectionLane.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            default:
                break;
        }
    }
}
