/*
 * Singleton store for purchase log records kept in a local ORMLite table. init must run first,
 * because every other method goes through the helper it builds to reach the DAO. Both queries
 * return rows oldest first by timeStamp, and one of them keeps only rows not yet sent to the
 * server. SQL errors are printed and swallowed, so callers get 0 or an empty list instead of an
 * exception.
 */
package melnevex.libv3.database;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

public enum OrmUserPurchaseLogDbManager {
    INSTANCE;

    private RedNonUserOrmDatabaseHelper helper;

    /**
     * Must be called before any other method, since they all dereference helper; calling it again
     * replaces the helper with a new one.
     */
    public void init(Context context) {
        this.helper = new RedNonUserOrmDatabaseHelper(context);
    }

    /**
     * The delete builder has no where clause, so every row is removed; the count of deleted rows
     * is returned, or 0 if the delete fails.
     */
    public int deleteAllLogInfo() {
        int result = 0;

        try {
            DeleteBuilder<UserPurchaseLogInfo, String> b = helper.getUserPurchaseInfoDao().deleteBuilder();
            result = b.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<UserPurchaseLogInfo> getAllPurchaseLogInfo() {
        ArrayList<UserPurchaseLogInfo> results = new ArrayList<>();

        try {
            QueryBuilder<UserPurchaseLogInfo, String> logInfoQueryBuilder = helper.getUserPurchaseInfoDao().queryBuilder();
            logInfoQueryBuilder.orderBy("timeStamp", true);
            List<UserPurchaseLogInfo> temp = logInfoQueryBuilder.query();
            // The query result is copied into a fresh list, so on failure the caller still gets an
            // empty, non-null list.
            results.addAll(temp);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    public List<UserPurchaseLogInfo> getAllUnSyncLogInfo() {
        ArrayList<UserPurchaseLogInfo> results = new ArrayList<>();

        try {
            QueryBuilder<UserPurchaseLogInfo, String> logInfoQueryBuilder = helper.getUserPurchaseInfoDao().queryBuilder();
            logInfoQueryBuilder.orderBy("timeStamp", true);
            // Keeps only rows whose isLoggedToServer flag is false, still in ascending timeStamp
            // order.
            logInfoQueryBuilder.where().eq("isLoggedToServer", false);
            List<UserPurchaseLogInfo> temp = logInfoQueryBuilder.query();
            results.addAll(temp);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    public RedNonUserOrmDatabaseHelper getHelper() {
        return helper;
    }
}
