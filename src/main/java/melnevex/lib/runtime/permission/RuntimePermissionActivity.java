/*
 * Runs the runtime permission request started by PermissionRequest. It reads the permission names,
 * description and callback integer from the launching intent, shows a prompt, and asks the system
 * for the permissions when either grant control is tapped. The answer arrives in
 * onRequestPermissionsResult. That method either publishes a PermissionResult through
 * AnalyticsNotifier and finishes, or, when the system will not explain again, shows a settings
 * rationale dialog for phone-state or storage requests.
 */
package melnevex.lib.runtime.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import melnevex.lib.R;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;

import permissions.dispatcher.PermissionUtils;

public class RuntimePermissionActivity extends AppCompatActivity {

	/**
	 * PermissionRequest writes the last three keys and onCreate reads the same three.
	 */
	public static final String PERMISSION_REQUEST_CODE_KEY = "RUNTIME_PERMISSION_REQUEST_CODE_KEY";
	public static final String GRANT_RESULT_KEY = "RUNTIME_PERMISSION_GRANT_RESULT_KEY";
	public static final String DESCRIPTION_KEY = "RUNTIME_PERMISSION_DESCRIPTION_KEY";
	public static final String PAGE_CALLBACK_KEY = "RUNTIME_PERMISSION_PAGE_CALLBACK_KEY";

	private TextView grantButton;
	private TextView cancelButton;
	private TextView messageText;

	private String description;
	private String[] permissions;
	private int pageCallback;

	/**
	 * The request code is not checked when the answer arrives; onRequestPermissionsResult treats
	 * every callback the same way.
	 */
	private void requestPermissions() {
		ActivityCompat.requestPermissions(this, permissions, 8);
	}

	/**
	 * From API 9 this opens the app details screen through a package: URI. Lower levels use an
	 * explicit settings component and pass the package name as an extra whose key differs between
	 * API 8 and earlier. NEW_TASK is set in both branches.
	 */
	private Intent createAppSettingsIntent(Context context) {
		final String pkgName = context.getPackageName();
		int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("package:" + pkgName));
			return intent;
		} else {
			final String appPkgName = apiLevel == 8 ? "pkg" :
					"com.android.settings.ApplicationPkgName";
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, pkgName);
			return intent;
		}
	}

	private void bindListeners() {
		grantButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPermissions();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView additionPermissionSetting = findViewById(R.id.additionPermissionSetting);
		additionPermissionSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPermissions();
			}
		});

		// An empty or missing description keeps the text that the layout supplies.
		if (!TextUtils.isEmpty(description)) {
			messageText.setText(description);
		}
	}

	/**
	 * The write-settings layout is reused, so its settings and close buttons serve as grant and
	 * cancel here.
	 */
	private void bindViews() {
		messageText = findViewById(R.id.messageText);
		grantButton = findViewById(R.id.settingsButton);
		cancelButton = findViewById(R.id.closeButton);
	}

	/**
	 * The positive button opens app settings and finishes. The negative button only dismisses the
	 * dialog, leaving the activity open with nothing published.
	 */
	private void showPhoneStateRationale() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Request_READ_PHONE_STATE_Warning_title));
		builder.setMessage(getResources().getString(R.string.Request_READ_PHONE_STATE_Warning));
		builder.setPositiveButton(getResources().getString(R.string.Settings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(createAppSettingsIntent(RuntimePermissionActivity
						.this));
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	/**
	 * Same flow as showPhoneStateRationale, with the storage texts.
	 */
	private void showStorageRationale() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Request_READ_WRITE_STORAGE_Warning_title));
		builder.setMessage(getResources().getString(R.string.Request_READ_WRITE_STORAGE_Warning));
		builder.setPositiveButton(getResources().getString(R.string.Settings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(createAppSettingsIntent(RuntimePermissionActivity
						.this));
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	@Override
	public void finish() {
		super.finish();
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

		// Extras missing from the intent yield null for the array and the string, and 0 for the
		// callback.
		try {
			permissions = getIntent().getStringArrayExtra(GRANT_RESULT_KEY);
			description = getIntent().getStringExtra(DESCRIPTION_KEY);
			pageCallback = getIntent().getIntExtra(PAGE_CALLBACK_KEY, 0);
		} catch (Exception e) {
			finish();
		}

		if (permissions == null) {
			finish();
		}

		bindViews();
		bindListeners();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Guard on PermissionUtils results: when the first check is below API 23 and the second fails for the
		// requested set, the activity finishes without publishing.
		if (getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M &&
				!PermissionUtils.hasSelfPermissions(this, this.permissions)) {
			finish();
			return;
		}

		PermissionResult permissionResult = new PermissionResult();
		permissionResult.setPageCallback(pageCallback);
		permissionResult.setPermissions(this.permissions);

		// verifyPermissions needs every entry of grantResults to be granted, so one denial among
		// several leads to the else branch.
		if (PermissionUtils.verifyPermissions(grantResults)) {
			permissionResult.setGranted(true);
			AnalyticsNotifier.getInstance().publish(new AnalyticEvent(14, permissionResult));
			finish();
		} else {
			// When no rationale should be shown (after a denial this usually means "don't ask
			// again"), the user is sent toward settings instead of receiving a published denial.
			// If the first permission is neither phone state nor write storage, there is no dialog
			// and no result.
			if (!PermissionUtils.shouldShowRequestPermissionRationale(this, this.permissions)) {
				if (this.permissions[0].equalsIgnoreCase(PermissionRequest.PHONE_STATE_PERMISSIONS[0])) {
					showPhoneStateRationale();
				} else if (this.permissions[0].equalsIgnoreCase(PermissionRequest.STORAGE_PERMISSIONS[0])) {
					showStorageRationale();
				}
			} else {
				// A plain denial, with a rationale still allowed, publishes granted false and
				// closes.
				permissionResult.setGranted(false);
				AnalyticsNotifier.getInstance().publish(new AnalyticEvent(14, permissionResult));
				finish();
			}
		}
	}
}
