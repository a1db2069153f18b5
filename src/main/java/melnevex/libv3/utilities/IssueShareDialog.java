package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Shares one issue: its share link is fetched for the issue code and offered in the system share
 * chooser under the given message.
 */
public class IssueShareDialog {
    private final Activity activity;

    public IssueShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String message, String issueCode, int contentType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof FragmentActivity) {
            new ShareHelper((FragmentActivity) activity, issueCode, message, contentType).share();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, message);
        intent.putExtra(Intent.EXTRA_TEXT, issueCode);
        activity.startActivity(Intent.createChooser(intent, message));
    }
}
