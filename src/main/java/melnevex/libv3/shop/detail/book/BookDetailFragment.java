/*
 * Shows the detail fields of a book or magazine and switches between a description tab and a
 * content tab. newInstance keeps the display object in a field and in the arguments bundle, and
 * onCreate restores it from the bundle. onViewCreated binds the views, and onActivityCreated then
 * writes every field as text and attaches the tab listeners. Unlike the audio screen, no value is
 * parsed here: size and page count arrive ready from the display object.
 */
package melnevex.libv3.shop.detail.book;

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
import melnevex.libv3.shop.detail.book.info.BookDetailDisplay;
import melnevex.libv3.ui.custom.ExpandableTextView;

public class BookDetailFragment extends BaseAnalyticsFragment {

    private TextView isbnView;
    private TextView typeView;
    private TextView sizeView;
    private TextView languageView;
    private TextView saleDateView;
    private TextView pageCountView;
    private TextView countryView;
    private TextView interactiveSizeView;
    private TextView tabDetailButton;
    private TextView tabContentButton;
    private LinearLayout contentLayout;
    private ExpandableTextView descriptionView;
    private static final String DISPLAY_KEY = "DISPLAY";
    private BookDetailDisplay display;
    private ContentType contentType;

    /**
     * Started in onStart and asked to stop in onStop.
     */
    private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

    /**
     * The only values showTab reacts to; anything else leaves both tabs unchanged.
     */
    public static final int TAB_DETAIL = 1;
    public static final int TAB_CONTENT = 2;

    /**
     * Kept only in source, so it places no check on showTab's argument at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BookSourceMarker {
    }

    /**
     * Relies on bindViews having run. Each value gets a ": " prefix, a null becomes ": null", and
     * a page count of 0 shows as ": 0".
     */
    private void bindDetail(BookDetailDisplay display) {
        setTextField(display.getIsbn(), isbnView);
        setTextField(display.getCountry(), countryView);
        setTextField(display.getType(), typeView);
        setTextField(display.getSize(), sizeView);
        setTextField(display.getInteractiveSize(), interactiveSizeView);
        setTextField(display.getLanguage(), languageView);
        setTextField(display.getFormattedSaleDate(), saleDateView);
        setTextField(String.valueOf(display.getPageCount()), pageCountView);
        // The summary goes into the expandable view without a prefix.
        descriptionView.setText(display.getSummary());
    }

    private void bindTabListeners() {
        // Opens on the detail tab before the click listeners are set.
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
        // A cast assumes the layout's view has that type; an id missing from the layout leaves the
        // field null until bindDetail uses it.
        isbnView = (TextView) view.findViewById(ResourceIds.ViewIds.bookIsbnText);
        countryView = (TextView) view.findViewById(ResourceIds.ViewIds.bookCountryText);
        typeView = (TextView) view.findViewById(ResourceIds.ViewIds.bookTypeText);
        sizeView = (TextView) view.findViewById(ResourceIds.ViewIds.bookSizeText);
        interactiveSizeView = (TextView) view.findViewById(ResourceIds.ViewIds.bookInteractiveSizeText);
        languageView = (TextView) view.findViewById(ResourceIds.ViewIds.bookLanguageText);
        saleDateView = (TextView) view.findViewById(ResourceIds.ViewIds.bookSaleDateText);
        pageCountView = (TextView) view.findViewById(ResourceIds.ViewIds.bookPageCountText);
        tabDetailButton = (TextView) view.findViewById(ResourceIds.ViewIds.bookTabDetailButton);
        tabContentButton = (TextView) view.findViewById(ResourceIds.ViewIds.bookTabContentButton);
        descriptionView = (ExpandableTextView) view.findViewById(ResourceIds.ViewIds.descriptionText);
        contentLayout = (LinearLayout) view.findViewById(ResourceIds.ViewIds.bookContentLayout);
    }

    /**
     * The display is kept in the arguments bundle as well, so a fragment recreated by the system
     * binds it again.
     */
    public static BookDetailFragment newInstance(BookDetailDisplay display, ContentType contentType) {
        BookDetailFragment bookDetailFragment = new BookDetailFragment();
        bookDetailFragment.setData(display, contentType);
        return bookDetailFragment;
    }

    private void setTextField(String text, TextView textView) {
        textView.setText(": " + text);
    }

    /**
     * Runs from newInstance before the fragment is attached. Only the display goes into the
     * bundle; contentType lives only in the field.
     */
    private void setData(BookDetailDisplay display, ContentType contentType) {
        this.display = display;
        this.contentType = contentType;
        Bundle args = new Bundle();
        args.putSerializable(DISPLAY_KEY, display);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the field with the bundled copy, so the display survives recreation by the
        // system. This needs newInstance to have set the arguments.
        display = (BookDetailDisplay) getArguments().getSerializable(DISPLAY_KEY);
    }

    /**
     * Sets half alpha on the inactive button and shows only the matching panel.
     */
    private void showTab(@BookSourceMarker int tab) {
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
        return inflater.inflate(ResourceIds.LayoutIds.bookDetailLayout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips start when the manager is already running from an earlier onStart.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
    }

    @Override
    public void onStop() {
        // Stops the manager before super.onStop.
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
