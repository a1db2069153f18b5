/*
 * Collects a phone number or IMEI from the user and sends an activation (redeem) request through
 * the shared service client. Input shorter than 14 characters first runs client detection. If the
 * detected number equals the typed one and the operator matches, activation runs without a
 * password. Otherwise a server check decides whether to open the password dialog, whose OK button
 * activates with the password. Longer input is redeemed directly as an IMEI. The request holder
 * keeps live requests, pendingCall tracks the latest started one, and the progress dialog is
 * created once by onCreateDialog and reused.
 */
package melnevex.libv3.service.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.ObjectResult;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.TaskRequest;
import melnevex.libv3.R;

public class EnterMobileMainView extends Activity{

    /**
     * Managed-dialog ids passed to showDialog/dismissDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_PROGRESS = 1;

    private static final int DIALOG_PASSWORD = 2;

    private Button submitButton;

    private TextView statusText;

    private EditText passwordInput;

    private EditText mobileInput;

    /**
     * Most recently started request from the detect, check and activate steps; back press cancels
     * it while the progress dialog is showing.
     */
    private TaskRequest<?> pendingCall;

    private ProgressDialog progressDialog;

    /**
     * Created with the activity, so posted runnables run on that thread's looper; most callbacks
     * post here before touching views.
     */
    private Handler handler = new Handler();

    /**
     * One slot per request kind; starting a new request of a kind overwrites the slot without
     * cancelling the previous request.
     */
    private class RequestHolder
    {
        TaskRequest<MobileDetectClientInfo> mobileInfoCall;

        TaskRequest<RedeemInfo> activateCall;

        TaskRequest<ObjectResult> passwordCheckCall;

        /**
         * Cancels whatever requests are held and clears every slot; used by back press when no
         * progress dialog has ever been created.
         */
        void cancelAll()
        {
            if(mobileInfoCall != null)
            {
                mobileInfoCall.cancel();
            }
            if(passwordCheckCall != null)
            {
                activateCall.cancel();
            }
            if(activateCall != null)
            {
                activateCall.cancel();
            }
            mobileInfoCall = null;

            passwordCheckCall = null;

            activateCall = null;
        }
    }


        private RequestHolder requests = new RequestHolder();

