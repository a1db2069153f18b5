/*
 * Starts RuntimePermissionActivity with a set of permission names, an optional description and a
 * caller-chosen integer, and checks whether those permissions are already held. hasPermissions
 * answers without any UI. start and startWithCallback hand the work to the activity, which later
 * publishes the outcome as a PermissionResult carrying the same integer back.
 */
package melnevex.lib.runtime.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import permissions.dispatcher.PermissionUtils;

public class PermissionRequest extends BasePermissionRequest {

	/**
	 * RuntimePermissionActivity compares only the first entry of a request with
	 * PHONE_STATE_PERMISSIONS[0] and STORAGE_PERMISSIONS[0] to pick a rationale dialog, so the
	 * order of entries matters.
	 */
	public static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	public static final String[] STORAGE_AND_PHONE_PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE
	};

	public static final String[] CALL_PHONE_PERMISSIONS = {
			Manifest.permission.CALL_PHONE
	};

	public static final String[] ACCOUNTS_PERMISSIONS = {
			Manifest.permission.GET_ACCOUNTS
	};

	public static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

	public static final String[] WRITE_SETTINGS_PERMISSIONS = {Manifest.permission.WRITE_SETTINGS};

	private String[] permissions;
	private Context context;
	private String description;

	public PermissionRequest(Context context, String description, String... permissions) {
		this.context = context;
		this.permissions = permissions;
		this.description = description;
	}

	public boolean hasPermissions() {

		return PermissionUtils.hasSelfPermissions(context, permissions);
	}

	public void start() {
		startWithCallback(0);
	}

	/**
	 * A null context makes this a silent no-op with no result published.
	 */
	public void startWithCallback(int pageCallback) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent(context, RuntimePermissionActivity.class);
		intent.putExtra(RuntimePermissionActivity.GRANT_RESULT_KEY, permissions);
		intent.putExtra(RuntimePermissionActivity.DESCRIPTION_KEY, description);
		intent.putExtra(RuntimePermissionActivity.PAGE_CALLBACK_KEY, pageCallback);
		context.startActivity(intent);
	}
}
