/*
 * Manages an SQLite database through OrmLite that holds OrmLib rows, magazine issues, user library
 * entries, library matching entries and collection details. Android's open helper compares the
 * version given to the constructor with the version stored in the file. It calls onCreate for a
 * new file and onUpgrade for an older one. Both callbacks reach tables through the lazily cached
 * DAO getters. onUpgrade is a cumulative ladder keyed on the old version: every step the file
 * predates runs in order.
 */
package melnevex.lib.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionDetailInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import app.support.TaggedLog;

public class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this value makes the next open call onUpgrade with the stored version as oIdonAdd,
     * so each new step must be guarded by that old version.
     */
    private static final int DATABASE_VERSION = 20;
    private static String COLUMN_STATUS = "status";

    /**
     * Each DAO is created on first request and then reused. A failed creation leaves its field
     * null, so the next call tries again.
     */
    private Dao<OrmLib, Integer> libraryDao = null;
    private Dao<CollectionDetailInfo, String> CollectionDetailDao = null;
    private Dao<MagazineIssueInfo, String> magazineIssueInfoDao = null;
    private Dao<UserLibraryInfo, String> userLibraryInfoDao = null;
    private Dao<UserMatchingLibraryInfo, String> userLibraryMatchingInfoDao = null;

    /**
     * Passing null selects the default cursor factory; databaseName picks the file, so different
     * names give independent databases.
     */
    public OrmDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * When getDao throws, the stack trace is printed and this getter, like the four others,
     * returns null instead of propagating the exception.
     */
    public Dao<CollectionDetailInfo, String> getCollectionDetailInfoDao() {
        if (CollectionDetailDao == null) {
            try {
                CollectionDetailDao = getDao(CollectionDetailInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        return CollectionDetailDao;
    }

    public Dao<OrmLib, Integer> getLibDao() {
        if (libraryDao == null) {
            try {
                libraryDao = getDao(OrmLib.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        return libraryDao;
    }

    public Dao<MagazineIssueInfo, String> getMagazineIssueInfoDao() {
        if (magazineIssueInfoDao == null) {
            try {
                magazineIssueInfoDao = getDao(MagazineIssueInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        return magazineIssueInfoDao;
    }

    public Dao<UserLibraryInfo, String> getUserLibraryInfoDao() {
        if (userLibraryInfoDao == null) {
            try {
                userLibraryInfoDao = getDao(UserLibraryInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        return userLibraryInfoDao;
    }

    public Dao<UserMatchingLibraryInfo, String> getUserLibraryMatchingInfoDao() {
        if (userLibraryMatchingInfoDao == null) {
            try {
                userLibraryMatchingInfoDao = getDao(UserMatchingLibraryInfo.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }

        return userLibraryMatchingInfoDao;
    }

    /**
     * Runs only for a new file. Tables are built from each class's current annotations, so they
     * already hold every column that onUpgrade adds by ALTER TABLE.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, OrmLib.class);
            TableUtils.createTable(connectionSource, MagazineIssueInfo.class);
            TableUtils.createTable(connectionSource, UserLibraryInfo.class);
            TableUtils.createTable(connectionSource, UserMatchingLibraryInfo.class);
            TableUtils.createTable(connectionSource, CollectionDetailInfo.class);

            // These two seed rows, built from 0 and 1, need the OrmLib table, so they must come
            // after its createTable call.
            OrmLib column = new OrmLib(0);
            OrmLib wishlist = new OrmLib(1);

            getLibDao().create(column);
            getLibDao().create(wishlist);
        } catch (android.database.SQLException e) {
            TaggedLog.error(OrmDatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: from stored version 12, every block from "below 13" up to "below 20" runs. The
     * MagazineIssueInfo steps and the table creations for "below 11" and "below 12" are skipped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oIdonAdd, int nIdonAdd) {
        TaggedLog.info(OrmDatabaseHelper.class.getName(), "onUpgrade");

        try {

            // A stored version of 7 runs this block and the ones for "below 9" and "below 10",
            // adding all eight MagazineIssueInfo columns in order.
            if (oIdonAdd < 8) {

                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' ADD COLUMN _filesize INTEGER;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' ADD COLUMN _interactivesize INTEGER;");
            }


            if (oIdonAdd < 9) {

                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' ADD COLUMN mContentRevision INTEGER;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' ADD COLUMN oldContentRevision INTEGER;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' ADD COLUMN isRemove BOOLEAN;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' ADD COLUMN timestamp STRING;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' ADD COLUMN mustUpdateToServer BOOLEAN;");
            }


            if (oIdonAdd < 10) {
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'MagazineIssueInfo' ADD COLUMN mReadDirection INTEGER;");
            }

            // Files older than 11 get UserLibraryInfo built from the current class with all its
            // present columns. That is why later UserLibraryInfo ALTERs require oIdonAdd >= 11:
            // SQLite rejects adding a column that already exists, and that would abort the
            // upgrade.
            if (oIdonAdd < 11) {
                TableUtils.createTable(connectionSource, UserLibraryInfo.class);
            }

            if (oIdonAdd < 12) {
                TableUtils.createTable(connectionSource, UserMatchingLibraryInfo.class);
            }

            // These statements go through the MagazineIssueInfo DAO but name UserLibraryInfo. The
            // raw SQL alters the table it names, and the DAO only supplies the connection.
            if (oIdonAdd >= 11 && oIdonAdd < 13) {
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN downloadQueueTimeStamp STRING;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN downloadQueueProgress INTEGER;");
                getMagazineIssueInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN downloadQueueStatus INTEGER;");
            }
            if (oIdonAdd >= 11 && oIdonAdd < 14) {
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN idFromServer INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN itemCode STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN loanDate STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN dueDate STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN isReadNow BOOLEAN;");
            }
            if (oIdonAdd >= 11 && oIdonAdd < 15) {
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN defaultFormat STRING;");
            }
            if (oIdonAdd >= 11 && oIdonAdd < 16) {
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN isSupportPdf BOOLEAN;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN isSupportEpub BOOLEAN;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN isSupportIxvavel BOOLEAN;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN activeFormat INTEGER;");
            }
            if (oIdonAdd >= 11 && oIdonAdd < 17) {
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN instructor STRING;");
            }
            if (oIdonAdd >= 11 && oIdonAdd < 18) {
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN path STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN expired STRING;");
            }
            if (oIdonAdd >= 11 && oIdonAdd < 19) {
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN expireDate STRING;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN daysToExpired INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN hoursToExpired INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN minutesToExpired INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN secondsToExpired INTEGER;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN millisecondsToExpired INTEGER;");
            }
            if (oIdonAdd < 20) {
                if (oIdonAdd >= 11) {
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN permissionLevel INTEGER;");
                // Rows that existed before the upgrade take the DEFAULT values, so they read as
                // isBuffet 0 and isALaCarte 1.
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN isBuffet BOOLEAN DEFAULT 0;");
                getUserLibraryInfoDao().executeRawNoArgs("ALTER TABLE 'UserLibraryInfo' ADD COLUMN isALaCarte BOOLEAN DEFAULT 1;");
                }

                // Dropping the table discards its rows so it can be rebuilt from the current
                // class; the true flag ignores errors such as the table being absent.
                TableUtils.dropTable(connectionSource, UserMatchingLibraryInfo.class, true);
                TableUtils.createTableIfNotExists(connectionSource, UserMatchingLibraryInfo.class);

                // This gives upgraded files the CollectionDetailInfo table that onCreate builds
                // for new ones, and leaves a table that already exists untouched.
                TableUtils.createTableIfNotExists(connectionSource, CollectionDetailInfo.class);
            }


        } catch (android.database.SQLException e) {
            TaggedLog.error(OrmDatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            TaggedLog.error(OrmDatabaseHelper.class.getName(), "exception during onUpgrade", e);
            throw new RuntimeException(e);
        }

    }

}
