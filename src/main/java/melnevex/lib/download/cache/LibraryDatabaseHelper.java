/*
 * Opens a SQLite database through ORMLite that holds library issues, custom shelf rows and
 * download queue entries, one file per database name. Each DAO is built on its first request and
 * then cached in a field. Any change of schema version drops all three tables and creates them
 * again, so stored rows are not carried over.
 */
package melnevex.lib.download.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import app.support.TaggedLog;
import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueCacheInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

public class LibraryDatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Raising this number makes the open helper call onUpgrade on existing databases, which
	 * empties every table below.
	 */
	private final static int DATABASE_VERSION = 13;

	private Dao<LibraryIssueInfo, String> libraryIssueDao = null;
	private Dao<CustomShelfInfo, String> customShelfDao = null;
	private Dao<DownloadQueueCacheInfo, String> downloadQueueCacheDao = null;

	/**
	 * The database name picks the file; LibraryIssueCache passes its user key here, so each key
	 * gets its own set of tables.
	 */
	public LibraryDatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}

	/**
	 * If getDao throws, the error is printed and null is returned; the field stays null, so the
	 * next call tries again.
	 */
	public Dao<CustomShelfInfo, String> getCustomShelfDao() {
		if (customShelfDao == null) {
			try {
				customShelfDao = getDao(CustomShelfInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return customShelfDao;
	}

    public Dao<DownloadQueueCacheInfo, String> getDownloadQueueCacheDao() {
        if (downloadQueueCacheDao == null) {
            try {
                downloadQueueCacheDao = getDao(DownloadQueueCacheInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return downloadQueueCacheDao;
    }

	public Dao<LibraryIssueInfo, String> getLibraryIssueDao() {
		if (libraryIssueDao == null) {
			try {
				libraryIssueDao = getDao(LibraryIssueInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return libraryIssueDao;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// A platform SQLException stops creation with a RuntimeException, while an ORMLite
		// SQLException is only printed; in both cases the tables after the failing one are not
		// created.
		try {
			TableUtils.createTable(connectionSource, LibraryIssueInfo.class);
			TableUtils.createTable(connectionSource, CustomShelfInfo.class);
            TableUtils.createTable(connectionSource, DownloadQueueCacheInfo.class);
		} catch (android.database.SQLException sqlE) {
			TaggedLog.error(LibraryDatabaseHelper.class.getName(), "Can't create database", sqlE);
			throw new RuntimeException(sqlE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		TaggedLog.info(LibraryDatabaseHelper.class.getName(), "onUpgrade");
		try {
			// The true flag ignores drop errors, so a missing table does not stop the other tables
			// from being dropped.
			TableUtils.dropTable(connectionSource, LibraryIssueInfo.class, true);
			TableUtils.dropTable(connectionSource, CustomShelfInfo.class, true);
            TableUtils.dropTable(connectionSource, DownloadQueueCacheInfo.class, true);
		} catch (SQLException e) {
			TaggedLog.error(LibraryDatabaseHelper.class.getName(), "Can't drop databases", e);
			e.printStackTrace();
		}

		// after we drop the old databases, we create the new ones
		onCreate(database, connectionSource);
	}
}
