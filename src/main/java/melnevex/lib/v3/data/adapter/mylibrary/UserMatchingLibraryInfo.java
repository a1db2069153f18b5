/*
 * Persists one library shelf (collection) per row through ORMLite, keyed by collectionId, with a
 * status code recording which server action is still pending. Instances are built from a
 * CollectionLibraryInfo or from raw values, then saved or removed through the DAO of the
 * per-account database manager. The Status enum is stored as its int value and mapped back by
 * getStatus. Shelf names are lowercased on every path that sets them and trimmed on all but the
 * CollectionLibraryInfo constructor.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionDetailInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryInfo;

/**
 * Information of User Matching Library
 */

@DatabaseTable(tableName = "UserMatchingLibraryInfo")
public class UserMatchingLibraryInfo implements Serializable, Comparable<UserMatchingLibraryInfo> {

    public static final int SHOW_COLLECTION = 0;
    public static final int HIDE_COLLECTION = 1;

    /**
     * Each constant carries the int written to the status column, so these values must stay
     * unchanged while stored rows exist.
     */
    public enum Status {

        Normal(0),
        MustAddToServer(1),         // 1
        MustDeleteToServer(2),      // 2
        MustRenameToServer(3),      // 3
        MustDeleteShelfToServer(4); // 4

        private int mValue;

