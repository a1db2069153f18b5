/*
 * Binds ExploreItems to ExploreItemViewHolder rows with the same striping and tap forwarding as
 * the category adapter. Unlike that adapter, the constructor copies the given list into its own
 * ArrayList. Later changes to the caller's list therefore never reach this adapter, and no member
 * here adds items after construction.
 */
package melnevex.libv3.category.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.config.AppFeatureFlags;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.ExploreItems;

public class ExploreWidgetAdapter extends RecyclerView.Adapter<ExploreItemViewHolder> {

	private final int contentType;
	private ArrayList<ExploreItems> items;
	private Context context;
	private OnItemClickListener listener;

	public ExploreWidgetAdapter(Context context, int contentType, List<ExploreItems> items) {
		this.context = context;
		this.contentType = contentType;
		// The ArrayList copy constructor needs a non-null list, so callers must pass one.
		this.items = new ArrayList<ExploreItems>(items);
	}

	@Override
	public void onBindViewHolder(final ExploreItemViewHolder holder, int position) {
		final ExploreItems item = items.get(position);
		if (item == null) {
			return;
		}

		holder.bind(item, ContentType.parseType(contentType));

		// Worked example: on a tablet, 6 % 4 = 2 and 7 % 4 = 3 both give the second color. On a
		// phone, 7 is odd, so row 7 also gets the second color.
		if (Build.VERSION.SDK_INT > 10) {
			if (AppFeatureFlags.isTablet) {
				int modPosition = position % 4;
				if (modPosition == 0 || modPosition == 1) {
					holder.getItemView().setBackgroundColor(Color.parseColor("#fff5f5f5"));
				} else {
					holder.getItemView().setBackgroundColor(Color.parseColor("#ffe2e2e2"));
				}
			} else if (position % 2 == 0) {
				holder.getItemView().setBackgroundColor(Color.parseColor("#fff5f5f5"));
			} else {
				holder.getItemView().setBackgroundColor(Color.parseColor("#ffe2e2e2"));
			}
		}

		// The listener is looked up when the tap happens, and the position comes from
		// getAdapterPosition at that moment.
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(item, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public ExploreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater
				.from(parent.getContext())
				.inflate(ExploreItemViewHolder.getLayoutId(), parent, false);
		return new ExploreItemViewHolder(v, context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * A separate interface from the category adapter's, because the callback hands over an
	 * ExploreItems instead of a CategoryItem.
	 */
	public interface OnItemClickListener {
		void onItemClick(ExploreItems model, int itemPosition);
	}

}
