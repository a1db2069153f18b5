/*
 * Turns a JSON action object back into the matching Action subclass. It reads the action name,
 * checks it with JUnit asserts, and has Gson deserialize the same object into the class for that
 * name. updateTimestamps refreshes an action's times before reuse.
 */
package app.model.action;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.junit.Assert;

public class ActionParser {

    public static Action parseAction(JsonObject data) {

        // Reads the name as a string; every later branch depends on it.
        String action = data.get("action").getAsString();

        Assert.assertNotNull("action field must be not null", action);
        // Trimming means a name of only spaces is also rejected, with an AssertionError rather
        // than a normal exception.
        Assert.assertNotEquals("action field must not empty", "", action.trim());

        // Names are compared exactly, with case and surrounding spaces included.
        if (action.equals(Action.ADD_BOOKMARK)) {
            return new Gson().fromJson(data, AddBookmarkAction.class);
        } else if (action.equals(Action.REMOVE_BOOKMARK)) {
            return new Gson().fromJson(data, RemoveBookmarkAction.class);
        } else if (action.equals(Action.SAVE_RECENT_POSITION)) {
            return new Gson().fromJson(data, SaveRecentPositionAction.class);
        } else if (action.equals(Action.CLEAR_RECENT_POSITION)) {
            return new Gson().fromJson(data, ClearRecentPositionAction.class);
        } else if (action.equals(Action.ADD_COLLECTION_ITEM)) {
            return new Gson().fromJson(data, AddCollectionItemAction.class);
        } else if (action.equals(Action.REMOVE_COLLECTION_ITEM)) {
            return new Gson().fromJson(data, RemoveCollectionItemAction.class);
        }

        // Unknown names return null, so callers must check the result.
        return null;
    }

    // timestamp is set in seconds, ref time in milliseconds
    public static void updateTimestamps (Action action) {
        // Replaces the values set in Action's constructor.
        action.setTimestamp(System.currentTimeMillis() / 1000);
        action.setRefTime(System.currentTimeMillis());
    }

}