        Status(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    @DatabaseField
    private int accountId;

    @DatabaseField
    private String shelfName;

    /**
     * Primary key, so createOrUpdate replaces any row with the same id; the constructors store the
     * int id as its decimal string.
     */
    @DatabaseField(id = true)
    private String collectionId;

    @DatabaseField
    private String timeStamp;

    /**
     * Holds Status.getValue() rather than the enum; read it back through getStatus.
     */
    @DatabaseField
    private int status;

    @DatabaseField
    private int collectionType;

    @DatabaseField
    private String oldShelfName;

    /**
     * ORMLite fills this with related CollectionDetailInfo rows when the object is loaded; the
     * constructors and setter assign a List directly instead.
     */
    @ForeignCollectionField
    private Collection<CollectionDetailInfo> mCollectionDetailInfoList;

    /**
     * Constructor
     */
    public UserMatchingLibraryInfo() {

    }
    /**
     * @param accountId
     * @param collectionId
     * @param timeUtc
     * @param status
     * @param shelfName
     * @param mCollectionDetailInfoList
     */
    public UserMatchingLibraryInfo(int accountId, int collectionId, String timeUtc,
                                   Status status,String shelfName, int collectionType, List<CollectionDetailInfo> mCollectionDetailInfoList) {
        super();
        this.timeStamp = timeUtc;
        this.status = status.getValue();
        // A null shelfName leaves the field null; otherwise it is trimmed and lowercased. The int
        // id becomes a string, e.g. 42 becomes "42".
        if(shelfName!=null){
            this.shelfName = shelfName.trim().toLowerCase();
        }
        this.collectionId = String.valueOf(collectionId);
        this.accountId = accountId;
        this.collectionType = collectionType;
        this.mCollectionDetailInfoList = mCollectionDetailInfoList;
    }

    public UserMatchingLibraryInfo(CollectionLibraryInfo collectionLibraryInfo,Status status){
        this.timeStamp = collectionLibraryInfo.getSyncTimeUtc();
        this.status = status.getValue();
        // Unlike the other constructor, the name is lowercased but not trimmed, so " Shelf " is
        // stored as " shelf ".
        if(collectionLibraryInfo.getCollectionName()!=null){
            this.shelfName = collectionLibraryInfo.getCollectionName().toLowerCase();
        }
        this.collectionId = String.valueOf(collectionLibraryInfo.getId());
        this.accountId = collectionLibraryInfo.getAccountId();
        this.collectionType = collectionLibraryInfo.getCollectionType();
        this.mCollectionDetailInfoList = collectionLibraryInfo.getCollectionDetailInfoList();
    }

    /**
     * Saving to Database
     *
     * @param context Context
     *
     * @param accountId AccountId
     *
     * @return returning value
     */
    public boolean createOrUpdateToDatabase(Context context, String accountId) {
        boolean mIsSuccess = false;
        // The manager is looked up per accountId, so the row is written to that account's
        // database.
        OrmUserLibraryDatabaseManager underlyingDatabase = OrmUserLibraryDatabaseManager.getInstance(context, accountId);
        try {
            Dao.CreateOrUpdateStatus crudCreateOrUpdate = underlyingDatabase.getHelper().getUserLibraryMatchingInfoDao().createOrUpdate(this);
            // Returns true only when ORMLite reports a created or updated row; any exception is
            // printed and reported as false rather than thrown.
            if (crudCreateOrUpdate.isCreated() || crudCreateOrUpdate.isUpdated()) {
                mIsSuccess = true;
            }
        } catch (Exception e) {
            mIsSuccess = false;
            e.printStackTrace();
        }
        return mIsSuccess;
    }

    /**
     * Delete From Database
     *
     * @param context Context
     *
     * @param accountId AccountId
     *
     * @return returning value
     */
    public boolean deleteFromDatabase(Context context, String accountId) {
        boolean mIsSuccess = false;
        OrmUserLibraryDatabaseManager underlyingDatabase = OrmUserLibraryDatabaseManager.getInstance(context, accountId);
        try {
            int mNumber = underlyingDatabase.getHelper().getUserLibraryMatchingInfoDao().delete(this);
            // Success requires exactly one deleted row; 0 (no row with this id) gives false.
            if (mNumber == 1)
                mIsSuccess = true;
        } catch (Exception e) {
            mIsSuccess = false;
            e.printStackTrace();
        }
        return mIsSuccess;
    }

    /**
     * Get Account Id
     *
     * @return returning value
     */
    public int getAccountId() {
        return accountId;
    }

    /**
     * Get Collection Detail Info List
     *
     * @return returning value
     */
    public List<CollectionDetailInfo> getCollectionDetailInfoList() {
        // Copies the stored collection into a new ArrayList, so changes to the returned list do
        // not reach the stored collection. A null collection makes the loop throw.
        List<CollectionDetailInfo> mList = new ArrayList<>();
        for (CollectionDetailInfo mObject : mCollectionDetailInfoList) {
            mList.add(mObject);
        }
        return mList;
    }

    /**
     * Get Collection Id
     *
     * @return returning value
     */
    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Get Collection Type
     *
     * @return returning value
     */
    public int getCollectionType() {
        return collectionType;
    }

    public String getOldShelfName() {
        return oldShelfName;
    }

    /**
     * Get Shelf Name
     *
     * @return returning value
     */

    public String getShelfName() {
        return shelfName;
    }

    /**
     * Get Status
     *
     * @return returning value
     */
    public Status getStatus() {
        // Maps the stored int back to its enum; any unknown value, e.g. 7, falls back to Normal.
        if (this.status == Status.MustAddToServer.getValue()) {
            return Status.MustAddToServer;
        }
        else if (this.status == Status.MustDeleteToServer.getValue()) {
            return Status.MustDeleteToServer;
        }
        else if (this.status == Status.Normal.getValue()) {
            return Status.Normal;
        }
        else if (this.status == Status.MustRenameToServer.getValue()) {
            return Status.MustRenameToServer;
        }
        else if (this.status == Status.MustDeleteShelfToServer.getValue()) {
            return Status.MustDeleteShelfToServer;
        }
        else {
            return Status.Normal;
        }
    }

    /**
     * Get Sync Time Utc
     *
     * @return returning value
     */
    public String getSyncTimeUtc() {
        return timeStamp;
    }

    /**
     * Set Collection Detail Info List
     *
     * @param mCollectionDetailInfoList
     */
    public void setCollectionDetailInfoList(List<CollectionDetailInfo> mCollectionDetailInfoList) {
        this.mCollectionDetailInfoList = mCollectionDetailInfoList;
    }

    /**
     * Set Collection Id
     *
     * @param collectionId
     */
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setOldShelfName(String shelfName) {
        // The name is trimmed without a null check, so it must be non-null. It is stored
        // lowercase, e.g. " My Shelf " becomes "my shelf".
        this.oldShelfName = shelfName.trim().toLowerCase();
    }

    /**
     * Set Shelf Name
     *
     * @param shelfName
     */
    public void setShelfName(String shelfName) {
        this.shelfName = shelfName.trim().toLowerCase();
    }

    /**
     * Set Status
     *
     * @param status
     */
    public void setStatus(Status status) {
        this.status = status.getValue();
    }

    /**
     * Sync Time Utc
     *
     * @param syncTimeUtc
     */
    public void setSyncTimeUtc(String syncTimeUtc) {
        this.timeStamp = syncTimeUtc;
    }

    @Override
    public int compareTo(UserMatchingLibraryInfo another) {
        // Every pair compares equal, so a stable sort such as Collections.sort keeps these items
        // in their current order.
        return 0;
    }
}
