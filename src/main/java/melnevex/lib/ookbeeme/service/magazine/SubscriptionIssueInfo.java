/*
 * Wraps the latest issue of a subscription, read from the latestIssue object of an org.json reply.
 */
package melnevex.lib.ookbeeme.service.magazine;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionIssueInfo
{
    @JsonProperty("latestIssue")
    private Issue latestIssue;
    @JsonProperty("addedIssues")
    private Object addedIssues;

    private LibraryIssueInfo issueInfo;

    public SubscriptionIssueInfo(JSONObject jsonObject) {
        // If latestIssue is missing or not an object, getJSONObject throws, the trace is printed
        // and latestIssue stays null, so callers of getLatestIssue must allow for null.
        try {
            latestIssue = new Issue(jsonObject.getJSONObject("latestIssue"));
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    public Issue getLatestIssue() {
        return latestIssue;
    }

    public void setLatestIssue(Issue latestIssue) {
        this.latestIssue = latestIssue;
    }
}
