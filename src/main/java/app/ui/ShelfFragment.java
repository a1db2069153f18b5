/*
 * Shows ContentSection items in a ListView, each row showing the item's title and subtitle, and
 * reports a tapped item to an optional listener. The fragment holds the list, and the inner
 * adapter reads it directly and inflates rows with the inflater saved in onCreateView. setItems
 * may be called before or after the view exists; once the adapter exists, it is notified of the
 * change.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ixvavel.api.R2;
import app.library.model.ContentSection;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShelfFragment extends Fragment {

    /**
     * Callback triggered on a clicked shelf item
     */
    public interface ShelfItemListener {
        /**
         * Receives the item at the tapped position of the current list.
         */
        void onShelfItemSelected(ContentSection shelfItem);
    }

    /**
     * Stored as each row's tag so reused rows skip findViewById; the row itself keeps the weakly
     * held views alive.
     */
    class ViewHolder {
        public WeakReference<TextView> titleView;
        public WeakReference<TextView> subtitleView;
    }

    private ShelfFragment.ShelfItemListener shelfItemListener;
    private ShelfAdapter adapter;
    private ListView listView;
    private LayoutInflater inflater;

    /**
     * Shared with the adapter by reference, so changes to this list appear after the next notify
     * or rebind.
     */
    private List<ContentSection> items;

    public void setShelfItemListener(ShelfItemListener listener) {
        this.shelfItemListener = listener;
    }

    /**
     * The list is stored by reference. Once the view exists, the adapter is notified of the new
     * list.
     */
    public void setItems(List<ContentSection> items) {
        junit.framework.Assert.assertNotNull(items);
        this.items = items;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Saved for createRow, which runs after this method returns.
        this.inflater = inflater;
        View rootView = inflater.inflate(R2.LayoutRes.fragment_shelf, container, false);
        listView = (ListView) rootView.findViewById(R2.IdRes.list_view);
        // Each new view gets a new adapter, which reads whatever list setItems stored earlier.
        adapter = new ShelfAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (shelfItemListener != null) {
                    // Indexes the same list the adapter displays; clicks are ignored until a
                    // listener is set.
                    ContentSection item = items.get(position);
                    shelfItemListener.onShelfItemSelected(item);
                }
            }
        });
        return rootView;
    }

    class ShelfAdapter extends BaseAdapter {

        /**
         * Inflates without attaching to the parent, since the ListView attaches rows itself.
         */
        private View createRow(ViewGroup parent, ViewHolder holder) {
            View view = inflater.inflate(R2.LayoutRes.fragment_shelf_item, parent, false);
            holder.titleView = new WeakReference<>((TextView) view.findViewById(R2.IdRes.shelf_item_title));
            holder.subtitleView = new WeakReference<>((TextView) view.findViewById(R2.IdRes.shelf_item_subtitle));
            view.setTag(holder);
            return view;
        }

        private void bindRow(ContentSection item, ViewHolder holder) {
            // A null element in the list fails here.
            junit.framework.Assert.assertNotNull(item);
            holder.titleView.get().setText(item.title);
            holder.subtitleView.get().setText(item.subtitle);
        }

        @Override
        public int getCount() {
            // A list that has not been set yet is shown as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row only when its tag holds a holder; otherwise a new row and
            // holder are made.
            ShelfFragment.ViewHolder holder = convertView != null ? (ShelfFragment.ViewHolder) convertView.getTag() : null;
            if (convertView == null || holder == null) {
                holder = new ShelfFragment.ViewHolder();
                convertView = createRow(parent, holder);
            }
            // items is non-null here, because getCount returned a positive count.
            bindRow(items.get(position), holder);
            return convertView;
        }
    }
}
