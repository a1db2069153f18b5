/*
 * Preference screen for account and app actions: it shows the stored account name, email and app
 * version, and wires preference clicks to logout, share, rate, the support page and code
 * redemption. Network work runs in AsyncTasks on the thread pool behind a progress dialog. Redeem
 * results that arrive after onStop are parked in pendingRedeemResult and handled on the next
 * onStart. A successful redemption, or a url returned by request 104, finishes the activity with
 * that url as its result, while logout clears local account data and finishes with RESULT_OK
 * whatever the server replied.
 */
package com.ixvavel.gapp.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;

import app.database.ContentStore;
import app.ixvavel.api.ApiClient;
import app.ixvavel.api.HttpResult;
import app.base.core.R;
import app.util.AppUtils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends PreferenceActivity {

  private ProgressDialog progressDialog;
  private SharedPreferences prefs;
  private boolean started;
  /**
   * Non-null only between a redeem task finishing while stopped and the next onStart, which clears
   * it before handling.
   */
  private HttpResult pendingRedeemResult;

  private void redeemCode(final String code) {
    // With no network, a statusCode -1 result shows the generic error message and no task starts.
    if (!AppUtils.isNetworkAvailable(this)) {
      showError(new HttpResult(-1));
      return;
    }
    progressDialog.show();
    // executeTask is declared on the anonymous type and called directly on the creation
    // expression, which is the only place it can be reached.
    new AsyncTask<Void, Void, HttpResult>() {
      @Override
      protected HttpResult doInBackground(Void... params) {
        ApiClient api = ApiClient.getInstance();
        return api.activateCode(code);
      }

      @Override
      protected void onPostExecute(HttpResult result) {
        // The task can finish after onStop; the result is then kept and handled in onStart, so no
        // dialog is touched on a stopped activity.
        if (!started) {
          pendingRedeemResult = result;
          return;
        }
        progressDialog.dismiss();
        handleRedeemResult(result);
      }

      public void executeTask() {
        // From Honeycomb on, plain execute() runs tasks one at a time on a serial executor, so the
        // thread pool executor lets this task run alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
          execute(new Void[0]);
        }
      }
    }.executeTask();
  }

  /**
   * A statusCode of -1 marks a missing network and gets the generic message; any other code gets
   * the status error message, and nothing is shown while stopped.
   */
  private void showError(HttpResult result) {
    if (!started) {
      return;
    }
    String message = null;
    if (result.statusCode != -1) {
      message = getString(R.string.error_with_status);
    } else {
      message = getString(R.string.error_generic);
    }
    DialogUtils.showMessageDialog(this, "Lumenreader", message, null);
  }

  /**
   * A 200 body must hold both title and url; a missing key throws JSONException, which is only
   * printed, so no dialog appears. A 405 reports an invalid code, a 406 reports a code already
   * used, and any other status falls through to showError.
   */
  private void handleRedeemResult(HttpResult result) {
    if (result.statusCode == HttpURLConnection.HTTP_OK) {
      try {
        JSONObject reader = new JSONObject(result.readContent());
        String title = reader.getString("title");
        final String url = reader.getString("url");
        // Finishing is deferred to the alert's button, so the url is returned only after the user
        // acknowledges the title.
        DialogUtils.showAlertDialog(this, null, title, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finishWithUrl(url);
          }
        });
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (result.statusCode == HttpURLConnection.HTTP_BAD_METHOD) {
      DialogUtils.showMessageDialog(this, "Lumenreader - "+getString(R.string.error_title),
          getString(R.string.redeem_code_invalid), null);
    } else if (result.statusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
      DialogUtils.showMessageDialog(this, "Lumenreader - "+getString(R.string.error_title),
          getString(R.string.redeem_code_used), null);
    } else {
      showError(result);
    }
  }

  private void openSupport() {
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("url", "http://lumenreader.example/support.html");
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
  }

  /**
   * Unlike redeemCode, this task's result is handled even when it arrives after onStop.
   */
  private void logout(){
    if (!AppUtils.isNetworkAvailable(this)) {
      showError(new HttpResult(-1));
      return;
    }
    progressDialog.show();
    new AsyncTask<Void, Void, HttpResult>() {
      @Override
      protected HttpResult doInBackground(Void... params) {
        String deviceToken = prefs.getString("device_id", null);
        if (deviceToken == null) {
          // -2 is a local marker and differs from -1, so showError picks the status message
          // instead of the generic one.
          return new HttpResult(-2);
        }
        ApiClient api = ApiClient.getInstance();
        return api.deregisterDevice(deviceToken);
      }

      @Override
      protected void onPostExecute(HttpResult result) {
        // Account data is cleared and RESULT_OK is set before the status is checked, so a failed
        // deregistration still logs out locally.
        new ContentStore(SettingsActivity.this).clearAccountData();
        setResult(RESULT_OK);
        progressDialog.dismiss();
        if (result.statusCode != 200) {
          showError(result);
        }
        finish();
      }

      public void executeTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
          execute(new Void[0]);
        }
      }
    }.executeTask();
  }

  /**
   * Without an app that handles market: links, startActivity throws ActivityNotFoundException,
   * which is caught and printed, and nothing is shown.
   */
  private void rateApp() {
    Uri uri = Uri.parse("market://details?id=" + getPackageName());
    Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      startActivity(rateIntent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * The text entered in the dialog is passed on unchanged as the code to redeem.
   */
  private void showRedeemDialog() {
    DialogUtils.showNameDialog(this, new DialogUtils.NameCallback() {
      @Override
      public void onNameEntered(String name) {
        redeemCode(name);
      }
    });
  }

  private void shareApp() {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    String bodyText = getString(R.string.share_app_name) + " on Android";
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, bodyText);
    shareIntent.putExtra(Intent.EXTRA_TEXT,
        bodyText + ": https://play.google.com/store/apps/details?id=com.ixvavel.gapp");
    // Returning when no app accepts the intent avoids the exception startActivity would throw.
    if (shareIntent.resolveActivity(getPackageManager()) == null) {
      return;
    }
    startActivity(Intent.createChooser(shareIntent, "Tell via"));
  }

  private void finishWithUrl(final String url) {
    Intent data = new Intent();
    data.putExtra("url", url);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK) {
      return;
    }
    // A url coming back from request 104 is passed straight through as this activity's result.
    if (requestCode == 104) {
      finishWithUrl(data.getStringExtra("url"));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Crashlytics.start(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ActionBar actionBar = getActionBar();
      // setDisplayOptions replaces all display flags with the three given here.
      if (actionBar != null) {
        // Show the Up button in the action bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
            | ActionBar.DISPLAY_SHOW_TITLE);
      }
    }
    prefs = getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
    progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.loading));
    // Must run before the findPreference calls below, which look up keys defined in this resource.
    addPreferencesFromResource(R.xml.preferences);
    Preference accountPref = findPreference("pref_account");
    // Missing account keys show as empty strings.
    accountPref.setTitle(prefs.getString("account_name", ""));
    accountPref.setSummary(prefs.getString("account_email", ""));

    findPreference("pref_logout").setOnPreferenceClickListener(new OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        logout();
        return true;
      }
    });

    findPreference("pref_version").setSummary(AppUtils.getAppVersionName(this));

    findPreference("pref_share").setOnPreferenceClickListener(new OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        shareApp();
        return true;
      }
    });

    findPreference("pref_rate").setOnPreferenceClickListener(new OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        rateApp();
        return true;
      }
    });

    findPreference("pref_contact").setOnPreferenceClickListener(new OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        openSupport();
        return true;
      }
    });

    findPreference("pref_redeem").setOnPreferenceClickListener(new OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        showRedeemDialog();
        return true;
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Home acts as back; other items also return true, which marks them handled.
    if (id == android.R.id.home) {
      super.onBackPressed();
      return true;
    }
    return true;
  }

  @Override public void onStart() {
    super.onStart();
    Crashlytics.log("Starting SettingsActivity");
    // Set before handling the parked result so showError inside handleRedeemResult is not skipped.
    started = true;
    // The progress dialog stayed shown while stopped, so it is dismissed here before the result
    // dialogs appear.
    if (pendingRedeemResult != null) {
      HttpResult result = pendingRedeemResult;
      pendingRedeemResult = null;
      progressDialog.dismiss();
      handleRedeemResult(result);
    }
  }

  @Override public void onStop() {
    super.onStop();
    Crashlytics.log("Stopping SettingsActivity");
    started = false;
  }
}
