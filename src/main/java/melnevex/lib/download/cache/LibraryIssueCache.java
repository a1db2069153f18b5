/*
 * Stores a user's library issues in a SQLite database and tracks each issue's place in the
 * download queue. getInstance rebuilds the shared instance whenever the session's user id differs
 * from the stored key, so the other methods work on that user's file. Issues from the server pass
 * through saveIssues and saveOrUpdateIssue, which merge the active reading format with any stored
 * row. Queue state lives in three download columns: saveDownloadQueue writes them,
 * getDownloadQueue reads them back in order and clearDownloadQueue resets them.
 */
package melnevex.lib.download.cache;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.DisplayUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import common.util.collection.CollectionUtils;

public class LibraryIssueCache {
	private static LibraryIssueCache instance;
	/**
	 * Holds the user id the current instance was opened with; getInstance compares it with the
	 * session's id to decide whether to rebuild.
	 */
	private static String cacheKey = "";

	private LibraryDatabaseHelper database;

	public LibraryIssueCache(Context context) {
		// The static key becomes the database name, so it must be set before construction, as
		// getInstance does.
		database = new LibraryDatabaseHelper(context, cacheKey);
	}

	private LibraryDatabaseHelper getDatabaseHelper() {
		return database;
	}

	/**
	 * Reads the user id from the session on every call, so a user switch replaces the instance. A
	 * null context falls back to the AppConfig context, and only when a new instance is built.
	 */
	public static LibraryIssueCache getInstance(Context context) {
		Context __mContext = context;
		String userKey = "" + UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId();
		boolean newKey = !cacheKey.equals(userKey);
		if (instance == null || newKey) {
			if (__mContext == null) {
				__mContext = AppConfig.getInstance().getContext();
			}
			cacheKey = userKey;
			instance = new LibraryIssueCache(__mContext);
		}
		return instance;
	}

	/**
	 * In saveOrUpdateIssue, sourceInfo is the stored row and destInfo the incoming one. An active
	 * format already set on destInfo is kept. Otherwise the result depends on how many format
	 * flags destInfo has: with PDF alone it becomes PDF, and with PDF and Epub it takes the stored
	 * row's active format.
	 */
	private void resolveActiveFormat(LibraryIssueInfo sourceInfo, LibraryIssueInfo destInfo) {
		List<ContentFormat2> contentFormats = new ArrayList<>();
		if (destInfo != null) {
			if (destInfo.isPDFFormat()) {
				contentFormats.add(ContentFormat2.PDF);
			}
			if (destInfo.isEpubFormat()) {
				contentFormats.add(ContentFormat2.Epub);
			}
			if (destInfo.isIxvavelFormat()) {
				contentFormats.add(ContentFormat2.IXVAVEL);
			}
		}
		if (destInfo.getActiveFormat() != ContentFormat2.NONE) {
			return;
		}

		// With no format flags, PDF takes priority over Epub, then Ixvavel, and audio content
		// falls back to Audio.
		if (CollectionUtils.isEmpty(contentFormats)) {
			if (sourceInfo.isPDFFormat()) {
				destInfo.setActiveFormat(ContentFormat2.PDF);
			} else if (sourceInfo.isEpubFormat()) {
				destInfo.setActiveFormat(ContentFormat2.Epub);
			} else if (sourceInfo.isIxvavelFormat()) {
				destInfo.setActiveFormat(ContentFormat2.IXVAVEL);
			} else if (sourceInfo.getContentType().equals(ContentType.AUDIO)) {
				destInfo.setActiveFormat(ContentFormat2.Audio);
			} else {
				destInfo.setActiveFormat(ContentFormat2.NONE);
			}
		} else if (contentFormats.size() == 1) {
			destInfo.setActiveFormat(contentFormats.get(0));
		} else {
			// With several formats available, the format chosen before the update is kept.
			destInfo.setActiveFormat(sourceInfo.getActiveFormat());
		}
	}

