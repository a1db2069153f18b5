/*
 * Builds the mobile browse screen, a LinearLayout holding a content-type spinner and a
 * sticky-header list of widgets backed by BrowseAdapter. setInfo sorts the items by title, creates
 * the adapter and wires up the list; after that, setUpdateList and setButtonFollow change the same
 * list the adapter shows. setType fills the spinner with book or other options and reports each
 * selection through onSlideStart, and list taps go to onWidgetSelected along with the last spinner
 * position. The WidgetSlideListener from setItemSelectListener is called without a null check, so
 * it must be set before the spinner or the list raise events.
 */
package melnevex.libv3.ui.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.WidgetActionListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BrowseMobile extends LinearLayout implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
    /**
     * These arrays are static, so each constructor call overwrites the labels for all instances;
     * each holds a type-specific option followed by the common option.
     */
    private static String[] bookSpinnerItems;
    private static String[] otherSpinnerItems;

    public static final int MODE_BOOK = 0;
    public static final int MODE_OTHER = 1;
    public static final int MODE_DEFAULT = 0;
    private View view;
    private BrowseAdapter adapter;
    private melnevex.libv3.listener.WidgetSlideListener itemSelectListener;
    private WidgetActionListener actionListener;
    private int contentType;
    /**
     * Last spinner selection, 0 until the spinner reports one; it is passed along with each item
     * click.
     */
    private int spinnerPosition;
    private Context context;
    private List<WidgetInfo> items = new ArrayList<WidgetInfo>();
    private com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(JacksonSpringAndroidSpiceService.class);
    private Spinner spinner;
    private int categoryId;

    public BrowseMobile(Context context, WidgetActionListener actionListener, int contentType, int categoryId) {
        super(context);
        this.context = context;
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bookSpinnerItems = new String[]{this.context.getResources().getString(ResourceIds.StringIds.spinner_book_option), this.context.getResources().getString(ResourceIds.StringIds.spinner_common_option)};
        otherSpinnerItems = new String[]{this.context.getResources().getString(ResourceIds.StringIds.spinner_other_option), this.context.getResources().getString(ResourceIds.StringIds.spinner_common_option)};
        // Inflates browse_mobile into this layout; the spinner, the list and the empty view are
        // looked up from it later.
        view = vi.inflate(ResourceIds.LayoutIds.browse_mobile, this, true);
        this.contentType = contentType;
        this.categoryId = categoryId;
        this.actionListener = actionListener;

    }

    /**
     * Forwards the tapped widget with its index, the current content type and the spinner
     * position.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        itemSelectListener.onWidgetSelected(items.get(i), contentType, spinnerPosition, i);
    }

    /**
     * Header taps and sticky offset changes are accepted but do nothing.
     */
    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
    }

    /**
     * Sets the follow flag in place, then removes and reinserts the same item at the same index,
     * which leaves the order unchanged. It then notifies the adapter, which holds this same list,
     * and the rebind redraws the button and hides its progress bar. setInfo must have created the
     * adapter first.
     */
    public void setButtonFollow(int position, boolean value) {
        items.get(position).setIsFollow(value);
        WidgetInfo temp = new WidgetInfo();
        WidgetInfo item = items.get(position);
        items.remove(position);
        items.add(position, item);
        adapter.notifyDataSetChanged();
    }

    public void setInfo(List<WidgetInfo> items, boolean isBook) {
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(items, app.config.AppFeatureFlags.TitleComparator.INSTANCE);
        this.items = items;
        adapter = new BrowseAdapter(this.getContext(), this.items, actionListener, contentType, categoryId, isBook);
        // The constructor only stores the list; setItems is what builds the section arrays the
        // index needs.
        adapter.setItems(this.items, contentType, this.categoryId);
        StickyListHeadersListView stickyList = (StickyListHeadersListView) view.findViewById(ResourceIds.ViewIds.browse_list);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnHeaderClickListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        stickyList.setEmptyView(view.findViewById(ResourceIds.ViewIds.browse_empty));
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(adapter);
        // Any exception from registering the scroll listener is ignored; the list is already fully
        // set up before this point.
        try {
            FragmentTabs.getInstance().addScrollListener(stickyList, null);
        } catch (Exception e) {

        }
    }

    public void setItemSelectListener(melnevex.libv3.listener.WidgetSlideListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setType(int type) {
        this.contentType = type;
        spinner = (Spinner) findViewById(ResourceIds.ViewIds.browse_spinner);
        // Book content gets the book options and every other type gets the other options; both end
        // with the common option.
        if (contentType == ContentType.BOOK.getIntValue()) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, bookSpinnerItems);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        } else {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, otherSpinnerItems);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The choice is stored before the listener is notified, and later item clicks
                // carry it.
                spinnerPosition = position;

                itemSelectListener.onSlideStart(position, contentType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sorts and stores the list, and hands it to the adapter if setInfo has already created one.
     */
    public void setUpdateList(List<WidgetInfo> items) {
        Collections.sort(items, app.config.AppFeatureFlags.TitleComparator.INSTANCE);
        this.items = items;
        if (adapter != null) {
            adapter.setItems(this.items, contentType, this.categoryId);
            adapter.notifyDataSetChanged();
        }
    }
}
