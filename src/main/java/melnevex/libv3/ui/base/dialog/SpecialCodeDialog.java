/*
 * Abstract dialog where the user types a phone number and a special code. Submit hides the
 * keyboard, shows a loading dialog and sends the code with the session token through the session's
 * auth API on a private spice service. CodeSubmitCallback, LoginResultCallback, OkCallback and
 * CancelCallback then drive the rest, reaching the activity and spice service through the static
 * accessors. Subclasses implement onCodeSubmitted, called after a successful token refresh. The
 * spice service is started in onStart and asked to stop in onStop, tying it to the dialog's
 * visible lifetime.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import app.config.AppFeatureFlags;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;

/**
 * Dialog สำหรับ ให้ user ใส่ special code
 */
public abstract class SpecialCodeDialog extends Dialog
{
    /**
     * Kept so that callbacks can reach it through activityOf to anchor their result dialogs.
     */
    private Activity activity;
    /**
     * One per dialog; its lifecycle follows onStart and onStop, and every submission of this
     * dialog goes through it.
     */
    private JsonErrorSpiceRequest spiceService = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    private EditText codeInput;
    private EditText phoneInput;
    private TextView titleView;
    private ImageView iconView;

    public SpecialCodeDialog(Activity activity)
    {
        super(activity);
        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.LayoutIds.specialCodeDialog);

        // Phones fill the whole screen; tablets use fixed dimension resources, truncated to whole
        // pixels by the int cast.
        if (!AppFeatureFlags.isTablet)
        {
            Window window = getWindow();
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        else
        {
            Window window = getWindow();
            window.setLayout((int) getContext().getResources().getDimension(ResourceIds.DimenIds.dialogWidth), (int) getContext().getResources().getDimension(ResourceIds.DimenIds.dialogHeight));
        }

        //InitViews
        initViews();
    }

    /**
     * Package-level static accessors let the callbacks in this package read the private fields
     * without making them public.
     */
    static Activity activityOf(SpecialCodeDialog dialog)
    {
        return dialog.activity;
    }

    static JsonErrorSpiceRequest spiceServiceOf(SpecialCodeDialog dialog)
    {
        return dialog.spiceService;
    }

    private void initViews()
    {
        codeInput = findViewById(ResourceIds.ViewIds.codeInput);
        phoneInput = findViewById(ResourceIds.ViewIds.phoneInput);
        titleView = findViewById(ResourceIds.ViewIds.titleText);
        titleView.setVisibility(View.GONE);
        iconView = findViewById(ResourceIds.ViewIds.iconImage);

        setHintText();

        ((Button) findViewById(ResourceIds.ViewIds.closeButton)).setOnClickListener(clickListener);
        ((Button) findViewById(ResourceIds.ViewIds.submitButton)).setOnClickListener(clickListener);
    }

    private void submitCode(final String phone, final String code)
    {
        // Created for each submission and handed to CodeSubmitCallback, which is responsible for
        // dismissing it.
        final AutoDismissDialog autoDismissDialog = new AutoDismissDialog(this.activity);
        autoDismissDialog.show(true, activity.getString(ResourceIds.StringIds.loadingMessage));

        // Needs an active session: the session state is cast to ApiServices and the account token
        // is read; the phone travels only in the callback, for onCodeSubmitted.
        final SpringAndroidSpiceRequest spiceRequest = ((ApiServices)UserSessionManager.getInstance().getUserSession().getState()).getAuthApi2().createSpecialCodeRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), StorageHelper.fallbackPath, code);
        // loadWithoutCache makes each submission reach the server instead of reusing a cached
        // answer.
        spiceService.loadWithoutCache(spiceRequest, new CodeSubmitCallback(SpecialCodeDialog.this, autoDismissDialog, phone, code));
    }

    private void setHintText()
    {
        titleView.setText("Special Code");
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both buttons share this listener and branch on the view id; any other id is ignored.
            if (v.getId() == ResourceIds.ViewIds.submitButton)
            {
                //Submit code here
                onSubmitClicked();
            }
            else if (v.getId() == ResourceIds.ViewIds.closeButton)
            {
                //Dismiss dialog
                dismiss();
            }
        }
    };

    private void onSubmitClicked()
    {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the code field's window token to close the soft keyboard before submitting.
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

        // Values are sent as typed, without trimming or empty checks.
        final String phone = phoneInput.getText().toString();
        final String code = codeInput.getText().toString();
        submitCode(phone, code);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        spiceService.start(activity);
    }

    @Override
    protected void onStop()
    {
        // Pairs with start in onStart, so showing the dialog again restarts the service.
        spiceService.shouldStop();
        super.onStop();
    }

    /**
     * Callback event on special code submitted.
     */
    public abstract void onCodeSubmitted(final String number, final String specialCode);
}
