/*
 * Keeps one database row per downloadable chapter of a user's audiobook: its URL, title, duration,
 * size, encrypted key, local file path, download flag and content revisions. Constructors and
 * update() fill rows from service info objects, deriving the local path from the URL and
 * encrypting the key through ShareAndFileUtils. Static finders query by user-data id, chapter
 * number, download flag or path through the shared ObAudioDatabaseManager. revision holds the
 * content revision from the service and old_revision the last one accepted; updateToNewRevision()
 * brings them level on every row sharing the same file.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.audio.download.AudioChapter;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.storage.files.BookFileStorage;

@DatabaseTable(tableName="obaudiochapterdata")
public class ObAudioChapterData {
	
	/**
	 * These strings match the column names, which are the field names; the queries below use the
	 * same text as literals.
	 */
	public static final String PATH_FIELD_NAME = "path";
	public static final String DOWNLOADED_FIELD_NAME = "downloaded";
	public static final String CHAPTER_FIELD_NAME = "chapter";
	public static final String USERDATA_ID_FIELD_NAME = "userdata_id";
	
    
	@DatabaseField(generatedId=true, allowGeneratedIdInsert=true)
	private int id;
	
	@DatabaseField(canBeNull=false)
	private int userdata_id;
	
	@DatabaseField(canBeNull=false)
	private int chapter;
	
	@DatabaseField(canBeNull=false)
	private String url;
	
	@DatabaseField(canBeNull=false)
	private String title;
	
	/**
	 * Holds the key as ShareAndFileUtils.encryptBytes output, never the plain key;
	 * getStringEncryptedKey() and toObAudioChapter() decrypt it.
	 */
	@DatabaseField(canBeNull=false,dataType = DataType.BYTE_ARRAY)
	private byte[] encryptedKey;
	
	@DatabaseField(canBeNull=false)
	private long duration;
	
	@DatabaseField(canBeNull=false)
	private long fileSize;
	
	@DatabaseField(canBeNull=false)
	private long lastseen;
	
	@DatabaseField(canBeNull=false)
	private String path;
	
	/**
	 * True when the local file at path is at least fileSize bytes long, as checked in the
	 * constructors, or when set explicitly.
	 */
	@DatabaseField(canBeNull=false)
	private boolean downloaded = false;

	@DatabaseField(canBeNull=false)
	private int revision = 0;
	
	/**
	 * Comparing old_revision with revision tells whether newer content has arrived since the last
	 * accepted revision.
	 */
	@DatabaseField(canBeNull=false)
	private int old_revision = 0; //The Last seen revision
	
	public ObAudioChapterData(){
		
	}
	
	/**
	 * Requires parent to have a database id already, since userdata_id is copied from it.
	 */
	public ObAudioChapterData( ObAudioUserData parent,AudioFileInfo fileInfo, AudioChapterInfo chapterInfo){
		
		this.userdata_id = parent.getId();
		this.chapter = chapterInfo.getNumber();
		this.url = fileInfo.getFileUrl();
		this.title = chapterInfo.getTitle();
		this.duration = chapterInfo.getDuration();
		this.fileSize = chapterInfo.getFileSize();
		this.lastseen = 0;
		this.revision = fileInfo.getContentRevision();
		
		// If encryption throws, the empty array is stored, which still satisfies the not-null
		// column.
		byte[] bkey = new byte[0];
		try{
			bkey = ShareAndFileUtils.encryptBytes(fileInfo.getKey().getBytes("UTF-8"), false);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		this.encryptedKey = bkey;
		String filename = url.split("/")[url.split("/").length - 1];
		filename = filename.split("\\?")[0];
		this.path = getPath(parent.getAudiobookId()+"",filename);
		// File.length() is 0 for a missing file, so this is false unless fileSize is 0.
		this.downloaded = (new File(this.path).length() >= this.fileSize);

	}
	
	/**
	 * Refreshes all service fields and recomputes path, which requires the parent ObAudioUserData
	 * row to exist because its audiobook id is read from the lookup result. The downloaded flag is
	 * not rechecked and nothing is saved.
	 */
	public void update(AudioFileInfo fileInfo, AudioChapterInfo chapterInfo,Context mContext){
		this.url = fileInfo.getFileUrl();
		this.title = chapterInfo.getTitle();
		this.duration = chapterInfo.getDuration();
		this.fileSize = chapterInfo.getFileSize();
		this.revision = fileInfo.getContentRevision();

		
		byte[] bkey = new byte[0];
		try{
			bkey = ShareAndFileUtils.encryptBytes(fileInfo.getKey().getBytes("UTF-8"), false);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		this.encryptedKey = bkey;
		String filename = url.split("/")[url.split("/").length - 1];
		filename = filename.split("\\?")[0];
		this.path = getPath(ObAudioUserData.findById(getUserdataId(),mContext).getAudiobookId()+"",filename);
	}
	
	// Updates url, revision and key; the stored path is left unchanged
	public void update(AudioFileInfo fileInfo,Context mContext){
		this.url = fileInfo.getFileUrl();
		this.revision = fileInfo.getContentRevision();
		
		byte[] bkey = new byte[0];
		try{
			bkey = ShareAndFileUtils.encryptBytes(fileInfo.getKey().getBytes("UTF-8"), false);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		this.encryptedKey = bkey;
		String filename = url.split("/")[url.split("/").length - 1];
		filename = filename.split("\\?")[0];
		ObAudioUserData.findById(getUserdataId(),mContext);
	}
	
	/**
	 * Changes metadata only in memory; the caller must save() to persist it.
	 */
	public void update(AudioChapterInfo chapterInfo){
		this.title = chapterInfo.getTitle();
		this.duration = chapterInfo.getDuration();
		this.fileSize = chapterInfo.getFileSize();
	}
	
	/**
	 * Unlike the service-info constructor, revision is not set and stays 0.
	 */
	public ObAudioChapterData(ObAudioUserData parent,AudioChapter chapter){
		
		this.chapter = chapter.getNumber();
		this.url = chapter.getFileUrl();
		
		this.userdata_id = parent.getId();
		this.title = chapter.getTitle();
		this.duration = chapter.getDuration();
		this.fileSize = chapter.getSize();
		this.lastseen = 0;
		
		byte[] bkey = new byte[0];
		try{
			bkey = ShareAndFileUtils.encryptBytes(chapter.getKey().getBytes("UTF-8"), false);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		this.encryptedKey = bkey;
		String filename = url.split("/")[url.split("/").length - 1];
		filename = filename.split("\\?")[0];
		this.path = getPath(parent.getAudiobookId()+"",filename);
		this.downloaded = (new File(this.path).length() >= this.fileSize);
	}
	
	/**
	 * Places the file inside the directory BookFileStorage.ensureAudioDir returns for the
	 * audiobook id and returns its absolute path.
	 */
	private String getPath(String bid, String filename)
	{
		return new File(BookFileStorage.ensureAudioDir(bid), filename).getAbsolutePath() ;
	}
	
	/**
	 * createOrUpdate inserts when id is unused and updates otherwise; exceptions are swallowed
	 * without printing and reported only as false.
	 */
	public boolean save(Context context){
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		try 
		{
			manager.getHelper().getChapterDataDao().createOrUpdate(this);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	public boolean delete(Context context){
		
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		
		try{
			manager.getHelper().getChapterDataDao().delete(this);
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	public static List<ObAudioChapterData> findAll(Context context){
		
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		List<ObAudioChapterData> mObAudioChapterData = new ArrayList<ObAudioChapterData>();
		
		try{
			mObAudioChapterData = manager.getHelper().getChapterDataDao().queryForAll();
		}
		catch (SQLException e){
			e.printStackTrace();
		}
		return mObAudioChapterData;
	}
	
	/**
	 * Returns every chapter row of one user-data record, or an empty list on failure.
	 */
	public static List<ObAudioChapterData> findAll(int userdataid, Context context){
		
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		List<ObAudioChapterData> result = new ArrayList<ObAudioChapterData>();
		
		try{
			result = manager.getHelper().getChapterDataDao().queryBuilder()
					.where()
					.eq("userdata_id", userdataid).query();
			
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same as findAll(int, Context) but restricted to rows whose downloaded column is true.
	 */
	public static List<ObAudioChapterData> findDownloadedAll(int userdataid, Context context){
		
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		List<ObAudioChapterData> result = new ArrayList<ObAudioChapterData>();
		
		try{
			result = manager.getHelper().getChapterDataDao().queryBuilder()
					.where()
					.eq("userdata_id", userdataid).
					and().
					eq("downloaded", true).query();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Matches path exactly, case-sensitive, unlike the trimmed case-insensitive comparison in
	 * updateToNewRevision.
	 */
	public static List<ObAudioChapterData> findAll(String filepath, Context context){
		
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		List<ObAudioChapterData> result = new ArrayList<ObAudioChapterData>();
		
		try{
			result = manager.getHelper().getChapterDataDao().queryBuilder()
					.where()
					.eq("path", filepath).query();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the first row for this user-data id and chapter number, or null if none exists or
	 * the query fails.
	 */
	public static ObAudioChapterData find(int userdataid, int number ,Context context){
		
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		ObAudioChapterData result = null;
		
			try{
			result = (ObAudioChapterData) manager.getHelper().getChapterDataDao().queryBuilder()
									.where()
									.eq("userdata_id", userdataid)
									.and()
									.eq("chapter", number)
									.queryForFirst();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	public  int getChapter()
	{
		return chapter;
	}

	public long getDuration()
	{
		return duration;
	}

	public byte[] getEncryptedKey()
	{
		return encryptedKey;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public int getId()
	{
		return id;
	}

	public long getLastseen()
	{
		return lastseen;
	}
	
	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public int getUserdataId()
	{
		return userdata_id;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}

	public void setChapter(int chapter)
	{
		this.chapter = chapter;
	}

	public void setDownloaded(boolean downloaded)
	{
		this.downloaded = downloaded;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void setEncryptedKey(byte[] encryptedKey)
	{
		this.encryptedKey = encryptedKey;
	}
	
	/**
	 * On failure the previous encryptedKey is kept unchanged.
	 */
	public void setEncryptedKey(String key)
	{
		try{
			this.encryptedKey = ShareAndFileUtils.encryptBytes(key.getBytes("UTF-8"), false);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public void setLastseen(long lastseen)
	{
		this.lastseen = lastseen;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public void setUserdataId(int userdataId)
	{
		this.userdata_id = userdataId;
	}
	
	/**
	 * Decrypts the key back to text; returns "" if decryption throws.
	 */
	public String getStringEncryptedKey(){
		String result = "";
		try
		{
			byte[] output = ShareAndFileUtils.decryptBytes(encryptedKey, false);
			result = new String(output);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public int getRevision(){
		return this.revision;
	}
	
	public int getOldRevision(){
		return this.old_revision;
	}
	
	public void setOldRevision(int value){
		this.old_revision = value;
	}
	
	/**
	 * Accepts the current revision for this row and for every other row pointing at the same file,
	 * resetting their lastseen to 0, then saves this row.
	 */
	public void updateToNewRevision(Context context){
		this.old_revision = this.revision;
		
		// Strips the storage root so paths stored under different roots still compare, e.g.
		// "/root/audio/12/ch01.mp3" becomes "/audio/12/ch01.mp3".
		String mPath = new File(this.path).getAbsolutePath().replace(StorageHelper.getRootDir().getAbsolutePath(), "");

		// The scan covers all rows, including this row's own stored copy, and each match is saved
		// inside updateToNewRevision(int, Context).
		for(ObAudioChapterData data :ObAudioChapterData.findAll(context)){
			String iPath = new File(data.getPath()).getAbsolutePath().replace(StorageHelper.getRootDir().getAbsolutePath(), "");
			if(iPath.trim().equalsIgnoreCase(mPath.trim())){
				data.setLastseen(0);
				data.updateToNewRevision(this.revision, context);
			}
		}
		
	this.save(context);
	}
	
	/**
	 * Sets revision to rev first, so old_revision ends up equal to rev as well, then saves.
	 */
	public void updateToNewRevision(int rev,Context context){
		this.revision = rev;
		this.old_revision = this.revision;
		this.save(context);
	}
	
	public String getPath(){
		return this.path;
	}

	public void setPath(String path){
		this.path = path;
	}
	
	/**
	 * Builds the download-layer chapter with the decrypted key; if decryption throws, the stored
	 * bytes are used as they are.
	 */
	public AudioChapter toObAudioChapter(){
		
		byte[] bkey = getEncryptedKey();
		
		try{
			bkey = ShareAndFileUtils.decryptBytes(bkey, false);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		AudioChapter result = new AudioChapter(getChapter(), getUrl(), new String(bkey));
		result.setTitle(getTitle());
		result.setDuration(getDuration());
		result.setSize(getFileSize());
		
		return result;
	}
}