	/**
	 * The update has no where clause, so it resets every row; afterwards getDownloadQueue returns
	 * nothing, since it lists only rows whose status is not None.
	 */
	public void clearDownloadQueue() {
		TaggedLog.debug("LYu.DB.clear", "clearallDownloadQueue");
		Dao<LibraryIssueInfo, String> libraryDao = getDatabaseHelper().getLibraryIssueDao();

		try {
			UpdateBuilder<LibraryIssueInfo, String> updateBuilder = libraryDao.updateBuilder();
			updateBuilder.updateColumnValue("downloadQueueProgress", 0);
			updateBuilder.updateColumnValue("downloadQueueStatus", DownloadQueueStatus.None.getValue());
			updateBuilder.updateColumnValue("downloadQueueTimeStamp", "2010-03-01T00:00:00Z");
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void deleteIssues(List<LibraryIssueInfo> issues) {
		for (LibraryIssueInfo issue : issues) {
			deleteIssue(issue);
		}
	}

	public boolean deleteIssue(LibraryIssueInfo issue) {
		TaggedLog.debug("LYu.DB.delete", "delete" + issue.isPDFFormat());
		try {

			// deleteById returns the number of rows removed; zero means no row had this issue
			// code, and false is returned.
			if (database.getLibraryIssueDao().deleteById(issue.getIssueCode()) > 0) {

				TaggedLog.debug("ice.db.delete", " true");
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();

		}
		TaggedLog.debug("ice.db.delete", " false");
		return false;
	}

	public boolean deleteUserLibraryIssue(UserLibraryInfo issue) {
		TaggedLog.debug("LYu.DB.delete", "delete" + issue.isPDFFormat());
		try {

			if (database.getLibraryIssueDao().deleteById(issue.getIssueCode()) > 0) {

				TaggedLog.debug("ice.db.delete", " true");
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		TaggedLog.debug("ice.db.delete", " false");
		return false;
	}

	public List<LibraryIssueInfo> getAllIssues() {
		List<LibraryIssueInfo> allList = new ArrayList<LibraryIssueInfo>();

		try {
			allList = database.getLibraryIssueDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return allList;

	}

	public List<LibraryIssueInfo> getDownloadQueue() {
		TaggedLog.debug("LYu.DB.get.cache", "getCacheDownload");
		Dao<LibraryIssueInfo, String> libraryDao = getDatabaseHelper().getLibraryIssueDao();
		List<LibraryIssueInfo> queueItems = new ArrayList<LibraryIssueInfo>();
		try {
			// Ascending timestamp order gives back the queue order that saveDownloadQueue encoded
			// with its per-position offsets.
			queueItems.addAll(getDatabaseHelper().getLibraryIssueDao().queryBuilder().orderBy("downloadQueueTimeStamp", true).where().not().eq("downloadQueueStatus", DownloadQueueStatus.None.getValue()).query());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return queueItems;
	}

	public String getCacheKey() {
		return cacheKey;

	}

	/**
	 * A fromStatusExtra of -1 matches only fromStatusId; any other value matches rows whose column
	 * equals either value. columnName is put into the query unchanged.
	 */
	public List<LibraryIssueInfo> getIssuesByColumn(int fromStatusId, int fromStatusExtra, String columnName) {
		TaggedLog.debug("LYu.DB.get", "getALlLibrary" + fromStatusId + "extra " + fromStatusExtra + " targetCol" + columnName);
		List<LibraryIssueInfo> queueItems = new ArrayList<LibraryIssueInfo>();
		try {
			if (fromStatusExtra == -1) {
				queueItems.addAll(database.getLibraryIssueDao().queryBuilder().where().eq(columnName, fromStatusId).query());
			} else {
				queueItems.addAll(database.getLibraryIssueDao().queryBuilder().where().eq(columnName, fromStatusId).or().eq(columnName, fromStatusExtra).query());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return queueItems;
	}

	public List<LibraryIssueInfo> getIssuesByIds(Collection<? extends String> cacheIds) {
		List<LibraryIssueInfo> queueItems = new ArrayList<LibraryIssueInfo>();

		try {
			Dao<LibraryIssueInfo, String> libraryDao = getDatabaseHelper().getLibraryIssueDao();
			// Ids with no row are skipped; an SQLException ends the loop and returns the issues
			// found so far.
			for (String cacheId : cacheIds) {

				LibraryIssueInfo issue = libraryDao.queryForId(cacheId);
				if (issue != null) {
					queueItems.add(issue);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return queueItems;
	}

	public LibraryIssueInfo getIssueById(String cacheId) {
		LibraryIssueInfo issue = null;
		try {
			issue = database.getLibraryIssueDao().queryForId(cacheId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return issue;
	}

	public void saveDownloadQueue(List<IssueQueueItem> queue, DownloadQueueStatus status) {
		TaggedLog.debug("LYu.DB.save", "saveCacheDownload");
		if (queue.size() == 0) {
			return;
		}
		List<IssueQueueItem> downloadQueue = new ArrayList<IssueQueueItem>(queue);
		Dao<LibraryIssueInfo, String> libraryDao = getDatabaseHelper().getLibraryIssueDao();
		for (int i = 0; i < downloadQueue.size(); i++) {
			IssueInfo viewer = downloadQueue.get(i).getViewer().getIssueListener();
			// Entries without a viewer or an issue code are skipped but still use up their index
			// i, so the later timestamps keep their spacing.
			if (viewer != null && viewer.getIssueCode() != null) {
				try {
					UpdateBuilder<LibraryIssueInfo, String> updateBuilder = libraryDao.updateBuilder();
					updateBuilder.where().eq("code", viewer.getIssueCode());
					updateBuilder.updateColumnValue("downloadQueueProgress", viewer.getCurrentContentPercent());
					updateBuilder.updateColumnValue("downloadQueueStatus", status.getValue());
					// The offset grows by 1000 per position (0, 1000 and 2000 for the first three
					// entries), so the entries get distinct, rising timestamps in queue order.
					updateBuilder.updateColumnValue("downloadQueueTimeStamp", DisplayUtils.getTimeStampWithOffset(i * 1000L));
					updateBuilder.update();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Changes the key without rebuilding the instance; the next getInstance call rebuilds if the
	 * key no longer equals the session's user id.
	 */
	public void setCacheKey(String cacheKey) {
		LibraryIssueCache.cacheKey = cacheKey;
	}

	/**
	 * Synchronized, so the read followed by a create or update for one code cannot interleave with
	 * another call on this instance. An existing row is replaced in full by the incoming object
	 * after its active format has been resolved.
	 */
	public synchronized void saveOrUpdateIssue(LibraryIssueInfo issueInfoServ) {
		TaggedLog.debug("LYu.DB.update", "update" + issueInfoServ.isPDFFormat());

		try {
			String issueCode = issueInfoServ.getCode();
			LibraryIssueInfo issueInfoDB = database.getLibraryIssueDao().queryForId(issueCode);
			if (issueInfoServ.isShowInLibrary()) {
				// Format setup runs only for issues shown in the library, and it runs before
				// resolveActiveFormat reads the format flags.
				issueInfoServ.setupFormat();
			}
			boolean isCreate = issueInfoDB == null;
			if (isCreate) {
				TaggedLog.debug("ice.DB.update", "isCreate issueCodeServ = " + issueInfoServ.getCode());
				database.getLibraryIssueDao().create(issueInfoServ);
			} else {
				TaggedLog.debug("ice.DB.update", "update issueCodeServ = " + issueInfoServ.getCode() + " issueCodeDb = " + issueInfoDB.getCode());

				resolveActiveFormat(issueInfoDB, issueInfoServ);
				database.getLibraryIssueDao().update(issueInfoServ);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Audio issues use their audio id as the code. Any issue still without a code is skipped,
	 * because rows are looked up by code. A null list does nothing.
	 */
	public void saveIssues(List<LibraryIssueInfo> issues) {
		if (issues != null) {
			for (LibraryIssueInfo issueInfo : issues) {
				TaggedLog.debug("database", "Epub " + issueInfo.isEpubFormat() + "\nPDF " + issueInfo.isPDFFormat() + "\nIxvavel " + issueInfo.isIxvavelFormat());
				if (issueInfo.getContentType().equals(ContentType.AUDIO)) {

					issueInfo.setCode(String.valueOf(issueInfo.getAudioId()));
				}
				if (issueInfo.getCode() == null) {
					continue;

				}
				saveOrUpdateIssue(issueInfo);
			}
		}
	}
}
