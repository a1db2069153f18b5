/*
 * SQLite open helper for the database "Non_user_db" at schema version 1, which holds a single
 * UserPurchaseLogInfo table. onCreate builds that table when the database is first opened, and
 * onUpgrade builds it only when coming from a version below 1. The DAO is created lazily on first
 * request and cached. Android SQL errors during table creation are rethrown unchecked, while ORM
 * SQLExceptions are only printed.
 */
package melnevex.libv3.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import melnevex.lib.data.database.OrmDatabaseHelper;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

import app.support.TaggedLog;

public class RedNonUserOrmDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME_PREFIX = "Non_user_db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Cached DAO; it stays null until getDao succeeds, so a failed attempt is retried on the next
     * call.
     */
    private Dao<UserPurchaseLogInfo, String> userPurchaseLogInfoDao = null;

    public RedNonUserOrmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME_PREFIX, null, DATABASE_VERSION);
    }

    public Dao<UserPurchaseLogInfo, String> getUserPurchaseInfoDao() {
        if (null == userPurchaseLogInfoDao) {
            try {
                userPurchaseLogInfoDao = getDao(UserPurchaseLogInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Returns null when DAO creation failed, and callers then fail on their first use of it.
        return userPurchaseLogInfoDao;
    }


    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserPurchaseLogInfo.class);
        } catch (android.database.SQLException e) {
            TaggedLog.error(RedNonUserOrmDatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrowing makes the database open fail instead of leaving a database without its
            // table.
            throw new RuntimeException(e);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(OrmDatabaseHelper.class.getName(), "onUpgrade");
        // The table is created only for a source version below 1; there are no steps yet for any
        // later version.
        if (oldVersion < 1) {
            try {
                TableUtils.createTable(connectionSource, UserPurchaseLogInfo.class);
            } catch (android.database.SQLException e) {
                TaggedLog.error(OrmDatabaseHelper.class.getName(), "exception during onUpgrade", e);
                throw new RuntimeException(e);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
