/*
 * Stores one playback position, a chapter and a time, per user and audiobook in the AudioLastseen
 * table through ORMLite, reaching the DAO each time via the ObAudioDatabaseManager singleton for
 * the given Context. Static finders query by user, by user and audiobook, by arbitrary field
 * values or by primary key, while the instance methods save and delete write the object itself
 * back. find also prunes duplicate rows for a user and audiobook pair, so a caller reading a
 * position gets one surviving row. Database errors are logged and turned into null, an empty list
 * or false rather than thrown.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;

@SuppressWarnings("FieldCanBeLocal")
@DatabaseTable(tableName = "AudioLastseen")
public class ObAudioLastseen {
    /**
     * Column names equal the Java field names because the annotations give no columnName, so these
     * constants can serve as keys for the map passed to findAll.
     */
    public static final String AUDIO_ID_FIELD_NAME = "audiobook_id";

    public static final String USER_ID_FIELD_NAME = "user_id";
    //auto increment id
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    //chapter id
    @DatabaseField(canBeNull = false)
    private int chapter = 0;

    //time in playback
    @DatabaseField(canBeNull = false)
    private long time = 0;

    //lastseen user id
    @DatabaseField(canBeNull = false)
    private int user_id = 0;

    //lastseen audiobook id
    @DatabaseField(canBeNull = false)
    private int audiobook_id = 0;

    public ObAudioLastseen() {
    }

    /**
     * The second argument is matched against audiobook_id. When several rows match, they are
     * deleted front to back until one remains, and that one is returned: with three rows, the
     * first two are deleted and the third is returned. No match gives null, as does an
     * SQLException; a failed delete is not checked, and that row is still dropped from the list.
     */
    public static ObAudioLastseen find(int user_id, int lastseen_id, Context mContext) {
        ObAudioLastseen lastseen = null;
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        try {
            List<ObAudioLastseen> list = manager.getHelper().getLastseenDao().queryBuilder()
                    .where().eq("user_id", user_id).and().eq("audiobook_id", lastseen_id).query();
            TaggedLog.debug("Audio.Lastseen", "find lastseens " + list.size());

            // keep one row in case of many and delete the others
            while (list.size() >= 1) {
                lastseen = list.get(0);
                TaggedLog.debug("Audio.Lastseen", "find lastseen " + lastseen.getAudiobookId());
                if (list.size() == 1) {
                    return lastseen;
                } else {
                    lastseen.delete(mContext);
                    list.remove(0);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return lastseen;
    }

    public static List<ObAudioLastseen> findAll(Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        List<ObAudioLastseen> lastseens = new ArrayList<>();
        try {
            lastseens = manager.getHelper().getLastseenDao().queryForAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastseens;
    }

    public static List<ObAudioLastseen> findAll(int user_id, Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        List<ObAudioLastseen> lastseens = new ArrayList<>();
        try {
            lastseens = manager.getHelper().getLastseenDao().queryBuilder().
                    where().eq("user_id", user_id).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastseens;
    }

    /**
     * Each map entry becomes an equality test on the column named by its key, and all the tests
     * are joined with AND; an error leaves the list empty.
     */
    public static List<ObAudioLastseen> findAll(Map<String, Object> find, Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        List<ObAudioLastseen> lastseens = new ArrayList<>();
        try {
            lastseens = manager.getHelper().getLastseenDao().queryForFieldValues(find);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastseens;
    }

    public static ObAudioLastseen findById(int lastseen_id, Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        ObAudioLastseen lastseen = null;
        try {
            lastseen = manager.getHelper().getLastseenDao().queryForId(lastseen_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lastseen;
    }

    /**
     * Deletes the row with this object's id and returns true whenever no exception is thrown, even
     * if no row had that id.
     */
    public boolean delete(Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        try {
            manager.getHelper().getLastseenDao().delete(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getAudiobookId() {
        return audiobook_id;
    }

    public int getChapter() {
        return chapter;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public int getUserId() {
        return user_id;
    }

    /**
     * createOrUpdate keys on id, so an object still at id 0 is inserted as a new row; saving fresh
     * objects for the same pair therefore adds rows, which find later prunes.
     */
    public boolean save(Context mContext) {
        ObAudioDatabaseManager manager = ObAudioDatabaseManager.getInstance(mContext);
        try {
            manager.getHelper().getLastseenDao().createOrUpdate(this);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //saved successfully
        return true;
    }

    public void setAudiobookId(int audiobook_id) {
        this.audiobook_id = audiobook_id;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

}
