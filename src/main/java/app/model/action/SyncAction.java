/*
 * ORMLite row in the action_sync table that holds one pending action as Gson JSON. The constructor
 * serializes an Action, and toAction rebuilds it through ActionParser.
 */
package app.model.action;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.junit.Assert;

@DatabaseTable(tableName = "action_sync")
public class SyncAction implements Serializable {

    /**
     * Creation time in milliseconds is the primary key, so two rows made in the same millisecond
     * share a key.
     */
    @DatabaseField(columnName = "timestamp", id = true)
    protected long timestamp;

    /**
     * The full Gson form of the action, including its action name, __ts and __ref.
     */
    @DatabaseField(columnName = "actionData")
    protected String actionData;

    public SyncAction() {}

    /**
     * Fails with an AssertionError if no data is stored; it returns null when the stored name
     * matches no known action.
     */
    public Action toAction() {
        Assert.assertNotNull(actionData);
        Assert.assertNotEquals("", actionData);

        return ActionParser.parseAction(new Gson().fromJson(actionData, JsonObject.class));
    }

    public String getActionData() {
        return actionData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Takes a snapshot of the action at this point, so later changes to the action are not
     * reflected in the stored data.
     */
    public SyncAction(Action action) {
        timestamp = System.currentTimeMillis();
        actionData = new Gson().toJson(action);
    }
}
