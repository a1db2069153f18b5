/*
 * Static helpers that build and show the app's dialogs: messages, confirmations, text entry, info
 * notices and an app chooser, plus a progress dialog and a progress wheel that are returned
 * unshown. Each show method picks a themed AlertDialog.Builder on Honeycomb and later, or the
 * default builder on older releases, then shows the dialog at once and returns nothing. The
 * text-entry dialogs share one pattern. An inflated EditText passes its trimmed text to the
 * callback either on an Enter key release, which also dismisses the dialog, or through the
 * positive button; cancel only closes the dialog.
 */
package com.ixvavel.gapp.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ixvavel.api.R2;
import app.library.model.Lane;
import app.library.model.Library;
import app.library.model.PurchaseRequest;
import app.util.Logger;

import com.ixvavel.gapp.ui.widget.ProgressWheel;

import java.util.ArrayList;

public class DialogUtils {
	/**
	 * Log tag for this class, used by the debug message in the membership dialog.
	 */
	private static final String TAG = Logger.tagFor(DialogUtils.class);

	/**
	 * Reports a purchase request together with whether it succeeded.
	 */
	public static interface LaneCallback {
		void onResult(PurchaseRequest request, boolean success);
	}

	public interface TextCallback {
		void onTextEntered(String text);
	}

	public interface NameCallback {
		void onNameEntered(String name);
	}

