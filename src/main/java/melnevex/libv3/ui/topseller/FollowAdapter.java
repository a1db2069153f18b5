/*
 * Binds follow entries to rows showing a title, a hidden progress spinner and a follow control,
 * for TopSellerPopup's list. Count and items come from the list passed in, not from ArrayAdapter's
 * own storage, so changes to that list appear after notifyDataSetChanged. Each bound row gets a
 * FollowClickListener tied to its position.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.GetUserFollowInfo;

class FollowAdapter extends ArrayAdapter<GetUserFollowInfo> {
    final TopSellerPopup popup;
    /**
     * The same list object TopSellerPopup holds and removes from; FollowClickListener reads
     * entries from it by position.
     */
    final List list;

    FollowAdapter(TopSellerPopup popup, Context context, int textViewResourceId, List list) {
        super(context, textViewResourceId);
        this.popup = popup;
        this.list = list;
    }

    @Override
    public GetUserFollowInfo getItem(int position) {
        return (GetUserFollowInfo) list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so the spinner is reset to GONE on every bind; otherwise a reused row
        // could still show an earlier spinner and ignore taps.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(ResourceIds.LayoutIds.item_follow_row, null);
        }

        TextView textView = (TextView) convertView.findViewById(ResourceIds.ViewIds.text_title);
        textView.setText(getItem(position).getName());

        ProgressBar spinner = (ProgressBar) convertView
                .findViewById(ResourceIds.ViewIds.progress);
        spinner.setVisibility(View.GONE);

        final TextView followTextView = (TextView) convertView.findViewById(ResourceIds.ViewIds.text_follow);

        followTextView.setOnClickListener(new FollowClickListener(this, spinner, position));

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
