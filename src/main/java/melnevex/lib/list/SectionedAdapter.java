/*
 * Joins several child adapters into one list, with a header row before each section's items.
 * Sections keep insertion order in a LinkedHashMap. Each position lookup walks them in that order,
 * subtracting each section's size (item count plus one header) until the position falls inside
 * one. Header rows come from headerAdapter, which receives names in the same order. View types are
 * offset per section, so child types never collide with header type 0.
 */
package melnevex.lib.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppResources;

public class SectionedAdapter extends BaseAdapter implements SectionIndexer {
    public static final int HEADER_TYPE = 0;

    public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
    public final ArrayAdapter<String> headerAdapter;
    /**
     * Header position of each section, fixed when the section is added; it is not recomputed if a
     * child adapter's count changes later.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    private ArrayList<String> sectionNames;


    public SectionedAdapter(Context context, ArrayAdapter<String> sectionHeaderAdapter) {
        headerAdapter = sectionHeaderAdapter;
    }

    public SectionedAdapter(Context context) {
        headerAdapter = new ArrayAdapter<String>(context, AppResources.LayoutIds.M2);
    }

    public SectionedAdapter(Context context, Map<Character, List<String>> badgeIndexes) {
        headerAdapter = new ArrayAdapter<String>(context, AppResources.LayoutIds.M2);
    }

    public void addSection(String section, Adapter adapter) {
        // Read before the section is added, so it is the new header's index: after one section of
        // 3 items, the second header lands at 4.
        int position = getCount();
        sectionPositions.put(section, position);
        headerAdapter.add(section);
        sections.put(section, adapter);
    }

    @Override
    public Object getItem(int position) {
        // Example: with a first section of 3 items, position 5 skips that section's 4 rows and
        // becomes 1. It then returns the second adapter's item 0. Position 0 within a section
        // returns the section name itself.
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0) return section;
            if(position < size) return adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for(Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for(Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Types start at 1 and grow by each earlier section's type count. A first section with 1
        // type and a second with 2 map to 1, then 2 and 3, matching getViewTypeCount's total of 4.
        int type = 1;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if(position == 0) return HEADER_TYPE;
            if(position < size) return type + adapter.getItemViewType(position - 1);

            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != HEADER_TYPE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // The header is picked by order, which lines up because addSection adds the header
            // name and the section together.
            if(position == 0) return headerAdapter.getView(sectionIndex, convertView, parent);
            if(position < size) return adapter.getView(position - 1, convertView, parent);

            position -= size;
            sectionIndex++;
        }
        return null;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        String section = headerAdapter.getItem(sectionIndex);
        int position = sectionPositions.get(section);
        return position;
    }

    @Override
    public Object[] getSections() {
        return sections.keySet().toArray();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isHeaderEnabled() {
        return false;
    }

}
