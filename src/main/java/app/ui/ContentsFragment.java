/*
 * Shows a list of bookmarks in a ListView, one row per bookmark. Each row's title is the
 * bookmark's text, and its subtitle is the title of the ContentSection whose name matches the
 * bookmark's section. The fragment holds both lists, and the inner adapter reads them directly and
 * inflates rows with the inflater saved in onCreateView, so rows can be built only after that
 * call. Tapping a row hands the bookmark at that position to the registered listener, if one is
 * set.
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
import app.library.model.Bookmark;
import app.library.model.ContentSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContentsFragment extends Fragment {

    /**
     * Callback triggered when a content item is selected
     */
    public interface ItemClickListener {
        /**
         * Receives the bookmark from sections at the tapped position.
         */
        void onItemSelected(Bookmark bookmark);
    }

    /**
     * Cached in each row view's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        /**
         * Held weakly; the row view's own hierarchy keeps these views alive while the row is in
         * use.
         */
        WeakReference<TextView> titleView;
        WeakReference<TextView> subtitleView;
    }

    /**
     * Counts and binds from the fragment's sections list; items is used only to look up subtitles.
     */
    class ContentsAdapter extends BaseAdapter {

        private View createRow(ViewGroup parent, ViewHolder holder) {
            View view = inflater.inflate(R2.LayoutRes.fragment_contents_item, parent, false);
            holder.titleView = new WeakReference<>((TextView) view.findViewById(R2.IdRes.contents_item_text));
            holder.subtitleView = new WeakReference<>((TextView) view.findViewById(R2.IdRes.contents_item_section));
            view.setTag(holder);
            return view;
        }

        /**
         * A null bookmark text is shown as an empty title.
         */
        private void bindRow(Bookmark item, ViewHolder holder) {
            String title = item.getText() != null ? item.getText() : "";
            ContentSection section = findItemByKey(item.getSection());
            holder.titleView.get().setText(title);
            // With no matching section the subtitle is not set, so a recycled row keeps whatever
            // subtitle it showed before.
            if (section != null) {
                holder.subtitleView.get().setText(section.title);
            }
        }

        @Override
        public int getCount() {
            // A null sections list is shown as an empty list.
            return sections != null ? sections.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sections != null ? sections.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row and its holder when the recycled view carries one in its tag;
            // otherwise inflates a new row.
            ViewHolder holder = convertView != null ? (ViewHolder) convertView.getTag() : null;
            if (convertView == null || holder == null) {
                holder = new ViewHolder();
                convertView = createRow(parent, holder);
            }
            // sections is non-null here, because getCount returned a positive count.
            bindRow(sections.get(position), holder);
            return convertView;
        }
    }

    ContentsAdapter adapter;
    ListView listView;
    List<Bookmark> sections;
    List<ContentSection> items;
    ContentsFragment.ItemClickListener itemClickListener;

    LayoutInflater inflater;

    /**
     * Linear search by name that returns the first match, or null when items is unset or nothing
     * matches. A null key never matches, and an item with a null name throws NullPointerException.
     */
    private ContentSection findItemByKey(String key) {
        if (items == null) {
            return null;
        }
        for (ContentSection item : items) {
            if (item.name.equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Before the view exists the list is only stored, and the adapter that onCreateView creates
     * shows it; after that, a fresh adapter is set so the list redraws.
     */
    public void setSections(List<Bookmark> items) {
        this.sections = items;
        if (listView != null) {
            this.adapter = new ContentsAdapter();
            listView.setAdapter(adapter);
        }
    }

    public void setItemClickListener(ContentsFragment.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Does not refresh the list; new subtitles appear only when rows are next bound.
     */
    public void setItems(ArrayList<ContentSection> itemList) {
        this.items = itemList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for the adapter's createRow, which runs only after this point.
        this.inflater = inflater;
        View rootView = inflater.inflate(R2.LayoutRes.fragment_contents, container, false);
        listView = (ListView) rootView.findViewById(R2.IdRes.list_view);
        adapter = new ContentsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // The position indexes the same sections list the adapter binds from.
                    Bookmark item = sections.get(position);
                    itemClickListener.onItemSelected(item);
                }
            }
        });
        return rootView;
    }
}
