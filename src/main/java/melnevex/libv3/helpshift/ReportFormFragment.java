/*
 * Full-screen form that shows the report's subject, phone, name and email from the hosting
 * HelpShiftActivity with the user's avatar and attached media, and submits it through a RoboSpice
 * request when the submit button is tapped. A progress dialog covers the request; on success the
 * reply's user message opens a ReportDetailFragment as a child dialog with the same media list.
 * The host activity is captured in onAttach and cleared in onDetach, so populating the views and
 * building the request need the fragment to be attached to a HelpShiftActivity.
 */
package melnevex.libv3.helpshift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import app.support.SimpleDialog;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FileCallback;
import melnevex.libv3.helpshift.model.UserMessageResponse;
import melnevex.libv3.helpshift.task.SubmitTicketTask;
import melnevex.libv3.utilities.MediaPreviewModel;
import melnevex.libv3.view.MediaPreviewView;

public class ReportFormFragment extends FullScreenDialogFragment implements FileCallback {
    private Toolbar toolbar;
    private View rootView;
    private TextView titleText;
    private CircleImageView iconImage;
    private LinearLayout submitButton;
    private SimpleDialog progressDialog;
    private MediaPreviewView mediaPreview;
    private ArrayList<MediaPreviewModel> mediaList = new ArrayList<>();
    private HelpShiftActivity activity;
    private TextView statusText;
    private TextView descriptionText;
    private String subject;
    private TextView nameText;

    /**
     * The SpiceManager runs requests from the first onStart to onDestroy, and it is tied to this
     * fragment's lifecycle: a reply that comes while the form is stopped is kept in pendingReply
     * and shown at the next onResume.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Kept as a field so onResume can replay a stored reply through the same success handler.
     */
    private RequestListener<UserMessageResponse> reportListener;
    /**
     * Non-null only while a reply waits to be shown; the success handler sets it back to null once
     * it can show the detail.
     */
    private UserMessageResponse pendingReply;

    @Override
    protected void onViewsReady() { }

    @Override
    protected void populateViews() {
        ProfileDetailInfo info = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail();

        // The profile image is used only for a registered user with a non-empty URL, else the
        // default avatar.
        if (UserSessionManager.getInstance().getUserSession().isRegistered() && info != null && info.getProfileImageUrl() != null && !info.getProfileImageUrl().isEmpty()) {
            Glide.with(getContext()).load(info.getProfileImageUrl()).into(iconImage);
        } else {
            Glide.with(getContext()).load(ResourceIds.DrawableIds.default_avatar).into(iconImage);
        }

        titleText.setText(activity.getSubject());
        // descriptionText gets the code label plus the phone, and statusText gets the email.
        descriptionText.setText(getActivity().getResources().getString(ResourceIds.StringIds.report_code_label) + ": " + activity.getPhone());
        nameText.setText(activity.getNameField().getText());
        statusText.setText(activity.getEmail());

        toolbar.setOnNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this dialog; the host activity stays open.
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until either callback dismisses it; a failure just
                // dismisses it with no message.
                progressDialog.show();

                final BaseRestRequest<UserMessageResponse> request = createReportRequest();
                spiceManager.execute(request, reportListener = new RequestListener<UserMessageResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onRequestSuccess(final UserMessageResponse userMessageResponse) {
                        progressDialog.dismiss();
                        // Committing a fragment transaction after state is saved throws
                        // IllegalStateException, so in that case the reply is parked for onResume;
                        // otherwise pendingReply is set to null and the detail opens at once.
                        pendingReply = getChildFragmentManager().isStateSaved() ? userMessageResponse : null;
                        if (pendingReply != null) {
                            return;
                        }
                        ReportDetailFragment fragment = new ReportDetailFragment();
                        // The detail gets this form's list object itself.
                        fragment.setMediaList(mediaList);
                        fragment.setHtmlBody(userMessageResponse.getData().getUserMessage());
                        fragment.show(getChildFragmentManager(), ReportDetailFragment.class.getName());
                    }
                });
            }
        });
    }

    @Override
    protected void bindViews() {
        toolbar = rootView.findViewById(ResourceIds.ViewIds.toolbar);
        titleText = rootView.findViewById(ResourceIds.ViewIds.form_title_text);
        iconImage = rootView.findViewById(ResourceIds.ViewIds.avatar_image);
        submitButton = rootView.findViewById(ResourceIds.ViewIds.submit_button);
        nameText = rootView.findViewById(ResourceIds.ViewIds.message_text);
        descriptionText = rootView.findViewById(ResourceIds.ViewIds.form_code_text);
        statusText = rootView.findViewById(ResourceIds.ViewIds.form_date_text);
        mediaPreview = rootView.findViewById(ResourceIds.ViewIds.media_preview);

        // The list current at view creation is what the preview receives, so setMediaList must
        // come before that.
        mediaPreview.setInfo(mediaList);
        mediaPreview.setMode(2);
    }

    public String getSubject() {
        return subject;
    }

    public ArrayList<MediaPreviewModel> getMediaList() {
        return mediaList;
    }

    public BaseRestRequest<UserMessageResponse> createReportRequest() {
        // Builds base + "/support/app/" + appId + "/report"; with a base of "B" and appId "7" this
        // gives "B/support/app/7/report".
        String url = ServiceUrls.getReportProblemUrl().concat("/support/app/") + StorageHelper.appId;
        url = url.concat("/report");
        // The task receives the host activity, which is null after onDetach.
        return new SubmitTicketTask(url, activity);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMediaList(ArrayList<MediaPreviewModel> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null.
        if (context instanceof HelpShiftActivity)
            activity = (HelpShiftActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before the view exists, so the submit handler can
        // show it.
        progressDialog = new SimpleDialog(getActivity()).create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_report_form, container, false);
        bindViews();
        populateViews();
        onViewsReady();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isStarted check keeps later onStart calls from starting the manager a second time.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingReply != null) {
            // Replays a reply parked while state was saved; state is no longer saved at this
            // point, so the handler shows the detail and clears pendingReply.
            reportListener.onRequestSuccess(pendingReply);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a form destroyed before it ever started has no manager running
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onFileSaved(File file) {

    }

    @Override
    public void onFileReady(File file) {

    }
}
