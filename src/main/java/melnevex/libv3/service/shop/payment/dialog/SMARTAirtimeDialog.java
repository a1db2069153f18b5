/*
 * Shows a titleless dialog with a regular option, a one-time option, and OK and Cancel buttons,
 * and reports the choice through an IntActionListener. The constructor sets up the window,
 * inflates the layout and then wires every view to one shared click listener. On OK, summit()
 * sends the pay method given at construction to onSelect when the regular option is checked and to
 * onDeselect otherwise, then dismisses. A RoboSpice manager is started in onStart and asked to
 * stop in onStop, so it only runs while the dialog is shown.
 */
package melnevex.libv3.service.shop.payment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import app.config.AppFeatureFlags;

import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.IntActionListener;

public class SMARTAirtimeDialog extends Dialog {

    private Context context;

    /**
     * Receives the pay method when OK is pressed; it is set in the constructor before init() so
     * that clicks can reach it.
     */
    private IntActionListener _listener;

    private int mPayMethod;

    private JsonErrorSpiceRequest mSpiceManager = new JsonErrorSpiceRequest(
            JacksonSpringAndroidSpiceService.class);

    private Button btnOK;
    private Button btnCancel;
    private RadioButton radioRegular;
    private RadioButton radioOnetime;

    // The two radio buttons act as one group: checking one unchecks the other
    private View.OnClickListener _click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.ViewIds.btn_ok) {
                summit();
            } else if (v.getId() == ResourceIds.ViewIds.btn_cancel) {
                dismiss();
            } else if (v.getId() == ResourceIds.ViewIds.radio_regular) {
                radioOnetime.setChecked(false);
            } else if (v.getId() == ResourceIds.ViewIds.radio_onetime) {
                radioRegular.setChecked(false);
            }
        }
    };


    public SMARTAirtimeDialog(Context context, IntActionListener listener, int payMethod) {
        super(context);
        mPayMethod = payMethod;

        // The no-title feature has to be requested before setContentView, and the layout has to be
        // set before init() looks up its views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.LayoutIds.dialog_smart_airtime);

        // Small screens let the window wrap its content; large screens get a fixed size read from
        // dimension resources, cast from float pixels to int.
        if (!AppFeatureFlags.largeScreen) {
            getWindow().setLayout(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(
                    (int) getContext().getResources().getDimension(ResourceIds.DimenIds.dialog_width),
                    (int) getContext().getResources().getDimension(ResourceIds.DimenIds.dialog_height));
        }
        // Replaces the default window background with a transparent one, so only what the layout
        // draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        _listener = listener;
        init();
    }

    private void init() {
        radioRegular = (RadioButton) findViewById(ResourceIds.ViewIds.radio_regular);
        radioRegular.setOnClickListener(_click);

        radioOnetime = (RadioButton) findViewById(ResourceIds.ViewIds.radio_onetime);
        radioOnetime.setOnClickListener(_click);

        btnCancel = (Button) findViewById(ResourceIds.ViewIds.btn_cancel);
        btnCancel.setOnClickListener(_click);
        btnOK = (Button) findViewById(ResourceIds.ViewIds.btn_ok);
        btnOK.setOnClickListener(_click);
    }

    private void summit() {

        // If neither option is checked, for instance when the user never taps one, the result goes
        // to onDeselect.
        if (radioRegular.isChecked()) {
            _listener.onSelect(mPayMethod);
        } else {
            _listener.onDeselect(mPayMethod);
        }
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(getContext());
    }

    @Override
    protected void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }

}
