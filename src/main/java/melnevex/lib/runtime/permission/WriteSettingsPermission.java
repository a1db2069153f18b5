/*
 * Checks and requests the write-settings permission. Below API 23 it counts as granted and
 * openWriteSettings does nothing. From API 23 canWriteSettings asks Settings.System, and
 * openWriteSettings opens PrivateRuntimePermissionActivity.
 */
package melnevex.lib.runtime.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class WriteSettingsPermission {


	private Context context;

	public WriteSettingsPermission(Context context) {
		this.context = context;
	}

	public boolean canWriteSettings() {
		boolean canWrite = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(context);
		} else {
			canWrite = true;
		}
		return canWrite;
	}

	public void openWriteSettings() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		Intent intent = new Intent(context, PrivateRuntimePermissionActivity.class);
		context.startActivity(intent);
	}
}