    /**
     * Text captured at submit time; later compared with the detected number and sent to the
     * password check.
     */
    private String mobileNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_msisdn);
        bindViews();
    }

    @Override
    public void onBackPressed() {
        // A progress dialog that exists but is hidden cancels nothing here; in every branch the
        // default back handling still runs afterwards.
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
            {
                if(pendingCall != null)
                {
                    pendingCall.cancel();
                }
            }
        }
        else
        {
            requests.cancelAll();
        }
        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        if(id == DIALOG_PROGRESS)
        {
            // Built only once; later showDialog calls reuse this same instance even after
            // removeDialog drops it from the managed set.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(true);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Removing the managed dialog makes the next showDialog call
                        // onCreateDialog again, which returns the cached field.
                        removeDialog(DIALOG_PROGRESS);
                    }
                });
            }

            return progressDialog;
        }
        else if(id == DIALOG_PASSWORD)
        {
            // The password field is repointed at this inflated view so the OK handler reads the
            // text typed here.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Please enter password");
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v = li.inflate(R.layout.dialog_password, null);
            TextView status = (TextView) v.findViewById(R.id.tvError);
            status.setVisibility(View.GONE);
            passwordInput = (EditText) v.findViewById(R.id.etPassword);
            Button ok = (Button) v.findViewById(R.id.btPassword);
            // OK is a plain button inside the layout, not a builder button, so clicking it never
            // closes the dialog itself.
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            String password = passwordInput.getText().toString();
                            if(password != null && !password.isEmpty())
                            {
                                // Reads the number box's current text, not the value saved at
                                // submit.
                                activateMobile(mobileInput.getText().toString(), password);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            });
            builder.setView(v);
            return builder.create();
        }

        return null;
    }

    private void bindViews()
    {
        mobileInput = (EditText)findViewById(R.id.etNumber);
        statusText = (TextView)findViewById(R.id.tvStatus);
        submitButton = (Button)findViewById(R.id.btSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mobileNumber = mobileInput.getText().toString();
                // Length alone picks the path: a 15-character entry goes to IMEI activation, while
                // a 10-digit number goes through detection.
                if(mobileNumber != null && mobileNumber.length() >= 14) // IMEI
                {
                    activateByImei(mobileNumber);
                }
                else
                {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadMobileInfo();
                        }
                    });
                }

            }
        });
    }

    private void showProgress(String message)
    {
        // showDialog runs onCreateDialog first when needed, so progressDialog is non-null before
        // the message is set.
        showDialog(DIALOG_PROGRESS);
        progressDialog.setMessage(message);
    }

    private void dismissProgress()
    {
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
            {
                // Dismissing fires the dismiss listener, which also removes the managed dialog.
                dismissDialog(DIALOG_PROGRESS);
            }
        }
    }

    private void loadMobileInfo()
    {
        // The progress dialog stays open through detection and into activation or the password
        // check, which closes it.
        showProgress("Activateing. Please wait...");
        requests.mobileInfoCall = AppContext.getInstance().getServiceClient().detectMobileClient();
        requests.mobileInfoCall.setListener(new RequestCallback<MobileDetectClientInfo>() {

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(final LoadResult<MobileDetectClientInfo> result) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(result.isSuccess())
                        {
                            MobileDetectClientInfo info = result.getData();
                            String number = info.getMSISDN();
                            String operator = info.getOperator();
                            // operator is lowercased before comparing, and a missing operator
                            // takes the password check path.
                            if(number != null && !number.isEmpty() && operator != null && operator.toLowerCase().equals("ais"))
                            {
                                // Exact string comparison, so any formatting difference between
                                // typed and detected number sends the user to the password check.
                                if(number.equals(mobileNumber))
                                {
                                    activateMobile(number, null);
                                }
                                else
                                {
                                    checkPasswordRequired(mobileNumber);
                                }
                            }
                            else
                            {
                                checkPasswordRequired(mobileNumber);
                            }
                        }
                        else
                        {
                            // Only the failure path closes progress here; success hands the open
                            // dialog to the next step.
                            dismissProgress();
                            Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
        requests.mobileInfoCall.start(getApplicationContext());
        // pendingCall is set after start, so a back press in between cancels the previous request
        // instead.
        pendingCall = requests.mobileInfoCall;
    }

    /**
     * A successful check response means a password is needed and opens the password dialog; a
     * failed one shows its message instead.
     */
    private void checkPasswordRequired(final String mobile)
    {
        requests.passwordCheckCall = AppContext.getInstance().getServiceClient().checkMobileNumber(mobile);
        requests.passwordCheckCall.setListener(new RequestCallback<ObjectResult>() {

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(final LoadResult<ObjectResult> result) {
                // Closed on the callback's thread before posting, so progress is gone whatever the
                // outcome.
                dismissProgress();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(result.isSuccess())
                        {
                            ObjectResult resp = result.getData();
                            if(resp.isSuccess())
                            {
                                showDialog(DIALOG_PASSWORD);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        requests.passwordCheckCall.start(getApplicationContext());
        pendingCall = requests.passwordCheckCall;
    }

    /**
     * Builds the redeem field string: number "5551234" without password gives "1.0;5551234", with
     * password "pw" gives "1.0;5551234;pw".
     */
    private void activateMobile(String number, String password)
    {
        String fields = "1.0;";
        if(password == null)
        {
            fields = fields + number;
        }
        else
        {
            fields = fields + number + ";" + password;
        }
        requests.activateCall = AppContext.getInstance().getServiceClient().redeem(
                fields, "", "AIS_F1");
        requests.activateCall.setListener(new RequestCallback<RedeemInfo>() {

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(final LoadResult<RedeemInfo> result) {
                // Unlike the detect and check callbacks, this one updates views directly without
                // posting to the handler.
                dismissProgress();
                if(result.isSuccess())
                {
                    RedeemInfo redeemInfo = result.getData();
                    if(redeemInfo.isSuccess())
                    {
                        Toast.makeText(getApplicationContext(), redeemInfo.getMessage(), Toast.LENGTH_LONG).show();
                        statusText.setTextColor(Color.GREEN);
                        statusText.setText(redeemInfo.getMessage());
                        // Result code 66 goes back to the calling activity before this screen
                        // closes.
                        setResult(66);
                        EnterMobileMainView.this.finish();
                    }
                    else
                    {
                        statusText.setTextColor(Color.RED);
                        statusText.setText(redeemInfo.getMessage());
                        Toast.makeText(getApplicationContext(), redeemInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
        // The detection path leaves the dialog showing, so it is opened here only when absent or
        // hidden.
        if(progressDialog != null)
        {
            if(!progressDialog.isShowing())
            {
                showProgress("Activateing. Please wait...");
            }
        }
        else
        {
            showProgress("Activateing. Please wait...");
        }
        requests.activateCall.start(getApplicationContext());
        pendingCall = requests.activateCall;
    }

    /**
     * Redeems with an empty number slot, "1.0;;" followed by the IMEI. The request is stored
     * neither in the holder nor in pendingCall, so back press does not cancel it. Every outcome
     * only shows a toast and closes progress, and the activity stays open.
     */
    private void activateByImei(String imei)
    {
        showProgress("Activateing. Please wait...");
        TaskRequest<RedeemInfo> activateCall = AppContext.getInstance().getServiceClient().redeem(
                "1.0;;" + imei, "", "AIS_F1_IMEI");
        activateCall.setListener(new RequestCallback<RedeemInfo>() {

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(final LoadResult<RedeemInfo> result) {

                if(result.isSuccess())
                {
                    RedeemInfo redeemInfo = result.getData();
                    if(redeemInfo.isSuccess())
                    {
                        Toast.makeText(getApplicationContext(), redeemInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), redeemInfo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "connection problem", Toast.LENGTH_SHORT).show();
                }
                dismissProgress();
            }
        });
        activateCall.start(getApplicationContext());

    }
}
