/*
 * Confirmation dialog that wipes the app's storage root once the user types exactly Yes.
 * newInstance stores the listener on the instance and the header color in the arguments; onCreate
 * reads the color back, and onCreateView wires both buttons to one click listener. On confirm, the
 * stored session is cleared if the user is registered, the image loader is stopped and an
 * indeterminate progress dialog is shown. A worker thread then deletes the storage root, dismisses
 * the progress, calls onConfirm and dismisses this dialog. Cancel only dismisses.
 */
package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Observable;

import melnevex.lib.AppResources;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ServiceClient;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

/**
 * Reset data dialog
 */
public class ResetDataDialog extends BaseAnalyticsFragment {

	/** Confirm reset listener */
	public interface ResetListener {
		void onConfirm();
	}

	private ProgressDialog progressDialog;
	private EditText confirmInput;
	private static final String HEADER_COLOR_KEY = "header_color";
	/**
	 * Each instance's own. The color is kept in the arguments; a dialog the system re-creates takes
	 * its parent fragment, when that is a ResetListener, as its listener again.
	 */
	private ResetListener resetListener;
	private int headerColor;

	/**
	 * Runs on the worker thread started by confirmReset and relies on showProgress having created
	 * progressDialog first.
	 */
	private void resetAppData() {
		ShareAndFileUtils.deleteRecursive(StorageHelper.getRootDir());
		progressDialog.dismiss();
	}

	private void bindViews(View view) {
		confirmInput = (EditText) view.findViewById(AppResources.ViewIds.confirmInput);
		View header = view.findViewById(AppResources.ViewIds.header);
		// headerColor is applied as a color value, so onCreate must have read it before the views
		// are bound.
		header.setBackgroundColor(headerColor);
		Button cancel = (Button) view.findViewById(AppResources.ViewIds.cancelButton);
		Button confirm = (Button) view.findViewById(AppResources.ViewIds.confirmButton);
		cancel.setOnClickListener(clickListener);
		confirm.setOnClickListener(clickListener);

	}

	/**
	 * Create new Dialog instance
	 *
	 * @param resetListener
	 *            confirm reset listener
	 * @param headerBgColor
	 *            header background color
	 * @return new dialog instance
	 */
	public static ResetDataDialog newInstance(ResetListener resetListener,
			int headerBgColor) {
		ResetDataDialog dialog = new ResetDataDialog();
		dialog.resetListener = resetListener;
		Bundle args = new Bundle();
		args.putInt(HEADER_COLOR_KEY, headerBgColor);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires non-null arguments, which newInstance always supplies.
		headerColor = getArguments().getInt(HEADER_COLOR_KEY);
		if (resetListener == null && getParentFragment() instanceof ResetListener) {
			resetListener = (ResetListener) getParentFragment();
		}
	}

	private void showProgress(String message) {
		// Indeterminate, and an outside touch does not close it. resetAppData dismisses it after
		// the wipe.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void clearUserData() {
		// The stored session token is cleared at once, while the rest is posted to the handler of the
		// calling thread and runs after this click returns.
		SharedPreferenceUtils.clearObToken(getActivity());
		new Handler().post(new Runnable() {
			@Override
			public void run() {

				AppContext.getInstance().setFlag(false);
				AppContext.getInstance().getServiceClient().setSessionState(ServiceClient.SessionState.Empty);
				StorageHelper.setOfflineMode(false);
				new File(StorageHelper.getAppDir(), "user.txt").delete();
				new File(StorageHelper.getAppDir(), "token.txt").delete();
				new File(getActivity().getFilesDir(), "token.ob").delete();
				UserSessionManager.getInstance().login(new UserInfo("Guest"),new AuthorizeInfo(),false);
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		private void confirmReset() {
			String confirmText = confirmInput.getText().toString();
			// Exact, case-sensitive match: "yes" or "Yes " is rejected with an error shown on the
			// input.
			if (TextUtils.equals(confirmText, "Yes")) {
				confirmInput.setError(null);
				// Read before clearUserData, whose posted work logs in a Guest. Unregistered users
				// skip the credential clearing and go straight to the wipe.
				boolean needClearUserData = UserSessionManager.getInstance()
						.getUserSession().isRegistered();
				if (needClearUserData) {
					clearUserData();
				}
				ImageLoader.getInstance().stop();

				showProgress("Please wait formating...");
				// The wipe, the onConfirm callback and the dismissal all run on this new thread,
				// so a ResetListener is called off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						resetAppData();
						resetListener.onConfirm();
						dismissAllowingStateLoss();
					}
				}).start();
			} else {
				confirmInput
						.setError("Your input is not match. Please try again");
			}
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == AppResources.ViewIds.confirmButton) {
				confirmReset();
			} else if (view.getId() == AppResources.ViewIds.cancelButton) {
				dismiss();
			}
		}
	};

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setStyle runs before super.onCreateDialog, which builds the Dialog with the theme just
		// set.
		setStyle(DialogFragment.STYLE_NO_TITLE,AppResources.ColorIds.resetDialogTheme);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// An outside touch does not close the dialog; only the buttons or back navigation do.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;

	}

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.LayoutIds.resetDataDialog, container);
		bindViews(view);
		return view;
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	protected void onRootLayoutCreated() {

	}
}
