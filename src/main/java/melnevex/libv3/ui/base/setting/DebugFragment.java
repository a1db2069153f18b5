/*
 * Builds a contact screen from a layout resource, with an email row, a phone row and a hotline
 * row, plus one extra row. Each row is shown or hidden by its own boolean resource. Tapping the
 * email row opens a chooser for a mailto address taken from a string resource, and tapping either
 * phone row places a call to a number taken from a string resource. The view tree is built once
 * and wrapped in a FrameLayout that later calls hand back again. onStart reports the screen name
 * to the analytics tracker and starts its session.
 */
package melnevex.libv3.ui.base.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.libv3.ResourceIds;

public class DebugFragment extends BaseAnalyticsFragment {
    /*Views*/
    private RelativeLayout emailRow;
    private LinearLayout phoneRow;
    private LinearLayout hotlineRow;
    private LinearLayout extraRow;
    private FrameLayout container;
    private TextView emailText;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The wrapper field doubles as the "already built" flag. Later calls return the same
        // wrapper with its listeners and row visibility already applied, so new values of the
        // boolean resources only take effect on a new fragment instance.
        if (this.container == null) {
            /*1. Inflate layout RootView.*/
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_contact, container, false);

            emailRow = (RelativeLayout) rootView.findViewById(ResourceIds.ViewIds.email_row);
            phoneRow = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.phone_row);
            hotlineRow = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.hotline_row);
            emailText = (TextView) rootView.findViewById(ResourceIds.ViewIds.email_text);

            // The address is read through the AppConfig context rather than the fragment's own,
            // and the same resource later forms the mailto URI, so the text shown and the address
            // used always match.
            emailText.setText(AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.contact_email));

            emailRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
                    email.putExtra(Intent.EXTRA_TEXT, "Body of email");
                    email.setData(Uri.parse("mailto:" + AppConfig.getInstance().getContext().getResources().getString(ResourceIds.StringIds.contact_email)));
                    email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The chooser is what gets started, so a missing mail app is reported through
                    // ActivityNotFoundException and answered with a toast instead of a crash.
                    try {
                    /*Start send email*/
                        startActivity(Intent.createChooser(email, "Send email via :"));
                    } catch (ActivityNotFoundException e1) {
                        Toast.makeText(getActivity(), "There are no email applications installed.", Toast.LENGTH_SHORT).show();
                    }

                }

            });


            phoneRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only the resource id is passed here; call resolves it into the number when
                    // the row is tapped.
                    call(ResourceIds.StringIds.contact_phone);

                }

            });

            hotlineRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    call(ResourceIds.StringIds.contact_hotline);

                }

            });

            // The wrapper fills its parent and is created only after all listeners are set; its
            // non-null value keeps the block above from running again.
            this.container = new FrameLayout(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.container.setLayoutParams(params);
            // A clickable root consumes touches on empty space, so they don't fall through to
            // views stacked beneath this fragment.
            rootView.setClickable(true);

            /*1. Get Reference to UI views.*/
            extraRow = (LinearLayout) rootView.findViewById(ResourceIds.ViewIds.extra_row);

            /*2. Apply Extra column*/
            if (!getResources().getBoolean(ResourceIds.BoolIds.show_extra_row)) {
                extraRow.setVisibility(View.GONE);
            }


            /*3. Show/Hide Row*/
            if (!getResources().getBoolean(ResourceIds.BoolIds.show_email_row)) {
                emailRow.setVisibility(View.GONE);
            }
            if (!getResources().getBoolean(ResourceIds.BoolIds.show_phone_row)) {
                phoneRow.setVisibility(View.GONE);
            }
            if (!getResources().getBoolean(ResourceIds.BoolIds.show_hotline_row)) {
                hotlineRow.setVisibility(View.GONE);
            }

            this.container.setLayoutParams(params);
            // rootView becomes the wrapper's only child, and the wrapper is what the system
            // receives as this fragment's view.
            this.container.addView(rootView);
        }
        return this.container;
    }

    /**
     * ACTION_CALL starts the call to the number directly, with no dialer step in between; without
     * the call permission the dialer opens instead.
     */
    private void call(int numberId) {
        // The resource string is prefixed with "tel:" as is, so it must already hold a dialable
        // number.
        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + AppConfig.getInstance().getContext().getResources().getString(numberId)));
        try {
            startActivity(i);
        } catch (SecurityException e) {
            // The same intent object is reused and only its action changes, so the tel: URI
            // carries over to the dialer.
            i.setAction(Intent.ACTION_DIAL);
            startActivity(i);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the fragment starts, so returning to the screen reports it again and
        // starts a new tracker session.
        sendScreenToTracker();
        getContextTracker().startSession();
    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    protected String getScreenName() {
        // Screen name sent to the tracker by sendScreenToTracker in onStart.
        return "help";
    }

    @Override
    public void update(Observable o, Object arg) {
    }


}
