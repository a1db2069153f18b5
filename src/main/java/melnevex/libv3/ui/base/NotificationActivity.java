/*
 * Handles a tap on a push notification by reading a JSON payload from the launching intent's
 * extras, taking its "link" string and routing it. Links with the melnevex scheme are saved in
 * shared preferences under SCHEME_HISTORY, and then the tabs screen opens. Any other link goes to
 * the system as a view intent, and a store page is opened as a fallback when no app can handle it.
 * When the stored willRead flag is true, onCreate returns before any of this runs.
 */
package melnevex.libv3.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.support.TaggedLog;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends FragmentActivity {

    /**
     * Preferences file that holds the willRead flag and the SCHEME_HISTORY link written by
     * onCreate.
     */
    public static final String prefsName = "my_prefs";
    // Scheme constants
    private static final String meScheme = "me";
    private static final String melnevexScheme = "melnevex";
    private static final String melnevexAisScheme = "melnevex.ais";
    private static final String aisScheme = "ais";

    private static final String playStoreMelnevexAppUrl = "https://play.google.com/store/apps/details?id=com.example.readerapp&hl=en";
    private static final String playStoreMeUrl = "https://play.google.com/store/apps/details?id=com.example.companion&hl=en";
    private static final String playStoreMelnevexUrl = "https://play.google.com/store/apps/details?id=com.example.reader&hl=en";

    /**
     * Parsed form of link. onCreate sets it before openLink reads it, so openLink must never run
     * earlier.
     */
    private Uri uri;

    /**
     * Starts empty, so a payload that lacks a usable link takes the finish path in onCreate.
     */
    private String link = "";
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Finishes this screen after launching the tabs, so back navigation does not return here.
     */
    private void openFragmentTabs() {
        Intent tabs = new Intent(getApplicationContext(), FragmentTabs.class);
        startActivity(tabs);
        finish();
    }

    private void openLink() {
        try {
            Intent myWeblink = new Intent(android.content.Intent.ACTION_VIEW);
            myWeblink.setData(uri);
            startActivity(myWeblink);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app resolves the intent. Only the ais, melnevex.ais and me
            // schemes get a store-page fallback; any other scheme is only logged.
            TaggedLog.debug("gcm", "No application can handle this request."
                    + "  Please install a webbrowser");
            e.printStackTrace();
            // Nothing handles the link: open the store page of the app that owns the scheme
            if (melnevexAisScheme.equals(uri.getScheme()) || aisScheme.equals(uri.getScheme())) {
                Intent myWeblink = new Intent(android.content.Intent.ACTION_VIEW);
                myWeblink.setData(Uri.parse(playStoreMelnevexUrl));
                startActivity(myWeblink);
            } else if (meScheme.equals(uri.getScheme())) {
                Intent myWeblink = new Intent(android.content.Intent.ACTION_VIEW);
                myWeblink.setData(Uri.parse(playStoreMeUrl));
                startActivity(myWeblink);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TaggedLog.debug("gcm", "json receive ");
        // A true willRead flag skips all payload handling.
        if (getSharedPreferences(prefsName, MODE_PRIVATE).getBoolean("willRead", false)) {
            return;
        }
        if (getIntent().getExtras() != null) {
            String jsonData = getIntent().getExtras().getString("com.parse.Data");
            if (jsonData != null) {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    TaggedLog.debug("gcmactivity", "json " + json);
                    link = json.getString("link");
                } catch (JSONException e) {
                    TaggedLog.debug("gcm", "jsoncovert error");
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    TaggedLog.debug("gcm", "NullPointerException: " + e.getMessage());
                    return;
                }
            }
            // Empty here means the payload had no link or could not be parsed.
            if (link == null || link.isEmpty()) {
                finish();
                return;
            }
            uri = Uri.parse(link);
            if (melnevexScheme.equals(uri.getScheme())) {
                SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
                TaggedLog.debug("gcmactivity", "link " + link);
                editor.putString("SCHEME_HISTORY", link);
                // Clears willRead, so the check at the top of onCreate does not skip the next
                // notification.
                editor.putBoolean("willRead", false);
                // commit writes synchronously, so the stored link is in place before the tabs
                // screen starts.
                editor.commit();
                openFragmentTabs();
            } else {
                openLink();
            }

            // Runs on both branches, so this screen closes after handing off the link.
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds the request manager to this activity each time it becomes visible.
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
