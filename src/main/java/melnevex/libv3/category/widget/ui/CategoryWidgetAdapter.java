/*
 * Binds CategoryItem entries to WidgetItemViewHolder rows, colors the row backgrounds in stripes
 * and forwards taps to a single listener. The items list is the caller's own instance, so the
 * owner changes it and then calls notifyDataSetChanged. The content type is kept as an int and
 * turned back into a ContentType on each bind.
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

import app.config.AppFeatureFlags;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.category.widget2.CategoryItem;

public class CategoryWidgetAdapter extends RecyclerView.Adapter<WidgetItemViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(CategoryItem model, int itemPosition);
	}

	private final int contentType;
	private ArrayList<CategoryItem> items;
	private Context context;
	private OnItemClickListener listener;

	public CategoryWidgetAdapter(Context context, int contentType, ArrayList<CategoryItem> items) {
		this.context = context;
		this.contentType = contentType;
		this.items = items;
	}

	@Override
	public void onBindViewHolder(final WidgetItemViewHolder holder, int position) {
		// A null entry returns before it is bound or given a click listener.
		final CategoryItem item = items.get(position);
		if (item == null) {
			return;
		}

		holder.bind(item, ContentType.parseType(contentType));

		// Worked example for tablets: positions 0 and 1 get the first color, 2 and 3 the second,
		// and 4 and 5 the first again. On phones, even positions get the first color. No
		// background is set at API level 10 or below.
		if (Build.VERSION.SDK_INT > 10) {
			// Two columns stripe rows in pairs, one column alternates each row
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

		// The listener field is read at click time, so a listener set after binding still gets
		// taps. The position also comes from getAdapterPosition at that moment, not from the value
		// bound here.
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
	public WidgetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater
				.from(parent.getContext())
				.inflate(WidgetItemViewHolder.getLayoutResId(), parent, false);
		return new WidgetItemViewHolder(v, context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter reports zero rows.
		return items == null ? 0 : items.size();
	}
}
