/*
 * Builds a title-less dialog from a fixed layout and shows or dismisses it. Either create() or
 * withMessage() must run before show(); each replaces the held dialog with a new one, and with a
 * null context neither builds anything, so show() and dismiss() then do nothing.
 */
package app.support;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.AppResources;

/**
 * Shows a simple dialog, optionally with the given message text
 */

public class SimpleDialog {

  private Context context;
  private Dialog dialog;
  private TextView messageView;

  public SimpleDialog(Context context) {

    this.context = context;
  }

  public SimpleDialog create() {

    if (context == null) {

      return this;
    }

    dialog = new Dialog(context);
    // Passing a root makes inflate attach the layout to the new LinearLayout and return that
    // wrapper, which becomes the content.
    View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.simple_dialog, new LinearLayout(context));

    if (dialog.getWindow() != null) {

      // Window features must be requested before setContentView, so this step comes first.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    // Touches outside the dialog leave it open.
    dialog.setCanceledOnTouchOutside(false);
    LinearLayout.LayoutParams feedbackLayout = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    dialog.setContentView(view, feedbackLayout);

    return this;
  }

  public SimpleDialog withMessage(String message) {

    if (context == null) {

      return this;
    }

    dialog = new Dialog(context);
    View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.simple_dialog, new LinearLayout(context));

    if (dialog.getWindow() != null) {

      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    dialog.setCanceledOnTouchOutside(false);

    // The layout must hold a view with this id for the text to be set.
    messageView = view.findViewById(AppResources.ViewIds.message);
    messageView.setText(message);

    LinearLayout.LayoutParams feedbackLayout = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    dialog.setContentView(view, feedbackLayout);

    return this;
  }

  public void dismiss() {

    if (dialog != null && dialog.isShowing()) {

      dialog.dismiss();
    }
  }

  public void show() {

    // Does nothing unless create() or withMessage() has built a dialog.
    if (dialog != null && dialog.getWindow() != null && !dialog.isShowing()) {

      dialog.show();
    }
  }
}
