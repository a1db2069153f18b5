/*
 * Shows a single horizontal strip of widget covers inside a vertical ListView, using book or
 * magazine items according to the content type, and marks the tapped cover with an overlay.
 * setInfo installs a row adapter whose only row hosts a TwoWayView. The strip's item adapter reads
 * the widget list and a selected position. The row adapter saves the strip's scroll position when
 * scrolling settles and restores it on rebinding. A tap first reports the widget and its position
 * to the ShopEventListener's onWidgetClick, then records the selection so the overlays are
 * redrawn.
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
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.verticalhorizontallistview.ScrollState;
import org.lucasr.twowayview.TwoWayView;

public class ShowDetailTopView extends LinearLayout {
	private ListView listView;
	private List<ScrollState> scrollStates = new ArrayList<ScrollState>();
	private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
    private int contentType;
    private ShopEventListener listener;

	public ShowDetailTopView(Context context, int contentType) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceIds.LayoutIds.horizontal_list_container, this, true);
        this.contentType = contentType;
	}

	public void setInfo(List<WidgetInfo> infos) {
		// Keeps the caller's list itself rather than a copy, so the strip reflects that list's
		// contents whenever it next redraws.
		widgets = infos;
		scrollStates.clear();
		// A single entry gives the row adapter a count of 1, starting at the first item with
		// offset 0.
		scrollStates.add(new ScrollState(0, 0));
		listView = (ListView) findViewById(ResourceIds.ViewIds.row_list_view);
		// A new adapter, and so new item adapters, clears any earlier selection and scroll
		// position.
		ShowDetailRowAdapter adapter = new ShowDetailRowAdapter();
		listView.setAdapter(adapter);
	}

    public void setItemSelectListener(ShopEventListener listener) {
        this.listener = listener;
    }

	class ShowDetailRowAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ShowDetailRowAdapter() {
			super();
		}

		class ShowDetailRowHolder {
			TwoWayView listView;
			ShowDetailItemAdapter itemAdapter;
		}

		/**
		 * The strip's tag holds its row index, set in getView, and selects which ScrollState
		 * receives the first visible position and that child's left edge. Example: a stop with
		 * item 5 first and its left edge at -12 px stores (5,-12).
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
					// With no children, for example an empty list, the offset defaults to 0.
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
		 * Builds or reuses the row, tags the strip with its position, then gives it the widgets
		 * before restoring scroll, so the position it returns to exists in the list.
		 */
		@Override
		public View getView(final int position, View row, ViewGroup arg2) {
			ShowDetailRowHolder rowHolder;
			if (null == row) {
				rowHolder = new ShowDetailRowHolder();
				row = inflater.inflate(ResourceIds.LayoutIds.horizontal_list_row, arg2, false);

				rowHolder.listView = (TwoWayView) row.findViewById(ResourceIds.ViewIds.horizontal_list_view);
				rowHolder.listView.setOnScrollListener(this);

				rowHolder.itemAdapter = new ShowDetailItemAdapter();
				rowHolder.listView.setAdapter(rowHolder.itemAdapter);
				row.setTag(rowHolder);
			} else {
				rowHolder = (ShowDetailRowHolder) row.getTag();
			}
			// ListView has a tag so I can get position of it when scrolled
			rowHolder.listView.setTag(position);
			// Passes the shared widget list reference to the strip's item adapter and triggers its
			// redraw.
			rowHolder.itemAdapter.setItems(widgets);
            // Example: a stored (5,-12) puts item 5 first, with 12 px of it off the left edge.
            rowHolder.listView.setSelectionFromOffset(scrollStates.get(position)
					.getPosition(), scrollStates.get(position).getOffset());

            // The click listener uses this final copy to reach the item adapter of the row it was
            // created for.
            final ShowDetailRowHolder rowHolder2 = rowHolder;
            // The listener is told first, then the tapped index becomes the selected position, so
            // the overlay moves after the event is handled.
            rowHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   WidgetInfo widgetInfo = (WidgetInfo) parent.getItemAtPosition(position);
                    listener.onWidgetClick(widgetInfo, position);
                    rowHolder2.itemAdapter.setSelectedPosition(position);
                }
            });

			return row;
		}

	};

	class ShowDetailItemAdapter extends BaseAdapter {

		private List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * -1 means nothing has been tapped yet; while it holds, getView leaves each item's overlay
         * as its layout set it.
         */
        private int selectedPosition = -1;

        public ShowDetailItemAdapter() {
			super();
		}

		private void setItems(List<WidgetInfo> widgets) {
			this.widgets = widgets;
			notifyDataSetChanged();
		}

        /**
         * notifyDataSetInvalidated makes the strip rebind its items, so the overlays are applied
         * again for the new selection.
         */
        private void setSelectedPosition(int pos){
            this.selectedPosition = pos;
            notifyDataSetInvalidated();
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

            if(row == null) {
                if (contentType == ContentType.BOOK.getIntValue()) {
                    row = new ShowDetailTopViewBookItem(getContext());
                } else {
                    row = new ShowDetailTopViewMagazineItem(getContext());
                }
            }

            if(contentType == ContentType.BOOK.getIntValue()) {
                ShowDetailTopViewBookItem bookItem = (ShowDetailTopViewBookItem)row;
                bookItem.setInfo(widgets.get(position));
                // Example: after tapping index 2, item 2 shows its overlay and items 0, 1 and 3
                // hide theirs.
                if(selectedPosition != -1) {
                    if(selectedPosition == position) {
                        bookItem.showOverlay();
                    } else {
                        bookItem.hideOverlay();
                    }
                }
                return bookItem;
            } else {
                ShowDetailTopViewMagazineItem magItem = (ShowDetailTopViewMagazineItem)row;
                magItem.setInfo(widgets.get(position));
                if(selectedPosition != -1) {
                    if(selectedPosition == position) {
                        magItem.showOverlay();
                    } else {
                        magItem.hideOverlay();
                    }
                }
                return magItem;
            }
		}
	}

}
