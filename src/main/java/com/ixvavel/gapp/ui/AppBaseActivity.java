package com.ixvavel.gapp.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.crashlytics.android.Crashlytics;

import app.ixvavel.api.HttpResult;
import app.core.api.R;

/**
 * Activity that should not contain any UI of its own, but should be extended
 * in order to create other activities.
 */
public abstract class AppBaseActivity extends DefaultActivity {

  protected static final String MODE_BUY = "buy";
  protected static final String MODE_SUBSCRIBE = "subscribe";
  protected static final String MODE_OPEN = "open";

  private static final String TAG = AppBaseActivity.class.getSimpleName();

  protected String[] options;
  protected SharedPreferences preferences;
  protected ActionBar actionBar;
  protected ProgressDialog progressDialog;
  protected boolean started2;

  /** Shows an error dialog for the result, only while the activity is started. */
  protected void showError(HttpResult result) {
    // Dialogs are shown only between onActivityStart and onActivityStop, so a result that arrives
    // while stopped is dropped instead of being displayed on an activity that is not visible.
    if (!started2) {
      return;
    }

    // A statusCode of -1 selects the message without a status; any other value, including zero,
    // uses the message with a status.
    String msg = result.statusCode != -1
        ? getString(R.string.error_with_status) : getString(R.string.error_without_status);

    DialogUtils.showMessageDialog(this, "Brightleaf", msg, null);
  }

  /** Closes this activity with the back transition. */
  @Override
  public void goBack() {
    finish();
    // Must follow finish() so the back animation replaces the default exit transition.
    overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Crashlytics.start(this);

    // Created once per activity instance and shared by subclasses, so they reuse it rather than
    // building their own.
    progressDialog =
        DialogUtils.createProgressDialog(this, getString(R.string.progress_message));

    preferences = getSharedPreferences("ixvavel", MODE_PRIVATE);
  }

  @Override
  protected void onStart() {
    super.onStart();
    Crashlytics.log(TAG + " starting");
    started2 = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    Crashlytics.log(TAG + " stopping");
    started2 = false;
  }

}