	/**
	 * Uses the dark device theme from Honeycomb on. The message is set but the dialog is not
	 * shown, so the caller decides when to call show.
	 */
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
		} else {
			dialog = new ProgressDialog(context);
		}

		dialog.setMessage(message);

		return dialog;
	}

	/**
	 * Sizes scale with screen density: at density 2 the bar is 9 px, the rim is 1 px (1.5
	 * truncated) and the wheel is 120 by 120 px. The layout params are meant for a RelativeLayout
	 * parent, where the two rules centre the wheel.
	 */
	public static ProgressWheel createProgressWheel(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int barWidth = (int) (4.5f * metrics.density);

		ProgressWheel wheel = new ProgressWheel(context, null);
		wheel.setBarColor(context.getResources().getColor(R2.color.progress_bar));
		wheel.setBarWidth(barWidth);
		wheel.setRimColor(context.getResources().getColor(R2.color.progress_rim));
		wheel.setRimWidth((int) (.75f * metrics.density));
		wheel.start();
		wheel.setSpinSpeed(5);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (60 * metrics.density),
				(int) (60 * metrics.density));

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		wheel.setLayoutParams(params);
		return wheel;
	}

	/**
	 * Shows an empty message body under the blank-dialog title, with only a close button.
	 */
	public static void showBlankDialog(Context context) {
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		else
			builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R2.layout.dialog_message, null);
		TextView messageView = (TextView) layout.findViewById(R2.id.message);
		messageView.setText("");
		builder.setTitle(context.getString(R2.string.blank_dialog_title));
		builder.setView(layout);
		// A null listener makes the close button simply dismiss the dialog.
		DialogInterface.OnClickListener callback = null;
		builder.setNegativeButton(R2.string.close, callback);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void showMessageDialog(Context context, String title, String message,
			OnClickListener callback) {

		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The button label is the literal "OK". The callback may be null, in which case the click
		// only dismisses the dialog.
		builder.setPositiveButton("OK", callback);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void showConfirmDialog(Context context, Library library, Lane lane,
			OnClickListener callback) {
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			builder = new AlertDialog.Builder(context);

		builder.setTitle(library.name);
		// The message is the confirm text, a space, the lane title and a full stop; a lane titled
		// Sample ends the message with " Sample.".
		builder.setMessage(context.getString(R2.string.confirm_message) + " " + lane.title + ".");
		// Only the confirm button reaches the callback; close has no listener.
		builder.setPositiveButton(R2.string.confirm, callback);
		builder.setNegativeButton(R2.string.close, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void showEditDialog(Context context, String initialText,
			final TextCallback callback) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R2.layout.dialog_edit_text, null);
		final EditText editText = (EditText) layout.findViewById(R2.id.edit_text);
		editText.setText(initialText);
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		else
			builder = new AlertDialog.Builder(context);
		builder.setTitle("Alezaa - " + context.getResources().getString(R2.string.edit_title));
		builder.setView(layout);

		// Acting only on key release means one Enter press fires the callback once, not on both
		// the down and the up event.
		OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					// Perform action on key press
					String value = editText.getText().toString().trim();
					callback.onTextEntered(value);
					// The key path has to dismiss the dialog itself, whereas AlertDialog dismisses
					// after a positive-button click.
					dialog.dismiss();
					return true;
				}
				return false;
			}
		};
		builder.setOnKeyListener(keyListener);

		builder.setPositiveButton(R2.string.save, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = editText.getText().toString().trim();
				callback.onTextEntered(value);
			}
		});
		builder.setNegativeButton(R2.string.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same behaviour as showEditDialog, except that the caller supplies the whole title.
	 */
	public static void showTitledEditDialog(Context context, String title, String initialText,
			final TextCallback callback) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R2.layout.dialog_edit_text, null);
		final EditText editText = (EditText) layout.findViewById(R2.id.edit_text);
		editText.setText(initialText);
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		else
			builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(layout);

		OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					// Perform action on key press
					String value = editText.getText().toString().trim();
					callback.onTextEntered(value);
					dialog.dismiss();
					return true;
				}
				return false;
			}
		};
		builder.setOnKeyListener(keyListener);

		builder.setPositiveButton(R2.string.save, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = editText.getText().toString().trim();
				callback.onTextEntered(value);
			}
		});
		builder.setNegativeButton(R2.string.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Takes its title and message from string resources; the only button dismisses the dialog.
	 */
	public static void showLimitedMembershipDialog(Context context) {
		Logger.debug(TAG, "Showing reach limited membership items");
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			builder = new AlertDialog.Builder(context);

		String title = context.getResources().getString(R2.string.limited_membership_title);
		String message = context.getResources().getString(R2.string.limited_membership_message);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R2.string.dismiss, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same shape as the membership notice, but uses the info strings.
	 */
	public static void showInfoDialog(Context context) {
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			builder = new AlertDialog.Builder(context);

		String title = context.getResources().getString(R2.string.info_title);
		String message = context.getResources().getString(R2.string.info_message);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R2.string.dismiss, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Starts with an empty field, and its positive button uses the same enter_name string as the
	 * title.
	 */
	public static void showNameDialog(Context context, final NameCallback callback) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R2.layout.dialog_edit_text, null);
		final EditText editText = (EditText) layout.findViewById(R2.id.edit_text);
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setTitle("Alezaa - " + context.getResources().getString(R2.string.enter_name));
		builder.setView(layout);

		OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					// Perform action on key press
					String value = editText.getText().toString().trim();
					callback.onNameEntered(value);
					dialog.dismiss();
					return true;
				}
				return false;
			}
		};
		builder.setOnKeyListener(keyListener);
		builder.setPositiveButton(R2.string.enter_name, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = editText.getText().toString().trim();
				callback.onNameEntered(value);
			}
		});
		builder.setNegativeButton(R2.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void showAlertDialog(Context context, String title, String message,
			OnClickListener listener) {
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			builder = new AlertDialog.Builder(context);

		// A null, empty or whitespace-only title, such as "  ", falls back to the prefixed alert
		// title.
		if (title == null || title.trim().length() == 0)
			title = "Alezaa - " + context.getString(R2.string.alert_title);
		builder.setTitle(title);

		builder.setMessage(message);
		// Confirm passes the click to the listener; close only dismisses.
		builder.setPositiveButton(R2.string.confirm, listener);
		builder.setNegativeButton(R2.string.close, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Lists the given activities with their labels and icons, and reports the chosen position
	 * through the listener's which argument, which indexes apps.
	 */
	public static void showAppChooser(final Context context, final ArrayList<ResolveInfo> apps,
			final OnClickListener listener) {
		final PackageManager packageManager = context.getPackageManager();
		// By default the ArrayAdapter would show each ResolveInfo's toString, so getView
		// overwrites the row text with the loaded label and icon.
		ListAdapter adapter = new ArrayAdapter<ResolveInfo>(context,
				android.R.layout.select_dialog_item, android.R.id.text1, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ResolveInfo info = apps.get(position);
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setTextSize(18);
				textView.setTextColor(Color.WHITE);
				textView.setText(info.loadLabel(packageManager));
				Drawable icon = info.loadIcon(packageManager);
				textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				// Icon padding is 5 dp rounded to the nearest pixel: at density 1.5, 7.5 + 0.5
				// gives 8 px.
				textView.setCompoundDrawablePadding((int) (5 * context.getResources()
						.getDisplayMetrics().density + .5f));
				return view;
			}
		};
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		else
			builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R2.string.choose_app));
		builder.setAdapter(adapter, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null listener is allowed; picking an item then only closes the list.
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
		builder.create().show();
	}
}
