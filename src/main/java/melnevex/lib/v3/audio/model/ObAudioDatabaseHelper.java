/*
 * Opens the audio SQLite database with ORMLite and hands out one cached DAO per model class:
 * bookmarks, last-seen records, user data and chapter data. onCreate builds all four tables, and
 * onUpgrade steps an older schema up to DB_VERSION before calling the create path again. Model
 * classes reach these DAOs through ObAudioDatabaseManager.getHelper().
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ObAudioDatabaseHelper extends OrmLiteSqliteOpenHelper
{
	/**
	 * Bump this together with a new oldVersion block in onUpgrade; SQLite calls onUpgrade when the
	 * stored version is lower.
	 */
	private static final int DB_VERSION = 10;

	/**
	 * Each DAO is created on first request and reused afterwards.
	 */
	private Dao<ObAudioBookmark, Integer> mBookmarkDao;
	private Dao<ObAudioLastseen, Integer> mLastseenDao;

	private Dao<ObAudioUserData,Integer> mUserDataDao;
	private Dao<ObAudioChapterData,Integer> mChapterDataDao;
	
	// Constructor
	public ObAudioDatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory)
	{
		super(context, dbName, factory, DB_VERSION);
	}
	
	// Constructor
	public ObAudioDatabaseHelper(Context context, String dbName)
	{
		super(context, dbName, null, DB_VERSION);
	}
	
	// get bookmark DAO
	public Dao<ObAudioBookmark, Integer> getBookmarkDao()
	{
		// If getDao throws, the field stays null and null is returned, so the next call retries.
		if (mBookmarkDao == null)
		{
			try
			{
				mBookmarkDao = getDao(ObAudioBookmark.class);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return mBookmarkDao;
	}
	
	// get chapter data DAO
	public Dao getChapterDataDao()
	{
		// Returned as a raw Dao, so callers cast query results, as ObAudioChapterData.find does.
		if (mChapterDataDao == null)
		{
			try
			{
				mChapterDataDao = getDao(ObAudioChapterData.class);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return mChapterDataDao;
	}
	

	// get last seen DAO
	public Dao<ObAudioLastseen, Integer> getLastseenDao()
	{
		if (mLastseenDao == null)
		{
			try
			{
				mLastseenDao = getDao(ObAudioLastseen.class);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return mLastseenDao;
	}

	// get user data DAO
		public Dao<ObAudioUserData, Integer> getUserDataDao()
		{
			if (mUserDataDao == null)
			{
				try
				{
					mUserDataDao = getDao(ObAudioUserData.class);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			return mUserDataDao;
		}

	/**
	 * Creates the DAOs before the tables; exceptions, including a table that already exists, are
	 * printed and the remaining steps skipped.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSouce){
		try{
		    mBookmarkDao = DaoManager.createDao(connectionSouce, ObAudioBookmark.class);
		    mLastseenDao = DaoManager.createDao(connectionSouce, ObAudioLastseen.class);
			mUserDataDao = DaoManager.createDao(connectionSouce, ObAudioUserData.class);
			mChapterDataDao = DaoManager.createDao(connectionSouce, ObAudioChapterData.class);
            TableUtils.createTable(connectionSouce, ObAudioBookmark.class);
		    TableUtils.createTable(connectionSouce, ObAudioLastseen.class);
			TableUtils.createTable(connectionSouce, ObAudioUserData.class);
			TableUtils.createTable(connectionSouce, ObAudioChapterData.class);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks run in order and are cumulative: from version 8 both the 9 and 10 blocks run, adding
	 * recentReadDate and then permissionLevel.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,int oldVersion, int newVersion){	
		try{
		/*
		 * A. Update Tasks
		 */
			if(oldVersion < 6)
			{
				// Versions before 6 lose all tables; onCreate at the end recreates them.
				TableUtils.dropTable(connectionSource,ObAudioBookmark.class, true);
				TableUtils.dropTable(connectionSource,ObAudioLastseen.class, true);
				TableUtils.dropTable(connectionSource, ObAudioUserData.class, true);
				TableUtils.dropTable(connectionSource, ObAudioChapterData.class, true);
			}

			// Adds the revision columns that ObAudioChapterData.revision and old_revision map to.
			if(oldVersion < 7){
				String TABLE_NAME = "obaudiochapterdata";
				String NEW_COL_1 ="revision INTEGER";
				String NEW_COL_2 = "old_revision INTEGER";
				
				getChapterDataDao().executeRawNoArgs("ALTER TABLE '" + TABLE_NAME + "' " + "ADD COLUMN " + NEW_COL_1 + ";");
				getChapterDataDao().executeRawNoArgs("ALTER TABLE '" + TABLE_NAME + "' " + "ADD COLUMN " + NEW_COL_2 + ";");
			}

			// Column names here must match the ObAudioUserData fields they back.
			if(oldVersion < 8){
				String TABLE_NAME = "AudioUserData";
				String NEW_COL_1 ="timestamp STRING";
				String NEW_COL_2 = "must_update BOOLEAN";

				getUserDataDao().executeRawNoArgs("ALTER TABLE '" + TABLE_NAME + "' " + "ADD COLUMN " + NEW_COL_1 + ";");
				getUserDataDao().executeRawNoArgs("ALTER TABLE '" + TABLE_NAME + "' " + "ADD COLUMN " + NEW_COL_2 + ";");
			}

			if (oldVersion < 9) {
				String TABLE_NAME = "AudioUserData";
				String NEW_COL_1 ="recentReadDate STRING";

				getUserDataDao().executeRawNoArgs("ALTER TABLE '" + TABLE_NAME + "' " + "ADD COLUMN " + NEW_COL_1 + ";");
			}

			// Adds permissionLevel as an INTEGER column of AudioUserData.
			if (oldVersion < 10) {
				String TABLE_NAME = "AudioUserData";
				String NEW_COL_1  ="permissionLevel INTEGER";
				getUserDataDao().executeRawNoArgs("ALTER TABLE '" + TABLE_NAME + "' " + "ADD COLUMN " + NEW_COL_1 + ";");
			}

		}
		catch(SQLException e){
			e.printStackTrace();
		}
		// OrmLiteSqliteOpenHelper.onCreate(db) forwards to onCreate(db, connectionSource), which
		// creates any tables the drop above removed.
		onCreate(db);
	}

}
