/*
 * Shows a dialog where the user writes a review title and body and picks a star rating, then
 * passes them to a ShopEventListener. The constructor inflates the layout, binds the views, and
 * wires the close button, the submit button and a live counter of characters left in the body.
 * Submitting with both text fields filled hands the title, body and whole-number rating to the
 * listener, clears the inputs and dismisses. setListener must be called before that. A static
 * reference to the current dialog's title view lets setTitle change the heading without an
 * instance, and onStart and onStop keep that reference current.
 */
package melnevex.libv3.ui.base.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.listener.ShopEventListener;

public class ReviewDialog extends Dialog {
    private String titleText;
    private String bodyText;
    private int rating;
    private TextView charCountView;
    /**
     * Static so setTitle can be called without an instance; it holds the view of the most recently
     * built or shown dialog until that dialog stops.
     */
    private static TextView titleView;
    private EditText titleInput;
    private EditText bodyInput;
    private RatingBar ratingBar;
    private ImageView closeButton;
    private ShopEventListener listener;

    public ReviewDialog(Context context, String title) {
        super(context);
        // This must come before setContentView, since Android rejects window feature requests once
        // content has been added. It removes the platform title bar, leaving the layout's own
        // title view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.reviewDialog);
        // Setting the static reference here lets setTitle work from construction, before the
        // dialog is shown.
        titleView = (TextView) findViewById(ViewIds.reviewTitle);
        titleView.setText(title);
        titleInput = (EditText) findViewById(ViewIds.reviewTitleInput);
        bodyInput = (EditText) findViewById(ViewIds.reviewBodyInput);
        ratingBar = (RatingBar) findViewById(ViewIds.reviewRatingBar);
        charCountView = (TextView) findViewById(ViewIds.reviewCharCount);
        closeButton = (ImageView) findViewById(ViewIds.reviewCloseButton);
        setSubmitListener();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        bodyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence data, int i, int i1, int i2) {
                // Shows how many of 1000 characters are left, worked out from the current text
                // length on each change; for example, 12 characters typed shows 988.
                charCountView.setText(String.valueOf(1000 - data.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }
    /**
     * The clicked id is checked even though this listener is attached only to the submit button.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ResourceIds.ViewIds.reviewSubmitButton) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                titleText = titleInput.getText().toString();
                bodyText = bodyInput.getText().toString();

                // If either field is empty, the dialog stays open and a short toast appears. The
                // rating is not checked, so zero stars is accepted.
                if (titleText.length() == 0 || bodyText.length() == 0) {
                    Toast.makeText(getContext(), "Please insert review", Toast.LENGTH_SHORT).show();
                } else {
                    // The cast truncates, so a rating of 3.5 is sent as 3.
                    rating = (int)ratingBar.getRating();
                    listener.onShareClick(titleText, bodyText, rating);
                    // Inputs and fields are cleared after the listener call, so showing this
                    // dialog again starts empty.
                    bodyInput.setText("");
                    titleInput.setText("");
                    titleText = null;
                    bodyText = null;
                    dismiss();
                }
            }
        }

        private void showSummitToast() {
            Toast.makeText(getContext(), "Summit", Toast.LENGTH_SHORT).show();
        }
    };

    private void setSubmitListener() {
        @SuppressLint("CutPasteId") Button submitButton = (Button) findViewById(ResourceIds.ViewIds.reviewSubmitButton);
        submitButton.setOnClickListener(submitClickListener);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Points the static reference back at this dialog's title on each start, since another
        // dialog may have replaced it in the meantime.
        titleView = (TextView) findViewById(ViewIds.reviewTitle);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the reference only if it still points at this dialog's title, so a dialog that
        // started later keeps its own reference.
        if (titleView == findViewById(ViewIds.reviewTitle)) {
            titleView = null;
        }
    }

    /**
     * Does nothing when no dialog holds the reference.
     */
    public static void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setListener(ShopEventListener listener) {
        this.listener = listener;
    }

}
