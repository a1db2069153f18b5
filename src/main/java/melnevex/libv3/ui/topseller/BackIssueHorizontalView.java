/*
 * Shows back issues as a vertical ListView of shelf rows, each a horizontal TwoWayView of book or
 * magazine cells. setInfo copies the books and resets scroll positions to one entry, so the list
 * has one row. ShelfAdapter builds each row, restores its saved scroll position and sends item
 * clicks to the ShopEventListener. BookRowAdapter makes the cells, picking the cell type from the
 * content type given to the constructor.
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
import melnevex.libv3.R;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.service.content.BookContentInfo;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.verticalhorizontallistview.ScrollPosition;
import org.lucasr.twowayview.TwoWayView;

public class BackIssueHorizontalView extends LinearLayout {

    private ListView listView;
    /**
     * One saved position per shelf row, and its size is the shelf row count.
     */
    private List<ScrollPosition> scrollPositions = new ArrayList<>();
    /**
     * Each row adapter holds this same list object, so a later setInfo refills it in place.
     */
    private List<BookInfo> books = new ArrayList<>();
    /**
     * Must be set before a book is tapped, because the click handler calls it with no null check.
     */
    private ShopEventListener itemSelectListener;
    /**
     * Compared to the book type's int value, and any other value gives magazine cells.
     */
    private int contentType;

    public BackIssueHorizontalView(Context context,int ContentType) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.back_issue_horizontal_view, this, true);
        contentType = ContentType;
    }

    /**
     * Must run before the list shows anything, because it finds the ListView and sets a new
     * adapter. One ScrollPosition at item 0, offset 0, gives one row starting at its first book.
     */
    public void setInfo(List<BookInfo> list) {
        books.clear();
        books.addAll(list);
        scrollPositions.clear();
        scrollPositions.add(new ScrollPosition(0, 0));
        listView = (ListView) findViewById(R.id.shelf_list);
        listView.setAdapter(new ShelfAdapter());
    }

    public void setItemSelectListener(ShopEventListener mItemSelectListener) {
        itemSelectListener = mItemSelectListener;
    }

    class ShelfAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public void onScrollStateChanged(TwoWayView l, int state) {
            // remember the row's scroll position unless the state is 2
            if (state != SCROLL_STATE_FLING) {
                // The row scrolls sideways, so the offset is the first child's left edge. If item
                // 3 is first with its left at -40, (3, -40) is stored and getView later restores
                // it. An empty row has no child and stores offset 0.
                int i = l.getFirstVisiblePosition();
                View v = l.getChildAt(0);
                int top = v == null ? 0 : (v.getLeft());
                // The tag is the row index set in getView, used to find that row's slot.
                scrollPositions.get((Integer) l.getTag()).setPosition(i);
                scrollPositions.get((Integer) l.getTag()).setOffset(top);
            }
        }

        @Override
        public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public int getCount() {
            // Equal to the number of saved scroll positions, which is 1 after setInfo.
            return scrollPositions.size();
        }

        @Override
        public Object getItem(int position) {
            return scrollPositions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShelfRowHolder holder;
            View view = convertView;
            // A new row builds its TwoWayView, scroll listener and adapter once and keeps them in
            // the view tag, and a reused row takes them from the tag.
            if (view == null) {
                holder = new ShelfRowHolder();
                view = inflater.inflate(R.layout.back_issue_row, parent, false);
                holder.recycler = (TwoWayView) view.findViewById(R.id.book_row_list);
                holder.recycler.setOnScrollListener(this);
                holder.adapter = new BookRowAdapter();
                holder.recycler.setAdapter(holder.adapter);
                view.setTag(holder);
            } else {
                holder = (ShelfRowHolder) view.getTag();
            }
            // Reset on each bind because a reused row may now show another position, and
            // onScrollStateChanged reads this tag.
            holder.recycler.setTag(Integer.valueOf(position));
            holder.adapter.setItems(books);
            // Puts the row back where the user last left it.
            holder.recycler.setSelectionFromOffset(scrollPositions.get(position).getPosition(),
                    scrollPositions.get(position).getOffset());
            holder.recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                       @Override
                                                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                           // Reads the BookInfo from BookRowAdapter, and the
                                                           // position passed on is the index within the row.
                                                           BookInfo data = (BookInfo) parent.getItemAtPosition(position);
                                                           itemSelectListener.onBookClick(data, position);
                                                       }


                                                   }
            );
            return view;
        }

        class ShelfRowHolder {
            TwoWayView recycler;
            BookRowAdapter adapter;
        }
    }

    class BookRowAdapter extends BaseAdapter {
        private List<BookInfo> items = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public BookRowAdapter() {
        }

        /**
         * Keeps the caller's list rather than copying it, then asks the row to redraw.
         */
        private void setItems(List<BookInfo> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            view = convertView;
            // contentType never changes, so a reused cell is always of the type the casts below
            // expect.
            if (convertView == null) {
                if(contentType==ContentType.BOOK.getIntValue()) {
                    view = new BackIssueBookItem(getContext());
                }else{
                    view = new BackIssueMagazineItem(getContext());
                }


            }
            if(contentType==ContentType.BOOK.getIntValue()) {
                BackIssueBookItem cell = (BackIssueBookItem) view;
                // Both cell types get the BookInfo wrapped as BookContentInfo.
                cell.setbackissueInfo(new BookContentInfo(items.get(position)));
                return cell;
            }else{
                BackIssueMagazineItem cell = (BackIssueMagazineItem) view;
                cell.setbackissueInfo(new BookContentInfo(items.get(position)));
                return cell;
            }
        }
    }
}
