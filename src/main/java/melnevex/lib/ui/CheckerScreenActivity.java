/*
 * Records the usable screen size in portrait and in landscape into static fields of StorageHelper,
 * saves them, and reports back through the activity result. onCreate forces portrait, and a second
 * later lockLandscape stores the root layout's size as the portrait size and requests landscape.
 * The landscape configuration change that follows calls captureScreenSize, which a second later
 * stores the landscape size and saves the config. On success it requests the orientation recorded
 * in onCreate and shows a dialog that finishes with RESULT_OK; on failure it finishes with
 * RESULT_CANCELED.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import melnevex.lib.AppResources;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.device.StorageHelper;

/**
 * Measures the screen size in portrait and then in landscape,
 * then restores the original orientation and returns to the caller.
 */
public class CheckerScreenActivity extends Activity {
    /**
     * Read from the configuration in onCreate and passed to setRequestedOrientation once both
     * sizes are saved.
     */
    private int originalOrientation;
    /**
     * Set once the portrait size is stored and landscape requested; lockLandscape returns early
     * afterwards.
     */
    private boolean landscapeCaptured = false;
    /**
     * Set once the landscape size is stored; later landscape changes then return early instead of
     * measuring again.
     */
    private boolean sizeCaptured = false;
    private LinearLayout rootLayout;
    private Activity activity;
    private ProgressDialog progressDialog;

    private void captureScreenSize() {
        if (sizeCaptured) {
            return;
        }
        // The one-second delay lets the rotation and layout pass finish, so the width and height
        // read are the landscape ones.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                StorageHelper.landscapeWidth = rootLayout.getWidth();
                StorageHelper.landscapeHeight = rootLayout.getHeight();
                sizeCaptured = true;
                // Only a successful save restores the orientation and shows the dialog; a failed
                // save cancels the activity and shows an error toast.
                if (ShareAndFileUtils.saveScreenConfig()) {
                    setRequestedOrientation(originalOrientation);
                    showReadyDialog();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                    Toast.makeText(activity, "Error can not initialize screen dimension", Toast.LENGTH_LONG).show();
                }
            }
        }, 1000);

    }

    private void showReadyDialog() {
        // Runs on the main looper a second later, dismissing the progress dialog opened in
        // onCreate before showing the confirmation, whose button sets RESULT_OK and finishes.
        Handler mainHandler = new Handler(getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(getResources().getString(AppResources.StringIds.checker_screen_message) + "\n" + getResources().getString(AppResources.StringIds.checker_screen_detail))
                        .setPositiveButton(getResources().getString(AppResources.StringIds.checker_screen_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                builder.show();
            }
        };
        mainHandler.postDelayed(myRunnable, 1000);
    }

    private void lockLandscape() {
        if (landscapeCaptured) {
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StorageHelper.portraitWidth = rootLayout.getWidth();
                StorageHelper.portraitHeight = rootLayout.getHeight();
                landscapeCaptured = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }, 1000);
    }

    /**
     * This callback runs only while the activity handles orientation changes itself; otherwise the
     * activity would be recreated and onCreate would start over.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            captureScreenSize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A mostly opaque black background behind an empty full-screen layout, whose size is what
        // gets measured.
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#CC000000"));
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        View cover = new View(this);
        rootLayout.addView(cover);
        setContentView(rootLayout);
        setTheme(android.R.style.Theme_Holo_Light);
        progressDialog = ProgressDialog.show(this, "Please wait Optimizing",
                "Optimizing");
        // required lock screen in potrait mode
        if (!landscapeCaptured && !sizeCaptured) {
            originalOrientation = this.getResources().getConfiguration().orientation;
        }
        // Portrait is requested first so the measurement taken in lockLandscape is the portrait
        // one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        lockLandscape();
    }
}
