/*
 * Shows the app's preference screen, reading and writing the shared-preferences file named
 * application_settings instead of the default one, with a close button that finishes the activity.
 */
package melnevex.lib.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import melnevex.lib.AppResources;

public class SettingActivity extends PreferenceActivity {

    private void setupCloseButton() {
        Button closeBtn = findViewById(AppResources.ViewIds.close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Black);

        // This must come before addPreferencesFromResource so that the inflated preferences bind
        // to this file.
        getPreferenceManager().setSharedPreferencesName("application_settings");

        setContentView(AppResources.LayoutIds.activity_setting);
        addPreferencesFromResource(AppResources.XmlResources.setting_preferences);
        setupCloseButton();
    }
}
