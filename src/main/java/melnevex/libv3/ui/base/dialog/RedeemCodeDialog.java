/*
 * Collects a promotion code typed by the user and redeems it through the app's service client. The
 * constructor sets up the window, sizes it by screen class and binds the title, input and buttons.
 * Submit hides the keyboard and calls redeemCode, which sends the request and closes the dialog
 * once a result arrives. It reports the outcome through a toast or, on success, through a
 * confirmation dialog on the current activity.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.LoadResult;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds.BoolIds;
import melnevex.libv3.ResourceIds.DimenIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.ui.base.setting.SettingManager;
import app.config.AppFeatureFlags;

@SuppressWarnings("ResultOfMethodCallIgnored") public class RedeemCodeDialog extends Dialog{

    private EditText codeInput;
    private TextView titleView;

    public RedeemCodeDialog(Context context){
        super(context);
        // Requesting no title must come before setContentView, which is why it is the first call
        // after super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final int layout = LayoutIds.redeem_code_dialog;
        setContentView(layout);
        // Non-large screens fill the window; large screens take the redeem width and height
        // dimensions.
        if(!AppFeatureFlags.isLargeScreen) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            getWindow().setLayout((int) getContext().getResources().getDimension(DimenIds.redeem_dialog_width), (int) getContext().getResources().getDimension(DimenIds.redeem_dialog_height));
        }
        // Runs after setContentView so findViewById finds the layout's views. clickListener is
        // already set at this point, because field initializers run before the constructor body.
        bindViews();

    }

    private void redeemCode(String promoType , String promoCode , String promoDescription){
        // A null type becomes empty; a null or empty code stops with an invalid-code toast, and
        // nothing is sent.
        if(promoType == null)
            promoType = "";
        if(promoCode != null && promoCode.isEmpty() == false) {
            // Packs the version, type and code, separated by semicolons: a null type with code
            // ABC123 gives "1.0;;ABC123".
            String promotion = String.format("1.0;%s;%s", promoType, promoCode);
            TaskRequest<RedeemInfo> request = AppContext.getInstance().getServiceClient().redeemPromotion(promotion , "", promoDescription);
            request.setListener(new RequestCallback<RedeemInfo>() {
                @Override
                public void onResult(LoadResult<RedeemInfo> result) {
                    // The dialog closes on any result, success or failure, before the outcome is
                    // shown.
                    dismiss();
                    if (result.isSuccess()) {
                        RedeemInfo redeemInfo = result.getData();

                        if (redeemInfo.isSuccess()) {
                            // A boolean resource decides whether all content is refreshed through
                            // the settings listener after a successful redeem.
                            if(AppConfig.getInstance().getContext().getResources().getBoolean(BoolIds.refresh_after_redeem)) {
                                SettingManager.getInstance().getListener().refreshAll();
                            }
                            Resources res = AppConfig.getInstance().getContext().getResources();
                            // The success dialog is built on the current activity rather than this
                            // dialog's context, so it can appear after this dialog has closed.
                            DialogHelper.showTwoButtonDialog(AppConfig.getInstance().getCurrentActivity(), true, res.getString(StringIds.redeem_success_title), redeemInfo.getMessage()
                                    , res.getString(StringIds.redeem_confirm_button), res.getString(StringIds.redeem_dismiss_button), true, true, new DialogHelper.OnConfirmListener() {
                                        @Override
                                        public void onConfirmClick() {
                                            SettingManager.getInstance().getListener().showAlert(res.getString(StringIds.redeem_follow_up_title), res.getString(StringIds.redeem_follow_up_message));
                                        }
                                    }, null);
                        } else {
                            // A redeem the server rejected shows the server's message; a failed
                            // request, handled below, shows the request's message instead.
                            Toast.makeText(getContext(), redeemInfo.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onCancelled() {
                }
            });
            request.start(getContext());

            // Shown right after the request starts; the dialog stays open until the result
            // arrives.
            Toast.makeText(getContext(), "Sending...", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getContext(), "Invalid promotionCode", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews(){
        codeInput = (EditText) findViewById(ViewIds.redeem_code_input);
        titleView = (TextView) findViewById(ViewIds.redeem_title_text);
        setTitleText();
        Button cancelBtn = (Button) findViewById(ViewIds.redeem_cancel_button);
        cancelBtn.setOnClickListener(clickListener);
        Button submitCodeBtn = (Button) findViewById(ViewIds.redeem_submit_button);
        submitCodeBtn.setOnClickListener(clickListener);
    }

    private void setTitleText(){
        titleView.setText("Special Code");
    }

    private void submitCode(){
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(codeInput.getWindowToken(),0);

        // Submission always passes no type, so redeemCode sends an empty type, with Redeem as the
        // description.
        String type = null;
        redeemCode(type,codeInput.getText().toString(),"Redeem");
    }

    /**
     * Cancel only dismisses; submit leaves the dialog open until the request returns or the code
     * is rejected.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == ViewIds.redeem_submit_button){
                submitCode();
            }else if(v.getId() == ViewIds.redeem_cancel_button) {
                dismiss();
            }
        }
    };
}
