/*
 * Holds one magazine's catalogue record and moves it between three forms: a JSON object read by
 * the main constructor, a JSON object written by parseToJson, and an Android Parcel. The JSON
 * constructor requires code, name, summary, description, price, issue count, latest issue and
 * revision, and reads cover, hash and sort index only when present. Subscriptions are parsed
 * through SubscriptionJsonParser. The Parcel form carries only six scalar fields, so a record
 * rebuilt from a Parcel has no latest issue, subscriptions, revision or hash.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.download.SubscriptionJsonParser;
import melnevex.lib.download.JsonConvertException;
import melnevex.lib.download.JsonConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.TaggedLog;

public class MagazineInfo implements Parcelable {
	public MagazineInfo()
	{
		
	}
	
	/**
	 * A missing required key makes getString, getDouble, getInt or getJSONObject throw
	 * JSONException, which abandons the whole object. Optional keys are guarded with has() and
	 * otherwise keep their defaults: null strings and sort index 0.
	 */
	public MagazineInfo(JSONObject json_magazine) throws JSONException
	{
		_magazineCode = json_magazine.getString(MAGAZINECODE);
		_magazineName = json_magazine.getString(MAGAZINENAME);
		_summary = json_magazine.getString(SUMMARY);
		_description = json_magazine.getString(DESCRIPTION);
		if(json_magazine.has(COVERURL))
			_coverUrl = json_magazine.getString(COVERURL);
		if(json_magazine.has(COVERPATH))
			_coverPath = json_magazine.getString(COVERPATH);
		_realPrice = json_magazine.getDouble(REALPRICE);
		_magazineIssueCount = json_magazine.getInt(MAGAZINEISSUECOUNT);
		
		_latestIssueInfo = new MagazineIssueInfo(json_magazine.getJSONObject(LATESTISSUE));
		
		JsonConverter<SubscriptionInfo> converter = new SubscriptionJsonParser();
		try {
			// The parser gets the full magazine JSON text plus the Subscriptions key and picks the
			// array out itself. If it fails, the error is only logged and the list stays the empty
			// ArrayList from the field initializer.
			_subscriptionInfo = converter.parseArray(json_magazine.toString(), SUBSCRIPTIONS);
		} catch (JsonConvertException e) {
			TaggedLog.error("JsonConvertException", "subscription in magazine");
		}
		
		_revision = json_magazine.getInt(REVISION);
		
		if(json_magazine.has(HASH))
			_hash = json_magazine.getString(HASH);
		
		if(json_magazine.has(SORTINDEX))
			_sortIndex = json_magazine.getInt(SORTINDEX);
	}
	
	/**
	 * Only the code is set; every other field keeps its default, including a null latest issue.
	 */
	public MagazineInfo(String id) {
		_magazineCode = id;
	}

	public List<SubscriptionInfo> getSubscriptionInfo() {
		return _subscriptionInfo;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}


	public String getCoverPath() {
		return _coverPath;
	}

	public MagazineIssueInfo getLastedMagazineIssueInfo() {
		return _latestIssueInfo;
	}

	public String getMagazineCode() {
		return _magazineCode;
	}

	public String getMagazineName() {
		return _magazineName;
	}

	public String getSummary() {
		return _summary;
	}
	
	public String getDescription()
	{
		return _description;
	}

	public double getRealPrice() {
		return _realPrice;
	}
	
	public void setCoverUrl(String url)
	{
		_coverUrl = url;
	}
	
	public void setCoverPath(String path)
	{
		_coverPath = path;
	}
	
	public void setSubscription(List<SubscriptionInfo> obj_sub)
	{
		_subscriptionInfo = obj_sub;
	}
	
	/**
	 * Each SubscriptionInfo is converted by its own parseToJson and appended in list order, so the
	 * array mirrors the list; an empty list yields an empty array.
	 */
	private JSONArray parseSubscriptionToJson()
	{
		int count = _subscriptionInfo.size();
		JSONArray obj_list = new JSONArray();
		
		for(int i=0; i<count; i++)
		{
			SubscriptionInfo obj_subscription = _subscriptionInfo.get(i);
			obj_list.put(obj_subscription.parseToJson());
		}
		return obj_list;
	}
	
	public void setLastedMagazineIsssueInfo(MagazineIssueInfo info)
	{
		_latestIssueInfo = info;
	}
	
	public void setDescription(String desc)
	{
		_description = desc;
	}

	public void setMagazineIssueCount(int count)
	{
		_magazineIssueCount = count;
	}

	public void setMagazineName(String name)
	{
		_magazineName = name;
	}
	
	public void setSummary(String summary)
	{
		_summary = summary;
	}
	
	public void setRealPrice(double price)
	{
		_realPrice = price;
	}
	
	public void setSortIndex(int idx)
	{
		_sortIndex = idx;
	}
	
	public int getSortIndex()
	{
		return _sortIndex;
	}
	
	public void setMagazineCode(String code)
	{
		_magazineCode = code;
	}
	
	/**
	 * Writes the keys the JSON constructor reads except CoverUrl, so a cover URL does not survive
	 * a round trip through this method. The org.json put drops a key whose value is null, so a
	 * null hash leaves that key absent. If a put throws, the exception is swallowed and the keys
	 * written before it are returned.
	 */
	public JSONObject parseToJson()
	{
		JSONObject obj_json = new JSONObject();
		
		try {
			obj_json.put(MAGAZINECODE, _magazineCode);
			obj_json.put(MAGAZINENAME, _magazineName);
			obj_json.put(SUMMARY, _summary);
			obj_json.put(DESCRIPTION, _description);
			obj_json.put(COVERPATH, _coverPath);
			obj_json.put(REALPRICE, _realPrice);
			obj_json.put(MAGAZINEISSUECOUNT, _magazineIssueCount);
			obj_json.put(LATESTISSUE, _latestIssueInfo.parseToJson());
			obj_json.put(SUBSCRIPTIONS, parseSubscriptionToJson());
			obj_json.put(REVISION, _revision);
			obj_json.put(HASH, _hash);
			obj_json.put(SORTINDEX, _sortIndex);
			
		} catch (JSONException e) {}
		
		return obj_json;
	}

	public void setHash(String hash){
		_hash = hash;
	}

	public String getHesh(){
		return _hash;
	}

	public void setIsDisney(boolean value){
		this.isDisney = value;
	}

	public boolean isDisney(){
		return this.isDisney;
	}
	
	/**
	 * The buffer is sized as rows times bytes per row: 100 rows of 400 bytes gives 40,000 bytes,
	 * enough for every pixel. copyPixelsToBuffer advances the buffer position past the written
	 * bytes, so a reader must rewind the buffer before reading.
	 */
	ByteBuffer copyToBuffer(Bitmap output)
	{
		ByteBuffer buffer = java.nio.ByteBuffer.allocateDirect(output.getHeight()*output.getRowBytes());
		output.copyPixelsToBuffer(buffer);
		
		return buffer;
	}
	
	public ShopMagazineIssueInfo getLastedV3ShopMagazineIssueInfo()
	{
		return _lastestV3Info;
	}
	
	private MagazineIssueInfo _latestIssueInfo;
	private static final String MAGAZINECODE = "Code";
	private String _magazineCode;
	private static final String MAGAZINENAME = "Name";
	private String _magazineName;
	private static final String SUMMARY = "Summary";
	private String _summary;
	private static final String DESCRIPTION = "Description";
	private String _description;
	private static final String COVERURL = "CoverUrl";
	private String _coverUrl;
	private static final String COVERPATH = "CoverPath";
	private String _coverPath;
	private static final String REALPRICE = "RealPrice";
	private double _realPrice;
	private String _realPriceCurrency;
	private static final String MAGAZINEISSUECOUNT = "MagazineIssueCount";
	private int _magazineIssueCount;
	private static final String LATESTISSUE = "LatestIssue";
	private static final String SUBSCRIPTIONS = "Subscriptions";
	private List<SubscriptionInfo> _subscriptionInfo = new ArrayList<SubscriptionInfo>();
	private static final String REVISION = "Revision";
	private int _revision;
	private static final String HASH = "Hash";
	private String _hash;
	private String _hashExpire;
	private static final String SORTINDEX = "SortIndex";
	private int _sortIndex;
	private String _isbn;
	private String _language;
	private boolean isFectch;
	private boolean isDisney;
	private ShopMagazineIssueInfo _lastestV3Info;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes six values in a fixed order; CREATOR must read them back in exactly this order and
	 * with matching types, or the fields are shuffled.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_magazineCode);
		dest.writeString(_magazineName);
		dest.writeString(_summary);
		dest.writeString(_description);
		dest.writeString(_coverPath);
		dest.writeDouble(_realPrice);
	}

	public static final Parcelable.Creator<MagazineInfo> CREATOR
	= new Parcelable.Creator<MagazineInfo>() {
		// The code comes first through the single-argument constructor, then the rest in the order
		// writeToParcel wrote them; fields not in the parcel stay at their defaults.
		public MagazineInfo createFromParcel(Parcel in) {
			MagazineInfo m_info = new MagazineInfo(in.readString());
			m_info._magazineName = in.readString();
			m_info._summary = in.readString();
			m_info._description = in.readString();
			m_info._coverPath = in.readString();
			m_info._realPrice = in.readDouble();
			return m_info;
		}

		public MagazineInfo[] newArray(int size) {
			return new MagazineInfo[size];
		}
	};
}
