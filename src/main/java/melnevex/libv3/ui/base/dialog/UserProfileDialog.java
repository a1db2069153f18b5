/*
 * Shows the signed-in user's profile (email, name, avatar, points balance and linked-account
 * state), either as its own full-screen dialog or inside a parent fragment. onCreateView wraps the
 * inflated layout in a FrameLayout that also hosts child fragments for profile settings and
 * password change. setupViews then finds the views, fills them from the shared UserSessionManager
 * session and wires the clicks. onStart starts the request manager and the points service before
 * loading the balance, and onStop stops them. Linking an account runs a connect request, a login
 * page opened for a result, a confirm request and a status check, whose answer is cached in
 * AppPreferences and decides which link views show.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.LoginButton;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Observable;

import melnevex.lib.ImageCacheManager;
import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.AppPreferences;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserInfo;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.points.PointsSummaryResponse;
import melnevex.lib.ui.SkillLaneConnectWebViewActivity;
import melnevex.lib.ui.library.CircleTransform;
import melnevex.lib.v3.ui.callback.StringCallback;
import melnevex.libv3.HoneyPointInformationActivityDialog;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.buffet.activity.WebViewPageActivity;
import melnevex.libv3.servicemanager.ServiceObserveManager;
import melnevex.libv3.service.account.LicenseLoader;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.profile.DefaultValueSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.profile.ProfileSkillLaneRequestResultServiceV4;
import melnevex.libv3.ui.base.setting.Callback;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.utilities.ResourceUtils;
import app.support.TaggedLog;

/**
 * Extends the analytics base fragment, which gives it the dialog calls used here: dismiss,
 * getDialog and setStyle.
 */
public class UserProfileDialog extends BaseAnalyticsFragment {

    private ImageView avatarImage;
    private TextView nameText;
    private TextView subtitleText;
    private TextView titleText;
    private TextView pointsText;
    private ImageView closeButton, settingsButton;
    private FrameLayout loginButton;
    private FrameLayout detailButton;
    private Button redeemButton;
    private TextView statusText;

    /**
     * Context for Glide loads and for starting the services. onCreate sets it again from
     * getActivity, because a fragment rebuilt through the no-argument constructor starts without
     * it.
     */
    private Activity hostActivity;
    /**
     * Receives sign-out and refresh calls from the login button. It may be null, and then that
     * button does nothing.
     */
    private TabCallbacks profileActionListener;

    private LoginButton facebookLoginButton;
    /**
     * Outer container returned as the fragment's view. It holds contentView and, through its id,
     * the child fragments for settings and password change.
     */
    private FrameLayout rootLayout2;
    private View contentView;
    private final String logTag = "UserProfileDialog ";
    /**
     * One request manager shared by this fragment, the child fragments and LicenseLoader. It runs
     * only between onStart and onStop, so child fragments can only use it while this one is
     * started.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
    /**
     * Written to the saved state and read back in onCreate. Nothing else in this class reads it,
     * apart from resetPendingAction setting it back to NONE.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private static final String PENDING_ACTION_KEY = "melnevex.libv3.ui.base.dialog.FacebookShareDialog:PendingAction";
    /**
     * Back-stack name for both child-fragment transactions. It is public so other code can refer
     * to the same entry.
     */
    public static final String PROFILE_DIALOG_TAG = "USER_PROFILE_DIALOG_FRAGMENT_TAG";
    private static final String EMBEDDED_KEY = "embedded";
    /**
     * Set only by setHostFragment, together with hostFragment.
     */
    private boolean hasHostFragment = false;
    private Fragment hostFragment;
    /**
     * Reference to the added settings fragment, so that onActivityResult can pass results on to
     * it.
     */
    private Fragment settingsFragment;
    /**
     * Notified in place of dismiss when the embedded screen's login button is pressed.
     */
    private Callback settingListener;
    private boolean embedded;
    private View connectView;
    private View disconnectView;
    private AutoDismissDialog progressDialog;
    private TextView skillLaneAccountText;

