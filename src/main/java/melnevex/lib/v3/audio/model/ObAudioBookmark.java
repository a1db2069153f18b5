/*
 * Persists audio bookmarks in the AudioBookmark table through ORMLite, each row holding an
 * audiobook id, a chapter number, a time and an optional description. Instance methods save or
 * delete the row, and static finders query the table. Every call reaches the table through the
 * single ObAudioDatabaseManager instance and its helper's cached bookmark DAO. Database errors are
 * printed, never rethrown: writes return false and queries return an empty list or null.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;

@DatabaseTable(tableName="AudioBookmark")
public class ObAudioBookmark {
	
	
	/**
	 * Generated by the database on insert; stays 0 on a new object until save() creates the row.
	 */
	@DatabaseField(generatedId=true, allowGeneratedIdInsert=true)
	private int bookmark_id;
	
	@DatabaseField(canBeNull=false)
	private int audiobook_id;
	
	@DatabaseField(canBeNull=false)
	private int chapter;
	
	@DatabaseField(canBeNull=false)
	private long time;
	
	@DatabaseField
	private String description;
	
	public ObAudioBookmark(){}

	/**
	 * Leaves bookmark_id at 0, so the first save() inserts a new row instead of updating one.
	 */
	public ObAudioBookmark(int dataId,int chapter,long time,String desc){
		this.audiobook_id = dataId;
		this.chapter = chapter;
		this.time = time;
		this.description = desc;
	}
	
	public int  getAudiobookId(){
		return this.audiobook_id;
	}

	public int getBookmarkId(){
		return this.bookmark_id;
	}

	public int getChapter(){
		return this.chapter;
	}

	public String getDescription(){
		return this.description;
	}

	public long getTime(){
		return this.time;
	}

	/**
	 * Sets audiobook_id, the same field getAudiobookId() reads.
	 */
	public void setAudiobookUd(int dataid){
		this.audiobook_id = dataid;
	}

	public void setBookmarkId(int bookmarkId){
		this.bookmark_id = bookmarkId;
	}

	public void setChapter(int chapter){
		this.chapter = chapter;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public void setTime(long time){
		this.time = time;
	}
	
	/**
	 * createOrUpdate inserts when no row has this bookmark_id and updates the row when one does;
	 * any exception yields false.
	 */
	public boolean save(Context context){
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		try
		{
			manager.getHelper().getBookmarkDao().createOrUpdate(this);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public boolean delete(Context context){
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		try
		{
			manager.getHelper().getBookmarkDao().delete(this);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Starts from an empty list, so a failed query returns empty rather than null.
	 */
	public static List<ObAudioBookmark> findAll(Context context){
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		List<ObAudioBookmark> bookmarks = new ArrayList<ObAudioBookmark>();
		try
		{
			bookmarks = manager.getHelper().getBookmarkDao().queryForAll();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bookmarks;
	}


	/**
	 * Returns null both when no row has this id and when the query throws a SQLException.
	 */
	public static ObAudioBookmark findById(int id , Context context){
		
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		ObAudioBookmark mObEbookBookmark = null;
		try
		{
			mObEbookBookmark = manager.getHelper().getBookmarkDao().queryForId(id);
			
		}
		catch (SQLException e){
			
			e.printStackTrace();
		}
		
		return mObEbookBookmark;
	}

	/**
	 * Returns bookmarks whose column fieldName equals any value in objects (SQL IN), e.g.
	 * fieldName "audiobook_id" with [12, 15]. The debug line reads objects.get(0) outside the try,
	 * so objects must be non-empty.
	 */
	public static List<ObAudioBookmark> findAll(String fieldName, List<?> objects,Context context)
	{
		ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
		List<ObAudioBookmark> result = new ArrayList<ObAudioBookmark>();
		TaggedLog.debug("Audio.Bookmark.Query","Query : "+fieldName+" = "+objects.get(0).toString());
		try
		{
			result = manager.getHelper().getBookmarkDao().queryBuilder().
					where().in(fieldName, objects).query();
			TaggedLog.debug("Audio.Bookmark.Query","Query : "+fieldName+", Got :"+result.size());
			for(ObAudioBookmark bookmark : result){
				TaggedLog.debug("Audio.Bookmark.Query",""+bookmark.getTime());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
