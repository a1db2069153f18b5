/*
 * Represents one synced bookmark. It can come from JSON binding, from an older JSONObject
 * constructor, or from a local constructor that stamps the current time. The sync time is held as
 * a string and is parsed on demand into a cached Date. Type is stored as one of the strings Book
 * or Magazine.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.DisplayUtils;

import org.json.JSONObject;

public class UserSyncBookMarkInfo{

	/**
	 * These key names are used only by the deprecated JSONObject constructor.
	 */
	private final static String Savename = "Savename";
	private final static String AmountPage = "AmountPage";
	private final static String ChapterIndex = "ChapterIndex";
	private final static String BookMarkId = "BookMarkId";
	private final static String PageIndex = "PageIndex";
	private final static String LastPageIndex = "LastPageIndex";
	private final static String SyncLastDate = "SyncLastDate";
	private final static String IssueCode = "IssueCode";
	private final static String Type = "Type";
	private final static String __type = "__type";

	public final static String TYPE_MAGAZINE = "Magazine";
	public final static String TYPE_BOOK = "Book";

	@JsonProperty("bookCode")
	private String bookCode;
	@JsonProperty("bookMarkId")
	private int bookMarkId;
	@JsonProperty("pageIndex")
	private int pageIndex;
	@JsonProperty("chapterIndex")
	private int chapterIndex;
	@JsonProperty("amountPage")
	private int amountPage;
	@JsonProperty("lastPageIndex")
	private int lastPageIndex;
	@JsonProperty("syncLastDate")
	private String syncLastDate;
	@JsonProperty("type")
	private String type;
	@JsonProperty("markName")
	private String markName;
	@JsonProperty("mPageIndexName")
	private String mPageIndexName;
	private int _presentIndex;
	private String _type;
	private Date dateSyncLastDate;
	private boolean isEdit;
	/**
	 * Fields the JSON omits keep these defaults. A bookmarkId of -1 also stays on every bookmark
	 * built by the local constructor, which never sets it.
	 */
	public UserSyncBookMarkInfo() {
		bookCode = "";
		bookMarkId = -1;
		markName = "";
		mPageIndexName = "";
	}

	public int getAmountpage() {
		return amountPage;
	}
	public int getBookmarkID() {
		return bookMarkId;
	}
	public int getChapterindex() {
		return chapterIndex;
	}

	/**
	 * Re-parses syncLastDate on every call and caches the result. It keeps the previous value when
	 * syncLastDate is null. The pattern uses HH, a 24-hour clock.
	 */
	public Date getDateOfSyncLastDate() {
		if(syncLastDate != null){
			dateSyncLastDate = DisplayUtils.parseDate(syncLastDate, "yyyy/MM/dd HH:mm:ss");
		}
		return dateSyncLastDate;
	}

	public int getLastPageIndex() {
		return lastPageIndex;
	}

	public String getMarkName() {
		return markName;
	}

	public String getPageIndexName() {
		return mPageIndexName;
	}

	public int getPageindex() {
		return pageIndex;
	}

	/**
	 * Returns the book code, which comes from bookCode in JSON or from IssueCode in the older
	 * format.
	 */
	public String getResultIssuecode() {
		return bookCode;
	}
	public String getSyncLastDate() {
		return syncLastDate;
	}
	public String getType() {
		return type;
	}
	public boolean isEdit() {
		return isEdit;
	}

	public void setIsedit(boolean isedit) {
		this.isEdit = isedit;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public void setPageindex(int pageindex) {
		this.pageIndex = pageindex;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The constructor calls this() first so the id and name defaults are in place. It then stamps
	 * syncLastDate with the current time and parses it at once, so the cached Date matches.
	 * chapterIndex, amountPage and lastPageIndex are left at 0.
	 */
	public UserSyncBookMarkInfo(String bookCode, int pageIndex,
			int presentIndex, String markName, int type,
			String pageIndexName) {
		this();
		this.bookCode = bookCode;
		this.pageIndex = pageIndex;
		this._presentIndex = presentIndex;
		this.markName = markName;
		this.mPageIndexName = pageIndexName;
		SimpleDateFormat fm = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		syncLastDate = DisplayUtils.currentDateString();
		dateSyncLastDate = getDateOfSyncLastDate();
		// 1 marks a book, anything else a magazine
		if(type == 1){
			this.type = TYPE_BOOK;
		}else{
			this.type = TYPE_MAGAZINE;
		}
	}

	@Deprecated
	public UserSyncBookMarkInfo(JSONObject json) {
		this();
		_type = json.optString(__type);
		bookCode = json.optString(IssueCode);
		type = json.optString(Type);
		bookMarkId = json.optInt(BookMarkId);
		pageIndex = json.optInt(PageIndex);
		chapterIndex = json.optInt(ChapterIndex);
		amountPage = json.optInt(AmountPage);
		json.optString(SyncLastDate);
		SimpleDateFormat fm = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		dateSyncLastDate = getDateOfSyncLastDate();
		lastPageIndex = json.optInt(LastPageIndex);
		markName = json.optString(Savename);
	}

}
