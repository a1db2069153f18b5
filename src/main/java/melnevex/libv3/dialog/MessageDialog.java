/*
 * Shows a modal login prompt with a title, a message and up to three buttons, and routes each
 * button to a MessageDialogListener callback. Each show call first tears down any previous dialog,
 * then inflates a fresh layout, hides the yes button for registered sessions and builds a new
 * AlertDialog. The dismissed flag is shared with the dismiss listener, so isDismissed reports
 * whether the most recently shown dialog is still open.
 */
package melnevex.libv3.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicemanager.AppPreferences;

public class MessageDialog {

	private Context context;
	private AlertDialog dialog;
	/**
	 * Starts true so isDismissed reports no open dialog before the first show; show sets it false,
	 * and only the current dialog's dismiss listener sets it back.
	 */
	private boolean dismissed;

	public MessageDialog(Context c) {
		dismissed = true;
		context = c;
	}

	public Dialog show(String title, String text, final MessageDialogListener listener) {
		// Any error from dismissing the old dialog is swallowed and the reference is cleared in
		// finally, so a stale dialog cannot stop the new one being built.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		} finally {
			dialog = null;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(ResourceIds.LayoutIds.message_dialog, null);
		TextView topic = (TextView) layout.findViewById(ResourceIds.ViewIds.topic_text);
		LinearLayout buttonLayout = (LinearLayout) layout.findViewById(ResourceIds.ViewIds.button_layout);
		buttonLayout.setVisibility(View.VISIBLE);
		TextView buttonNo = (TextView) layout.findViewById(ResourceIds.ViewIds.button_no);
		TextView buttonYes = (TextView) layout.findViewById(ResourceIds.ViewIds.button_yes);
		TextView buttonNormalLogin = (TextView) layout.findViewById(ResourceIds.ViewIds.button_normal_login);

		AppPreferences.getAccountPrefs(context);

		// Every button handler calls the listener and then dismisses; with a null listener a click
		// neither notifies nor closes.
		buttonNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose();
					dialog.dismiss();
				}
			}
		});
		// Registered sessions get no yes button, so onLogin can only fire for unregistered users.
		if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
			buttonYes.setVisibility(View.GONE);
		}
		else {
			buttonYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onLogin();
						dialog.dismiss();
					}
				}
			});
		}
		buttonNormalLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onNormalLogin();
					dialog.dismiss();
				}
			}
		});

		topic.setText(title);
		TextView message = (TextView) layout.findViewById(ResourceIds.ViewIds.message_text);
		message.setText(text);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Consume the back key so the dialog stays open
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
						&& !event.isCanceled()) {

					return true;
				}
				return false;

			}
		});

		dialog = builder.setView(layout).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Fires for every dismissal path, including the button handlers; a replaced dialog
				// leaves the flag alone.
				if (dialog == MessageDialog.this.dialog) {
					dismissed = true;
				}
			}
		});
		// Cleared after the dismiss listener is attached and before show, so isDismissed is false
		// for as long as this dialog is visible.
		dismissed = false;
		// Outside touches are ignored and the back key is consumed, so the dialog closes only
		// through a button or the next show call.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public interface MessageDialogListener {
		public void onLogin();

		public void onClose();

		public void onCancel();

		public void onNormalLogin();
	}
}
