/*
 * Holds one book entry of a user's collection. Entries are saved to the ORMLite table
 * CollectionDetailInfo and are partly filled from API JSON by Jackson: only bookCode, syncTimeUtc
 * and dateCreatedUtc are mapped from JSON. An entry is built either from a parent
 * UserMatchingLibraryInfo plus its values, or copied from a CustomShelfInfo. The status is kept as
 * an int and turned back into UserMatchingLibraryInfo.Status when read. Saving and deleting go
 * through the per-user OrmUserLibraryDatabaseManager, so the same userId has to be passed to reach
 * the same database.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

@DatabaseTable(tableName = "CollectionDetailInfo")
public class CollectionDetailInfo implements Serializable {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;
    /**
     * Stored in the collectionId column as the parent's id; foreignAutoRefresh makes ORMLite load
     * the parent row whenever this entry is queried.
     */
    @DatabaseField(columnName = "collectionId", foreign = true, foreignAutoRefresh = true)
    private UserMatchingLibraryInfo mForeignUserMacthing;
    @JsonProperty("bookCode")
    @DatabaseField
    private String bookCode;
    @JsonProperty("syncTimeUtc")
    @DatabaseField
    private String syncTimeUtc;
    @JsonProperty("dateCreatedUtc")
    @DatabaseField
    private String dateCreatedUtc;
    @DatabaseField
    private int status;
    /**
     * Persisted under the column name shelfName, not under the field name.
     */
    @DatabaseField(columnName = "shelfName")
    private String collectionName;

    public CollectionDetailInfo()
    {

    }

    /**
     * The issue code is stored in bookCode, and the status is stored as its int value, so a null
     * status throws here.
     */
    public CollectionDetailInfo(UserMatchingLibraryInfo mUserMatchingLibraryInfo, String issueCode, String timeStamp, UserMatchingLibraryInfo.Status status,String collectionName) {
        this.mForeignUserMacthing = mUserMatchingLibraryInfo;
        this.bookCode = issueCode;
        this.syncTimeUtc = timeStamp;
        this.status = status.getValue();
        this.collectionName = collectionName;
    }

    /**
     * Copies the issue code, timestamp, status and shelf name only; the parent link and
     * dateCreatedUtc stay null until set, for example through setForeignUserMacthing.
     */
    public CollectionDetailInfo(CustomShelfInfo customShelfInfo)
    {
        this.bookCode       = customShelfInfo.getIssueCode();
        this.syncTimeUtc    = customShelfInfo.getTimeStamp();
        this.status         = customShelfInfo.getStatus().getValue();
        this.collectionName = customShelfInfo.getShelfName();
    }

    /**
     * Returns true when the DAO reports the row as created or updated; ORMLite chooses between
     * insert and update by the generated id. Any exception is printed and turned into false.
     */
    public boolean createOrUpdateToDatabase(Context context, String userId) {
        OrmUserLibraryDatabaseManager mOrmUserLibraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, userId);

        try {
            Dao.CreateOrUpdateStatus status;
                status = mOrmUserLibraryDatabaseManager.getHelper().getCollectionDetailInfoDao().createOrUpdate(this);

            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteFromDatabase(Context context, String userId) {
        OrmUserLibraryDatabaseManager mOrmUserLibraryDatabaseManager = OrmUserLibraryDatabaseManager.getInstance(context, userId);

        try {
            // True only when exactly one row is removed; deleting an entry that was never stored
            // removes 0 rows and gives false.
            return mOrmUserLibraryDatabaseManager.getHelper().getCollectionDetailInfoDao().delete(this) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    public String getCollectionName() {
        return collectionName;
    }
    public String getDateCreatedUtc()
    {
        return dateCreatedUtc;
    }

    public String getIssueCode() {
        return bookCode;
    }

    /**
     * Any stored int that matches none of these five statuses reads back as Normal.
     */
    public UserMatchingLibraryInfo.Status getStatus() {
        if (status == UserMatchingLibraryInfo.Status.MustAddToServer.getValue())
            return UserMatchingLibraryInfo.Status.MustAddToServer;
        else if (status == UserMatchingLibraryInfo.Status.MustDeleteToServer.getValue())
            return UserMatchingLibraryInfo.Status.MustDeleteToServer;
        else if (status == UserMatchingLibraryInfo.Status.Normal.getValue())
            return UserMatchingLibraryInfo.Status.Normal;
        else if (status == UserMatchingLibraryInfo.Status.MustRenameToServer.getValue())
            return UserMatchingLibraryInfo.Status.MustRenameToServer;
        else if (status == UserMatchingLibraryInfo.Status.MustDeleteShelfToServer.getValue())
            return UserMatchingLibraryInfo.Status.MustDeleteShelfToServer;
        return UserMatchingLibraryInfo.Status.Normal;
    }

    public String getSyncTimeUtc() {
        return syncTimeUtc;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setForeignUserMacthing(UserMatchingLibraryInfo mForeignUserMacthing) {
        this.mForeignUserMacthing = mForeignUserMacthing;
    }

    public void setStatus(UserMatchingLibraryInfo.Status status) {
        this.status = status.getValue();
    }

    public void setSyncTimeUtc(String syncTimeUtc) {
        this.syncTimeUtc = syncTimeUtc;
    }
}