    /**
     * Request code for the account-login page. onActivityResult matches on it, both here and when
     * the parent fragment started the activity.
     */
    private final int SKILL_LANE_REQUEST_CODE = 88;
    /**
     * Shared by the connect and disconnect views. updateSkillLaneView gives it only to the visible
     * one, and the id check picks the request that tap should start.
     */
    private View.OnClickListener connectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == connectView.getId()) {
                connectSkillLane();

            } else if (v.getId() == disconnectView.getId()) {
                disconnectSkillLane();
            }
        }
    };
    /**
     * Given to UserProfileFragment, which reports a new avatar URL through onString and a finished
     * edit through onDone.
     */
    private StringCallback profileUpdateListener = new StringCallback() {
        @Override
        public void onString(String url) {
            // Both the new URL and the URL still stored in the session are evicted, so neither
            // cached copy of the old image gets drawn again.
            ImageCacheManager.getInstance().removeFromCache(url);
            ImageCacheManager.getInstance().removeFromCache(UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getProfileImageUrl());
            // skipMemoryCache keeps Glide from showing a stale bitmap kept under the same URL.
            // CircleTransform crops the image round, and the default avatar shows while it loads.
            com.bumptech.glide.Glide.with(hostActivity).load(url).skipMemoryCache(true).transform(new CircleTransform(getActivity())).placeholder(ResourceIds.DrawableIds.default_avatar).into(avatarImage);
        }

        @Override
        public void onDone() {
            // Names are read back from the session after the edit, not passed in by the callback.
            String firstName = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getFirstName();
            String lastName = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getLastName();

            // The subtitle changes only when both names are non-empty. For example, "Ann" and
            // "Lee" give "Ann  Lee" with two spaces, while an empty last name leaves the old
            // subtitle in place.
            if (!firstName.isEmpty() && !lastName.isEmpty()) {
                subtitleText.setText(firstName + "  " + lastName);
            }
        }
    };
    /**
     * Points service with its own start and stop, called from onStart and onStop.
     */
    private ServiceObserveManager profileSyncer = new ServiceObserveManager();

    /**
     * Asks profileSyncer for the user's points summary, using the session token and the configured
     * data file name. It is called from onStart after profileSyncer.start, which this request
     * needs first.
     */
    private void loadPoints() {
        profileSyncer.requestIssueDetail(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), AppConfig.getInstance().getDataFileName(), new ResultCallback<PointsSummaryResponse>() {
            @Override
            public void onRequestFailure(ErrorData errorDetail) {
                // A failure is only logged, so the points label keeps its layout text.
                TaggedLog.debug("profile", errorDetail.getMessage());
            }

            @Override
            public void onRequestSuccess(PointsSummaryResponse response) {
                // A balance of 5 shows "5 Points", while a balance of 0 or below gets the singular
                // word, as in "0 Point".
                if (response.getData().getCurrentPointsBalance() > 0) {
                    pointsText.setText(String.valueOf(response.getData().getCurrentPointsBalance()) + " Points");
                } else {
                    pointsText.setText(String.valueOf(response.getData().getCurrentPointsBalance()) + " Point");
                }
            }
        });
    }

    /**
     * Used by the system to rebuild the fragment. The embedded flag then comes back from the
     * restored arguments in onCreate.
     */
    public UserProfileDialog() {
    }

    /**
     * With embedded true, this screen lives inside another fragment, not its own dialog window.
     * The close button is hidden, dismiss is never called from it, and results from started
     * activities go through the parent fragment. The embedded choice is kept in the arguments, so
     * the system can re-create the screen, which then takes its host activity (the tab callbacks
     * its callers pass) again.
     */
    public UserProfileDialog(Activity hostActivity, TabCallbacks tabCallbacks, boolean embedded) {
        this.hostActivity = hostActivity;
        this.profileActionListener = tabCallbacks;
        this.embedded = embedded;
        // The flag goes into the arguments as well as the field, because only arguments survive
        // when the fragment is rebuilt.
        Bundle args = new Bundle();
        args.putBoolean(EMBEDDED_KEY, embedded);
        setArguments(args);
    }

    /**
     * Observer callback that this screen ignores.
     */
    @Override
    public void update(Observable observable, Object o) {
    }

    /**
     * The only states written to and read from the saved state.
     */
    private enum PendingAction {
        NONE, POST_STATUS_UPDATE
    }

    private void setClickListeners() {
        // Opens an in-app web page for redeeming points. Its query carries the data file name, the
        // user id and the access token from the session.
        redeemButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewPageActivity.class);
                intent.putExtra("url", "https://me.example/appcode/" + AppConfig.getInstance().getDataFileName() + "/rewards/redeem?userid=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId() + "&accesstoken=" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getAccessToken());
                startActivity(intent);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is also hidden when embedded (see findViews), so this check covers
                // both cases.
                if (!embedded) {
                    dismiss();
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered users are signed out. Otherwise only the host's refreshing state is
                // cleared. In both cases the screen then closes, or notifies settingListener when
                // embedded. Nothing happens without a profileActionListener.
                if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
                    if (UserProfileDialog.this.profileActionListener != null) {
                        UserProfileDialog.this.profileActionListener.onSignOut();
                        if (embedded) {
                            if (UserProfileDialog.this.settingListener != null) {
                                UserProfileDialog.this.settingListener.onAction();
                            }
                        } else {
                            dismiss();
                        }
                    }

                } else {
                    if (UserProfileDialog.this.profileActionListener != null) {
                        UserProfileDialog.this.profileActionListener.setRefreshing(false);
                        if (embedded) {
                            if (UserProfileDialog.this.settingListener != null) {
                                UserProfileDialog.this.settingListener.onAction();
                            }
                        } else {
                            dismiss();
                        }
                    }
                }
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Child fragments go through the child manager so they live inside rootLayout2 and
                // are popped by its back stack.
                androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // Only the enter and pop-exit animations are set; the other two are 0.
                ft.setCustomAnimations(ResourceIds.AnimIds.fragment_enter, 0,
                        0, ResourceIds.AnimIds.fragment_pop_exit);
                // replace swaps out fragments already in rootLayout2, but contentView is a plain
                // view, so it stays underneath.
                ft.replace(rootLayout2.getId(), new ChangePasswordFragment(spiceManager));
                ft.addToBackStack(PROFILE_DIALOG_TAG);
                ft.commit();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new settings fragment is made on each tap and kept in settingsFragment so
                // activity results reach it.
                settingsFragment = new UserProfileFragment(spiceManager, hostActivity, profileUpdateListener);
                androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.setCustomAnimations(ResourceIds.AnimIds.fragment_enter, 0,
                        0, ResourceIds.AnimIds.fragment_pop_exit);
                // add, unlike replace, stacks the settings fragment over anything already in the
                // container.
                ft.add(rootLayout2.getId(), settingsFragment, "USER_PROFILE_SETTING_FRAGMENT_TAG");
                ft.addToBackStack(PROFILE_DIALOG_TAG);
                ft.commit();
            }
        });
    }

    /**
     * Opens the login page at the URL from connectSkillLane. Its result comes back as a token in
     * onActivityResult.
     */
    private void openSkillLaneLogin(String data) {
        Intent i = new Intent(getActivity(), SkillLaneConnectWebViewActivity.class);
        i.putExtra("URL_KEY", data);
        if (embedded) {
            // When embedded, the parent fragment starts the activity, so the result goes to the
            // parent's onActivityResult, which must pass it down here for the link to be
            // confirmed.
            getParentFragment().startActivityForResult(i, SKILL_LANE_REQUEST_CODE);
        } else {
            startActivityForResult(i, SKILL_LANE_REQUEST_CODE);
        }
    }

    /**
     * Shows the loading dialog only when asked and it is not already showing; every other call
     * dismisses it. Nothing happens once the activity is gone or finishing.
     */
    private void showProgress(boolean isShow) {
        if (progressDialog == null) {
            // The dialog is created on first use and reused after that.
            progressDialog = new AutoDismissDialog(getActivity());
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!progressDialog.isDialogShowing() && isShow) {
            progressDialog.show(false, getActivity().getString(ResourceIds.StringIds.loading_message));

        } else {
            progressDialog.dismissDialog();
        }
    }

    /**
     * Shows the settings and password buttons for a registered user. refreshProfile may hide
     * settings again when no profile detail is loaded.
     */
    private void showLoggedInState() {
        statusText.setText(ResourceUtils.getString(getActivity(), ResourceIds.StringIds.profile_status_logged_in));
        settingsButton.setVisibility(View.VISIBLE);
        detailButton.setVisibility(View.VISIBLE);
    }

    private void showLoggedOutState() {
        statusText.setText(ResourceUtils.getString(getActivity(), ResourceIds.StringIds.profile_status_logged_out));
        settingsButton.setVisibility(View.GONE);
        detailButton.setVisibility(View.GONE);
    }

    /**
     * For a registered user with no profile detail yet, loads it through LicenseLoader and calls
     * refreshProfile when the load ends. It returns true only when that load was started.
     */
    private boolean checkProfileLinked() {
        UserSession<ApiServices> mUserSession = UserSessionManager.getInstance().getUserSession();
        if (mUserSession.isRegistered()) {
            UserInfo userInfo = mUserSession.getAccount();
            if (userInfo.getProfileDetail() != null) {
                // profile detail already loaded
            } else {
                LicenseLoader.create().configure(userInfo.getToken(), this.spiceManager).load(getContext()).setListener(new ResultCallback<ResourceRequest>() {
                    @Override
                    public void onRequestSuccess(ResourceRequest resource) {
                        // A response without data dismisses the screen, while a request failure
                        // still refreshes it with whatever the session holds.
                        if (resource != null && resource.getData() != null) {
                            refreshProfile();
                        } else {
                            dismiss();
                        }
                    }

                    @Override
                    public void onRequestFailure(ErrorData errorDetail) {
                        refreshProfile();
                    }
                });

                return true;

            }
        }
        return false;

    }

    /**
     * Asks the server whether an account is linked, stores the answer in AppPreferences and
     * redraws the link views from it. The loader is hidden on every outcome, and a failure leaves
     * the stored state as it was.
     */
    private void checkSkillLaneConnected() {
        // Despite the variable name, this holds the session user id.
        int appCode = getCurrentUser().getToken().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestCheckSkillLaneConnected(appCode, getCurrentUser().getToken().getAccessToken());
        spiceManager.execute(request, new RequestListener<ProfileSkillLaneRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(ProfileSkillLaneRequestResultServiceV4 result) {
                showProgress(false);
                if (result != null && result.getData() != null) {

                    boolean connected = result.getData().isConnected();
                    String email = result.getData().getEmail();

                    // A null or empty email is stored as "", so updateSkillLaneView falls back to
                    // its label text.
                    String emailToSave = TextUtils.isEmpty(email) ? "" : email;
                    AppPreferences.setProfileConnected(getActivity(), connected, emailToSave);
                    updateSkillLaneView();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showProgress(false);
            }
        });
    }

    /**
     * Sends the token from the login page to the server to finish linking. The reply's value is
     * read as a boolean.
     */
    private void confirmSkillLaneConnect(String token) {
        showProgress(true);
        int appCode = getCurrentUser().getToken().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestConfirmConnectSkillLane(appCode, getCurrentUser().getToken().getAccessToken(), token);
        spiceManager.execute(request, new RequestListener<DefaultValueSkillLaneRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(DefaultValueSkillLaneRequestResultServiceV4 result) {
                showProgress(false);
                if (result != null && result.getData() != null) {
                    // Boolean.parseBoolean gives true only for "true", ignoring case. Any other
                    // value, or null, counts as a failed link and shows the error toast.
                    boolean connectSuccess = Boolean.parseBoolean(result.getData().getValue());
                    if (connectSuccess) {
                        // On success the status is fetched again, so the stored flag and email
                        // come from the server and not from this reply.
                        checkSkillLaneConnected();
                        LibraryUtils.getInstance2().setPinMode(false, false);
                    } else {
                        showConnectError();
                    }
                }

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showProgress(false);

            }
        });
    }

    private void showConnectError() {
        Toast.makeText(getActivity(), "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
    }

    /**
     * First step of linking: the server replies with the login page URL in its data value. An
     * empty URL shows the error toast instead of opening the page.
     */
    private void connectSkillLane() {

        showProgress(true);
        int userId = getCurrentUser().getToken().getUserId();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestConnectSkillLane(userId, getCurrentUser().getToken().getAccessToken());

        spiceManager.execute(request, new RequestListener<DefaultValueSkillLaneRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(DefaultValueSkillLaneRequestResultServiceV4 result) {
                showProgress(false);
                // A null result or null data closes the loader and does nothing else.
                if (result != null && result.getData() != null) {
                    String connectUrl = result.getData().getValue();
                    if (TextUtils.isEmpty(connectUrl)) {
                        showConnectError();
                    } else {
                        openSkillLaneLogin(connectUrl);
                    }
                }


            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

                showProgress(false);

            }
        });

    }

    /**
     * Asks the server to unlink. Only a reply whose value parses as true clears the stored link
     * state. Any other value shows the error toast.
     */
    private void disconnectSkillLane() {
        showProgress(true);
        int userId = getCurrentUser().getToken().getUserId();

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestDisconnectSkillLane(userId, getCurrentUser().getToken().getAccessToken());

        spiceManager.execute(request, new RequestListener<DefaultValueSkillLaneRequestResultServiceV4>() {
            @Override
            public void onRequestSuccess(DefaultValueSkillLaneRequestResultServiceV4 result) {
                showProgress(false);
                if (result != null && result.getData() != null) {
                    boolean disconnectSuccess = Boolean.parseBoolean(result.getData().getValue());
                    if (disconnectSuccess) {
                        // Local state is cleared directly rather than fetched again, and
                        // updateSkillLaneView then shows the connect view.
                        AppPreferences.setProfileConnected(getActivity(), false, "");
                        updateSkillLaneView();
                        LibraryUtils.getInstance2().setPinMode(false, false);
                    } else {
                        showConnectError();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

                showProgress(false);

            }
        });
    }

    /**
     * Every request here reads the user id and access token through this, so it depends on the
     * current session at call time.
     */
    private UserInfo getCurrentUser() {
        return UserSessionManager.getInstance().getUserSession().getAccount();
    }

    private void resetPendingAction() {
        pendingAction = PendingAction.NONE;
    }

    /**
     * findViews must run first, because refreshProfile and setClickListeners use the fields it
     * sets. checkProfileLinked comes last and may call refreshProfile again once the profile
     * detail loads.
     */
    private void setupViews() {
        findViews();
        refreshProfile();
        setClickListeners();

        checkProfileLinked();
    }

    /**
     * Fills the views from the session. A registered user gets email, name and avatar, and the
     * link section when the feature flag is on. Anyone else gets only the logged-out state.
     */
    private void refreshProfile() {
        UserSession<ApiServices> mUserSession = UserSessionManager.getInstance().getUserSession();
        UserInfo userInfo = getCurrentUser();
        String profileImageUrl = "";
        String subTitle = "";
        if (mUserSession.isRegistered()) {
            showLoggedInState();
            if (userInfo.getProfileDetail() != null) {
                // The email goes into the name field. The full name goes into the subtitle below.
                nameText.setText(userInfo.getProfileDetail().getEmail());
            }
            if (userInfo.getProfileDetail() != null) {
                ProfileDetailInfo profile = userInfo.getProfileDetail();
                profileImageUrl = profile.getProfileImageUrl();
                subTitle = profile.getFullName();
                settingsButton.setVisibility(View.VISIBLE);

            }else{
                settingsButton.setVisibility(View.GONE);
                // Without profile detail the name comes from the basic profile, and settings stay
                // hidden because they edit the detail.
                subTitle =  userInfo.getProfile().getFullName();
            }
            subtitleText.setText(subTitle);
            // An empty URL uses the bundled default avatar. Any other value, a real URL or not,
            // goes to Glide, whose placeholder is the same default image.
            if (profileImageUrl != null &&  profileImageUrl.isEmpty()) {
                avatarImage.setImageResource(ResourceIds.DrawableIds.default_avatar);
            } else {
                com.bumptech.glide.Glide.with(hostActivity).load(profileImageUrl).skipMemoryCache(true).transform(new CircleTransform(getActivity())).placeholder(ResourceIds.DrawableIds.default_avatar).into(avatarImage);
            }

            if(AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.skill_lane_enabled)) {
                // Draws the cached link state at once, then asks the server, which redraws once
                // its answer arrives.
                updateSkillLaneView();
                checkSkillLaneConnected();
            }

        } else {

            showLoggedOutState();
        }

    }

    /**
     * Looks up every view inside rootLayout2 and sets what does not depend on the session. It
     * hides the close button when embedded and the link section when the feature flag is off.
     */
    private void findViews() {

        redeemButton = (Button) rootLayout2.findViewById(ResourceIds.ViewIds.redeem_button);
        pointsText = (TextView) rootLayout2.findViewById(ResourceIds.ViewIds.points_text);
        nameText = (TextView) rootLayout2.findViewById(ResourceIds.ViewIds.name_text);
        subtitleText = (TextView) rootLayout2.findViewById(ResourceIds.ViewIds.subtitle_text);
        titleText = (TextView) rootLayout2.findViewById(ResourceIds.ViewIds.title_text);
        closeButton = (ImageView) rootLayout2.findViewById(ResourceIds.ViewIds.close_button);
        settingsButton = (ImageView) rootLayout2.findViewById(ResourceIds.ViewIds.settings_button);
        detailButton = (FrameLayout) rootLayout2.findViewById(ResourceIds.ViewIds.detail_button);
        loginButton = (FrameLayout) rootLayout2.findViewById(ResourceIds.ViewIds.login_button);
        avatarImage = (ImageView) rootLayout2.findViewById(ResourceIds.ViewIds.avatar_image);
        statusText = (TextView) rootLayout2.findViewById(ResourceIds.ViewIds.status_text);
        // These two layout sections are always hidden on this screen.
        rootLayout2.findViewById(ResourceIds.ViewIds.hidden_row).setVisibility(View.GONE);
        rootLayout2.findViewById(ResourceIds.ViewIds.hidden_panel).setVisibility(View.GONE);
        connectView = rootLayout2.findViewById(ResourceIds.ViewIds.skill_lane_connect_view);
        disconnectView = rootLayout2.findViewById(ResourceIds.ViewIds.skill_lane_disconnect_view);
        skillLaneAccountText = (TextView) rootLayout2.findViewById(ResourceIds.ViewIds.skill_lane_account_text);
        // Tapping the balance opens the points information screen.
        pointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentx = new Intent(getContext(), HoneyPointInformationActivityDialog.class);
                startActivity(intentx);
            }
        });

        if (embedded) {
            closeButton.setVisibility(View.GONE);
        }
        if (!AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.skill_lane_enabled)) {
            LinearLayout connectLayout = (LinearLayout) rootLayout2.findViewById(ResourceIds.ViewIds.skill_lane_layout);
            TextView connectTextView = (TextView) rootLayout2.findViewById(ResourceIds.ViewIds.skill_lane_title_text);
            connectLayout.setVisibility(View.GONE);
            connectTextView.setVisibility(View.GONE);
        }



    }

    /**
     * Shows one of the two link views from the cached AppPreferences state and attaches the shared
     * click listener only to the visible one, so a hidden view cannot start a request.
     */
    private void updateSkillLaneView() {
        if (AppPreferences.isProfileConnected(getActivity())) {
            String email = AppPreferences.getProfileEmail(getActivity());
            if (!TextUtils.isEmpty(email)) {
                skillLaneAccountText.setText(email);
            } else {
                // A linked account with no stored email shows the generic label in place of an
                // address.
                skillLaneAccountText.setText(getString(ResourceIds.StringIds.skill_lane_account_label));
            }
            disconnectView.setVisibility(View.VISIBLE);
            connectView.setVisibility(View.GONE);
            disconnectView.setOnClickListener(connectClickListener);
            connectView.setOnClickListener(null);

        } else {
            skillLaneAccountText.setText(getString(ResourceIds.StringIds.skill_lane_account_label));
            disconnectView.setVisibility(View.GONE);
            connectView.setVisibility(View.VISIBLE);
            disconnectView.setOnClickListener(null);
            connectView.setOnClickListener(connectClickListener);
        }
    }

    public void setSettingListener(Callback settingListener) {
        this.settingListener = settingListener;
    }

    /**
     * Stores the fragment and sets the flag that records a host was given.
     */
    public void setHostFragment(Fragment hostFragment) {
        this.hasHostFragment = true;
        this.hostFragment = hostFragment;
    }

    /**
     * Settings results are passed on first, so that fragment gets every result. A login-page
     * result with RESULT_OK then starts the confirm request using the token extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingsFragment != null) {
            settingsFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (SKILL_LANE_REQUEST_CODE == requestCode) {
            if (resultCode == getActivity().RESULT_OK) {
                // A null Intent or missing extra throws here and is only printed, so the link
                // stays unconfirmed.
                try {
                    confirmSkillLaneConnect(data.getStringExtra("SUCCESS_TOKEN_KEY"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needs the arguments bundle from the three-argument constructor, or from the system's
        // restore of it.
        embedded = getArguments().getBoolean(EMBEDDED_KEY);
        hostActivity = getActivity();
        // An explicitly passed listener wins. Otherwise a host activity that implements
        // TabCallbacks is used, which covers fragments rebuilt without one.
        if (profileActionListener == null && hostActivity instanceof TabCallbacks) {
            profileActionListener = (TabCallbacks) hostActivity;
        }

        if (savedInstanceState != null) {
            // valueOf gets a name written by onSaveInstanceState, which always stores one.
            pendingAction = PendingAction.valueOf(savedInstanceState.getString(PENDING_ACTION_KEY));
        }

        // The frameless style is applied only when app.config.AppFeatureFlags.isTablet is false. The onCreateView check on
        // the same flag also decides whether the window is stretched to full screen.
        if (!app.config.AppFeatureFlags.isTablet) {
            // Devices older than Honeycomb get the plain dialog theme, because the Holo theme
            // begins at that version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
            } else {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
    }

    /**
     * Sets up the dialog window only when not embedded, since getDialog has a window only then. It
     * then builds the root container and fills it through setupViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (!embedded) {
            // requestFeature has to be called before the window gets content, so the title is
            // dropped here before any view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.dialog_animation;
            if (!app.config.AppFeatureFlags.isTablet) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        rootLayout2 = new FrameLayout(hostActivity);
        // A fixed id lets the child-fragment transactions find this container as their target.
        rootLayout2.setId(ResourceIds.ViewIds.profile_root);
        contentView = inflater.inflate(ResourceIds.LayoutIds.dialog_user_profile, null);
        // A clickable content view takes taps on its blank areas instead of letting them reach
        // views behind it.
        contentView.setClickable(true);
        rootLayout2.addView(contentView);
        setupViews();

        return rootLayout2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an app activation event for this activity through the Facebook SDK on each resume.
        AppEventsLogger.activateApp(hostActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending action is written by name, which onCreate turns back into the enum.
        outState.putString(PENDING_ACTION_KEY, pendingAction.name());
    }

    @Override
    public void onStart() {
        // Both services must be started before loadPoints sends its request.
        super.onStart();
        profileSyncer.start(hostActivity);
        sendScreenToTracker();
        spiceManager.start(hostActivity);
        loadPoints();
    }

    @Override
    public void onStop() {
        // Stops in the reverse order of onStart, before the base class stops.
        spiceManager.shouldStop();
        profileSyncer.stop();
        super.onStop();
    }

    /**
     * Hook from the base class that this screen does not use.
     */
    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    protected String getScreenName() {
        return "profile";
    }
}
