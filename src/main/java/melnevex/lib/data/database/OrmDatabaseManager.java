/*
 * Wraps one OrmDatabaseHelper to read and write Library rows (OrmLib) and MagazineIssueInfo rows
 * through the helper's two DAOs. Reads look up a library row by id with getOneRowLibrary, where
 * the library id is the item type, and then let OrmLib filter that row's issues. Writes look up an
 * issue by its issue code and then create or update it. SQL errors are printed and swallowed, so
 * callers see null, an empty result or no change. The static instance and DATABASE_NAME are shared
 * by every object, so setName has to run before the first init or getInstance for the name to
 * reach the singleton's helper.
 */
package melnevex.lib.data.database;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class OrmDatabaseManager
{
	/**
	 * Reads library row 1 and keeps only book items whose remove flag equals removed.
	 */
	public List<MagazineIssueInfo> getListOfBookFromLib(boolean removed)
	{
		return getOneRowLibrary(1).getBookItems(removed);
	}

	/**
	 * Returns all book-type issues of library row 1, with their stored price and support-format
	 * strings parsed into objects.
	 */
	public List<MagazineIssueInfo> getListsOfBookFromLib()
	{
		return getOneRowLibrary(1).getBookItems();
	}

	public List<MagazineIssueInfo> getListOfMagFromLib(boolean removed)
	{
		return getOneRowLibrary(0).getMagItems(removed);
	}

	public List<MagazineIssueInfo> getListsOfMagazineFromLib()
	{
		return getOneRowLibrary(0).getMagItems();
	}

	/**
	 * The type doubles as the library row id. Unlike the getters above, this returns an empty list
	 * when no such row exists.
	 */
	public List<MagazineIssueInfo> getListFromLib(int magazineType, boolean removed)
	{
		List<MagazineIssueInfo> mags = new ArrayList<MagazineIssueInfo>();
		OrmLib library = getOneRowLibrary(magazineType);
		if (library != null) {
			if (magazineType == MagazineIssueInfo.TYPE_BOOK) {
				mags.addAll(library.getBookItems(removed));
			} else {
				mags.addAll(library.getMagItems(removed));
			}

		}
		return mags;
	}

	/**
	 * index is the Library primary key. The result is null when no row matches or the query
	 * throws.
	 */
	public OrmLib getOneRowLibrary(int index)
	{
		OrmLib orm = null;
		try {
			orm = getHelper().getLibDao().queryForId(index);
		} catch (SQLException e) {
			e.printStackTrace();
			return orm;
		}
		return orm;
	}

	/**
	 * Shared singleton, created lazily by init or getInstance.
	 */
	private static OrmDatabaseManager instance = null;
	private OrmDatabaseHelper helper;
	/**
	 * Static, so setName on any object changes the name that the private constructor reads later.
	 */
	private static String DATABASE_NAME = null;

	/**
	 * Reads DATABASE_NAME at construction time, so renaming afterwards does not affect a helper
	 * that already exists.
	 */
	private OrmDatabaseManager(Context context) {
		this.helper = new OrmDatabaseHelper(context, DATABASE_NAME);
	}

	/**
	 * Uses the app-wide context from AppConfig when the caller passes null.
	 */
	public OrmDatabaseManager(Context context, String name) {
		if (context == null) context = AppConfig.getInstance().getContext();
		this.helper = new OrmDatabaseHelper(context, name);
	}

	String mTAG = "OrmDatabaseManager";

	/**
	 * Both branches call deleteMagazineIssue, so every issue in lists is deleted whatever
	 * magazineType is.
	 */
	public void deleteFromServer(List<MagazineIssueInfo> lists, int magazineType)
	{
		if (magazineType == MagazineIssueInfo.TYPE_MAGAZINE)
			for (MagazineIssueInfo info : lists)
				deleteMagazineIssue(info);
		else
			for (MagazineIssueInfo info : lists)
				deleteMagazineIssue(info);
	}

	public void deleteMagazineIssue(MagazineIssueInfo info)
	{
		try {
			getHelper().getMagazineIssueInfoDao().delete(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteOrmLib(OrmLib lib)
	{
		try {
			getHelper().getLibDao().delete(lib);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if the query throws.
	 */
	public List<OrmLib> getAllLib()
	{
		List<OrmLib> list = null;
		try {
			list = getHelper().getLibDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses each row's price and support-format strings into objects. The result is null if the
	 * query throws.
	 */
	public List<MagazineIssueInfo> getAllMagazineIssueInfo()
	{
		List<MagazineIssueInfo> lists = null;
		try {
			lists = getHelper().getMagazineIssueInfoDao().queryForAll();
			for (MagazineIssueInfo info : lists) {
				info.parsePriceListToObject();
				info.parseStringListSupportToList();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lists;
	}

	public OrmDatabaseHelper getHelper()
	{
		return this.helper;
	}

	/**
	 * Returns the static singleton. Only the first call's context is used, and it is combined with
	 * the DATABASE_NAME current at that moment.
	 */
	public OrmDatabaseManager getInstance(Context context) {
		if (instance == null)
			instance = new OrmDatabaseManager(context);

		return instance;
	}

	/**
	 * Attaches info to lib and serializes its price object and support-format list into string
	 * fields, which are what the table stores.
	 */
	private void parseSupportFormat(OrmLib lib, MagazineIssueInfo info)
	{
		info.setOrmLib(lib);
		if (info.getPrices() != null) {
			JSONArray jArray = null;
			try {
				jArray = info.getPrices().parseToJson();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			info.setPricesListString(jArray.toString());
		}
		if (info.getListSupportFormat() != null) {
			info.setStringListSupportFormat(info.getListSupportFormat().toString());
		}
	}

	/**
	 * Uses magazineType as the library id. getUnsyncItems ignores its argument, so every issue of
	 * that library that needs a server update is returned, whatever its type.
	 */
	public List<MagazineIssueInfo> getUnsyncListFromLib(int magazineType)
	{
		OrmLib olib = getOneRowLibrary(magazineType);
		return olib.getUnsyncItems(magazineType);
	}

	public String getname()
	{
		return DATABASE_NAME;
	}

	public void init(Context context) {
		if (instance == null)
			instance = new OrmDatabaseManager(context);
	}

	/**
	 * Takes effect for the singleton only if it is called before the singleton is created.
	 */
	public void setName(String name)
	{
		DATABASE_NAME = name;
	}

	/**
	 * Applies the server's remove flag and content revision to issues that are already stored,
	 * keyed by issue code. A null or empty map, or a missing library row, leaves the database
	 * unchanged.
	 */
	public void updateMagazinesFromRequestByIssueCode(Map<String, GetMagazineLibraryInfo> magazines, int library)
	{
		if (magazines == null) return;
		if (magazines.isEmpty()) return;

		Set<String> keys = magazines.keySet();
		try
		{
			OrmLib lib = getHelper().getLibDao().queryForId(library);
			if (lib == null) {
				return;
			}
			for (String key : keys) {
				MagazineIssueInfo info = null;
				info = getHelper().getMagazineIssueInfoDao().queryForId(key);
				boolean isCreate = true;
				if (info != null) isCreate = false;

				// Unknown issue codes are skipped rather than created, so isCreate is false from
				// here on and the update branch runs.
				if (info == null) continue;
				boolean isRemove = ((GetMagazineLibraryInfo)magazines.get(key)).isRemove();
				info.setRemove(isRemove);


				// The old revision is overwritten only when either stored revision is -404.
				// Example: stored content -404, old 2, server 5 gives old 5 and content 5. Stored
				// content 3, old 2, server 5 gives old 2 and content 5.
				if ((info.getContentRevision() == -404) || (info.getOldContentRevision() == -404)) {
					info.setOldContentRevision(((GetMagazineLibraryInfo)magazines.get(key)).getContentRevision());
				}

				info.setContentRevision(((GetMagazineLibraryInfo)magazines.get(key)).getContentRevision());
				if (isCreate) {
					getHelper().getMagazineIssueInfoDao().create(info);
				} else
					getHelper().getMagazineIssueInfoDao().update(info);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload does nothing.
	 */
	public void updateMagLib(MagazineIssueInfo info)
	{
	}

	/**
	 * Creates or updates info, keyed by its issue code. The existence check runs before
	 * parseSupportFormat links info to lib, and lib is null when no row matches magType.
	 */
	public void updateMagLib(MagazineIssueInfo info, int magType) {
		try {
			OrmLib lib = this.helper.getLibDao().queryForId(magType);
			boolean isCreate = getHelper().getMagazineIssueInfoDao().queryForId(info.getMagazineIssueCode()) == null;
			parseSupportFormat(lib, info);
			if (isCreate)
				getHelper().getMagazineIssueInfoDao().create(info);
			else
				getHelper().getMagazineIssueInfoDao().update(info);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stamps each issue's type with the library id before saving, so the type stays consistent
	 * with the row it is attached to. A null list is ignored.
	 */
	public void updateMultiMagazine(List<MagazineIssueInfo> infos, int library)
	{
		if (infos != null) {
			for (MagazineIssueInfo info : infos) {
				info.setMagazineType(library);
				updateMagLib(info, library);
			}
		}
	}

	/**
	 * Returns null if no issue has that code or if the query throws.
	 */
	public MagazineIssueInfo getOneRowMagazine(String issueCode)
	{
		MagazineIssueInfo info = null;
		try {
			info = getHelper().getMagazineIssueInfoDao().queryForId(issueCode);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}
}
