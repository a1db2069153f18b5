/*
 * Shows the detail fields of an audio item and lets the user switch between a description tab and
 * a content tab. newInstance stores the display object in a field and in the arguments bundle, and
 * onCreate reads it back from the bundle. The views are looked up in onViewCreated, and
 * onActivityCreated then fills them and wires the tab buttons, so the lookup must come first. A
 * request manager lives from onStart to onStop.
 */
package melnevex.libv3.shop.detail.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;

import melnevex.lib.analytic.BaseAnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.shop.detail.audio.info.AudioDetailDisplay;
import melnevex.libv3.ui.custom.ExpandableTextView;

public class AudioDetailFragment extends BaseAnalyticsFragment {

    private TextView isbnView;
    private TextView languageView;
    private TextView saleDateView;
    private TextView sizeView;
    private TextView durationView;
    private TextView countryView;
    private TextView chapterView;
    private TextView tabDetailButton;
    private TextView tabContentButton;
    private LinearLayout contentLayout;
    private ExpandableTextView descriptionView;
    private static final String DISPLAY_KEY = "DISPLAY";
    private AudioDetailDisplay display;
    private ContentType contentType;
    private TextView typeView;

    /**
     * Started in onStart and asked to stop in onStop, so its lifetime follows the fragment's
     * visible period.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    /**
     * Values accepted by showTab; any other int matches neither branch and leaves the tabs as they
     * are.
     */
    public static final int TAB_DETAIL = 1;
    public static final int TAB_CONTENT = 2;

    /**
     * Marks the showTab parameter; with source retention it is dropped at compile time and has no
     * effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioSourceMarker {
    }

    /**
     * Needs bindViews to have run, because every view field is used here. Size and duration are
     * parsed from strings, so text that is not numeric throws NumberFormatException.
     */
    private void bindDetail(AudioDetailDisplay display) {
        setTextField(display.getIsbn(), isbnView);
        setTextField(display.getCountry(), countryView);
        setSizeField(display.getSize(), sizeView);
        setDurationField(display.getDuration(), durationView);
        setTextField(display.getLanguage(), languageView);
        setTextField(display.getFormattedSaleDate(), saleDateView);
        setTextField(display.getChapter(), chapterView);
        setTextField(display.getType(), typeView);
        // Unlike the other fields, the description is set without the ": " prefix.
        descriptionView.setText(display.getDescription());
    }

    private void bindTabListeners() {
        // Selects the detail tab before any listener exists, so the screen opens on the
        // description.
        showTab(TAB_DETAIL);
        tabDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(TAB_DETAIL);
            }
        });

        tabContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(TAB_CONTENT);
            }
        });
    }

    private void bindViews(View view) {
        // A cast assumes the view with that id has that type; an id missing from the layout gives
        // null here, which fails later when bindDetail sets text.
        isbnView = (TextView) view.findViewById(ResourceIds.ViewIds.audioIsbnText);
        countryView = (TextView) view.findViewById(ResourceIds.ViewIds.audioCountryText);
        sizeView = (TextView) view.findViewById(ResourceIds.ViewIds.audioSizeText);
        durationView = (TextView) view.findViewById(ResourceIds.ViewIds.audioDurationText);
        languageView = (TextView) view.findViewById(ResourceIds.ViewIds.audioLanguageText);
        saleDateView = (TextView) view.findViewById(ResourceIds.ViewIds.audioSaleDateText);
        chapterView = (TextView) view.findViewById(ResourceIds.ViewIds.audioChapterText);
        tabDetailButton = (TextView) view.findViewById(ResourceIds.ViewIds.audioTabDetailButton);
        tabContentButton = (TextView) view.findViewById(ResourceIds.ViewIds.audioTabContentButton);
        contentLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.audioContentLayout);
        descriptionView = (ExpandableTextView) view.findViewById(ResourceIds.ViewIds.descriptionText);
        typeView = (TextView) view.findViewById(ResourceIds.ViewIds.audioTypeText);
    }

    /**
     * The display is kept in the arguments bundle as well, so a fragment recreated by the system
     * binds it again.
     */
    public static AudioDetailFragment newInstance(AudioDetailDisplay display, ContentType contentType) {
        AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
        audioDetailFragment.setData(display, contentType);
        return audioDetailFragment;
    }

    /**
     * String concatenation turns a null text into ": null".
     */
    private void setTextField(String text, TextView textView) {
        textView.setText(": " + text);
    }

    // duration is given in seconds and shown as hh:mm:ss
    private void setDurationField(String duration, TextView textView) {
        // Example: 3725 seconds gives totalMinutes 62, which formats as "01:02:05". Hours are not
        // capped, so 360000 seconds shows as "100:00:00". A null or non-digit string throws here.
        int durationValue = Integer.parseInt(duration);
        int totalMinutes = durationValue / 60;
        String durationText = String.format("%02d:%02d:%02d", totalMinutes / 60, totalMinutes % 60, durationValue % 60);
        textView.setText(": " + durationText);
    }

    private void setSizeField(String size, TextView textView) {
        // Units step by 1024. Example: 500 gives ": 500.00 Bytes", 1536 gives ": 1.50 KB" and
        // 1572864 gives ": 1.50 MB". String.format uses the device's default locale, so the
        // decimal separator can differ.
        double sizeValue = Double.parseDouble(size) * 1;
        double KBValue = sizeValue / 1024;
        double MBValue = KBValue / 1024;
        double GBValue = MBValue / 1024;
        String formattedSize;
        if (KBValue < 1) {
            formattedSize = String.format(": " + "%.2f Bytes", sizeValue);
        } else if (KBValue >= 1 && MBValue < 1) {
            formattedSize = String.format(": " + "%.2f KB", KBValue);
        } else if (MBValue >= 1 && GBValue < 1) {
            formattedSize = String.format(": " + "%.2f MB", MBValue);
        } else {
            formattedSize = String.format(": " + "%.2f GB", GBValue);
        }
        textView.setText(formattedSize);
    }

    /**
     * Called from newInstance before the fragment is added, where setArguments is allowed.
     * contentType is kept only in the field, so a fragment the system recreates has it null.
     */
    private void setData(AudioDetailDisplay display, ContentType contentType) {
        this.display = display;
        this.contentType = contentType;
        Bundle args = new Bundle();
        args.putSerializable(DISPLAY_KEY, display);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the field set by setData with the bundled copy, which lets a recreated
        // fragment get its display back. getArguments is null if the fragment was built without
        // newInstance.
        display = (AudioDetailDisplay) getArguments().getSerializable(DISPLAY_KEY);
    }

    /**
     * The active button is fully opaque and the other is at half alpha. Exactly one of the
     * description and the content layout is visible afterward.
     */
    private void showTab(@AudioSourceMarker int tab) {
        if (tab == TAB_DETAIL) {
            tabDetailButton.setAlpha(1.0f);
            tabContentButton.setAlpha(0.5f);
            contentLayout.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
        } else if (tab == TAB_CONTENT) {
            tabDetailButton.setAlpha(0.5f);
            tabContentButton.setAlpha(1.0f);
            descriptionView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    protected void onRootLayoutCreated() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindDetail(display);
        bindTabListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.audioDetailLayout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from starting the manager a second time.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        // The manager is asked to stop before super.onStop runs.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    @Override
    protected String getScreenName() {
        return null;
    }
}
