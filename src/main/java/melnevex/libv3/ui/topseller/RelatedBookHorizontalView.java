/*
 * Shows one vertical ListView row that holds a horizontal TwoWayView strip of widget covers, with
 * each cover drawn as a book or magazine item depending on the content type given at construction.
 * setInfo fills the widget list, resets the scroll states and installs a new row adapter. The row
 * adapter gives that widget list to the strip's item adapter, records the strip's scroll position
 * when scrolling settles and restores it when the row is bound again. Tapping a cover passes the
 * id taken from its link URL to the ShopEventListener's onTagClick.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.service.content.WidgetContentInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.verticalhorizontallistview.ScrollState;
import org.lucasr.twowayview.TwoWayView;

public class RelatedBookHorizontalView extends LinearLayout {
	private ListView listView;
	/**
	 * One ScrollState per vertical row; its size is the row adapter's count, and setInfo leaves
	 * exactly one entry, so one strip is shown.
	 */
	private List<ScrollState> scrollStates = new ArrayList<ScrollState>();
	private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    private ShopEventListener listener;
    private int contentType;

	public RelatedBookHorizontalView(Context context, int contentType) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceIds.LayoutIds.horizontal_list_container, this, true);
        this.contentType = contentType;
    }

	/**
	 * Copies the given items into this view's own list, so later edits to the caller's list are
	 * not seen. Installing a new adapter on every call drops any previously saved scroll position.
	 */
	public void setInfo(List<WidgetInfo> infos) {
		widgets.clear();
		widgets.addAll(infos);
		scrollStates.clear();
		// Entry (0,0) starts the strip at its first item with no pixel offset.
		scrollStates.add(new ScrollState(0, 0));
		listView = (ListView) findViewById(ResourceIds.ViewIds.row_list_view);
		RelatedBookRowAdapter adapter = new RelatedBookRowAdapter();
		listView.setAdapter(adapter);
	}

    /**
     * Must be set before a cover is tapped, because the click handler calls this listener.
     */
    public void setItemSelectListener(ShopEventListener listener) {
        this.listener = listener;
    }

	class RelatedBookRowAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public RelatedBookRowAdapter() {
			super();
		}

		class RelatedBookRowHolder {
			TwoWayView listView;
			RelatedBookItemAdapter itemAdapter;
		}

		/**
		 * The saved entry is chosen by the strip's tag, which getView sets to the row position.
		 * Example: scrolling stops with item 3 first visible and its left edge at -40 px, so entry
		 * 0 becomes (3,-40).
		 */
		@Override
		public void onScrollStateChanged(TwoWayView v, int state) {
			// the scroll position is saved for every state except 2
			switch (state) {
				case SCROLL_STATE_FLING:
					break;
				default:
					int pos = v.getFirstVisiblePosition();
					View c = v.getChildAt(0);
					// An empty strip has no first child, so the offset falls back to 0.
					int offset = c == null ? 0 : c.getLeft();
					scrollStates.get((Integer) v.getTag()).setPosition(pos);
					scrollStates.get((Integer) v.getTag()).setOffset(offset);
					break;
			}
		}

		@Override
		public void onScroll(TwoWayView v, int first, int vcount, int total) {
				
		}

		@Override
		public int getCount() {
			return scrollStates.size();
		}

		@Override
		public Object getItem(int arg0) {
			return scrollStates.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its holder, or inflates a new row, wires this adapter as
		 * the strip's scroll listener and attaches a fresh item adapter.
		 */
		@Override
		public View getView(final int position, View row, ViewGroup arg2) {
			RelatedBookRowHolder rowHolder;
			if (null == row) {
				rowHolder = new RelatedBookRowHolder();
				row = inflater.inflate(ResourceIds.LayoutIds.horizontal_list_row, arg2, false);

				rowHolder.listView = (TwoWayView) row.findViewById(ResourceIds.ViewIds.horizontal_list_view);
				rowHolder.listView.setOnScrollListener(this);

				rowHolder.itemAdapter = new RelatedBookItemAdapter();
				rowHolder.listView.setAdapter(rowHolder.itemAdapter);
				row.setTag(rowHolder);
			} else {
				rowHolder = (RelatedBookRowHolder) row.getTag();
			}
			// ListView has a tag so I can get position of it when scrolled
			rowHolder.listView.setTag(position);
			// The item adapter keeps a reference to this view's widget list, not a copy, so every
			// row shows the same items.
			rowHolder.itemAdapter.setItems(widgets);

			// Restore previous scroll position
			rowHolder.listView.setSelectionFromOffset(scrollStates.get(position)
					.getPosition(), scrollStates.get(position).getOffset());
            // Replaced on each bind. getItemAtPosition returns the WidgetInfo from the item
            // adapter, and only the id derived from its link URL is passed on.
            rowHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   WidgetInfo widgetInfo = (WidgetInfo)  parent.getItemAtPosition(position);
                   listener.onTagClick(widgetInfo.getIdFromLinkURL());
                }
            });
			return row;
		}

	};

	/**
	 * Supplies the horizontal strip's covers from the shared widget list.
	 */
	class RelatedBookItemAdapter extends BaseAdapter {

		private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public RelatedBookItemAdapter() {
			super();
		}

		/**
		 * Stores the reference and notifies the strip so it redraws with the new items.
		 */
		private void setItems(List<WidgetInfo> widgets) {
			this.widgets = widgets;
            notifyDataSetChanged();
        }

		@Override
		public int getCount() {
			return widgets.size();
		}

		@Override
		public Object getItem(int arg0) {
			return widgets.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup arg2) {

            // A recycled row is reused as it is; a new one matches the content type, book or
            // otherwise magazine.
            if(null == row) {
                if(contentType == ContentType.BOOK.getIntValue()) {
                    row = new BackIssueBookItem(getContext());
                } else {
                    row = new BackIssueMagazineItem(getContext());
                }
            }

            // The instanceof checks make binding skip a recycled row of the other item type
            // instead of failing on a cast.
            if(contentType == ContentType.BOOK.getIntValue()) {
                if(row instanceof BackIssueBookItem) {
                    BackIssueBookItem bookItem = (BackIssueBookItem) row;
                    bookItem.setbackissueInfo(new WidgetContentInfo(widgets.get(position)));
                }
            } else {
                if(row instanceof BackIssueMagazineItem) {
                    BackIssueMagazineItem magItem = (BackIssueMagazineItem) row;
                    magItem.setbackissueInfo(new WidgetContentInfo(widgets.get(position)));
                }
            }
			return row;
		}
	}
}
