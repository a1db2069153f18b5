/*
 * Shows a plain dialog that asks for an email and sends a password reset request through a
 * RoboSpice manager. The constructor sets the layout, sizes the window (full screen on phones,
 * fixed dimensions on tablets), wires both buttons and sends a screen-view hit. onStart sends
 * another hit and starts the manager, and onStop stops it. Submitting checks that the field is not
 * empty, clears it, gets a reset request from the current user session's auth API and executes it.
 * Success shows a toast and dismisses the dialog; failure shows a toast and leaves the dialog
 * open.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import app.config.AppFeatureFlags;
import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;

public class ForgotPasswordDialog extends Dialog {

    private Activity ownerActivity;
    /**
     * Started in onStart with the owning activity and stopped in onStop; requests are executed
     * through it.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    private EditText emailField;

    /**
     * One listener serves both buttons and picks the action by view id.
     */
    private android.view.View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.ViewIds.submitButton) {
                requestPasswordReset();
            } else if (v.getId() == ResourceIds.ViewIds.cancelButton) {
                ForgotPasswordDialog.this.dismiss();
            }
        }
    };

    public ForgotPasswordDialog(Activity context) {
        super(context);
        this.ownerActivity = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceIds.LayoutIds.forgotPasswordDialog);

        // Tablet sizing reads two dimension resources in pixels, which the int cast truncates.
        if (!AppFeatureFlags.isTablet) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout((int) getContext().getResources().getDimension(ResourceIds.DimenIds.dialogWidth),
                    (int) getContext().getResources().getDimension(ResourceIds.DimenIds.dialogHeight));
        }

        setupViews();

        trackScreenView();
    }

    private void setupViews() {
        emailField = (EditText) findViewById(ResourceIds.ViewIds.emailInput);
        ((Button) findViewById(ResourceIds.ViewIds.cancelButton)).setOnClickListener(clickListener);
        ((Button) findViewById(ResourceIds.ViewIds.submitButton)).setOnClickListener(clickListener);
    }

    /**
     * Casts the activity's application to AnalyticsApplication, which throws if the application is
     * another type. Runs from the constructor and again on every onStart.
     */
    private void trackScreenView() {
        Tracker tracker = ((AnalyticsApplication) ownerActivity
                .getApplication()).getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);

        tracker.setScreenName(this.getScreenName());

        tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
    }

    private void requestPasswordReset() {

        // An empty field stops here with a toast, and no request is made.
        if (emailField.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please fill out Email", Toast.LENGTH_SHORT).show();
            return;
        }

        String email = "";
        try {
            email = emailField.getText().toString();

            // The field is cleared before the request is sent, so after a failure the user has to
            // type the address again.
            emailField.setText("");

        } catch (Exception e) {

        }

        // The request comes from the current session's auth API and does nothing until the spice
        // manager executes it.
        SpringAndroidSpiceRequest<SuccessResponse> request = UserSessionManager.getInstance()
                .getUserSession().getState().getAuthApi().forgotPassword(email);

        spiceManager.execute(request, new RequestListener<SuccessResponse>() {
            @Override
            public void onRequestSuccess(SuccessResponse successResponse) {
                Toast.makeText(getContext(), "Please check your Email.", Toast.LENGTH_SHORT).show();
                ForgotPasswordDialog.this.dismiss();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(getContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackScreenView();
        spiceManager.start(ownerActivity);
    }

    @Override
    protected void onStop() {
        // The manager is told to stop before the dialog's own stop runs.
        spiceManager.shouldStop();
        super.onStop();
    }

    private String getScreenName() {
        return "forgot-password";
    }
}
