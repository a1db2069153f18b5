/*
 * Wraps the ORMLite DAOs of a lazily acquired AppDatabaseHelper in a process-wide singleton that
 * reads, saves, clears and deletes local rows for bookmarks, lanes, collections, memberships,
 * subscriptions and sync actions. Every database call goes through getHelper, and releaseHelper
 * hands the helper back so that the next call acquires it again. SQLException is never rethrown:
 * reads fall back to an empty list or null, and writes only log or print the stack trace. The
 * Async variants run the same synchronous methods inside an AsyncTask. syncCollections pulls
 * collections through ApiClient and replaces the local collection table with the result.
 */
package app.database;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvavel.gapp.services.SyncService;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ixvavel.api.ApiClient;
import app.library.model.Bookmark;
import app.library.model.Collection2;
import app.library.model.CollectionLane;
import app.library.model.Lane;
import app.library.model.Membership;
import app.library.model.PurchasedLane;
import app.library.model.Subscription;
import app.model.action.SyncAction;
import app.network.RequestManager;
import app.util.AppUtils;
import app.util.Logger;
import lib.util.ListHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

  private static final String TAG = Logger.tagFor(DatabaseManager.class);

  /**
   * Lazily created process-wide instance; only getInstance assigns it, because the constructor is
   * private.
   */
  private static DatabaseManager instance;

  private Context context;

  /**
   * Null until the first getHelper call, and null again after releaseHelper; code should reach it
   * through getHelper, not through this field.
   */
  private AppDatabaseHelper helper;

  private DatabaseManager(Context context) {
    this.context = context;
  }


  private AppDatabaseHelper getHelper() {
    if (helper == null) {
      // OpenHelperManager reference-counts the helper, so each acquisition here is meant to be
      // balanced by one releaseHelper call; caching the field keeps repeated calls from acquiring
      // it more than once.
      helper = OpenHelperManager.getHelper(context, AppDatabaseHelper.class);
    }
    return helper;
  }

  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      // RequestManager's context is read only here, on the first call, so
      // RequestManager.setContext has to run before that; a later setContext does not reach this
      // instance.
      instance = new DatabaseManager(RequestManager.getInstance().getContext());
    }
    return instance;
  }

  public int getBrandPermission(String bid) {
    return 0;
  }

  /**
   * Combines the active subscription (1) and membership (2) flags for a brand.
   */
  public int checkBrandPermission(int bid) {
    Logger.debug(TAG, "Check brand permission from database...");
    Subscription subscription = getCurrentSubscription(bid);
    Membership membership = getCurrentMembership(bid);

    // The result is a sum of flags: a subscription adds 1 and a membership adds 2, giving 0 for
    // none, 1 for a subscription only, 2 for a membership only and 3 for both; e.g. an active
    // subscription plus an active membership for brand 7 gives 1 + 2 = 3.
    int type = 0;
    if (subscription != null) {
      type += 1;
    }

    if (membership != null) {
      type += 2;
    }

    return type;
  }

  public Membership getCurrentMembership(int brandId) {
    try {
      QueryBuilder<Membership, Integer> builder = getHelper().getMembershipDao().queryBuilder();
      String now = AppUtils.getUtcTimestamp();
      // A membership is active when start_time <= now <= end_time, with both bounds inclusive and
      // now taken as a String from AppUtils.getUtcTimestamp; when several rows match, only the
      // first one the query returns is used, and no match or a SQLException gives null.
      builder.where().eq("brand_id", brandId).and().le("start_time", now).and().ge("end_time", now);
      List<Membership> memberships = builder.query();
      if (memberships.size() > 0) return memberships.get(0);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public Subscription getCurrentSubscription(int brandId) {
    try {
      QueryBuilder<Subscription, Integer> builder = getHelper().getSubscriptionDao().queryBuilder();
      String now = AppUtils.getUtcTimestamp();
      // Uses the same inclusive active-window test and first-match rule as getCurrentMembership,
      // applied to the subscription table.
      builder.where().eq("brand_id", brandId).and().le("start_time", now).and().ge("end_time", now);
      List<Subscription> subscriptions = builder.query();
      if (subscriptions.size() > 0) return subscriptions.get(0);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public List<SyncAction> getAllCategories() {
    try {
      // Reads every row of the SyncAction table; on failure the caller gets an empty list, never
      // null.
      return getHelper().getSyncActionDao().queryForAll();
    } catch (SQLException ex) {
      ex.printStackTrace();
      return new ArrayList<>();
    }
  }

  public List<Bookmark> getBookmarks(String bid, String isbn) {
    try {
      QueryBuilder<Bookmark, String> s = getHelper().getBookmarkDao().queryBuilder();
      s.where().eq("userid", bid).and().eq("isbn", isbn);
      // Sorts by section, then by position within a section, both ascending; getBookmarksBySection
      // uses the same filter without this ordering.
      s.orderBy("section", true);
      s.orderBy("position", true);
      PreparedQuery<Bookmark> preparedQuery = s.prepare();
      return getHelper().getBookmarkDao().query(preparedQuery);
    } catch (SQLException ex) {
      ex.printStackTrace();
      return new ArrayList<>();
    }
  }

  public Bookmark getBookmarkById(String bookmarkId) {
    ListHelper.checkNotNull(bookmarkId);
    try {
      // queryForId looks the bookmark up by primary key; a missing row and a SQLException both
      // give null.
      return getHelper().getBookmarkDao().queryForId(bookmarkId);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public List<Bookmark> getBookmarksBySection(String bid, String isbn, String section) {
    try {
      QueryBuilder<Bookmark, String> s = getHelper().getBookmarkDao().queryBuilder();
      // Applies the userid and isbn filter of getBookmarks narrowed to one section, with no
      // orderBy, so rows come back in whatever order the database returns them.
      s.where().eq("userid", bid).and().eq("isbn", isbn).and().eq("section", section);
      PreparedQuery<Bookmark> preparedQuery = s.prepare();
      return getHelper().getBookmarkDao().query(preparedQuery);
    } catch (SQLException ex) {
      ex.printStackTrace();
      return new ArrayList<>();
    }
  }

  /**
   * Get all documents in a collection.
   */
  public List<CollectionLane> getCollectionItems(int collectionId) {
    try {
      QueryBuilder<CollectionLane, Integer> builder = getHelper().getCollectionLaneDao().queryBuilder();
      // Matches only the collectionId column; an unknown id gives an empty list, the same result
      // as a failed query.
      builder.where().eq("collectionId", collectionId);
      PreparedQuery<CollectionLane> q = builder.prepare();
      return getHelper().getCollectionLaneDao().query(q);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return new ArrayList<>();
  }

  public List<Collection2> getAllCollections() {
    try {
      return getHelper().getCollectionDao().queryForAll();
    } catch (SQLException ex) {
      ex.printStackTrace();
      return new ArrayList<>();
    }
  }

  public List<Lane> getAllLanes() {
    try {
      Logger.debug(TAG, "list lanes from database");
      // orderBy with false sorts descending, so the lane with the largest timestamp comes first.
      List<Lane> list = getHelper().getLaneDao().queryBuilder().orderBy("timestamp", false).query();
      Logger.debug(TAG, "lanes items: " + list.size());
      return list;
    } catch (SQLException ex) {
      ex.printStackTrace();
      return new ArrayList<>();
    }
  }

  /**
   * Read memberships in reversed order.
   */
  public List<Membership> getAllMemberships() {
    try {
      List<Membership> memberships = getHelper().getMembershipDao().queryForAll();
      List<Membership> result = new ArrayList<>();
      // Copies the rows back to front without sorting them, e.g. [A, B, C] as returned by
      // queryForAll becomes [C, B, A].
      for (int i = memberships.size() - 1; i >= 0; i--) {
        result.add(memberships.get(i));
      }
      return result;
    } catch (SQLException ex) {
      ex.printStackTrace();
      return new ArrayList<>();
    }
  }

  public void getAllMembershipsAsync(final Response.Listener<List<Membership>> callback) {
    new AsyncTask<Void, Void, List<Membership>>() {

      @Override
      protected List<Membership> doInBackground(Void... params) {
        Logger.debug(TAG, "Listing memberships async...");
        // Runs on the AsyncTask background thread; onPostExecute then passes the list to the
        // callback on the main thread, so the callback may update UI.
        List<Membership> memberships = getAllMemberships();
        Logger.debug(TAG, "Membership listed, size: " + memberships.size());
        return memberships;
      }

      @Override
      protected void onPostExecute(List<Membership> memberships) {
        callback.onResponse(memberships);
      }
    }.execute();
  }

  public List<PurchasedLane> getPurchasedLanes() {
    try {
      Logger.debug(TAG, "list purchased lanes from database...");
      List<PurchasedLane> lanes = getHelper().getPurchasedLaneDao().queryForAll();
      Logger.debug(TAG, "purchased lanes items: " + lanes.size());
      List<PurchasedLane> result = new ArrayList<>();
      // Uses the same back-to-front copy as getAllMemberships.
      for (int i = lanes.size() - 1; i >= 0; i--) {
        result.add(lanes.get(i));
      }
      return result;
    } catch (SQLException ex) {
      ex.printStackTrace();
      return new ArrayList<>();
    }
  }

  public void getPurchasedLanesAsync(final Response.Listener<List<PurchasedLane>> callback) {
    new AsyncTask<Void, Void, List<PurchasedLane>>() {
      @Override
      protected List<PurchasedLane> doInBackground(Void... params) {
        Logger.debug(TAG, "list purchased lanes async from database...");
        // The read happens off the main thread, and the callback receives the list in
        // onPostExecute.
        List<PurchasedLane> lanes = getPurchasedLanes();
        Logger.debug(TAG, "purchased lanes async items: " + lanes.size());
        return lanes;
      }

      @Override
      protected void onPostExecute(List<PurchasedLane> purchasedLanes) {
        callback.onResponse(purchasedLanes);
      }
    }.execute();
  }

  public List<Subscription> getAllSubscriptions() {
    try {
      Logger.debug(TAG, "listing subscriptions from database...");
      List<Subscription> subscriptions = getHelper().getSubscriptionDao().queryForAll();
      Logger.debug(TAG, "subscription items: " + subscriptions.size());
      List<Subscription> result = new ArrayList<>();
      // Uses the same back-to-front copy as getAllMemberships, applied to subscriptions.
      for (int i = subscriptions.size() - 1; i >= 0; i--) {
        result.add(subscriptions.get(i));
      }
      return result;
    } catch (SQLException ex) {
      ex.printStackTrace();
      return new ArrayList<>();
    }
  }

  public void getAllSubscriptionsAsync(final Response.Listener<List<Subscription>> callback) {
    new AsyncTask<Void, Void, List<Subscription>>() {
      @Override
      protected List<Subscription> doInBackground(Void... params) {
        Logger.debug(TAG, "list subscriptions async from database...");
        List<Subscription> subscriptions = getAllSubscriptions();
        Logger.debug(TAG, "Subscriptions async items: " + subscriptions.size());
        return subscriptions;
      }

      @Override
      protected void onPostExecute(List<Subscription> bookmarks) {
        callback.onResponse(bookmarks);
      }
    }.execute();
  }

  public PurchasedLane getPurchasedLaneById(String id) {
    return null;
  }

  public Lane getLaneByIsbn(String isbn) {
    try {
      // queryForEq can match several rows, but only the first is returned; no match and a
      // SQLException both give null.
      List<Lane> lanes = getHelper().getLaneDao().queryForEq("isbn", isbn);
      if (lanes.size() > 0) {
        return lanes.get(0);
      }
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public Lane getLaneByUrl(String url) {
    try {
      // Keyed on the url column, with the same first-match and null rules as getLaneByIsbn.
      List<Lane> lanes = getHelper().getLaneDao().queryForEq("url", url);
      if (lanes.size() > 0) {
        return lanes.get(0);
      }
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public void deleteBookmark(Bookmark b) {
    try {
      DeleteBuilder<Bookmark, String> builder = getHelper().getBookmarkDao().deleteBuilder();
      // The id column is compared with the value buildId computes from the bookmark, so the delete
      // removes a row only if buildId yields the id that row was saved under.
      builder.where().eq("id", b.buildId());
      PreparedDelete<Bookmark> pd = builder.prepare();
      getHelper().getBookmarkDao().delete(pd);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void saveBookmark(Bookmark b) {
    try {
      // createOrUpdate inserts when no row has this object's id and updates the row otherwise; the
      // logged status shows which of the two happened.
      Dao.CreateOrUpdateStatus status = getHelper().getBookmarkDao().createOrUpdate(b);
      Logger.debug(TAG, "saveBookmark " + status.isCreated() + "-" + status.isUpdated());
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void saveLane(Lane laneInfo) {
    ListHelper.checkNotNull(laneInfo);
    Logger.debug(TAG, "Saving laneInfo: " + laneInfo.isbn);
    try {
      getHelper().getLaneDao().createOrUpdate(laneInfo);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void saveLanes(List<Lane> config) {
    // Each lane is written in its own createOrUpdate; a SQLException on one lane is caught inside
    // saveLane, so the later lanes are still saved.
    for (Lane item : config) {
      saveLane(item);
    }
  }

  public void saveMembership(Membership membership) {
    try {
      Logger.debug(TAG, "Saving membership[" + membership.brandId + "] to database");
      getHelper().getMembershipDao().createOrUpdate(membership);
      Logger.debug(TAG, "Saved membership[" + membership.brandId + "]");
    } catch (SQLException ex) {
      Logger.error(TAG, "Save membership error, message: " + ex.getMessage());
      ex.printStackTrace();
    }
  }

  public void saveMembershipsAsync(final List<Membership> memberships) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        Logger.debug(TAG, "Saving memberships to database async...");
        // Walks from the last index to the first, so the final element is written first; if two
        // elements share an id, the later createOrUpdate updates the row, and the element with the
        // lower index wins.
        for (int i = memberships.size() - 1; i >= 0; i--) {
          saveMembership(memberships.get(i));
        }
        Logger.debug(TAG, "Saved memberships async, size: " + memberships.size());
        return null;
      }
    }.execute();
  }

  public void savePurchasedLane(PurchasedLane purchasedLane) {
    try {
      Logger.debug(TAG, "saving purchased lane to database PurchasedLane[" + purchasedLane.isbn + "]");
      getHelper().getPurchasedLaneDao().createOrUpdate(purchasedLane);
      Logger.debug(TAG, "saved PurchasedLane[" + purchasedLane.isbn + "]");
    } catch (SQLException ex) {
      Logger.debug(TAG, "Save purchased lane error, message: " + ex.getMessage());
      ex.printStackTrace();
    }
  }

  public void savePurchasedLanesAsync(final List<PurchasedLane> purchasedLanes) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        Logger.debug(TAG, "Saving purchased lanes async...");
        // Saves in the same back-to-front order as saveMembershipsAsync; nothing is returned to
        // the caller, and the writes finish later on the background thread.
        for (int i = purchasedLanes.size() - 1; i >= 0; i--) {
          savePurchasedLane(purchasedLanes.get(i));
        }
        Logger.debug(TAG, "Saved purchased lanes, size: " + purchasedLanes.size());
        return null;
      }
    }.execute();
  }

  public void saveSubscription(Subscription subscription) {
    try {
      Logger.debug(TAG, "Saving subscription to database, Subscription[" + subscription.brandId + "]");
      getHelper().getSubscriptionDao().createOrUpdate(subscription);
      Logger.debug(TAG, "Saved Subscription[" + subscription.brandId + "]");
    } catch (SQLException ex) {
      Logger.error(TAG, "Save subscription error, message: " + ex.getMessage());
      ex.printStackTrace();
    }
  }

  public void saveSubscriptionsAsync(final List<Subscription> subscriptions) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        Logger.debug(TAG, "Saving subscription to database async...");
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
          // Goes through getInstance rather than this; both refer to the one instance, because the
          // private constructor is reached only from getInstance.
          getInstance().saveSubscription(subscriptions.get(i));
        }
        Logger.debug(TAG, "Saved subscription, size: " + subscriptions.size());
        return null;
      }
    }.execute();
  }

  public void saveCategory(SyncAction entry) {
    try {
      getHelper().getSyncActionDao().createOrUpdate(entry);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void saveCategories(List<SyncAction> entries) {
    for (SyncAction entry : entries) {
      saveCategory(entry);
    }
  }

  public void saveBookmarks(List<Bookmark> bookmarks) {
    ListHelper.checkNotNull(bookmarks);
    for (Bookmark b : bookmarks) {
      saveBookmark(b);
    }
  }

  public void saveCollection(Collection2 collection) {
    ListHelper.checkNotNull(collection);
    try {
      getHelper().getCollectionDao().createOrUpdate(collection);
      Logger.debug(TAG, "Saved collection: " + collection);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void saveCollectionItem(CollectionLane collectionDoc) {
    try {
      getHelper().getCollectionLaneDao().createOrUpdate(collectionDoc);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void saveCollections(List<Collection2> collections) {
    ListHelper.checkNotNull(collections);
    for (Collection2 collection : collections) {
      saveCollection(collection);
    }
  }

  public void clearCategories() {
    try {
      // clearTable deletes every row but keeps the table, so later saves need no schema setup.
      TableUtils.clearTable(getHelper().getConnectionSource(), SyncAction.class);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void clearBookmarks() {
    try {
      TableUtils.clearTable(getHelper().getConnectionSource(), Bookmark.class);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void deleteBookmarks(String bid, String isbn) {
    try {
      DeleteBuilder<Bookmark, String> builder = getHelper().getBookmarkDao().deleteBuilder();
      // Removes all bookmarks for one userid and isbn pair in a single DELETE, while
      // deleteBookmark targets one id.
      builder.where().eq("userid", bid).and().eq("isbn", isbn);
      PreparedDelete<Bookmark> pd = builder.prepare();
      getHelper().getBookmarkDao().delete(pd);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void clearCollections() {
    try {
      TableUtils.clearTable(getHelper().getConnectionSource(), Collection2.class);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void resetLanePermissions() {
    UpdateBuilder<Lane, Integer> builder = getHelper().getLaneDao().updateBuilder();
    try {
      // The update has no where clause, so the permission column becomes 0 on every lane row.
      builder.updateColumnValue("permission", 0);
      builder.update();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void clearMemberships() {
    try {
      Logger.debug(TAG, "Clearing membership table...");
      TableUtils.clearTable(getHelper().getConnectionSource(), Membership.class);
      Logger.debug(TAG, "Membership table cleared");
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void clearPurchasedLanes() {
    try {
      Logger.debug(TAG, "Clearing purchased lanes table");
      TableUtils.clearTable(getHelper().getConnectionSource(), PurchasedLane.class);
      Logger.debug(TAG, "Cleared purchased lanes table");
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void clearSubscriptions() {
    try {
      TableUtils.clearTable(getHelper().getConnectionSource(), Subscription.class);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void releaseHelper() {
    // The null check keeps repeated calls from releasing more often than getHelper acquired;
    // nulling the field makes the next getHelper acquire the helper again.
    if (helper != null) {
      OpenHelperManager.releaseHelper();
      helper = null;
    }
  }

  public void syncCollections(final SyncService.SyncCallback callback) {
    ApiClient api = ApiClient.getInstance();
    api.listCollections(new Response.Listener<List<Collection2>>() {
      @Override
      public void onResponse(List<Collection2> collections) {
        Logger.debug(TAG, "collections found: " + collections.size());
        // A non-empty server list replaces the local table wholesale, clearing first and then
        // saving, so collections that the server no longer lists also disappear locally.
        if (collections.size() > 0) {
          DatabaseManager.getInstance().clearCollections();
          DatabaseManager.getInstance().saveCollections(collections);
          if (callback != null) callback.onComplete();
        } else {
          // No collection found, create the default home collection.
          ApiClient.getInstance().createCollection("HOME_COLLECTION", new Response.Listener<Collection2>() {
            @Override
            public void onResponse(Collection2 collection) {
              // The table is cleared in this branch too, so the newly created home collection ends
              // up as the only local collection row.
              DatabaseManager.getInstance().clearCollections();
              DatabaseManager.getInstance().saveCollection(collection);
              if (callback != null) callback.onComplete();
            }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              Logger.debug(TAG, "Can't create collection, error: " + error);
            }
          });
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        // Both error listeners only log, so the callback fires only after one of the two
        // successful save paths; callers should not rely on onComplete arriving.
        Logger.debug(TAG, "Something went wrong, maybe network not connect. Anyway, don't care.");
      }
    });
  }

  public void deleteLanes(List<Lane> list) {
    try {
      // Deletes the listed lanes by their ids in one DAO call; a SQLException ends the call with
      // only a stack trace.
      getHelper().getLaneDao().delete(list);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  public void deleteLane(Lane entry) {
    try {
      getHelper().getLaneDao().delete(entry);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

}
