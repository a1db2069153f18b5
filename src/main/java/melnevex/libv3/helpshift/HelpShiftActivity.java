/*
 * Runs a support-request screen where the user fills in subject, email, phone, name and message
 * fields and attaches up to three images, which start uploading as soon as they are picked. Each
 * picked batch passes through three chained stages, one item at a time: fetch an upload URL
 * through the RoboSpice manager, POST the file to that URL with OkHttp, then send the URL to a
 * submit endpoint. The stages share mediaList, the parallel lists uploadUrls and fileNames, and
 * the counters uploadedCount, uploadIndex and submitIndex, with baseIndex marking where the batch
 * starts. After the last submit, each item's path is replaced by its URL without the query, and
 * the submit button passes the form and uploaded items to a ReportFormFragment. onCreate must call
 * bindViews before bindListeners, because the listeners use the views that bindViews looks up.
 */
package melnevex.libv3.helpshift;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.yalantis.ucrop.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.support.SimpleDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ProgressCallback;
import melnevex.libv3.callback.ValueCallback;
import melnevex.libv3.helpshift.model.StatusResponse;
import melnevex.libv3.helpshift.model.ValueDataResponse;
import melnevex.libv3.helpshift.task.FetchByUrlTask;
import melnevex.libv3.helpshift.task.FetchValueTask;
import melnevex.libv3.utilities.ImagePicker;
import melnevex.libv3.utilities.MediaPickerConfig;
import melnevex.libv3.utilities.MediaPreviewModel;
import melnevex.libv3.utilities.MediaType;
import melnevex.libv3.widget.MediaPreviewAdapter;

public class HelpShiftActivity extends ObAppCompatActivity implements ImagePicker.Callback {

    /**
     * Upper bound on attachments of any type together; countAvailableSlots and refreshAddButton
     * both compare mediaList.size() against it.
     */
    protected static final int MAX_MEDIA_COUNT = 3;


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ImageView addImageButton;

    private TextView submitButton;
    private LinearLayout subjectRow, emailRow, phoneRow, nameRow;
    private TextView subjectText, emailText, phoneText, nameText;
    private EditText subjectField, emailField, phoneField, nameField;
    private EditText messageField;
    /**
     * Built only when a valid form is submitted, so getSelectedMedia returns null until then.
     */
    private ArrayList<MediaPreviewModel> selectedMedia;
    /**
     * Attachments in display order. Position i here matches position i in uploadUrls and fileNames
     * once those stages have reached it.
     */
    private ArrayList<MediaPreviewModel> mediaList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private LinearLayout previewContainer;
    /**
     * Indicator images for the full-screen viewer overlay, rebuilt by createImagePreviews each
     * time the viewer opens; selectPreview indexes into it.
     */
    private List<ImageView> previewViews = new ArrayList<>();
    private int currentPreviewIndex = 0;
    /**
     * Upload URLs returned by the upload-target request, one per mediaList position, appended in
     * upload order.
     */
    private List<String> uploadUrls;
    /**
     * URLs from uploadUrls with the query string cut off, appended only after a whole batch has
     * been submitted.
     */
    private List<String> fileNames;

    /**
     * True only when all five text fields are non-empty; the submit click handler uses it to pick
     * between marking empty fields and opening the form.
     */
    private boolean isFormValid;
    private OkHttpClient httpClient;

    /**
     * Shared by all five text fields, so any keystroke in any of them recomputes isFormValid.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Example: with 2 items the button is enabled at full opacity; with 3 it is disabled and drawn
     * at 0.3 alpha.
     */
    private void refreshAddButton() {
        if (mediaList.size() < MAX_MEDIA_COUNT) {
            addImageButton.setEnabled(true);
            addImageButton.setAlpha(1f);
        } else {
            addImageButton.setEnabled(false);
            addImageButton.setAlpha(0.3f);
        }
    }

    /**
     * The button is enabled in both branches, so a tap always reaches the click handler, and only
     * isFormValid differs. Example: an empty phone field with the other four filled gives
     * isFormValid false.
     */
    private void updateSubmitState() {
        if (subjectField.getText().length() == 0 || emailField.getText().length() == 0 || phoneField.getText().length() == 0 || nameField.getText().length() == 0 || messageField.getText().length() == 0) {
            submitButton.setEnabled(true);
            isFormValid = false;
        } else {
            submitButton.setEnabled(true);
            isFormValid = true;
        }
    }

    private SimpleDialog progressDialog;

