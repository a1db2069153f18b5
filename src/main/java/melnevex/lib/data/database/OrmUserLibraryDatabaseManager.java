/*
 * Stores a user's library on the device through OrmLite DAOs from OrmDatabaseHelper, in three
 * tables: owned items (UserLibraryInfo), custom shelves (UserMatchingLibraryInfo) and shelf
 * memberships (CollectionDetailInfo). One static instance is bound to a database name, and
 * getInstance replaces it when that name changes; every query then goes through the helper built
 * at that point. Shelf edits are made locally and tagged with a Status such as MustAddToServer,
 * MustDeleteToServer, MustRenameToServer or MustDeleteShelfToServer. The unsync and status queries
 * later collect those rows, and updateMatchingLibraryInfosFromServer replaces both shelf tables
 * with server data marked Normal. SQL errors are printed and turned into empty lists, null or
 * false rather than thrown.
 */
package melnevex.lib.data.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.BaseLoader;
import melnevex.lib.DisplayUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionDetailInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.utils.DateUtils2;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo.Status;

import org.springframework.util.CollectionUtils;

public class OrmUserLibraryDatabaseManager {
	/**
	 * Static and shared by every instance; each getInstance or init call replaces it, and entity
	 * save and delete calls receive it.
	 */
	private static Context mContext; 
	private static OrmUserLibraryDatabaseManager instance;
	/**
	 * Static name of the open database; getInstance compares against it to decide whether to
	 * rebuild, and most entity saves pass it on.
	 */
	private static String DATABASE_NAME = "d";
	/**
	 * Opened once per instance in the Context constructor; getHelper returns it for every DAO
	 * lookup.
	 */
	private OrmDatabaseHelper helper;

	/**
	 * Construction without a Context is refused; instances come only from the private Context
	 * constructor, reached through getInstance or init.
	 */
	private OrmUserLibraryDatabaseManager() {
		throw new AssertionError();
	}

	/**
	 * Returns codes stored locally but missing from newItems, which
	 * updateUserLibraryInfosFromServer then deletes. The difference is taken only when the local
	 * count exceeds the server count: local A,B,C against server A,B gives [C], while local A,B
	 * against server A,C gives an empty list because the sizes are equal.
	 */
	private List<String> compareDifferentData(Collection<GetMagazineLibraryInfo> newItems) {
		List<String> list = new ArrayList<String>();
		List<String> dbItems = new ArrayList<String>();

		for (GetMagazineLibraryInfo item : newItems) {
			dbItems.add(item.getCode());
		}

		List<String> differenceItems = new ArrayList<String>();
		list.addAll(getAllUserLibraryIssueCodes());
		if (list.size() > dbItems.size()) {
			list.removeAll(dbItems);
			differenceItems.addAll(list);
		}

		return differenceItems;
	}

	/**
	 * mContext takes the given context on every call. The singleton is rebuilt only on first use
	 * or when databaseName differs from the current name, and during a rebuild a null context
	 * falls back to the AppConfig context. Example: getInstance(ctx, "a") then getInstance(ctx,
	 * "b") opens a new helper for "b", while a second call with "b" returns the same instance.
	 */
	public static OrmUserLibraryDatabaseManager getInstance(Context context,String databaseName) {
		mContext = context;
		// A null databaseName also counts as a change, because equals(null) is false.
		boolean isChanged = !DATABASE_NAME.equals(databaseName);
		if(instance == null || isChanged) {
			if(mContext == null) {
				mContext = AppConfig.getInstance().getContext();
			}		
			else
				mContext = context;
			DATABASE_NAME = databaseName;
			instance = new OrmUserLibraryDatabaseManager(mContext);
		}
		
		return instance;
	}
	
	/**
	 * Lists the formats the stored item flags as available, in PDF, Epub, IXVAVEL order; a null
	 * item gives an empty list. updateUserLibraryInfosFromServer compares only the sizes of two
	 * such lists.
	 */
	private List<ContentFormat2> getSupportFormats(UserLibraryInfo userLibraryInfo) {

		List<ContentFormat2> supportFormats = new ArrayList<ContentFormat2>();
		if (userLibraryInfo != null) {
			if (userLibraryInfo.isPDFFormat()) {
				supportFormats.add(ContentFormat2.PDF);
			}

			if (userLibraryInfo.isEpubFormat()) {
				supportFormats.add(ContentFormat2.Epub);

			}

			if (userLibraryInfo.isIxvavelFormat()) {
				supportFormats.add(ContentFormat2.IXVAVEL);
			}

		}

		return supportFormats;
	}

