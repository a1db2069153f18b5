/*
 * ORMLite entity for the Library table, where each row owns a foreign collection of
 * MagazineIssueInfo rows. Every getter walks that collection and filters it by type, remove flag,
 * timestamp or pending-sync status. Before returning a chosen issue, each getter calls
 * parsePriceListToObject and parseStringListSupportToList, so callers get parsed objects instead
 * of the stored strings.
 */
package melnevex.lib.data.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.DisplayUtils;

import app.support.TaggedLog;

@DatabaseTable(tableName="Library")
public class OrmLib
{
	/**
	 * Primary key assigned by code, not generated. The manager uses the item type as this id.
	 */
	@DatabaseField(id=true)
	private int id;

	/**
	 * Filled by ORMLite when the row is loaded. It stays null for an object built with either
	 * constructor until setMagIssueInfoItems is called.
	 */
	@ForeignCollectionField
	private ForeignCollection<MagazineIssueInfo> _itemsMagIssueInfo;

	/**
	 * No-argument constructor that ORMLite uses to build rows.
	 */
	public OrmLib()
	{
	}

	public List<MagazineIssueInfo> getBookItems()
	{
		List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
		for (MagazineIssueInfo info : this._itemsMagIssueInfo) {
			if (info.getMagazineType() == MagazineIssueInfo.TYPE_BOOK) {
				info.parsePriceListToObject();
				info.parseStringListSupportToList();
				list.add(info);
			}
		}
		return list;
	}

	public int getId()
	{
		return this.id;
	}

	public List<MagazineIssueInfo> getItems(int magazineType)
	{
		List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
		for (MagazineIssueInfo info : this._itemsMagIssueInfo) {
			if (info.getMagazineType() == magazineType) {
				info.parsePriceListToObject();
				info.parseStringListSupportToList();
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * An issue is kept if it has the given type and its parsed timestamp is later than the cutoff.
	 * If timeStamp fails to parse, the cutoff stays 0, so every issue of that type with a parsable
	 * timestamp passes.
	 */
	public List<MagazineIssueInfo> getItemsAfter(int magazineType, String timeStamp)
	{
		List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
		long time = 0L;
		try
		{
			time = DisplayUtils.parseTimestamp(timeStamp);
			TaggedLog.debug("String", time+"");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		for (MagazineIssueInfo info : this._itemsMagIssueInfo)
		{
			long infoTime = 0L;
			// An issue with no timestamp is skipped, and later issues are still
			// examined.
			if (info.getTimestamp() == null) continue;
			try {
				infoTime = DisplayUtils.parseTimestamp(info.getTimestamp());
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			}

			// An issue that matches the type, is newer than the cutoff, and also needs a server
			// update is added once.
			if (info.getMagazineType() == magazineType && (infoTime > time)) {
				info.parsePriceListToObject();
				info.parseStringListSupportToList();
				list.add(info);
			}

			// Otherwise, issues pending a server update are added whatever their type or time.
			else if (info.isMustUpdateToServer()) {
				info.parsePriceListToObject();
				info.parseStringListSupportToList();
				list.add(info);
			}
		}

		return list;
	}

	public List<MagazineIssueInfo> getMagItems()
	{
		List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
		for (MagazineIssueInfo info : this._itemsMagIssueInfo) {
			if (info.getMagazineType() == MagazineIssueInfo.TYPE_MAGAZINE) {
				info.parsePriceListToObject();
				info.parseStringListSupportToList();
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Parses every issue, including ones it does not return. magazineType is never read, so the
	 * only filter is isMustUpdateToServer.
	 */
	public List<MagazineIssueInfo> getUnsyncItems(int magazineType)
	{
		List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
		for (MagazineIssueInfo info : this._itemsMagIssueInfo) {
			info.parsePriceListToObject();
			info.parseStringListSupportToList();
			if (info.isMustUpdateToServer()) {
				list.add(info);
			}
		}
		return list;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setMagIssueInfoItems(ForeignCollection<MagazineIssueInfo> _items)
	{
		this._itemsMagIssueInfo = _items;
	}
	public OrmLib(int id) {
		this.id = id;
	}

	/**
	 * Uses the literal type 1.
	 */
	public List<MagazineIssueInfo> getBookItems(boolean isRemove)
	{
		return getItems(isRemove, 1);
	}

	/**
	 * Returns every issue in the collection, unfiltered.
	 */
	public List<MagazineIssueInfo> getItems()
	{
		List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
		for (MagazineIssueInfo info : this._itemsMagIssueInfo) {
			info.parsePriceListToObject();
			info.parseStringListSupportToList();
			list.add(info);
		}
		return list;
	}

	public List<MagazineIssueInfo> getMagItems(boolean isRemove)
	{
		return getItems(isRemove, 0);
	}

	/**
	 * Both fields must match. For example, getItems(false, 0) returns type-0 issues that are not
	 * marked removed.
	 */
	public List<MagazineIssueInfo> getItems(boolean isRemove, int magazineType)
	{
		List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
		for (MagazineIssueInfo info : this._itemsMagIssueInfo) {
			if ((info.getMagazineType() == magazineType) && 
				(info.isRemove() == isRemove)) {
				info.parsePriceListToObject();
				info.parseStringListSupportToList();
				list.add(info);
			}
		}

		return list;
	}
}
