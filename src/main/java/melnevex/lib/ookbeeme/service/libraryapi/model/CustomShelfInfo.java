/*
 * Holds one book placed on a user-made shelf, stored in the ORMLite table CustomShelf. Its status
 * marks whether the entry still has to be added to or deleted from the server. Saves and deletes
 * go through CustomShelfManager.create(context, userId). CollectionDetailInfo's copy constructor
 * reads the issue code, timestamp, status and shelf name from it.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import melnevex.lib.download.cache.CustomShelfManager;
import melnevex.lib.utils.DateUtils2;

@DatabaseTable(tableName = "CustomShelf")
public class CustomShelfInfo implements Serializable, Comparable<CustomShelfInfo> {
    public static final int NONE_TYPE = -1;

    /**
     * Names matching the persisted fields, so they can serve as column names in queries.
     */
    public static final String STATUS = "status";
    public static final String SHELF_NAME = "shelfName";
    public static final String TIME_STAMP = "timeStamp";
    public static final String ISSUE_CODE = "issueCode";

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;
    @DatabaseField
    private int itemType;
    @DatabaseField
    private String issueCode;
    @DatabaseField
    private String timeStamp;
    @DatabaseField
    private int status;
    @DatabaseField
    private String shelfName;
    @DatabaseField
    private String oldShelfName;

    public int getId() {
        return id;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public int getItemType() {
        return itemType;
    }

    public String getOldShelfName() {
        return oldShelfName;
    }

    public String getShelfName() {
        return shelfName;
    }

    /**
     * Any stored int other than 0, 1 or 2 reads back as Normal.
     */
    public Status getStatus() {
        if (status == Status.MustAddToServer.getValue())
            return Status.MustAddToServer;
        else if (status == Status.MustDeleteToServer.getValue())
            return Status.MustDeleteToServer;
        else if (status == Status.Normal.getValue())
            return Status.Normal;
        return Status.Normal;
    }

    /**
     * Fills an empty or null timestamp with the current time on first read and keeps it, so later
     * reads return the same value and a later save stores it.
     */
    public String getTimeStamp() {
        if (TextUtils.isEmpty(timeStamp)) {
            timeStamp = DateUtils2.getCurrentTimeStamp();
        }
        return timeStamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOldShelfName(String oldShelfName) {
        this.oldShelfName = oldShelfName;
    }

    public void setShelfName(String shelfName) {
        this.shelfName = shelfName;
    }

    public void setStatus(Status status) {
        this.status = status.getValue();
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * The shelf name is trimmed, so " Fav " is stored as "Fav"; a null shelfName or null status
     * throws NullPointerException.
     */
    public CustomShelfInfo(int itemType, String issueCode, String timeStamp, Status status, String shelfName) {
        this.itemType = itemType;
        this.issueCode = issueCode;
        this.timeStamp = timeStamp;
        this.status = status.getValue();
        this.shelfName = shelfName.trim();
        this.id = getId();
    }

    public CustomShelfInfo() {
    }

    /**
     * Returns true when the DAO reports the row as created or updated; any exception is printed
     * and gives false.
     */
    public boolean createOrUpdateToDatabase(Context context, String userId) {
        CustomShelfManager mCustomShelfManager = CustomShelfManager.create(context, userId);
        mCustomShelfManager.findShelfItem(this.getIssueCode(), this.getShelfName());
        try {
            Dao.CreateOrUpdateStatus status = mCustomShelfManager
                    .getDatabaseHelper().getCustomShelfDao().createOrUpdate(this);
            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteFromDatabase(Context context, String userId) {

        CustomShelfManager mCustomShelfManager = CustomShelfManager.create(context, userId);

        try {
            // True only when exactly one row is deleted.
            return mCustomShelfManager.getDatabaseHelper().getCustomShelfDao().delete(this) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Reports every pair as equal, so sorting by natural order leaves the list in its input order.
     */
    @Override
    public int compareTo(CustomShelfInfo o) {
        return 0;
    }

    public enum Status {
        /**
         * These ints are what the status column stores, so changing a number changes the meaning
         * of rows already saved.
         */
        Normal(0), MustAddToServer(1), MustDeleteToServer(2);
        private int mValue = 0;

        Status(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

}
