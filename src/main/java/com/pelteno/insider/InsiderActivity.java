package com.pelteno.insider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened by Insider notifications and links: tags the open, then hands a link to the browser or
 * starts the app's launcher activity with the push extras, and finishes.
 */
public class InsiderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Insider.Instance.tagEvent(this, "notification_open");
            String url = intent.getStringExtra("url");
            Intent next;
            if (url != null) {
                next = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                next = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (next != null && intent.getExtras() != null) {
                    next.putExtras(intent.getExtras());
                }
            }
            if (next != null) {
                startActivity(next);
            }
        } catch (Exception e) {
            Insider.Instance.putLog(e);
        }
        finish();
    }
}
