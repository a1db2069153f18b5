/*
 * Supplies search suggestions to an auto-complete view, filtering a reversed copy of the starting
 * suggestions by case-insensitive prefix. The filter writes its matches into filteredItems, which
 * getCount reads to decide the row count. publishResults then refills the adapter's own list with
 * those matches.
 */
package melnevex.libv3.tabs.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import melnevex.libv3.ResourceIds;

public class SearchSuggestionAdapter extends ArrayAdapter<String> {
    /**
     * The same list object given to the ArrayAdapter, so clear and add in publishResults change
     * it, including the caller's list.
     */
    private ArrayList<String> items;
    /**
     * Reversed shallow copy taken once in the constructor. Filtering always starts from it, so
     * earlier filtering never shrinks the candidates; for example, [a, b, c] is searched as c, b,
     * a.
     */
    private ArrayList<String> allItems;
    private ArrayList<String> filteredItems;


    public SearchSuggestionAdapter(Context context, ArrayList<String> items) {
        super(context, ResourceIds.LayoutIds.item_search_suggestion, items);
        this.items = items;
        allItems = (ArrayList<String>) items.clone();
        Collections.reverse(allItems);
        filteredItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // With fewer than five matches the count follows the adapter list; five or more fixes it
        // at 5. Before any filtering, filteredItems is empty, so the full list size is used.
        if(filteredItems != null && filteredItems.size() < 5) {
            return items.size();
        } else {
            return 5;
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    ResourceIds.LayoutIds.item_search_suggestion, null);
        }

        // The compound test reduces to a non-null, non-empty list. Text is set only when position
        // is below the list size and the suggestion is non-empty; in every other case the view is
        // returned as inflated or recycled.
        if(items != null && (!(items.size() == 0 && items.size() < position)) && !(items.size() == 0 && position  == 0)) {
            if(items.size() != position) {
                if(items.size() < position) {
                    return convertView;
                }
                String suggestion = this.items.get(position);

                if (!TextUtils.isEmpty(suggestion)) {
                    TextView tv = (TextView) convertView.findViewById(ResourceIds.ViewIds.suggestion_text);
                    if (tv != null) {
                        tv.setText(suggestion);
                    }
                }
            }
        }

        return convertView;
    }

    Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                filteredItems = new ArrayList<>();
                for (String item : allItems) {
                    // Case-insensitive prefix match: constraint CA matches Cat and car but not
                    // Scab.
                    if (item.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }

                }
                FilterResults filterResults = new FilterResults();
                // values is the filteredItems list built by this pass; the next filtering pass
                // builds a fresh list.
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();

                return filterResults;
            } else {
                // A null constraint yields empty results with count 0, which publishResults
                // ignores.
                return new FilterResults();
            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            ArrayList<String> filterList = (ArrayList<String>) results.values;
            // With no matches, the list is left as it was instead of being cleared.
            if (results != null && results.count > 0) {
                clear();
                for (String item : filterList) {
                    add(item);
                }
                notifyDataSetChanged();
            }
        }

    };
}
