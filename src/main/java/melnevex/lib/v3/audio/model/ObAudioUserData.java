/*
 * Keeps per-user audiobook metadata (title, author, narrator, dates, duration, cover, permission
 * level, removal and sync flags) in the AudioUserData table through ORMLite, with every query
 * going through the ObAudioDatabaseManager singleton's helper. Records are filled from server
 * library entries (LibraryAudioInfo) or downloaded AudioBook objects and persisted with save, and
 * the list methods turn rows back into LibraryAudioInfo objects. Chapters are separate
 * ObAudioChapterData rows looked up by this record's generated id, so chapter lookups and the
 * played filters act on saved records, and delete removes the chapters before the record. Database
 * errors are logged or swallowed and mapped to null, -1, false or an empty list.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.OfflineAudioHelper;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.LibraryAudioInfo;

import app.support.TaggedLog;

@SuppressWarnings({"ConstantConditions", "JavaDoc"})
@DatabaseTable(tableName = "AudioUserData")
public class ObAudioUserData implements Comparable<ObAudioUserData> {
    // Column filtered by findAllUnsync; like the other column constants, it equals its Java field
    // name.
    public static final String MUST_SYNC_FIELD_NAME = "must_update";
    public static final String AUDIO_ID_FIELD_NAME = "audiobook_id";
    public static final String USER_ID_FIELD_NAME = "user_id";
    public static final String TITLE_FIELD_NAME = "title";
    // Default for timestamp and recentReadDate on records that were never given one.
    public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

    // Primary key; it stays 0 until the first save inserts the row, and chapter rows are found
    // through this value.
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int userdata_id;

    //user's id
    @DatabaseField(canBeNull = false)
    private int user_id;

    //audiobook's id
    @DatabaseField(canBeNull = false)
    private int audiobook_id;

    // Dates are kept as the strings received from the source objects, empty until one is copied
    // in.
    @DatabaseField
    private String issueDate = "";
    @DatabaseField
    private String addedDate = "";

    @DatabaseField
    private boolean isRemove = false;
    @DatabaseField
    private String author = "";
    @DatabaseField
    private int duration = 0;
    @DatabaseField
    private String narrator = "";
    @DatabaseField
    private String title = "";
    @DatabaseField
    private String imageUrl = "";
    // Stays 0 unless a LibraryAudioInfo is copied in or the setter is called.
    @DatabaseField
    private int permissionLevel;

    @DatabaseField
    private String timestamp = dummyTimeStamp;
    @DatabaseField
    private String recentReadDate = dummyTimeStamp;
    // Rows with this flag set to true are the ones findAllUnsync returns.
    @DatabaseField
    private boolean must_update = false;

    public ObAudioUserData() {
    }

    // Builds an unsaved record for the pair, with every other field at its default.
    public ObAudioUserData(int audiobook_id, int user_id) {
        this.audiobook_id = audiobook_id;
        this.user_id = user_id;
    }

    // The user id comes from the current session's token rather than from the library entry, so a
    // logged-in session is needed. Timestamp, recentReadDate and must_update keep their defaults
    // and the id stays 0, so a later save inserts a new row.
    public ObAudioUserData(LibraryAudioInfo audio) {
        user_id = UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId();
        audiobook_id = audio.getAudioId();
        issueDate = audio.getIssueDate();
        addedDate = audio.getAddedDate();
        isRemove = audio.isRemove();
        author = audio.getAuthor();
        duration = audio.getDuration();
        narrator = audio.getNarrator();
        title = audio.getTitle();
        imageUrl = audio.getCoverImageUrl();
        permissionLevel = audio.getPermissionLevel();
    }

    /**
     * @return ObAudioUserData, or a new unsaved one if not found
     */
    public static ObAudioUserData find(int user_id, int audiobook_id, Context mContext) {
        return find(user_id, audiobook_id, mContext, true);
    }

    /**
     * @return List of ObAudioUserData -> [Never null, even if no row]
     */
    public static List<ObAudioUserData> findAll(Context context) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        List<ObAudioUserData> userdatas = new ArrayList<>();
        try {
            userdatas = manager.getHelper().getUserDataDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return userdatas;
    }

    /**
     * @return List of ObAudioUserData -> [Never null, even if no row]
     */
    public static List<ObAudioUserData> findAllUnsync(Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        List<ObAudioUserData> userdatas = new ArrayList<>();
        try {
            // Each returned row's audiobook id is then logged one by one; an exception leaves the
            // list empty.
            userdatas = manager.getHelper().getUserDataDao().queryBuilder().where().
                    eq(MUST_SYNC_FIELD_NAME, true).query();
            for (ObAudioUserData userdata : userdatas) {
                TaggedLog.debug("Audio.UserData.Query", "" + userdata.getAudiobookId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userdatas;
    }

    // Returns null when no row has that key or when the query throws.
    public static ObAudioUserData findById(int userdata_id, Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        ObAudioUserData userdata = null;
        try {
            userdata = manager.getHelper().getUserDataDao().queryForId(userdata_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userdata;
    }

    /**
     * @return UserData if it exists, else return a new
     */
    public static ObAudioUserData findOrCreate(int user_id, LibraryAudioInfo audio, Context mContext) {
        ObAudioUserData userData = null;
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        try {
            //get this userdata
            Dao<ObAudioUserData, Integer> AudioUserDataDao = manager.getHelper().getUserDataDao();
            try {
                // Probe query whose result is ignored; only a NullPointerException from it
                // matters, and that makes the manager install a new helper before the real query
                // runs.
                AudioUserDataDao.queryForId(0);
            } catch (NullPointerException e) {
                // The DAO is taken again from the new helper for the query below.
                manager.setHelper(new ObAudioDatabaseHelper(mContext, ObAudioDatabaseManager.DATABASE_NAME));
                AudioUserDataDao = manager.getHelper().getUserDataDao();
                e.printStackTrace();
            }
            // queryForFirst takes one matching row even if several exist for the pair.
            userData = AudioUserDataDao.queryBuilder().where().eq("user_id", user_id)
                    .and().eq("audiobook_id", audio.getAudioId())
                    .queryForFirst();
            if (userData == null) {
                userData = new ObAudioUserData(audio);
            } else {
                userData.setIssueDate(audio.getIssueDate());
                userData.setAddedDate(audio.getAddedDate());
                userData.setRemove(audio.isRemove());
                userData.setAuthor(audio.getAuthor());
                userData.setDuration(audio.getDuration());
                userData.setNarrator(audio.getNarrator());
                userData.setTitle(audio.getTitle());
                userData.setImageUrl(audio.getCoverImageUrl());
                userData.setPermissionLevel(audio.getPermissionLevel());
            }
        } catch (SQLException e) {
            userData = new ObAudioUserData(audio);
        }
        return userData;
    }

    /**
     * @return userdata_id ~ table primary key
     */
    public static int findUserDataID(int audiobook_id, int user_id, Context context) {
        int userdata_id = -1;
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        try {
            //get this userdata_id
            Dao<ObAudioUserData, Integer> AudioUserDataDao = manager.getHelper().getUserDataDao();
            try {
                AudioUserDataDao.queryForId(0);
            } catch (NullPointerException e) {
                manager.setHelper(new ObAudioDatabaseHelper(context, ObAudioDatabaseManager.DATABASE_NAME));
                AudioUserDataDao = manager.getHelper().getUserDataDao();
                e.printStackTrace();
            }
            ObAudioUserData one = AudioUserDataDao.queryBuilder().where().eq("user_id", user_id)
                    .and().eq("audiobook_id", audiobook_id)
                    .queryForFirst();
            if (one != null) {
                userdata_id = one.getId();
            }
        } catch (SQLException e) {
            userdata_id = -1;
        }
        return userdata_id;
    }

    /**
     * @return Audios of the user that are not removed
     */
    public static List<LibraryAudioInfo> getAudioRetrieveLibraryInfos(int user_id, Context context) {
        return getAudioRetrieveLibraryInfos(user_id, context, true);

    }

    /**
     * @return Audios the user_id played
     */
    public static List<LibraryAudioInfo> getPlayedAudioRetrieveLibraryInfos(int user_id, Context context) {
        List<LibraryAudioInfo> played = new ArrayList<>();
        List<ObAudioUserData> audios = findAll(user_id, context);
        for (ObAudioUserData obaudio : audios) {
            if (!obaudio.isRemove()) {
                List<ObAudioChapterData> chapters = obaudio.getChapters(context);
                for (ObAudioChapterData chapter : chapters) {
                    if (chapter.isDownloaded()) {
                        played.add(obaudio.getAudioRetrieveLibraryInfo());
                        break;
                    }
                }
            }
        }
        return played;
    }

    // Same filter as getPlayedAudioRetrieveLibraryInfos, but it returns the records themselves
    // rather than LibraryAudioInfo copies.
    public static List<ObAudioUserData> getPlayedObAudioUserData(int user_id, Context context) {
        List<ObAudioUserData> played = new ArrayList<>();
        List<ObAudioUserData> audios = findAll(user_id, context);
        for (ObAudioUserData obaudio : audios) {
            if (!obaudio.isRemove()) {
                List<ObAudioChapterData> chapters = obaudio.getChapters(context);
                for (ObAudioChapterData chapter : chapters) {
                    if (chapter.isDownloaded()) {
                        played.add(obaudio);
                        break;
                    }
                }
            }
        }
        return played;
    }

    /**
     * @return Audios that user has removed
     */
    public static List<LibraryAudioInfo> getRemoveAudioRetrieveLibraryInfos(int user_id, Context context) {
        // Only rows flagged as removed are included, each converted to a LibraryAudioInfo.
        List<LibraryAudioInfo> res = new ArrayList<>();
        List<ObAudioUserData> audios = findAll(user_id, context);
        for (ObAudioUserData obaudio : audios) {
            if (obaudio.isRemove()) {
                res.add(obaudio.getAudioRetrieveLibraryInfo());
            }
        }
        return res;
    }

    //return value if that audio has already played (and haven't deleted)
    public static boolean isPlayedAudio(int user_id, Context context, int audio_id) {
        List<LibraryAudioInfo> played = new ArrayList<>();
        ObAudioUserData udata = find(user_id, audio_id, context);

        List<ObAudioChapterData> chapters = udata.getChapters(context);
        for (ObAudioChapterData chapter : chapters) {
            if (chapter.isDownloaded()) {
                if (!udata.isRemove()) {
                    played.add(udata.getAudioRetrieveLibraryInfo());
                    return true;
                }
            }
        }
        return false;

    }

    public boolean delete(Context mContext) {
        // Chapter rows go first and their results are ignored, so the returned flag reflects only
        // the delete of this record.
        for (ObAudioChapterData chapter : getChapters(mContext)) {
            chapter.delete(mContext);
        }
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        try {
            manager.getHelper().getUserDataDao().delete(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getAddedDate() {
        return addedDate;
    }

    public LibraryAudioInfo getAudioRetrieveLibraryInfo() {
        return new LibraryAudioInfo(this);
    }

    public int getAudiobookId() {
        return audiobook_id;
    }

    public String getAuthor() {
        return author;
    }

    //work with sorted list of ObAudioChapterData
    public ObAudioChapterData getChapter(int position, Context mContext) {
        // position is a zero-based index into the chapters sorted by number, not a chapter number:
        // with chapters 1, 2 and 5 stored, position 2 returns chapter 5. An index outside the list
        // throws IndexOutOfBoundsException.
        List<ObAudioChapterData> chapters = ObAudioChapterData.findAll(getId(), mContext);
        chapters = OfflineAudioHelper.sortChaptersByNumber(chapters);

        {
            // Logs the sorted chapter numbers, e.g. "[1, 2, 5, ]" for the case above.
            String output = "\n[";
            for (ObAudioChapterData chapter : chapters) {
                output += chapter.getChapter() + ", ";
            }
            TaggedLog.debug("ObAudioChapterData", output + "]");
        }

        return chapters.get(position);
    }

    // Scans the rows unsorted and returns the first whose number equals chapterNumber, or null;
    // use this rather than getChapter when holding a chapter number.
    public ObAudioChapterData getChapterFromNumber(int chapterNumber, Context mContext) {
        List<ObAudioChapterData> chapters = ObAudioChapterData.findAll(getId(), mContext);
        for (ObAudioChapterData chapter : chapters) {
            if (chapter.getChapter() == chapterNumber) {
                TaggedLog.debug("ObAudioChapterData", " get " + chapter.toString());
                return chapter;
            }
        }
        return null;
    }

    public List<ObAudioChapterData> getChapters(Context mContext) {
        // Runs a fresh query on each call, so changes to chapter rows show up without reloading
        // this record.
        return OfflineAudioHelper.sortChaptersByNumber(ObAudioChapterData.findAll(getId(), mContext));
    }

    public List<ObAudioChapterData> getDownloadedChapters(Context mContext) {
        return OfflineAudioHelper.sortChaptersByNumber(ObAudioChapterData.findDownloadedAll(getId(), mContext));
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return userdata_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getNarrator() {
        return narrator;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Deprecated
    public String getRecentReadDate() {
        return recentReadDate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return user_id;
    }

    public boolean isMustUpdate() {
        return must_update;
    }

    public boolean isRemove() {
        return isRemove;
    }

    // Dates, permission level and the ids are never touched here. Unlike findOrCreate, a null
    // source value leaves the stored value in place.
    public void parseAudioRetrieveLibraryInfo(LibraryAudioInfo audioRetrieve) {
        //update only NON NULL
        if (audioRetrieve == null) {
            return;
        }

        if (audioRetrieve.getNarrator() != null) {
            narrator = audioRetrieve.getNarrator();
        }
        if (audioRetrieve.getAuthor() != null) {
            author = audioRetrieve.getAuthor();
        }
        if (audioRetrieve.getCoverImageUrl() != null) {
            imageUrl = audioRetrieve.getCoverImageUrl();
        }
        if (audioRetrieve.getTitle() != null) {
            title = audioRetrieve.getTitle();
        }

        //always update
        duration = audioRetrieve.getDuration();
        isRemove = audioRetrieve.isRemove();
    }

    // Unlike parseAudioRetrieveLibraryInfo, this also copies the added and issue dates, and it
    // resets the removal flag rather than reading one.
    public void parseObAudioBook(AudioBook audio) {
        //update only NON NULL
        if (audio == null) {
            return;
        }

        if (audio.getNarrator() != null) {
            narrator = audio.getNarrator();
        }
        if (audio.getAuthor() != null) {
            author = audio.getAuthor();
        }
        if (audio.getCoverImageUrl() != null) {
            imageUrl = audio.getCoverImageUrl();
        }
        if (audio.getAddedDate() != null) {
            addedDate = audio.getAddedDate();
        }
        if (audio.getIssuePublishDate() != null) {
            issueDate = audio.getIssueDate();
        }
        if (audio.getTitle() != null) {
            title = audio.getTitle();
        }

        //always update
        duration = audio.getDuration();
        // An audiobook carries no removal flag: one parsed here is in the user's library.
        isRemove = false;
    }

    // Returns true only when ORMLite reports a create or an update; a status with neither, or any
    // exception, gives false. A record still at id 0 is inserted, and ORMLite writes the generated
    // key back into userdata_id.
    public boolean save(Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        try {
            Dao.CreateOrUpdateStatus userdata_status = manager.getHelper().getUserDataDao().createOrUpdate(this);
            if (userdata_status.isCreated() || userdata_status.isUpdated()) {
                return true;
            }
            TaggedLog.debug("ObAudioUserData", "Not Created or Updated");
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setAudiobookId(int audiobook_id) {
        this.audiobook_id = audiobook_id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setMustUpdate(boolean must_update) {
        this.must_update = must_update;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public void setRecentReadDate(String recentReadDate) {
        this.recentReadDate = recentReadDate;
    }

    public void setRemove(boolean isRemove) {
        this.isRemove = isRemove;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public void setUserdata_id(int userdata_id) {
        this.userdata_id = userdata_id;
    }

    /**
     * @param forcedIfNotFound -> if TRUE, forced create a new UserData if none found (not saved to database)
     * @return ObAudioUserData or NULL if not found
     */
    public static ObAudioUserData find(int user_id, int audiobook_id, Context mContext, boolean forcedIfNotFound) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        ObAudioUserData userdata = null;
        try {
            //get this UserData
            QueryBuilder<ObAudioUserData, Integer> builder = manager.getHelper().getUserDataDao().queryBuilder();
            builder.where().eq("user_id", user_id)
                    .and().eq("audiobook_id", audiobook_id);
            PreparedQuery<ObAudioUserData> query = builder.prepare();
            List<ObAudioUserData> results = manager.getHelper().getUserDataDao().query(query);
            if (results.size() >= 1) {
                userdata = results.get(0);
            } else if (results.size() <= 0 && forcedIfNotFound) {
                userdata = new ObAudioUserData();
                userdata.setUserId(user_id);
                userdata.setAudiobookId(audiobook_id);
            }
        } catch (SQLException e) {
        }
        return userdata;
    }

    /**
     * @return List of ObAudioUserData -> whose key matches one of the values ~ sql
     * WHERE key IN (value)
     */
    public static List<ObAudioUserData> findAll(String key, List<?> value, Context context) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        List<ObAudioUserData> audios = new ArrayList<>();
        TaggedLog.debug("Audio.UserData.Query", "Query : " + key + " = " + value.get(0).toString());
        try {
            QueryBuilder query = manager.getHelper().getUserDataDao().queryBuilder();
            audios = query.where().in(key, value)
                    .query();

            TaggedLog.debug("Audio.UserData.Query", "Query : " + key + ", Got :" + audios.size());
            for (ObAudioUserData audio : audios) {
                TaggedLog.debug("Audio.UserData.Query", "" + audio.getAudiobookId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audios;
    }

    /**
     * @return List of LibraryAudioInfo of non-removed audios -> Never null even if no rows
     * @param hasRemove -> if FALSE, an empty list is returned
     */
    public static List<LibraryAudioInfo> getAudioRetrieveLibraryInfos(int user_id, Context context, boolean hasRemove) {

        // Results follow the order the user query returns them in.
        List<LibraryAudioInfo> toReturn = new ArrayList<>();
        List<ObAudioUserData> audios = findAll(user_id, context);
        for (ObAudioUserData obaudio : audios) {
            if (!obaudio.isRemove() && hasRemove) {
                toReturn.add(obaudio.getAudioRetrieveLibraryInfo());
            }
        }
        return toReturn;
    }

    // Every row for the user, removed ones included; on error, the list stays empty.
    public static List<ObAudioUserData> findAll(int user_id, Context context) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(context);
        List<ObAudioUserData> audios = new ArrayList<>();
        try {
            audios = manager.getHelper().getUserDataDao().queryBuilder().
                    where().eq("user_id", user_id).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audios;
    }

    // Every pair compares as equal, so sorting these records by natural order leaves their order
    // unchanged.
    @Override
    public int compareTo(ObAudioUserData data) {
        return 0;
    }
}
