/*
 * Full-screen dialog that shows a submitted report: the user's avatar, the subject, phone, name
 * and email read from the hosting HelpShiftActivity, the reply body rendered from HTML, and the
 * media list given before showing. onCreateView inflates the layout, casts the host activity, then
 * runs bindViews, populateViews and onViewsReady in that order, since populating reads the fields
 * that binding sets. Closing by back key or toolbar finishes the whole host activity.
 */
package melnevex.libv3.helpshift;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.MediaPreviewModel;
import melnevex.libv3.view.MediaPreviewView;

public class ReportDetailFragment extends FullScreenDialogFragment {
    private Toolbar toolbar;
    private View rootView;
    private MediaPreviewView mediaPreview;
    /**
     * Starts empty; setMediaList must be called before the view is created, because bindViews
     * hands whichever list is current to the preview.
     */
    private ArrayList<MediaPreviewModel> mediaList = new ArrayList<>();
    private TextView titleText;
    private TextView codeText;
    private HelpShiftActivity activity;
    private ScrollView scrollView;
    private TextView userText;
    private TextView dateText;
    private TextView bodyText;
    private String htmlBody;
    private CircleImageView avatarImage;
    private CircleImageView logoImage;

    @Override
    protected void onViewsReady() { }

    @Override
    protected void populateViews() {
        ProfileDetailInfo info = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail();

        // The profile image is used only for a registered user with a non-empty URL; otherwise the
        // default avatar drawable is loaded.
        if (UserSessionManager.getInstance().getUserSession().isRegistered() && info != null && info.getProfileImageUrl() != null && !info.getProfileImageUrl().isEmpty()) {
            Glide.with(getContext()).load(info.getProfileImageUrl()).into(avatarImage);
        } else {
            Glide.with(getContext()).load(ResourceIds.DrawableIds.default_avatar).into(avatarImage);
        }
        
        // The logo slot always shows the default avatar drawable.
        Glide.with(getContext()).load(ResourceIds.DrawableIds.default_avatar).into(logoImage);

        toolbar.setOnNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleText.setText(activity.getSubject());
        // The code line is the localized label, then ": ", then the activity's phone value;
        // userText shows the name field's text and dateText shows the email, whatever their names
        // suggest.
        codeText.setText(getActivity().getResources().getString(ResourceIds.StringIds.report_code_label) + ": " + activity.getPhone());
        userText.setText(activity.getNameField().getText());
        dateText.setText(activity.getEmail());
        // htmlBody comes from setHtmlBody, called before showing, and is rendered as styled text.
        bodyText.setText(Html.fromHtml(htmlBody));

        // The 100 ms delay gives the new content time to be laid out before scrolling, so the view
        // ends at the bottom of the body.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);

    }

    @Override
    protected void bindViews() {
        toolbar = rootView.findViewById(ResourceIds.ViewIds.toolbar);
        mediaPreview = rootView.findViewById(ResourceIds.ViewIds.media_preview);
        scrollView = rootView.findViewById(ResourceIds.ViewIds.scroll_view);
        titleText = rootView.findViewById(ResourceIds.ViewIds.detail_title_text);
        codeText = rootView.findViewById(ResourceIds.ViewIds.detail_code_text);
        avatarImage = rootView.findViewById(ResourceIds.ViewIds.avatar_image);
        logoImage = rootView.findViewById(ResourceIds.ViewIds.logo_image);
        userText = rootView.findViewById(ResourceIds.ViewIds.message_text);
        dateText = rootView.findViewById(ResourceIds.ViewIds.detail_date_text);
        bodyText = rootView.findViewById(ResourceIds.ViewIds.body_text);

        mediaPreview.setInfo(mediaList);
        mediaPreview.setMode(2);
    }

    @Override
    protected void dismissDialog() {
        getActivity().finish();
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public void setMediaList(ArrayList<MediaPreviewModel> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_report_detail, container, false);
        // The cast throws unless the host is a HelpShiftActivity, which populateViews relies on
        // for subject, phone, name and email.
        activity = (HelpShiftActivity) getActivity();
        bindViews();
        populateViews();
        onViewsReady();
        return rootView;
    }
}
