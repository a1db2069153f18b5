/*
 * Holds the last page read for a book or magazine. It is filled either from JSON binding or from
 * an older JSONObject format. The sync time is kept as a string and is parsed on demand into a
 * cached Date.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import melnevex.lib.DisplayUtils;

import org.json.JSONObject;

public class UserSyncLastPageInfo {
	private final static String IssueCode = "IssueCode";
	private final static String LastPageIndex = "LastPageIndex";
	private final static String SyncLastDate = "SyncLastDate";
	private final static String Type = "Type";
	private final static String __type = "__type";
	
	public final static String TYPE_MAGAZINE = "Magazine";
	public final static String TYPE_BOOK = "Book";
	
	@JsonProperty("bookCode")
	private String bookCode;
	@JsonProperty("type")
	private String type;	
	@JsonProperty("lastPageIndex")
	private int lastPageIndex;
	@JsonProperty("syncLastDate")
	private String syncLastDate;
	private String _type;
	private Date dateSyncLastDate;
	public UserSyncLastPageInfo() {
	}
	public String getBookCode() {
		return bookCode;
	}
	/**
	 * The value is reparsed on each call and cached. It keeps the previous Date when syncLastDate
	 * is null.
	 */
	public Date getDateOfSyncLastDate() {
		if(syncLastDate != null){
			dateSyncLastDate = DisplayUtils.parseDate(syncLastDate, "yyyy/MM/dd HH:mm:ss");
		}
		return dateSyncLastDate;
	}
	public int getLastpageindexe() {
		return lastPageIndex;
	}
	public String getSynclastdate() {
		return syncLastDate;
	}
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * optString yields "" for a missing SyncLastDate, so syncLastDate is never null here.
	 * getDateOfSyncLastDate will therefore always hand it to DisplayUtils.parseDate rather than
	 * keep the cached value.
	 */
	public UserSyncLastPageInfo(JSONObject json) {
		this();
		_type = json.optString(__type);
		bookCode = json.optString(IssueCode);
		lastPageIndex = json.optInt(LastPageIndex);	
		syncLastDate = json.optString(SyncLastDate);
		type = json.optString(Type);
	}
	
}
