/*
 * Row view holder for a free-access entry in the price list. Its label says whether the user's
 * permission level, combined with the buffet flag, grants access. bindInfo should run before any
 * click, because the click handler passes on the info it stored.
 */
package melnevex.libv3.purchase.flow;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObMeFreeInfo;
import melnevex.libv3.utilities.LibraryUtils;
import melnevex.libv3.widget.PurchaseListAdapter;

public class PriceItemViewHolder extends RecyclerView.ViewHolder {
	private TextView priceText;
	private ObMeFreeInfo info;

	public PriceItemViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		priceText = (TextView) itemView.findViewById(R.id.tv_price);
	}

	public void bindInfo(final ObMeFreeInfo info, ContentType contentType, boolean buffetPermission) {
		this.info = info;
		// The fourth argument is fixed to false. A true result picks the audio or read label by
		// content type; otherwise the denied label is shown.
		boolean canAccess = LibraryUtils.canAccessWithPermission(itemView.getContext(),
				info.getPermissionLevel(),
				buffetPermission, false);
		if (canAccess) {
			if (contentType == ContentType.AUDIO) {
				priceText.setText(itemView.getContext().getString(R.string.label_access_audio));
			} else {
				priceText.setText(itemView.getContext().getString(R.string.label_access_read));
			}
		} else {
			priceText.setText(itemView.getContext().getString(R.string.label_access_denied));
		}
	}

	public void setPurchaseListener(final PurchaseListAdapter.PurchaseActionListener listener,
			final boolean buffetPermission) {
		// The click reports whichever info was bound last, so a recycled row reports its current
		// entry.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFreeInfoUpdate(info, buffetPermission);
			}
		});
	}
}
