/*
 * Shows a prompt, opened by WriteSettingsPermission, with a fixed warning about the write-settings
 * permission. It offers two controls that lead to the system write-settings screen and one close
 * button. Every path ends the activity, and finish plays the same dissolve transition used on
 * entry.
 */
package melnevex.lib.runtime.permission;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import melnevex.lib.R;

public class PrivateRuntimePermissionActivity extends AppCompatActivity {

	private TextView messageText;
	private TextView settingsButton;
	private TextView closeButton;

	/**
	 * Must run after bindViews, because it uses the fields that method fills. Both settingsButton
	 * and additionPermissionSetting open the system screen and then finish, so this prompt is not
	 * left behind it.
	 */
	private void bindListeners() {
		messageText.setText(getString(R.string.Request_WRITE_SETTINGS_Warning));
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				startActivity(intent);
				finish();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView permissionSetting = findViewById(R.id.additionPermissionSetting);
		permissionSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				startActivity(intent);
				finish();
			}
		});
	}

	private void bindViews() {
		messageText = findViewById(R.id.messageText);
		settingsButton = findViewById(R.id.settingsButton);
		closeButton = findViewById(R.id.closeButton);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the exit uses the dissolve animation instead of the
		// default one.
		overridePendingTransition(R.anim.act_none, R.anim.act_dissolve);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_runtime_permission_request);
		overridePendingTransition(R.anim.act_none, R.anim.act_dissolve);

		bindViews();
		bindListeners();
	}
}