	/**
	 * Reserved names of the built-in shelves, compared ignoring case, so "books" and "BOOKS" are
	 * both rejected by addShelf and renameShelf.
	 */
	private boolean isForbiddenShelfName(String name) {
		List<String> forbiddenShelfs = new ArrayList<String>();
		forbiddenShelfs.add("Newspapers");
		forbiddenShelfs.add("Books");
		forbiddenShelfs.add("Magazines");
		forbiddenShelfs.add("Audios");
		forbiddenShelfs.add("All");

		for (String item : forbiddenShelfs) {
			if (item.equalsIgnoreCase(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Column names used by the query and update builders; each must match a column of the mapped
	 * entity, or the builder call throws SQLException.
	 */
	private static String COLUMN_ISSUECODE = "issueCode";
	private static String COLUMN_IS_SAMPLE = "isSample";
	private static String COLUMN_ITEM_TYPE = "itemType";
	private static String COLUMN_MAGAZINE_NAME = "magazineName";
	private static String COLUMN_PURCHASE_DATE = "purchaseDate";
	public static String COLUMN_SHELF_NAME = "shelfName";
	private static String COLUMN_IS_REMOVE = "isRemove";
	private static String COLUMN_ISSUE_DATE = "issueDate";
	private static String COLUMN_IS_MATURE_CONTENT = "isMatureContent";
	private static String COLUMN_RECENT_READ_DATE = "recentReadDate";
	private static String COLUMN_MUST_UPDATE_TO_SERVER = "mustUpdateToServer";
	private static String COLUMN_ID_FROM_SERVER = "idFromServer";
	private static String COLUMN_STATUS = "status";
	private static String COLUMN_OLDSHELF_NAME = "oldShelfName";
	private static String COLUMN_TIME_STAMP = "timeStamp";
	private static String COLUMN_SYN_TIME_UTC = "syncTimeUtc";
	private static String COLUMN_BOOKCODE = "bookCode";
	private static String COLUMN_MAGAZINE_CODE = "magazineCode";
	private static String COLUMN_COLLECTION_ID = "collectionId";
	private static String COLUMN_DOWNLOADQ_PROGRESS = "downloadQueueProgress";
	private static String COLUMN_DOWNLOADQ_TIMESTAMP = "downloadQueueTimeStamp";
	private static String COLUMN_DOWNLOADQ_STATUS = "downloadQueueStatus";
	private static String COLUMN_BOOK_SERIES_NAME = "bookSeriesName";

	// shelf names are stored in lower case
	public boolean addShelf(String shelfname) {
		// A null shelfname throws here, before any database work.
		String name = shelfname.toLowerCase();
		if (isForbiddenShelfName(name)) {
			return false;
		}

		// Rows of this shelf that were marked for deletion are revived to Normal and saved back;
		// when any row is revived, no new shelf row is created.
		List<UserMatchingLibraryInfo> items = getMatchingLibraryInfos(name,
				null);
		boolean revived = false;
		if (items != null) {
			for (UserMatchingLibraryInfo item : items) {
				if (item.getStatus() == Status.MustDeleteShelfToServer) {
					item.setStatus(Status.Normal);
					item.setSyncTimeUtc(DateUtils2.getCurrentUtcTime());
					item.createOrUpdateToDatabase(mContext, DATABASE_NAME);
					revived = true;
				}
			}
		}
		if (revived) {
			return true;
		}

		// A new shelf is written as MustAddToServer with no memberships. Its sort index is the
		// negated count of visible shelves, so with three shelves not marked
		// MustDeleteShelfToServer it gets -3.
		int userId = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
		int sortIndex = -getUserLibraryMatchingInfos().size();
		ArrayList<CollectionDetailInfo> collectionDetailInfoses = new ArrayList<CollectionDetailInfo>();
		UserMatchingLibraryInfo shelfItem = new UserMatchingLibraryInfo(userId,
				sortIndex, DateUtils2.getCurrentUtcTime(), Status.MustAddToServer, name, 0,
				collectionDetailInfoses);
		// This save targets the database named by the user's id text, and its success is the
		// method's result.
		return shelfItem.createOrUpdateToDatabase(mContext,
				UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserIdText());

	}

	/**
	 * Resets every item's download-queue columns in one UPDATE that has no where clause: progress
	 * 0, status None and the fixed default timestamp. Afterwards getCacheDownloadQueue returns
	 * nothing, since it skips status None.
	 */
	public void clearAllDownloadQueue() {
		Dao<UserLibraryInfo, String> dao = getHelper().getUserLibraryInfoDao();
		try {
			UpdateBuilder<UserLibraryInfo, String> updateb = dao
					.updateBuilder();
			updateb.updateColumnValue(COLUMN_DOWNLOADQ_PROGRESS, 0);
			updateb.updateColumnValue(COLUMN_DOWNLOADQ_STATUS,
					DownloadQueueStatus.None.getValue());
			updateb.updateColumnValue(COLUMN_DOWNLOADQ_TIMESTAMP,
					"2010-03-01T00:00:00Z");
			updateb.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the item to a shelf: the shelf is marked MustAddToServer, any existing membership for
	 * the same shelf and code is removed, and a new MustAddToServer membership is created. If the
	 * shelf does not exist, getMatchingLibraryInfo returns null, setStatus throws, the catch
	 * prints it and false is returned.
	 */
	public boolean copyCustomShelfBook(UserLibraryInfo userLibraryInfo,
			String shelfName) {
		String shelfNameTarget = shelfName.toLowerCase();
		try {
			CollectionDetailInfo instanceSource = getCollectionDetailInfo(
					shelfNameTarget, userLibraryInfo.getIssueCode());
			UserMatchingLibraryInfo shelfItemTarget = getMatchingLibraryInfo(shelfNameTarget);

			shelfItemTarget.setStatus(Status.MustAddToServer);
			shelfItemTarget.setSyncTimeUtc(DateUtils2.getCurrentUtcTime());
			shelfItemTarget.createOrUpdateToDatabase(mContext, DATABASE_NAME);

			if (instanceSource != null) {
				// Deleting first leaves at most one membership for this code in the shelf,
				// carrying a fresh sync time.
				instanceSource.deleteFromDatabase(mContext, DATABASE_NAME);
			}

			instanceSource = new CollectionDetailInfo(shelfItemTarget,
					userLibraryInfo.getIssueCode(), DateUtils2.getCurrentUtcTime(),
					Status.MustAddToServer, shelfNameTarget);

			Dao.CreateOrUpdateStatus status = getHelper()
					.getCollectionDetailInfoDao().createOrUpdate(instanceSource);
			return (status.isCreated() || status.isUpdated());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A shelf that is still MustAddToServer is deleted locally together with its memberships.
	 * Every other row with that name is kept and marked MustDeleteShelfToServer, which hides it
	 * from getUserLibraryMatchingInfos until a sync removes it. The result is true unless the SQL
	 * work throws.
	 */
	public boolean deleteShelf(String shelfname) {
		String oldcollectionName = shelfname.toLowerCase();

		UpdateBuilder<UserMatchingLibraryInfo, String> updateb = getHelper()
				.getUserLibraryMatchingInfoDao().updateBuilder();

		List<UserMatchingLibraryInfo> items = getMatchingLibraryInfos(
				oldcollectionName, null);

		try {
			if (items != null) {
				for (UserMatchingLibraryInfo item : items) {
					if (item.getStatus() == Status.MustAddToServer) { // never sync to server
						item.deleteFromDatabase(mContext, DATABASE_NAME);

						List<CollectionDetailInfo> collectionDetailInfoList = item.getCollectionDetailInfoList();
						for (CollectionDetailInfo collectionDetailInfo : collectionDetailInfoList) {
							collectionDetailInfo
									.deleteFromDatabase(mContext, DATABASE_NAME);
						}
					}
				}
			}

			// Excluding MustAddToServer keeps this update off rows that the loop above has just
			// handled.
			updateb.where().eq(COLUMN_SHELF_NAME, oldcollectionName)
					.and()
					.not()
					.eq(COLUMN_STATUS,
							UserMatchingLibraryInfo.Status.MustAddToServer
									.getValue());
			updateb.updateColumnValue(COLUMN_STATUS,
					UserMatchingLibraryInfo.Status.MustDeleteShelfToServer
							.getValue());
			updateb.updateColumnValue(COLUMN_TIME_STAMP,
					DateUtils2.getCurrentUtcTime());
			updateb.update();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Every shelf row whose status is not Normal, that is, each pending add, delete, rename or
	 * shelf delete.
	 */
	public List<UserMatchingLibraryInfo> getAllUnsyncMatchingLibraryInfos() {
		List<UserMatchingLibraryInfo> items = new ArrayList<UserMatchingLibraryInfo>();
		try {
			items.addAll(getHelper()
					.getUserLibraryMatchingInfoDao()
					.queryBuilder()
					.where()
					.not()
					.eq(COLUMN_STATUS,
							UserMatchingLibraryInfo.Status.Normal.getValue())
					.query());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Items whose must-update flag is set, for example by restoreIfRemove.
	 */
	public List<UserLibraryInfo> getAllUnsyncUserLibraryInfos() {
		List<UserLibraryInfo> items = new ArrayList<UserLibraryInfo>();
		try {
			items.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
					.where().eq(COLUMN_MUST_UPDATE_TO_SERVER, true).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Items filtered by the removal flag and ordered by issue date, newest first. A true isMature
	 * means mature content is hidden: rows with the mature flag set are left out.
	 */
	public List<UserLibraryInfo> getAllUserLibraryInfoItems(boolean isRemove,
			boolean isMature) {
		List<UserLibraryInfo> items = new ArrayList<UserLibraryInfo>();
		try {
			if (isMature) {
				items.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
						.orderBy(COLUMN_ISSUE_DATE, false).where()
						.eq(COLUMN_IS_REMOVE, isRemove).and().not()
						.eq(COLUMN_IS_MATURE_CONTENT, true).query());

			} else {
				items.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
						.orderBy(COLUMN_ISSUE_DATE, false).where()
						.eq(COLUMN_IS_REMOVE, isRemove).query());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public Collection<? extends UserLibraryInfo> getAllUserLibraryInfos() {
		List<UserLibraryInfo> items = new ArrayList<UserLibraryInfo>(
				 );
		try {
			items.addAll(getHelper().getUserLibraryInfoDao().queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Only the issue code column is loaded, so the entities are read just for their codes; the
	 * codes come back in descending order.
	 */
	public List<String> getAllUserLibraryIssueCodes() {
		List<UserLibraryInfo> items = new ArrayList<UserLibraryInfo>(
				);
		List<String> codes = new ArrayList<String>();
		try {
			items.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
					.orderBy(COLUMN_ISSUECODE, false)
					.selectColumns(COLUMN_ISSUECODE).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		for (UserLibraryInfo item : items) {
			codes.add(item.getIssueCode());
		}

		return codes;
	}

	/**
	 * Items count as queued when their queue status is not None, and they come back oldest queue
	 * timestamp first; saveListCacheDownloadQueue spaces those timestamps so this order matches
	 * the saved list.
	 */
	public List<UserLibraryInfo> getCacheDownloadQueue() {
		List<UserLibraryInfo> list = new ArrayList<UserLibraryInfo>();
		try {
			list.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
					.orderBy(COLUMN_DOWNLOADQ_TIMESTAMP, true).where()
					.not()
					.eq(COLUMN_DOWNLOADQ_STATUS,
							DownloadQueueStatus.None.getValue()).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * First membership matching the shelf name and code, or null. The shelf name is compared as
	 * given, so callers lower-case it first.
	 */
	public CollectionDetailInfo getCollectionDetailInfo(
			String collectionName, String issueCode) {
		List<CollectionDetailInfo> items = new ArrayList<CollectionDetailInfo>();

		try {
			items.addAll(getHelper().getCollectionDetailInfoDao()
					.queryBuilder().where()
					.eq(COLUMN_SHELF_NAME, collectionName).and()
					.eq(COLUMN_BOOKCODE, issueCode).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (items.size() > 0) {
			return items.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns null rather than an empty list when nothing matches or when either argument is null.
	 */
	public List<CollectionDetailInfo> getCollectionDetailInfoByStatus(Status status,
			String collectionName) {
		List<CollectionDetailInfo> items = new ArrayList<CollectionDetailInfo>();

		if (status != null && collectionName != null) {
			try {
				items.addAll(getHelper().getCollectionDetailInfoDao()
						.queryBuilder().where()
						.eq(COLUMN_STATUS, status.getValue()).and()
						.eq(COLUMN_SHELF_NAME, collectionName).query());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (items.size() > 0) {
			return items;
		} else {
			return null;
		}
	}

	/**
	 * Builds one group per key, stored under that key. A key with no matching rows still gets a
	 * group, with an empty list and count 0, and a key that appears twice is queried again and
	 * replaces its first group.
	 */
	public HashMap<String, UserLibraryGroupItemInfo> getGroupUserLibraryInfos(
			List<String> groupName, boolean isMature, boolean isUnRead) {

		HashMap<String, UserLibraryGroupItemInfo> items = new HashMap<String, UserLibraryGroupItemInfo>();

		Dao<UserLibraryInfo, String> dao = getHelper().getUserLibraryInfoDao();

		// The where clause is built as not removed AND (code = key OR series = key), so removed
		// rows are excluded. Any extra mature or unread filters are chained after that.
		for (String key : groupName) {
			List<UserLibraryInfo> libraryInfos = new ArrayList<UserLibraryInfo>();
			try {
				QueryBuilder<UserLibraryInfo, String> builder = dao
						.queryBuilder();
				Where<UserLibraryInfo, String> where = builder.where();
				where.and(where.eq(COLUMN_IS_REMOVE, false),
						where.or(where.eq(COLUMN_MAGAZINE_CODE, key),
								where.eq(COLUMN_BOOK_SERIES_NAME, key)));

				// A true isMature hides mature items, as in getAllUserLibraryInfoItems.
				if (isMature) { // not show mature
					where.and().not()
							.eq(COLUMN_IS_MATURE_CONTENT, true);
				}

				// When isUnRead is true, only items whose recent read date differs from the fixed
				// default timestamp remain.
				if (isUnRead) {
					where.and()
							.not()
							.eq(COLUMN_RECENT_READ_DATE,
									"2010-03-01T00:00:00Z");
				}

				builder.setWhere(where);
				libraryInfos.addAll(builder.query());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			UserLibraryGroupItemInfo info = new UserLibraryGroupItemInfo();
			info.setGroupName(key);
			info.setUserLibraryInfos(libraryInfos);
			info.setIssuesCount(libraryInfos.size());
			items.put(key, info);
		}
		return items;
	}

	public OrmDatabaseHelper getHelper() {
		return helper;
	}

	/**
	 * Items that are not removed and share this magazine code.
	 */
	public List<UserLibraryInfo> getMagazineByHeadCode(String magazineCode) {
		List<UserLibraryInfo> list = new ArrayList<UserLibraryInfo>();
		try {
			list.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
					.where().eq(COLUMN_MAGAZINE_CODE, magazineCode).and()
					.eq(COLUMN_IS_REMOVE, false).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lower-cases the name, then returns the first shelf row with that name in any status, or
	 * null.
	 */
	public UserMatchingLibraryInfo getMatchingLibraryInfo(String collectionName) {
		String shelfName = collectionName.toLowerCase();

		List<UserMatchingLibraryInfo> items = new ArrayList<UserMatchingLibraryInfo>();

		try {
			items.addAll(getHelper().getUserLibraryMatchingInfoDao()
					.queryBuilder().where()
					.eq(COLUMN_SHELF_NAME, shelfName).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (items.size() > 0) {
			return items.get(0);
		} else {
			return null;
		}
	}

	/**
	 * A non-null status is excluded, not required: passing Normal returns every row of the shelf
	 * except the Normal ones. With no match the result is null, not an empty list.
	 */
	public List<UserMatchingLibraryInfo> getMatchingLibraryInfos(
			String collectionName, Status status) {
		String shelfName = collectionName.toLowerCase();

		List<UserMatchingLibraryInfo> items = new ArrayList<UserMatchingLibraryInfo>();

		try {
			if (status == null) {
				items.addAll(getHelper().getUserLibraryMatchingInfoDao()
						.queryBuilder().where()
						.eq(COLUMN_SHELF_NAME, shelfName).query());
			} else {
				items.addAll(getHelper()
						.getUserLibraryMatchingInfoDao().queryBuilder()
						.where().eq(COLUMN_SHELF_NAME, shelfName).and().not()
						.eq(COLUMN_STATUS, status.getValue()).query());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (items.size() > 0) {
			return items;
		} else {
			return null;
		}
	}

	public List<UserLibraryInfo> getSampleLibraryInfos() {
		List<UserLibraryInfo> items = new ArrayList<UserLibraryInfo>();

		try {
			items.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
					.where().eq(COLUMN_IS_SAMPLE, true).query());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Rows with exactly this status; a null status or no match gives null.
	 */
	public List<UserMatchingLibraryInfo> getUnMatchingLibraryInfosByStatus(
			Status status) {
		List<UserMatchingLibraryInfo> items = new ArrayList<UserMatchingLibraryInfo>();

		if (status != null) {
			try {
				items.addAll(getHelper().getUserLibraryMatchingInfoDao()
						.queryBuilder().where()
						.eq(COLUMN_STATUS, status.getValue()).query());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (items.size() > 0) {
			return items;
		} else {
			return null;
		}
	}

	/**
	 * Rows that record an old name and are still MustRenameToServer, as left by renameShelf.
	 */
	public List<UserMatchingLibraryInfo> getUnRenameMatchingLibraryInfos() {
		List<UserMatchingLibraryInfo> items = new ArrayList<UserMatchingLibraryInfo>();

		try {
			items.addAll(getHelper()
					.getUserLibraryMatchingInfoDao()
					.queryBuilder()
					.where()
					.isNotNull(COLUMN_OLDSHELF_NAME)
					.and()
					.eq(COLUMN_STATUS,
							UserMatchingLibraryInfo.Status.MustRenameToServer
									.getValue()).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Matches on the server id column; returns the first match or null.
	 */
	public UserLibraryInfo getUserLibraryInfo(int idForServer) {
		List<UserLibraryInfo> libraryInfos = new ArrayList<UserLibraryInfo>();

		try {
			libraryInfos.addAll(getHelper().getUserLibraryInfoDao()
					.queryBuilder().where()
					.eq(COLUMN_ID_FROM_SERVER, idForServer).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (libraryInfos.size() > 0) {
			return libraryInfos.get(0);
		} else {
			return null;
		}
	}

	/**
	 * The DAO id of this entity is the issue code. The result is null when no row exists, and also
	 * when the query throws.
	 */
	public UserLibraryInfo getUserLibraryInfoByIssueCode(String issueCode) {
		UserLibraryInfo userLibraryInfo = null;
		try {
			userLibraryInfo = getHelper().getUserLibraryInfoDao()
					.queryForId(issueCode);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userLibraryInfo;
	}

	/**
	 * Codes without a row are skipped, so the result can be shorter than the input. An SQL error
	 * ends the loop and returns what was found before it.
	 */
	public List<UserLibraryInfo> getUserLibraryInfosByIssueCode(
			Collection<? extends String> collection) {

		List<UserLibraryInfo> userLibraryInfos = new ArrayList<UserLibraryInfo>();

		try {
			Dao<UserLibraryInfo, String> dao = getHelper().getUserLibraryInfoDao();
			for (String issueCode : collection) {
				UserLibraryInfo userLibraryInfo = dao.queryForId(issueCode);
				if (userLibraryInfo != null) {
					userLibraryInfos.add(userLibraryInfo);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return userLibraryInfos;
	}

	/**
	 * Visible shelves: every row except those marked MustDeleteShelfToServer, sorted by name
	 * ascending. addShelf derives sort indexes from the size of this list.
	 */
	public List<UserMatchingLibraryInfo> getUserLibraryMatchingInfos() {
		List<UserMatchingLibraryInfo> items = new ArrayList<UserMatchingLibraryInfo>();
		try {

			items.addAll(getHelper()
					.getUserLibraryMatchingInfoDao().queryBuilder()
					.orderBy(COLUMN_SHELF_NAME, true).where().not()
					.eq(COLUMN_STATUS,
							Status.MustDeleteShelfToServer
									.getValue()).query());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return items;

	}

	public String getname() {
		return DATABASE_NAME;
	}

	/**
	 * Unlike getInstance, this creates the singleton only when none exists and keeps the current
	 * database name.
	 */
	public void init(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new OrmUserLibraryDatabaseManager(context);
		}
	}

	/**
	 * True when some row matches both the code and the sample flag; a query error is reported as
	 * not available.
	 */
	public boolean isAvailableOnLibrary(String bookCode, boolean isSample) {
		List<UserLibraryInfo> items = new ArrayList<UserLibraryInfo>();
		try {
			items.addAll(getHelper().getUserLibraryInfoDao().queryBuilder()
					.where().eq(COLUMN_ISSUECODE, bookCode).and()
					.eq(COLUMN_IS_SAMPLE, isSample).query());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return items.size() > 0;
	}

	/**
	 * Moves one book between shelves. Both shelves must exist, or false is returned at once; the
	 * source shelf is then marked MustDeleteToServer and the target MustAddToServer. The loop
	 * returns on its first membership row, and false is returned when the book is not in the
	 * source shelf or has a status other than Normal or MustAddToServer.
	 */
	public boolean moveCustomShelfBook(String srcShelfName, String bookCode,
			String toShelfName) {
		String shelfNameSource = srcShelfName.toLowerCase();
		String shelfNameTarget = toShelfName.toLowerCase();

		List<CollectionDetailInfo> items = new ArrayList<CollectionDetailInfo>();
		UserMatchingLibraryInfo shelfItemTarget = null;

		try {
			UserMatchingLibraryInfo shelfItemSource = getMatchingLibraryInfo(shelfNameSource);
			shelfItemTarget = getMatchingLibraryInfo(shelfNameTarget);

			if (shelfItemSource != null && shelfItemTarget != null) {
				// update for shelf source
				shelfItemSource.setStatus(Status.MustDeleteToServer);
				shelfItemSource.setSyncTimeUtc(DateUtils2.getCurrentUtcTime());
				shelfItemSource.createOrUpdateToDatabase(mContext,
						DATABASE_NAME);

				// update for shelf target
				shelfItemTarget.setStatus(Status.MustAddToServer);
				shelfItemTarget.setSyncTimeUtc(DateUtils2.getCurrentUtcTime());
				shelfItemTarget
						.createOrUpdateToDatabase(mContext, DATABASE_NAME);
				// get bookcode
				items.addAll(getHelper().getCollectionDetailInfoDao()
						.queryBuilder().where()
						.eq(COLUMN_SHELF_NAME, shelfNameSource).and()
						.eq(COLUMN_BOOKCODE, bookCode).query());
			} else {
				return false; // processing fail
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// cascade with collectiondetail table
		// to move personal shelf book to selection target
		for (CollectionDetailInfo item : items) {

			// Any existing target membership for the book is removed, so the move does not leave
			// two rows for it.
			CollectionDetailInfo instanceTarget = getCollectionDetailInfo(
					shelfNameTarget, bookCode);
			if (instanceTarget != null) {
				instanceTarget.deleteFromDatabase(mContext, DATABASE_NAME);
			}

			// A Normal membership is already on the server, so the row is kept and flagged
			// MustDeleteToServer, and a new MustAddToServer row is created for the target shelf.
			if (item.getStatus() == UserMatchingLibraryInfo.Status.Normal) {

				UpdateBuilder<CollectionDetailInfo, String> updateb = getHelper()
						.getCollectionDetailInfoDao().updateBuilder();
				try {
					updateb.where()
							.eq(COLUMN_BOOKCODE, item.getIssueCode())
							.and()
							.eq(COLUMN_STATUS,
									UserMatchingLibraryInfo.Status.Normal
											.getValue()).and()
							.eq(COLUMN_SHELF_NAME, shelfNameSource);
					updateb.updateColumnValue(COLUMN_STATUS,
							UserMatchingLibraryInfo.Status.MustDeleteToServer
									.getValue());
					updateb.updateColumnValue(COLUMN_SYN_TIME_UTC,
							DisplayUtils.getUtcNow());
					updateb.update();
				} catch (SQLException e) {
					e.printStackTrace();
					return false;
				}

				// new collectiondetail for move
				CollectionDetailInfo collectionDetailInfo = new CollectionDetailInfo(
						shelfItemTarget, bookCode,
						DisplayUtils.getUtcNow(),
						UserMatchingLibraryInfo.Status.MustAddToServer,
						shelfNameTarget);
				return collectionDetailInfo.createOrUpdateToDatabase(mContext,
						DATABASE_NAME);

			} else if (item.getStatus() == UserMatchingLibraryInfo.Status.MustAddToServer) {
				// move to target shelf
				item.setForeignUserMacthing(shelfItemTarget);
				// The server has not seen this row, so it is retargeted in place and keeps its
				// MustAddToServer status.
				item.setCollectionName(shelfNameTarget);
				item.setSyncTimeUtc(DisplayUtils.getUtcNow());
				return item.createOrUpdateToDatabase(mContext, DATABASE_NAME);
			}

		}

		return false;
	}

	/**
	 * Marks both the shelf and the membership MustDeleteToServer and saves them to the database
	 * named by the user's id text; true only when both saves succeed. A null item, an empty code,
	 * or a missing shelf or membership gives false and changes nothing.
	 */
	public boolean removeCustomShelfBook(String shelfName,
			UserLibraryInfo userLibraryInfo) {
		if (userLibraryInfo != null
				&& !TextUtils.isEmpty(userLibraryInfo.getIssueCode())) {
			String shelfNameTarget = shelfName.toLowerCase();
			CollectionDetailInfo collectionDetailInfo = getCollectionDetailInfo(
					shelfNameTarget, userLibraryInfo.getIssueCode());
			UserMatchingLibraryInfo userMatchingLibraryInfo = getMatchingLibraryInfo(shelfNameTarget);
			if (userMatchingLibraryInfo != null && collectionDetailInfo != null) {
				userMatchingLibraryInfo
						.setStatus(Status.MustDeleteToServer);
				userMatchingLibraryInfo.setSyncTimeUtc(DateUtils2.getCurrentUtcTime());
				collectionDetailInfo
						.setStatus(Status.MustDeleteToServer);
				collectionDetailInfo.setSyncTimeUtc(DateUtils2.getCurrentUtcTime());
				String masterDatabaseName = UserSessionManager.getInstance()
						.getUserSession().getAccount().getToken().getUserIdText();

				boolean result1 = userMatchingLibraryInfo
						.createOrUpdateToDatabase(mContext,
								masterDatabaseName);
				boolean result2 = collectionDetailInfo
						.createOrUpdateToDatabase(mContext,
								masterDatabaseName);

				if (result1 && result2) {
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * Deletes by the entity's id; true unless the DAO throws.
	 */
	public boolean removeUserLibraryInfoInDb(UserLibraryInfo libraryInfo) {
		try {
			getHelper().getUserLibraryInfoDao().delete(libraryInfo);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The forbidden-name check runs on the raw new name, before trimming and lower-casing. A shelf
	 * that is Normal and never renamed, or already MustRenameToServer, becomes MustRenameToServer;
	 * a MustAddToServer shelf just takes the new name. Rows in other states are left alone, and
	 * true is returned once both lookups succeed.
	 */
	public boolean renameShelf(String oldcollectionName, String newcollectionName) {
		if (isForbiddenShelfName(newcollectionName)) {
			return false;
		}

		List<UserMatchingLibraryInfo> items = new ArrayList<UserMatchingLibraryInfo>();
		List<CollectionDetailInfo> collectionDetailInfoses = new ArrayList<CollectionDetailInfo>();

		String newCollectionNameSave = newcollectionName.trim().toLowerCase();
		String oldcollectionNameSave = oldcollectionName.toLowerCase();

		try {
			// get matching for change
			items.addAll(getHelper().getUserLibraryMatchingInfoDao()
					.queryBuilder().where()
					.eq(COLUMN_SHELF_NAME, oldcollectionNameSave).query());

			// get collectionDetail for rename
			collectionDetailInfoses.addAll(getHelper()
					.getCollectionDetailInfoDao().queryBuilder().where()
					.eq(COLUMN_SHELF_NAME, oldcollectionNameSave).query());

		} catch (SQLException e) {
			e.printStackTrace();
			return false; // cannot get all matchingItems by oldCollectionName
		}

		for (UserMatchingLibraryInfo item : items) {
			if ((item.getStatus() == UserMatchingLibraryInfo.Status.Normal && item
					.getOldShelfName() == null)
					|| (item.getStatus() == UserMatchingLibraryInfo.Status.MustRenameToServer)) {
				// Only the first old name is kept, so renaming a to b and then b to c still
				// records a.
				if (item.getOldShelfName() == null) {
					item.setOldShelfName(oldcollectionNameSave);
				}
				item.setShelfName(newCollectionNameSave);
				item.setStatus(Status.MustRenameToServer);
				item.setSyncTimeUtc(DateUtils2.getCurrentUtcTime());

				// save to db
				item.createOrUpdateToDatabase(mContext, DATABASE_NAME);

				// sync to cascade with item table
				for (CollectionDetailInfo itemCDInfo : collectionDetailInfoses) {
					// Membership rows take the new shelf name and keep their own status; this runs
					// once for each qualifying shelf row.
					itemCDInfo.setCollectionName(newCollectionNameSave);
					itemCDInfo.createOrUpdateToDatabase(mContext,
							DATABASE_NAME);
				}

			} else if (item.getStatus() == UserMatchingLibraryInfo.Status.MustAddToServer) { // re-process
																								// for
																								// uncreated
																								// case
				item.setShelfName(newCollectionNameSave);
				item.setSyncTimeUtc(DateUtils2.getCurrentUtcTime());
				// save to db
				item.createOrUpdateToDatabase(mContext, DATABASE_NAME);

				// sync to cascade with item table
				for (CollectionDetailInfo itemCDInfo : collectionDetailInfoses) {
					itemCDInfo.setCollectionName(newCollectionNameSave);
					itemCDInfo.createOrUpdateToDatabase(mContext,
							DATABASE_NAME);
				}
			}
		}

		return true;
	}

	/**
	 * If a non-removed row exists, the listener's onShow is called and nothing changes. Otherwise
	 * the removed row is restored, flagged for upload and timestamped before onHide is called. A
	 * code with no row at all still reaches onHide, after an update that matches nothing.
	 */
	public void restoreIfRemove(String issueCode, PanelListener listener) {
		Dao<UserLibraryInfo, String> dao = getHelper().getUserLibraryInfoDao();
		try {
			List<UserLibraryInfo> list = dao.queryBuilder().where()
					.eq(COLUMN_ISSUECODE, issueCode).and()
					.eq(COLUMN_IS_REMOVE, false).query();

			if (list.size() > 0) {
				listener.onShow();
			} else {
				UpdateBuilder<UserLibraryInfo, String> updatebuilder = dao
						.updateBuilder();
				updatebuilder.where().eq(COLUMN_ISSUECODE, issueCode).and()
						.eq(COLUMN_IS_REMOVE, true);
				updatebuilder.updateColumnValue(COLUMN_IS_REMOVE, false);
				updatebuilder.updateColumnValue(
						COLUMN_MUST_UPDATE_TO_SERVER, true);
				updatebuilder.updateColumnValue(COLUMN_TIME_STAMP,
						DateUtils2.getCurrentUtcTime());
				updatebuilder.update();
				listener.onHide();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes queue state for each loader whose issue info has a code. The i-th item gets now plus
	 * i seconds, so three items get now, now+1s and now+2s, and getCacheDownloadQueue returns them
	 * in list order. An SQL error skips only that item.
	 */
	public void saveListCacheDownloadQueue(List<BaseLoader> issues,
			DownloadQueueStatus status) {
		if (issues.size() == 0)
			return;

		Dao<UserLibraryInfo, String> dao = getHelper().getUserLibraryInfoDao();
		for (int i = 0; i < issues.size(); i++) {
			BaseLoader item = issues.get(i);
			IssueInfo info = item.getIssueInfo();
			if (info != null) {
				if (info.getIssueCode() != null) {
					try {
						UpdateBuilder<UserLibraryInfo, String> updateb = dao
								.updateBuilder();
						updateb.where().eq(COLUMN_ISSUECODE,
								info.getIssueCode());
						updateb.updateColumnValue(
								COLUMN_DOWNLOADQ_PROGRESS,
								info.getCurrentContentPercent());
						updateb.updateColumnValue(
								COLUMN_DOWNLOADQ_STATUS, status.getValue());
						// one second apart per position to keep the queue order
						updateb.updateColumnValue(
								COLUMN_DOWNLOADQ_TIMESTAMP,
								DisplayUtils.getUtcNowPlus(i * 1000L));

						updateb.update();
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
			}

		}
	}

	public boolean saveUserLibraryInfoInDb(UserLibraryInfo libraryInfo) {
		try {
			// The revision is set to -1 on every save, overwriting the caller's value.
			libraryInfo.setContentRevision(-1);
			getHelper().getUserLibraryInfoDao().createOrUpdate(libraryInfo);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Unlisted content types leave type empty, so no item-type filter is added. The name is
	 * matched anywhere in the magazine name, removed items are always excluded, and results are
	 * sorted by name, then newest purchase first.
	 */
	public List<UserLibraryInfo> searchLibraryInfoByName(String name,
			ContentType contentType, boolean excludeMatureContent) {

		List<UserLibraryInfo> libraryInfos = new ArrayList<UserLibraryInfo>();
		String type = "";

		if (contentType == ContentType.AUDIO) {
			type = "Audio";
		} else if (contentType == ContentType.BOOK) {
			type = "Book";
		} else if (contentType == ContentType.MAGAZINE) {
			type = "Magazine";
		} else if (contentType == ContentType.DISNEYBOOK) {
			type = "Disney";
		} else if (contentType == ContentType.SKILLLANE) {
			type = "Skilllane";
		} 

		try {
			QueryBuilder<UserLibraryInfo, String> builder = getHelper()
					.getUserLibraryInfoDao().queryBuilder();
			Where<UserLibraryInfo, String> where = builder.where();

			where.like(COLUMN_MAGAZINE_NAME, "%" + name + "%");

			if (!TextUtils.isEmpty(type)) {
				where.and().eq(COLUMN_ITEM_TYPE, type);
			}

			if (excludeMatureContent) {
				where.and().eq(COLUMN_IS_MATURE_CONTENT, false);
			}

			where.and().eq(COLUMN_IS_REMOVE, false);

			builder.orderBy(COLUMN_MAGAZINE_NAME, true).orderBy(
					COLUMN_PURCHASE_DATE, false);
			builder.setWhere(where);

			libraryInfos.addAll(builder.query());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return libraryInfos;
	}

	/**
	 * Changes the shared static name only; the open helper stays on the name it was built with,
	 * while entity saves that pass DATABASE_NAME use the new one.
	 */
	public void setName(String name) {
		this.DATABASE_NAME = name;
	}

	/**
	 * Server data replaces local shelf state: both tables are emptied first, dropping any pending
	 * local edits, and then each shelf is saved as Normal with its memberships renamed to match it
	 * and linked to it. A null list leaves the tables untouched; an error partway through leaves
	 * them partly filled.
	 */
	public void updateMatchingLibraryInfosFromServer(
			List<UserMatchingLibraryInfo> newitems) {
		if (newitems != null) {
			List<UserMatchingLibraryInfo> hardCopy = new ArrayList<UserMatchingLibraryInfo>(
					newitems);

			try {
				getHelper().getUserLibraryMatchingInfoDao()
						.deleteBuilder().delete();
				getHelper().getCollectionDetailInfoDao()
						.deleteBuilder().delete();

				for (UserMatchingLibraryInfo item : hardCopy) {
					// manage collectionDetail item
					List<CollectionDetailInfo> collectionDetailInfos = item
							.getCollectionDetailInfoList();
					for (CollectionDetailInfo collectionDetailInfo : collectionDetailInfos) {
						collectionDetailInfo.setCollectionName(item.getShelfName()); // reset
																						// name
						collectionDetailInfo.setForeignUserMacthing(item);
						// save to db
						getHelper().getCollectionDetailInfoDao()
								.createOrUpdate(collectionDetailInfo);
					}

					item.setStatus(Status.Normal);
					// save to db
					item.createOrUpdateToDatabase(mContext, DATABASE_NAME);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean updateReadedUserLibraryInfo(String issueCode, String datetime) {

		try {
			UpdateBuilder<UserLibraryInfo, String> builder = getHelper()
					.getUserLibraryInfoDao().updateBuilder();

			builder.where().eq(COLUMN_ISSUECODE, issueCode);
			builder.updateColumnValue(COLUMN_RECENT_READ_DATE, datetime);
			builder.update();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Merges server items into local rows. New codes are created with an active format chosen by
	 * manageActiveFormat. Existing rows are updated but keep the local read date unless it is the
	 * default, the local active format unless the number of supported formats changed, and the old
	 * revision as worked out below. Finally, local codes missing from magazineInfoMap are deleted,
	 * samples excepted, together with audio user data and stored files.
	 */
	public void updateUserLibraryInfosFromServer(List<UserLibraryInfo> newItems,
			androidx.collection.ArrayMap<String, GetMagazineLibraryInfo> magazineInfoMap) {
		if (newItems != null) {

			List<UserLibraryInfo> hardCopyToDelete = new ArrayList<UserLibraryInfo>(
					newItems);

			for (UserLibraryInfo item : hardCopyToDelete) {
				UserLibraryInfo userLibraryInfo;
				try {
					userLibraryInfo = getHelper()
							.getUserLibraryInfoDao().queryForId(
									item.getIssueCode());

					if (userLibraryInfo == null) { // just save data server =>
													// local
						if (item.getContentRevision() == -404 || item.getOldContentRevision() == -404)
						{
							// A -404 in either revision sets the old revision equal to the current
							// one.
							item.setOldContentRevision(item.getContentRevision()) ;
						}
						
						manageActiveFormat(item, magazineInfoMap.get(item.getIssueCode()));

						getHelper().getUserLibraryInfoDao().create(item);
						continue;
					}

					
					
					
					// A -404 in either revision of the stored row makes the old revision equal the
					// item's current one; otherwise the stored old revision is carried over.
					if(userLibraryInfo.getContentRevision() == -404 
							|| userLibraryInfo.getOldContentRevision() == -404)
					{
						item.setOldContentRevision(item.getContentRevision()); // force refresh update action
					}else
					{
						item.setOldContentRevision( userLibraryInfo.getOldContentRevision());
					}
					 
					
					if (userLibraryInfo.getRecentReadDate() != null
							&& !userLibraryInfo.getRecentReadDate().equals(
									"2010-03-01T00:00:00Z"))
						item.setRecentReadDate(userLibraryInfo
								.getRecentReadDate());

					item.setActiveFormat(userLibraryInfo.getActiveFormat()); // keep
																				// old
																				// data
																				// somemetime
																				// it
																				// will
																				// override
																				// from
																				// server
					manageActiveFormat(item, magazineInfoMap.get(item.getIssueCode()));

					// Example: stored flags PDF only and new flags PDF and Epub give sizes 1 and
					// 2, so the active format is reset to NONE.
					if (getSupportFormats(userLibraryInfo).size() != getSupportFormats(
							item).size()) {
						item.setActiveFormat(ContentFormat2.NONE);
					}

					// update rather than create, since the lookup above found an existing row.
					getHelper().getUserLibraryInfoDao().update(item);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}

			// Deletion candidates are taken from the codes in magazineInfoMap, not from newItems.
			List<String> deleteItems = compareDifferentData(magazineInfoMap.values());
			if (deleteItems.size() > 0) {
				UserLibraryInfo userLibraryInfo;
				List usageItems = new ArrayList();

				for (String item : deleteItems) {
					try {
						userLibraryInfo = getHelper()
								.getUserLibraryInfoDao().queryForId(item);

						// Samples are kept even when the server no longer lists them.
						if (userLibraryInfo != null && !userLibraryInfo.isSample()) {
							if (userLibraryInfo.isAudioType()) {
								ObAudioUserData.find(
										UserSessionManager.getInstance()
												.getUserSession().getAccount()
												.getToken().getUserId(),
										userLibraryInfo.getAudioBookID(),
										mContext).delete(mContext);
							}

							// Storage entries are collected per item and deleted together in one
							// call after the loop.
							usageItems.addAll(userLibraryInfo
									.toUsageStorageItem(mContext));
							getHelper().getUserLibraryInfoDao().deleteById(item);
						}

					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				LibraryStorageManager.deleteUsageItems(usageItems, true);
			}
		}
	}

	/**
	 * Builds the server's format list from the magazine info in PDF, Epub, IXVAVEL order; a
	 * missing info or format object leaves it empty.
	 */
	private void manageActiveFormat(UserLibraryInfo userLibraryInfo, GetMagazineLibraryInfo magazineLibraryInfo) {
		List<ContentFormat2> supportFormats = new ArrayList<ContentFormat2>();
		if ((magazineLibraryInfo != null) && (magazineLibraryInfo.getContentFormats() != null)) {
			
			if (magazineLibraryInfo.getContentFormats().isSupportsPdf()) {
				supportFormats.add(ContentFormat2.PDF);
			}

			if (magazineLibraryInfo.getContentFormats().isSupportsEpub()) {
				supportFormats.add(ContentFormat2.Epub);
			}

			if (magazineLibraryInfo.getContentFormats().isSupportsIxvavel()) {
				supportFormats.add(ContentFormat2.IXVAVEL);
			}
		}
		
		// Only fills the active format when it is NONE; an existing choice is never overridden
		// here. If the server gives no formats, the item's own flags are tried in the order PDF,
		// Epub, Ixvavel, Audio. A server list of exactly one format wins. Two or more server
		// formats leave NONE, so the user must choose.
		if (userLibraryInfo.getActiveFormat() == ContentFormat2.NONE) { //  insufficient data , must set activeFromat manually
			if (CollectionUtils.isEmpty(supportFormats))
			{
				if (userLibraryInfo.isPDFFormat())
				{
					userLibraryInfo.setActiveFormat(ContentFormat2.PDF) ; 
				}else if (userLibraryInfo.isEpubFormat())
				{
					userLibraryInfo.setActiveFormat(ContentFormat2.Epub) ; 
				}else if (userLibraryInfo.isIxvavelFormat())
				{
					userLibraryInfo.setActiveFormat(ContentFormat2.IXVAVEL) ; 
				}else if (userLibraryInfo.isAudioType())
				{
					userLibraryInfo.setActiveFormat(ContentFormat2.Audio);
				}else
				{
					userLibraryInfo.setActiveFormat(ContentFormat2.NONE); // not support format
				}
				
			}else
			{
				if (supportFormats.size() == 1) // data from server is sufficient, this is higher priority
				{
					userLibraryInfo.setActiveFormat(supportFormats.get(0));
				}
			}		
		}
	}

	/**
	 * Opens the helper under the current static name, which is why getInstance sets DATABASE_NAME
	 * before calling this.
	 */
	private OrmUserLibraryDatabaseManager(Context context) {
		mContext = context;
		helper = new OrmDatabaseHelper(context, DATABASE_NAME);
	}

	/**
	 * First row matching both the code and the removal flag, or null.
	 */
	public UserLibraryInfo getUserLibraryInfo(String issueCode, boolean isRemove) {
		List<UserLibraryInfo> libraryInfos = new ArrayList<UserLibraryInfo>();

		try {
			libraryInfos.addAll(getHelper().getUserLibraryInfoDao()
					.queryBuilder().where()
					.eq(COLUMN_ISSUECODE, issueCode).and()
					.eq(COLUMN_IS_REMOVE, isRemove).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (libraryInfos.size() > 0) {
			return libraryInfos.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Matches the code in any removal state; first row or null.
	 */
	public UserLibraryInfo getUserLibraryInfo(String issueCode) {
		List<UserLibraryInfo> libraryInfos = new ArrayList<UserLibraryInfo>();

		try {
			libraryInfos.addAll(getHelper().getUserLibraryInfoDao()
					.queryBuilder().where()
					.eq(COLUMN_ISSUECODE, issueCode).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (libraryInfos.size() > 0) {
			return libraryInfos.get(0);
		} else {
			return null;
		}
	}
}
