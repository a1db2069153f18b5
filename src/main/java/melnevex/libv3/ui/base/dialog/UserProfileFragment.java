/*
 * Edits the signed-in account's profile: it fills the form from the session's profile detail,
 * checks the required fields, sends the update, and can upload a new avatar image. On save the
 * chain is saveProfile, then submitProfile, then either saveLocalProfile directly or
 * requestUploadUrl, uploadImageFile and confirmImageUpload, which ends in fetchUserProfile and
 * saveLocalProfile. The form values, uploadUrl and blobKey are fields written by one step and read
 * by a later one, so each step depends on the one before it having run. The loading dialog opened
 * in submitProfile is closed at the end of every branch of that chain that the code handles. The
 * avatar path comes from a camera or gallery result, which onActivityResult turns into a file path
 * stored in selectedImagePath.
 */
package melnevex.libv3.ui.base.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.AppResources;
import melnevex.lib.app.AppConfig;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.ResourceRequest;
import melnevex.lib.ookbeeme.service.account2.UploadResult;
import melnevex.lib.ookbeeme.service.account2.UserPermissionRequest;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.library.CircleTransform;
import melnevex.lib.v3.ui.callback.StringCallback;
import melnevex.libv3.ResourceIds.DrawableIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.service.session.PermissionRequester;
import melnevex.libv3.utilities.ResourceUtils;
import app.config.AppFeatureFlags;
import app.support.TaggedLog;
import common.concurrent.task.BackgroundTask;
import com.bumptech.glide.Glide;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserProfileFragment extends Fragment {

    public static final String FRAGMENT_TAG = "USER_PROFILE_SETTING_FRAGMENT_TAG";
    /**
     * Request codes that onActivityResult compares against to tell a gallery result from a camera
     * result.
     */
    private static final int REQUEST_PICK_IMAGE = 8884;
    private static final int REQUEST_CODE_EXTRA = 8885;
    private static final int REQUEST_CAPTURE_IMAGE = 8886;
    private static final String TEMP_PICTURE_FILE = "temp_profile_picture.jpg";
    private ImageView avatarImage;
    private ImageView closeButton;
    private TextView saveButton;
    private RadioGroup genderGroup;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    private TextView birthdayField;
    private RelativeLayout avatarLayout;

    /**
     * Form values captured by saveProfile; saveLocalProfile copies them into the session's profile
     * only after the server has accepted the update.
     */
    private String firstName;
    private String lastName;
    private String contactNumber;
    private String birthday;
    private String gender;

    private Context context;
    private StringCallback listener;

    /**
     * Set by onAttach and onDetach; the delayed removal in saveLocalProfile reads it so it does
     * not touch the fragment manager after detaching.
     */
    private boolean detached = false;
    private SpiceManager spiceManager;

    /**
     * Null means no new avatar was chosen, so submitProfile skips the upload steps and saves
     * locally right away.
     */
    private String selectedImagePath = null;
    /**
     * Both are filled by requestUploadUrl: uploadImageFile sends the PUT to uploadUrl, and
     * confirmImageUpload sends blobKey back to the server.
     */
    private String uploadUrl;
    private String blobKey;

    private View rootView;
    /**
     * MediaStore row created by captureImage before the camera starts; onActivityResult reads the
     * photo's path back from it.
     */
    private Uri cameraImageUri;
    public static String token = "";

    private AutoDismissDialog loadingDialog;

    /**
     * HTML passed through Html.fromHtml so the setError text on empty required fields shows in
     * red.
     */
    private String requiredMessage = "<font color='red'>" + "This field is required" + "</font>";

    /**
     * The listener receives onDone once the profile is saved locally, and onString with the local
     * image path after the profile has been fetched again.
     */
    public UserProfileFragment(SpiceManager spiceManager, Context context, StringCallback listener) {
        this.spiceManager = spiceManager;
        this.context = context;
        this.listener = listener;
    }

    private void dismissDialog() {
        // Pops back-stack entries down to and including the one recorded under this name, then
        // hides the soft keyboard.
        getFragmentManager().popBackStack("USER_PROFILE_DIALOG_FRAGMENT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        hideKeyboard();
    }

    /**
     * Last step of the avatar upload: tells the server, by blobKey, that the file has been sent.
     * On success it fetches the profile again and saves the form locally.
     */
    private void confirmImageUpload() {
        SpringAndroidSpiceRequest blobRequest = UserSessionManager.getInstance().getUserClient().getAuthApi().confirmProfileImage(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken(), blobKey);
        spiceManager.execute(blobRequest, new RequestListener<UploadResult>() {
            @Override
            public void onRequestSuccess(UploadResult uploadResult) {
                // When the result reports no success, the loading dialog is dismissed and a
                // message is shown.
                if (uploadResult.getData().isSuccess()) {
                    // fetchUserProfile only queues a request, so saveLocalProfile runs at once and
                    // may notify the listener before the new image URL arrives.
                    fetchUserProfile();
                    saveLocalProfile();
                } else {
                    loadingDialog.dismissDialog();
                    Toast.makeText(getActivity(), "Updating profile failed.Please try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadingDialog.dismissDialog();
                DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Second step of the avatar upload: gets the upload URL and blob key, stores them in fields
     * for the next two steps, then starts the file upload. A failure only closes the loading
     * dialog and shows no message.
     */
    private void requestUploadUrl(final String path) {
        SpringAndroidSpiceRequest requestFilePermit = UserSessionManager.getInstance().getUserClient().getAuthApi().requestProfileImageUpload(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken());
        spiceManager.execute(requestFilePermit, new RequestListener<UserPermissionRequest>() {
            @Override
            public void onRequestSuccess(UserPermissionRequest userPermissionRequest) {
                uploadUrl = userPermissionRequest.getData().getUploadUrl();
                blobKey = userPermissionRequest.getData().getBlobKey();
                uploadImageFile(path);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadingDialog.dismissDialog();
            }
        });
    }

    /**
     * Reads the "_data" column of the first row matching the query. It returns null when the
     * cursor is null or empty, and the finally block closes the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private void hideKeyboard() {
        // Without a view or window token there is no window to hide the keyboard from, so nothing
        // happens.
        if (getView() != null && getView().getWindowToken() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Wires the avatar, close, save and birthday controls. It runs on each onCreateView, so
     * listeners are set again whenever the view is rebuilt.
     */
    private void setupListeners() {
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is asked before the source list opens. The list opens when
                // permission is granted and also when it is permanently denied, but not on a plain
                // denial.
                new PermissionRequester()
                        .setContext(getActivity())
                        .setPermissions(PermissionRequest.STORAGE_PERMISSIONS)
                        .setRationale(getActivity().getString(AppResources.StringIds.permissionRationale))
                        .setCallback(new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onPermissionResult(boolean isGranted) {
                                if (isGranted) {
                                    showImageSourceDialog();
                                }
                            }

                            @Override
                            public void onPermissionPermanentlyDenied(String[] permissions) {
                                showImageSourceDialog();
                            }

                            @Override
                            public void onPermissionDenied(String[] permissions) {
                            }
                        })
                        .build()
                        .request();

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // The calendar and the one dialog built here are shared by every tap on the birthday
        // field. The picker starts at the date of setup, not at the stored birthday.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthdayLabel(myCalendar);
            }

        };
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        birthdayField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }

    private void populateFields() {
        // Runs only for a registered session that has profile detail; otherwise the form keeps its
        // inflated defaults.
        if (UserSessionManager.getInstance().getUserSession().isRegistered() &&
                UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail() != null) {
            String first = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getFirstName();
            String lastname = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getLastName();
            String gender = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getGender();
            String avatarUrl = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getProfileImageUrl();
            String contactNumber = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getMobilePhoneNumber();

            // Only an empty URL sets the default drawable directly. A null URL goes to Glide,
            // which shows the default as its placeholder.
            if (avatarUrl != null && avatarUrl.isEmpty()) {
                avatarImage.setImageResource(DrawableIds.defaultAvatar);
            } else {
                Glide.with(getActivity()).load(avatarUrl).skipMemoryCache(true).transform(new CircleTransform(getActivity())).placeholder(DrawableIds.defaultAvatar).into(avatarImage);
            }
            firstNameField.setText(first);
            lastNameField.setText(lastname);
            if (contactNumber != null) {
                phoneField.setText(contactNumber);
            }
            // A null gender, or values other than male or female, leave the radio group unchecked.
            if ("Male".equalsIgnoreCase(gender)) {
                genderGroup.check(ViewIds.maleRadio);
            } else if ("Female".equalsIgnoreCase(gender)) {
                genderGroup.check(ViewIds.femaleRadio);
            }
            // The stored date string is shown as it is. Dates picked in this form are written as
            // yyyy-MM-dd.
            birthdayField.setText(UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getDateOfBirth());
        }
    }

    /**
     * Looks up every form view in rootView and creates a new loading dialog. It must run before
     * setupListeners and populateFields, which use these fields.
     */
    private void bindViews() {

        avatarImage = (ImageView) rootView.findViewById(ViewIds.avatarImage);
        closeButton = (ImageView) rootView.findViewById(ViewIds.closeButton);
        saveButton = (TextView) rootView.findViewById(ViewIds.saveButton);

        firstNameField = (EditText) rootView.findViewById(ViewIds.firstNameField);
        lastNameField = (EditText) rootView.findViewById(ViewIds.lastNameField);
        phoneField = (EditText) rootView.findViewById(ViewIds.phoneField);
        birthdayField = (TextView) rootView.findViewById(ViewIds.birthdayField);
        genderGroup = (RadioGroup) rootView.findViewById(ViewIds.genderGroup);
        avatarLayout = (RelativeLayout) rootView.findViewById(ViewIds.avatarLayout);
        loadingDialog = new AutoDismissDialog(getActivity());
    }

    /**
     * Authority checks used by getPathFromUri to pick how a document URI is turned into a file
     * path.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Final step of a successful save. It writes the captured form values into the session's
     * profile object, stores the account as JSON in shared preferences, notifies the listener and
     * closes the loading dialog.
     */
    private void saveLocalProfile() {
        // The profile detail object is changed in place, so every other holder of the session's
        // account sees the new values.
        ProfileDetailInfo userProfile = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail();
        userProfile.setDateOfBirth(birthday);
        userProfile.setFirstName(firstName);
        userProfile.setLastName(lastName);
        userProfile.setGender(gender);
        userProfile.setMobilePhoneNumber(contactNumber);

        String jsonString = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
        SharedPreferenceUtils.saveObToken(AppConfig.getInstance().getContext(), jsonString);

        listener.onDone();
        loadingDialog.dismissDialog();
        // The handler is made on the calling thread; with the request listener's thread, the
        // removal below runs one second later.
        final Handler handler = new Handler();
        // Removes this fragment from the manager holding it (the profile dialog's) one second after
        // saving. The detached check stops it from touching a missing activity if the user left in
        // the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!detached) {
                    getParentFragmentManager().beginTransaction().remove(UserProfileFragment.this).commit();
                }
            }
        }, 1000);
    }

    /**
     * Fetches the profile from the server to get the new avatar URL. It keeps the URL in
     * AppFeatureFlags.selectedCatalog, saves the account JSON, passes the local image path to the
     * listener and sets the URL on the profile detail.
     */
    private void fetchUserProfile() {
        // The client here comes from getState(), while the other requests build theirs through
        // getUserClient().
        ApiServices client = UserSessionManager.getInstance().getUserSession().getState();
        SpringAndroidSpiceRequest spiceRequest = client.getAuthApi().getProfile(UserSessionManager.getInstance().getUserSession().getAccount().getToken());
        spiceManager.execute(spiceRequest, new RequestListener<ResourceRequest>() {
            @Override
            public void onRequestSuccess(ResourceRequest apiResponse) {
                AppFeatureFlags.selectedCatalog = apiResponse.getData().getProfileImageUrl();
                String jsonString = UserSessionManager.getInstance().getUserSession().getAccount().toJson().toString();
                SharedPreferenceUtils.saveObToken(AppConfig.getInstance().getContext(), jsonString);
                listener.onString(selectedImagePath);
                UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().setProfileImageUrl(AppFeatureFlags.selectedCatalog);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

        });
    }

    /**
     * Shows a loading dialog that cannot be cancelled. Every path must either dismiss it or pass
     * to a step that does.
     */
    private void submitProfile(String firstName, String lastName, String gender, String birthday, String contact) {
        loadingDialog.show(false, ResourceUtils.getString(getActivity(), StringIds.loadingMessage));
        SpringAndroidSpiceRequest submitRequest = UserSessionManager.getInstance().getUserClient().getAuthApi().updateProfile(
                UserSessionManager.getInstance().getUserSession().getAccount().getToken(), firstName, lastName, gender, birthday, contact);
        spiceManager.execute(submitRequest, new RequestListener<SuccessResponse>() {
            @Override
            public void onRequestSuccess(SuccessResponse userResponseData) {
                // A successful update with a chosen image goes through the three upload steps;
                // without one it saves locally straight away.
                if (userResponseData.getData().isSuccess()) {
                    if (selectedImagePath != null) {
                        requestUploadUrl(selectedImagePath);
                    } else {
                        saveLocalProfile();
                    }
                } else {
                    loadingDialog.dismissDialog();
                    Toast.makeText(getActivity(), "Updating profile failed.Please try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadingDialog.dismissDialog();
                // Both failure branches close the loading dialog before showing a message, so the
                // form can be used again.
                if (e.toString() != null) {
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Shows a titleless list of three choices whose positions match the switch below: 0 camera, 1
     * gallery, 2 default image.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ListView modeList = new ListView(getActivity());
        String[] stringArray = new String[]{"Take photo", "Choose from gallery", "Use default"};
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
        modeList.setAdapter(modeAdapter);
        builder.setView(modeList);
        final Dialog dialog = builder.create();

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        cameraImageUri = captureImage(getActivity());
                        break;
                    case 1:
                        pickImageFromGallery(getActivity());
                        break;
                    case 2:
                        // Only the image view changes here; selectedImagePath keeps any earlier
                        // choice.
                        avatarImage.setImageResource(DrawableIds.defaultAvatar);
                        break;
                }
                // The chooser closes after every choice, including positions not listed in the
                // switch.
                dialog.dismiss();
            }
        });
        // The window feature must be requested before show, or the title would already be laid
        // out.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Inserts an empty MediaStore image row to get a content URI and passes it as EXTRA_OUTPUT, so
     * the camera writes the photo there. The URI is returned even if no camera app resolves, and
     * nothing is launched in that case.
     */
    private Uri captureImage(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        Uri imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        }
        return imageUri;
    }

    /**
     * Locale.US keeps the digits and layout fixed. For example, year 1990, monthOfYear 0 and day 5
     * format as "1990-01-05".
     */
    private void updateBirthdayLabel(Calendar calender) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        birthdayField.setText(sdf.format(calender.getTime()));
    }

    /**
     * Third step of the avatar upload: sends the raw file bytes to uploadUrl in an HTTP PUT on a
     * new single-thread executor. The callback then confirms the upload or closes the dialog with
     * an error message.
     */
    private void uploadImageFile(final String filePath) {
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        URI requestUri = URI.create(uploadUrl);
        final HttpPut put = new HttpPut(requestUri);
        put.addHeader("x-ms-blob-type", "BlockBlob");
        put.addHeader("Content-Type", "image/jpeg");
        new BackgroundTask.Builder<>()
                .withTask(new BackgroundTask.TaskBody<Object>() {
                    @Override
                    public Object run() {
                        try {
                            File file = new File(filePath);
                            FileEntity entity = new FileEntity(file, "binary/octet-stream");
                            put.setEntity(entity);
                            // Turns off Expect: 100-continue, so the body is sent without waiting
                            // for an interim response from the server.
                            put.getParams().setBooleanParameter("http.protocol.expect-continue", false);
                            HttpResponse response = httpClient.execute(put);
                            StatusLine status = response.getStatusLine();
                            // Only a 2xx status counts as a successful upload; any other status is
                            // thrown and handled as a failure.
                            if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
                                // Request to Upload file failed
                                throw new Exception("Failed upload");
                            } else {
                                // File successfully uploaded
                                httpClient.getConnectionManager().shutdown();
                                // Boolean.TRUE is the only success signal; the null returned after
                                // any exception sends the callback to its failure branch.
                                return Boolean.TRUE;
                            }
                        } catch (Exception e) {
                            // Any exception, including a non-2xx status, ends here. The callback
                            // below then calls confirmImageUpload only when the upload worked.
                            httpClient.getConnectionManager().shutdown();
                        }
                        return null;
                    }
                })
                .withCallback(new BackgroundTask.ResultCallback() {
                    @Override
                    public void onResult(Object o) {
                        // Boolean.TRUE.equals also covers a null result, so a failed upload never
                        // reaches confirmImageUpload.
                        if (Boolean.TRUE.equals(o)) {
                            confirmImageUpload();
                        } else {
                            loadingDialog.dismissDialog();
                            Toast.makeText(getActivity(), "Updating profile failed.Please try again later", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .withExecutor(Executors.newSingleThreadExecutor())
                .build()
                .execute();
    }

    /**
     * Reads the form, checks it and submits it. The first name, last name and phone must not be
     * empty; the birthday is not checked.
     */
    public void saveProfile() {
        // Gender starts from the session's value, so with no radio checked the old value is sent.
        // A checked radio gives lowercase "male" or "female".
        gender = UserSessionManager.getInstance().getUserSession().getAccount().getProfileDetail().getGender();
        firstNameField.setError(null);
        lastNameField.setError(null);
        phoneField.setError(null);
        firstName = firstNameField.getText().toString();
        lastName = lastNameField.getText().toString();
        contactNumber = phoneField.getText().toString();
        birthday = birthdayField.getText().toString();

        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither radio,
        // so gender keeps the session value.
        int selectedId = genderGroup.getCheckedRadioButtonId();
        if (selectedId == ViewIds.maleRadio) {
            gender = "male";
        } else if (selectedId == ViewIds.femaleRadio) {
            gender = "female";
        }

        boolean cancel = false;
        View focusView = null;

        // Check for a valid firstname.
        if (TextUtils.isEmpty(firstName)) {
            firstNameField.setError(Html.fromHtml(requiredMessage));
            focusView = firstNameField;
            cancel = true;
        }

        // Check for a valid lastname.
        if (TextUtils.isEmpty(lastName)) {
            lastNameField.setError(Html.fromHtml(requiredMessage));
            focusView = lastNameField;
            cancel = true;
        }

        // Check for a valid contact number.
        if (TextUtils.isEmpty(contactNumber)) {
            phoneField.setError(Html.fromHtml(requiredMessage));
            focusView = phoneField;
            cancel = true;
        }


        // The checks set focusView in field order, so with both first name and phone empty, focus
        // goes to the phone field.
        if (cancel) {
            // There was an error; focus the last form field with an error.
            focusView.requestFocus();
        } else {
            submitProfile(firstName, lastName, gender, birthday, contactNumber);
        }
    }

    /**
     * Opens a chooser for ACTION_GET_CONTENT, limited to image/jpeg, through the given activity
     * under REQUEST_PICK_IMAGE.
     */
    public void pickImageFromGallery(Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    @SuppressLint("NewApi")
    public String getPathFromUri(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                // Volumes other than "primary" skip this return and fall through to getDataPath.
                if ("primary".equalsIgnoreCase(type))
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    // Only numeric download ids can be added to the public downloads URI; any
                    // other id throws NumberFormatException.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // Non-numeric ids fall through to getDataPath below.
                }
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                // The prefix before the colon picks the MediaStore table, and the part after it is
                // the row id used in the selection.
                Uri contentUri = null;
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }

        // Reached by non-document URIs, by older SDKs and by document cases that returned nothing
        // above.
        return getDataPath(context, uri);
    }


    /**
     * Reads MediaStore DATA from the first row. A null or empty cursor throws instead of returning
     * null; both callers in onActivityResult catch exceptions, so selectedImagePath keeps its
     * earlier value.
     */
    public String getDataPath(Context ctx, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int req_code, int res_code, Intent intent) {
        TaggedLog.debug("Profile.Image", "req_c:" + req_code + " - res_c:" + res_code + " - intent:" + intent);
        super.onActivityResult(req_code, res_code, intent);
        // Cancelled or failed results leave selectedImagePath and the avatar as they were.
        if (res_code != Activity.RESULT_OK) {
            return;
        }

        if (req_code == REQUEST_CAPTURE_IMAGE) {
            try {
                // The camera wrote into cameraImageUri, so the path is read from that row, not
                // from the result intent.
                String imagePath = getDataPath(getActivity(), cameraImageUri);

                selectedImagePath = imagePath;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (req_code == REQUEST_PICK_IMAGE) {
            try {
                Uri filePath = intent.getData();
                String imagePath = getPathFromUri(getActivity(), filePath);
                selectedImagePath = imagePath;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        // Runs after either request code, showing whatever selectedImagePath now holds, including
        // an earlier value when path lookup failed.
        Glide.with(getActivity()).load(selectedImagePath).transform(new CircleTransform(getActivity())).skipMemoryCache(true).into(avatarImage);
    }

    @Override
    public void onAttach(Activity activity) {
        // Cleared on each attach, so a fragment that is attached again can run its delayed removal
        // again.
        detached = false;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; only the first call inflates, but
        // views are bound, wired and filled again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.userProfile, container, false);
        }
        bindViews();
        setupListeners();
        populateFields();
        return rootView;
    }

    @Override
    public void onDetach() {
        // Set before the superclass runs, so a removal already posted from saveLocalProfile sees
        // it and skips the transaction.
        detached = true;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