    /**
     * Carries the upload-target and submit requests. It is started in onStart and stopped in
     * onStop, so both request stages depend on the activity being between those calls.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Number of items the current pipeline run must reach; set from mediaList.size() when images
     * are picked.
     */
    private int mediaCount = 0;
    /**
     * Count of upload URLs received so far; stage one ends when it reaches mediaCount.
     */
    private int uploadedCount = 0;
    /**
     * Position of the next file to POST in stage two.
     */
    private int uploadIndex = 0;
    /**
     * Position of the next URL to send in stage three; its value at the start of a batch becomes
     * baseIndex.
     */
    private int submitIndex = 0;

    /**
     * Stage one: requests one upload URL per call and calls itself from the success callback until
     * uploadedCount reaches mediaCount, then starts stage two. Example: one item already done and
     * two newly picked gives uploadedCount 1, then 2, then 3 against mediaCount 3, so two requests
     * are made.
     */
    private void uploadNextImage() {
        progressDialog.show();
        BaseRestRequest<ValueDataResponse> uploadTarget = buildUploadTarget();
        spiceManager.execute(uploadTarget, new RequestListener<ValueDataResponse>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Rolls the counter back to the start of the batch and hides the progress dialog,
                // ending the chain.
                uploadedCount = baseIndex;
                progressDialog.dismiss();
            }

            @Override
            public void onRequestSuccess(ValueDataResponse apiResponse) {
                // The response's data.value is taken as the URL the file will be POSTed to.
                String postUrl = apiResponse.getData().getValue();
                uploadUrls.add(postUrl);
                uploadedCount++;
                if (uploadedCount < mediaCount) {
                    uploadNextImage();
                } else {
                    uploadFile();
                }
            }
        });
    }

    /**
     * IMAGE may fill all remaining slots, while AUDIO and VIDEO allow one item each and none if
     * one of that type is already present. Example: two images in the list give IMAGE 1 and AUDIO
     * 1; a full list gives 0 for every type.
     */
    private int countAvailableSlots(MediaType mediaType) {
        switch (mediaType) {
            case IMAGE:
                return MAX_MEDIA_COUNT - mediaList.size();
            case AUDIO: {
                if (mediaList.size() < MAX_MEDIA_COUNT) {
                    for (MediaPreviewModel media : mediaList) {
                        if (media.getType() == MediaType.AUDIO) {
                            return 0;
                        }
                    }
                    return 1;
                } else {
                    return 0;
                }
            }
            case VIDEO: {
                if (mediaList.size() < MAX_MEDIA_COUNT) {
                    for (MediaPreviewModel media : mediaList) {
                        if (media.getType() == MediaType.VIDEO) {
                            return 0;
                        }
                    }
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * Replaces any old indicators with count new ones of the configured size and padding, so
     * previewViews positions match the viewer's image positions.
     */
    private void createImagePreviews(int count) {

        previewContainer.removeAllViews();
        previewViews.clear();
        for (int i = 0; i < count; i++) {
            ImageView preview = new ImageView(this);
            int previewSize = (int) getResources().getDimension(ResourceIds.DimenIds.previewIndicatorSize);
            preview.setLayoutParams(new RelativeLayout.LayoutParams(previewSize, previewSize));

            int padding = (int) getResources().getDimension(ResourceIds.DimenIds.previewIndicatorPadding);
            preview.setPadding(padding, padding, padding, padding);
            preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            preview.setImageResource(ResourceIds.DrawableIds.previewIndicator);
            previewContainer.addView(preview);
            previewViews.add(preview);
        }
    }

    /**
     * Resets the parallel URL lists and wires every control; the views must already be bound.
     */
    private void bindListeners() {

        uploadUrls = new ArrayList<>();
        fileNames = new ArrayList<>();

        // Each of the four rows works the same way: a tap hides the label, shows and focuses the
        // edit field and asks for the soft keyboard.
        subjectRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectText.setVisibility(View.GONE);
                subjectField.setVisibility(View.VISIBLE);
                subjectField.requestFocus();

                emailField.setFocusableInTouchMode(true);

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(subjectField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailText.setVisibility(View.GONE);
                emailField.setVisibility(View.VISIBLE);
                emailField.requestFocus();

                emailField.setFocusableInTouchMode(true);

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneText.setVisibility(View.GONE);
                phoneField.setVisibility(View.VISIBLE);
                phoneField.requestFocus();

                emailField.setFocusableInTouchMode(true);

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        nameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameText.setVisibility(View.GONE);
                nameField.setVisibility(View.VISIBLE);
                nameField.requestFocus();

                emailField.setFocusableInTouchMode(true);

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        subjectField.addTextChangedListener(textWatcher);
        // When a field loses focus, its text is copied into the label and the label is shown
        // again, so the row shows the entered value while it is not being edited.
        subjectField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    subjectText.setText(subjectField.getText().toString());
                    subjectField.setVisibility(View.GONE);
                    subjectText.setVisibility(View.VISIBLE);
                }
            }
        });

        emailField.addTextChangedListener(textWatcher);
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    emailText.setText(emailField.getText().toString());
                    emailField.setVisibility(View.GONE);
                    emailText.setVisibility(View.VISIBLE);
                }
            }
        });

        phoneField.addTextChangedListener(textWatcher);
        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    phoneText.setText(phoneField.getText().toString());
                    phoneField.setVisibility(View.GONE);
                    phoneText.setVisibility(View.VISIBLE);
                }
            }
        });

        nameField.addTextChangedListener(textWatcher);
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    nameText.setText(nameField.getText().toString());
                    nameField.setVisibility(View.GONE);
                    nameText.setVisibility(View.VISIBLE);
                }
            }
        });


        messageField.addTextChangedListener(textWatcher);
        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });

        // Sets isFormValid for the starting text before any keystroke.
        updateSubmitState();


        toolbar.setOnNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Applies horizontal item spacing to the attachment strip.
        MediaPickerConfig config = new MediaPickerConfig(this, true);
        config.setMode(MediaPickerConfig.MODE_HORIZONTAL);
        recyclerView.addItemDecoration(config);

        // Create preview adapter here
        imageAdapter = new MediaPreviewAdapter();
        // Removing an attachment drops its entry from each parallel list that has one at the
        // same position, so later positions still line up.
        imageAdapter.setSelectionListener(new ValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer position) {
                // position is unboxed with intValue() so List.remove(int) is called rather than
                // remove(Object).
                mediaList.remove(position.intValue());
                if (position < uploadUrls.size()) {
                    uploadUrls.remove(position.intValue());
                }
                if (position < fileNames.size()) {
                    fileNames.remove(position.intValue());
                }
                // A counter drops by one only when it had already passed the removed position.
                // The next batch then starts at the new end of the list.
                if (position < uploadedCount) {
                    uploadedCount--;
                }
                if (position < uploadIndex) {
                    uploadIndex--;
                }
                if (position < submitIndex) {
                    submitIndex--;
                }
                // When one item remains, the adapter and layout manager are detached and
                // reattached so the strip is laid out again from scratch; otherwise only the
                // removed row is animated out.
                if (mediaList.size() == 1) {
                    imageAdapter.removeItem(position);
                    imageAdapter.notifyItemRemoved(position);
                    recyclerView.setAdapter(null);
                    recyclerView.setLayoutManager(null);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(imageAdapter);
                    imageAdapter.notifyDataSetChanged();
                } else {
                    imageAdapter.removeItem(position);
                    imageAdapter.notifyItemRemoved(position);
                }
                refreshAddButton();
            }
        });
        imageAdapter.setPreviewListener(new ProgressCallback<MediaPreviewModel>() {
            @Override
            public void onProgress(MediaPreviewModel progress, int requestId) {
                // requestId is the position passed to the viewer as its starting image.
                showImageViewer(mediaList, requestId);
            }
        });
        // This same manager is reattached by the removal listener and refreshMediaList after they
        // detach it.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(imageAdapter);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddImageClicked();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an invalid form, each empty field gets a required-field hint in the warning
                // color, and nothing is submitted.
                if (!isFormValid) {
                    if (subjectField.getText().length() == 0) {
                        subjectText.setHint(getResources().getString(ResourceIds.StringIds.requiredField));
                        subjectText.setHintTextColor(ContextCompat.getColor(HelpShiftActivity.this, ResourceIds.ColorIds.requiredHintColor));
                    }
                    if (emailField.getText().length() == 0) {
                        emailText.setHint(getResources().getString(ResourceIds.StringIds.requiredField));
                        emailText.setHintTextColor(ContextCompat.getColor(HelpShiftActivity.this, ResourceIds.ColorIds.requiredHintColor));
                    }
                    if (phoneField.getText().length() == 0) {
                        phoneText.setHint(getResources().getString(ResourceIds.StringIds.requiredField));
                        phoneText.setHintTextColor(ContextCompat.getColor(HelpShiftActivity.this, ResourceIds.ColorIds.requiredHintColor));
                    }
                    if (nameField.getText().length() == 0) {
                        nameText.setHint(getResources().getString(ResourceIds.StringIds.requiredField));
                        nameText.setHintTextColor(ContextCompat.getColor(HelpShiftActivity.this, ResourceIds.ColorIds.requiredHintColor));
                    }
                    if (messageField.getText().length() == 0) {
                        messageField.setHint(getResources().getString(ResourceIds.StringIds.requiredField));
                        messageField.setHintTextColor(ContextCompat.getColor(HelpShiftActivity.this, ResourceIds.ColorIds.requiredHintColor));
                    }
                } else {
                    // The email must match the platform email pattern before the form opens;
                    // otherwise a toast is shown.
                    if (isValidEmail(emailField.getText().toString())) {
                        ReportFormFragment form = new ReportFormFragment();
                        // The form receives the uploaded items, with local paths replaced by
                        // uploaded remote paths. Items without an entry in fileNames are left out.
                        selectedMedia = new ArrayList<>();
                        for (int i = 0; i < mediaList.size() && i < fileNames.size(); i++) {
                            MediaPreviewModel data = mediaList.get(i);
                            data.setPath( fileNames.get(i));
                            selectedMedia.add(data);
                        }
                        form.setMediaList(selectedMedia);
                        form.setSubject(messageField.getText().toString());
                        form.show(getSupportFragmentManager(), ReportFormFragment.class.getName());
                    } else {
                        Toast.makeText(HelpShiftActivity.this, getResources().getString(ResourceIds.StringIds.invalidEmail), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        refreshAddButton();
    }

    private void bindViews() {
        toolbar = findViewById(ResourceIds.ViewIds.toolbar);
        recyclerView = findViewById(ResourceIds.ViewIds.mediaRecyclerView);
        addImageButton = findViewById(ResourceIds.ViewIds.addImageButton);
        subjectRow = findViewById(ResourceIds.ViewIds.subjectRow);
        emailRow = findViewById(ResourceIds.ViewIds.emailRow);
        phoneRow = findViewById(ResourceIds.ViewIds.phoneRow);
        nameRow = findViewById(ResourceIds.ViewIds.nameRow);
        subjectField = findViewById(ResourceIds.ViewIds.subjectField);
        emailField = findViewById(ResourceIds.ViewIds.emailField);
        phoneField = findViewById(ResourceIds.ViewIds.phoneField);
        nameField = findViewById(ResourceIds.ViewIds.nameField);
        subjectText = findViewById(ResourceIds.ViewIds.subjectText);
        emailText = findViewById(ResourceIds.ViewIds.emailText);
        phoneText = findViewById(ResourceIds.ViewIds.phoneText);
        nameText = findViewById(ResourceIds.ViewIds.nameText);
        messageField = findViewById(ResourceIds.ViewIds.messageField);
        submitButton = findViewById(ResourceIds.ViewIds.submitButton);
        submitButton.setEnabled(true);
    }

    /**
     * Matches the whole text, so an address with extra characters around it fails.
     */
    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Collects the paths of IMAGE items on an io thread and opens the viewer on the main thread
     * with an indicator per image. index is a position in the full list and is used as a position
     * in the filtered one; the two match while every entry is an IMAGE, which is the only type
     * onImagesSelected adds.
     */
    private void showImageViewer(List<MediaPreviewModel> urls, final int index) {
        Observable.fromIterable(urls).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(new Predicate<MediaPreviewModel>() {
            @Override
            public boolean test(MediaPreviewModel media) throws Exception {
                return media.getType() == MediaType.IMAGE;
            }
        }).map(new Function<MediaPreviewModel, String>() {
            @Override
            public String apply(MediaPreviewModel media) throws Exception {
                return media.getPath();
            }
        }).toList().subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> tempUrls) throws Exception {
                View previewLayout = View.inflate(HelpShiftActivity.this, ResourceIds.LayoutIds.imagePreviewOverlay, null);
                // The indicator container lives inside the overlay, so previewContainer points at
                // this overlay until the viewer is opened again.
                previewContainer = previewLayout.findViewById(ResourceIds.ViewIds.previewIndicatorContainer);
                currentPreviewIndex = index;
                createImagePreviews(tempUrls.size());
                // Must follow createImagePreviews, because selectPreview indexes previewViews.
                selectPreview(index);

                ArrayList<String> tempUrl = new ArrayList<String>();
                tempUrl.addAll(tempUrls);
                // The viewer gets a mutable ArrayList copy of the collected paths.
                new ImageViewer.Builder<String>(HelpShiftActivity.this, tempUrl).setStartPosition(index)
                        .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                            @Override
                            public void onImageChange(int position) {
                                // Keeps the highlighted indicator in step with the image being
                                // shown.
                                selectPreview(position);
                            }
                        }).setOverlayView(previewLayout).show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable ignored) throws Exception {

            }
        });
    }

    /**
     * Only IMAGE items open anything; the AUDIO and VIDEO branches do nothing.
     */
    private void onMediaClicked(MediaPreviewModel media) {

        switch (media.getType()) {
            case IMAGE: {
                openImage(media);
                break;
            }
            case AUDIO: {
                break;
            }
            case VIDEO: {
                break;
            }
        }
    }

    private void warnMediaLimit(MediaType mediaType) {
        if (mediaList.size() == MAX_MEDIA_COUNT) {
            // Cannot add more, just checking

            return;
        }

        switch (mediaType) {
            case IMAGE:
                break;
            case AUDIO:
                break;
            case VIDEO:
                break;
        }
    }


    /**
     * Stage two: POSTs the file at mediaList[uploadIndex] to uploadUrls[uploadIndex] and, on
     * success, calls itself for the next position until uploadIndex reaches mediaCount, then
     * starts stage three. It needs uploadUrls to hold an entry for every position up to
     * mediaCount, which stage one guarantees.
     */
    public void uploadFile() {
        File file = new File(mediaList.get(uploadIndex).getPath());
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse(""), file);
        Request request = new Request.Builder()
                .post(requestBody)
                .url(uploadUrls.get(uploadIndex))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp runs callbacks on a background thread, so counter changes and dialog
                // calls are posted to the main looper, where the other stages also run.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Both counters go back to the batch start, ending the chain.
                        uploadedCount = baseIndex;
                        uploadIndex = baseIndex;
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The chain continues only when the response's status message is exactly "OK".
                if (response.message().equals("OK")) {
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadIndex++;
                            if (uploadIndex < mediaCount) {
                                uploadFile();
                            } else {
                                // upload image id to submit
                                submitNextImage();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces every item's local path with its uploaded URL from fileNames, so fileNames must
     * have an entry for each mediaList position. The adapter is then reattached so the strip
     * redraws, and the progress dialog is dismissed, ending the pipeline.
     */
    private void refreshMediaList() {
        for (int i = 0; i < mediaList.size(); i++) {
            MediaPreviewModel data = mediaList.get(i);
            data.setPath(fileNames.get(i));
        }
        imageAdapter.setItems(mediaList);
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();

        progressDialog.dismiss();
        refreshAddButton();
    }

    /**
     * Counts all attachments, whether or not they have finished uploading.
     */
    public int getMediaCount() {
        return mediaList.size();
    }

    public String getPhone() {
        return phoneField.getText().toString();
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    public String getMessage() {
        return messageField.getText().toString();
    }

    public String getName() {
        return nameField.getText().toString();
    }

    /**
     * Installing a VM policy built with no detections replaces the active VM policy, so StrictMode
     * does not report the file path Uri handed to another app in the intent.
     */
    private void openImage(MediaPreviewModel media) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(media.getPath()), "image/*");
        startActivity(intent);
    }


    public String getSubject() {
        return subjectField.getText().toString();
    }

    public EditText getNameField() {
        return nameField;
    }

    /**
     * Items here carry uploaded URLs as paths, not local file paths.
     */
    public ArrayList<MediaPreviewModel> getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * Asks the picker for no more images than the free slots.
     */
    protected void pickImage() {
        ImagePicker.pickImages(this, countAvailableSlots(MediaType.IMAGE), this);
    }

    /**
     * The picker opens only when a slot is free; otherwise warnMediaLimit is called.
     */
    protected void onAddImageClicked() {
        int availableSlots = countAvailableSlots(MediaType.IMAGE);
        if (availableSlots > 0) {
            ImagePicker.pickImages(this, availableSlots, this);
        } else {
            warnMediaLimit(MediaType.IMAGE);
        }
    }

    /**
     * Builds the upload-target URL from the report service base, the storage folder name and the
     * signed-in user's id, so it needs an active user session. Its response carries the upload URL
     * in data.value.
     */
    public BaseRestRequest<ValueDataResponse> buildUploadTarget() {
        String baseUrl = ServiceUrls.getReportProblemUrl().concat("/support/app/");
        String getUploadUrl = baseUrl + StorageHelper.folderName;
        String uploadTarget = getUploadUrl.concat("/user/" + UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId() + "/report/image/uploadTarget");
        return new FetchValueTask(uploadTarget);
    }

    /**
     * Sends an uploaded URL to the image submit endpoint; stage three reads success from the
     * response's data.
     */
    public BaseRestRequest<StatusResponse> buildSubmitRequest(String postUploadUrl) {
        String baseUrl = ServiceUrls.getReportProblemUrl().concat("/support/app/");
        String getUploadUrl = baseUrl + StorageHelper.folderName;
        String uploadCheck = getUploadUrl.concat("/image/submit");
        return new FetchByUrlTask(uploadCheck, postUploadUrl);
    }

    public void setNameField(EditText nameField) {
        this.nameField = nameField;
    }

    /**
     * Forwards picker results so ImagePicker can deliver picked images through onImagesSelected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fresco is set up before any viewer opens, and the HTTP client gets 60-second connect, read
     * and write timeouts for file uploads; views are bound before listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activityHelpShift);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressDialog = new SimpleDialog(this).withMessage(getResources().getString(ResourceIds.StringIds.progressMessage));

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(HelpShiftActivity.this, config);


        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        bindViews();
        bindListeners();
    }
    /**
     * Runs for each view the activity's inflater creates, keeping the soft keyboard hidden until a
     * row is tapped.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onVideosSelected(List<Uri> results) {

    }

    @Override
    public void onAudiosSelected(List<Uri> results) {

    }

    /**
     * Forwarded so ImagePicker can continue after the user answers a permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }

    /**
     * Each Uri is resolved to a file path, because uploadFile reads the item as a File. The new
     * items are appended after the existing ones and the pipeline starts for them.
     */
    @Override
    public void onImagesSelected(List<Uri> results) {
        List<MediaPreviewModel> source = new ArrayList<>();
        for (Uri uri : results) {
            MediaPreviewModel media = new MediaPreviewModel();
            media.setPath(FileUtils.getPath(this, uri));
            media.setType(MediaType.IMAGE);
            source.add(media);
        }
        mediaList.addAll(source);
        mediaCount = mediaList.size();
        setImages(mediaList);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    private MediaPreviewAdapter imageAdapter;

    /**
     * Marks the batch start at submitIndex so items already submitted are not sent again, then
     * starts stage one. Example: with 1 item already submitted and 2 added, baseIndex is 1 and
     * mediaCount is 3.
     */
    public void setImages(List<MediaPreviewModel> images) {
        mediaCount = images.size();
        baseIndex = submitIndex;
        uploadNextImage();
    }

    /**
     * Clears the old highlight before setting the new one; pos must be below the indicator count.
     */
    private void selectPreview(int pos) {
        previewViews.get(currentPreviewIndex).setSelected(false);
        previewViews.get(pos).setSelected(true);
        currentPreviewIndex = pos;
    }

    /**
     * Stage three: sends uploadUrls[submitIndex] and, on success, calls itself for the next
     * position until submitIndex reaches mediaCount. Then the batch's URLs, from baseIndex on, are
     * added to fileNames without their queries, and the list is refreshed.
     */
    private void submitNextImage() {
        BaseRestRequest<StatusResponse> submitTest = buildSubmitRequest(uploadUrls.get(submitIndex));
        spiceManager.execute(submitTest, new RequestListener<StatusResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // All three counters go back to the batch start and the dialog closes, ending the
                // chain.
                uploadedCount = baseIndex;
                uploadIndex = baseIndex;
                submitIndex = baseIndex;
                progressDialog.dismiss();
            }

            @Override
            public void onRequestSuccess(StatusResponse uploadCheck) {
                boolean isSuccess = uploadCheck.getData().isSuccess();
                if (isSuccess) {
                    submitIndex++;
                    if (submitIndex < mediaCount) {
                        submitNextImage();
                    } else {
                        // Only the URLs from this batch are appended, so fileNames keeps one entry
                        // per position. Example: with baseIndex 1 and 3 URLs, positions 1 and 2
                        // are added.
                        for (int i = baseIndex; i < uploadUrls.size(); i++) {
                            String uploadUrl = uploadUrls.get(i);
                            // keep the URL without its query string
                            String[] token = uploadUrl.split("\\?");
                            fileNames.add(token[0]);
                        }
                        refreshMediaList();
                    }
                }
            }
        });
    }

    /**
     * Position of the first item in the batch now in the pipeline; setImages sets it, and every
     * failure handler rolls its counters back to it.
     */
    private int baseIndex = 0;
}
