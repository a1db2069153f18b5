/*
 * Adapts a list of UsageItemTarget entries into swipeable rows. generateView creates a
 * UsageItemView for each row, and fillValues binds an item to it and then hands cover and detail
 * binding to the two abstract hooks that a subclass must supply. The list is held by reference, so
 * changes made to it elsewhere show after notifyDataSetChanged.
 */
package melnevex.lib.v3.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import melnevex.lib.R;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

public abstract class UsageItemAdapter extends BaseSwipeAdapter {
    private List<UsageItemTarget> items;
    private Context context;

    UsageItemAdapter(Context context, List<UsageItemTarget> items) {
        this.context = context;
        this.items = items;
        // Single mode lets only one row be swiped open at a time.
        this.setMode(Attributes.Mode.Single);
    }

    @Override
    public void fillValues(int position, View convertView) {
        UsageItemTarget target = getItem(position);
        // The cast relies on generateView, which produces only UsageItemView rows.
        UsageItemView cellView = (UsageItemView) convertView;
        cellView.setInfo(target);

        ImageView mOverlay = (ImageView) cellView.findViewById(R.id.usage_cover_overlay);
        loadCover(target, mOverlay);
        bindDetails(target, cellView);

        // Every row uses the same swipe id, so the layout is found by R.id.swipe and dragged open
        // from the right edge.
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        UsageItemView cellView = new UsageItemView(context, ImageLoader.getInstance());
        return cellView;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public abstract void loadCover(UsageItemTarget target, ImageView overlay);

    public abstract void bindDetails(UsageItemTarget target, UsageItemView itemView);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UsageItemTarget getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

}
