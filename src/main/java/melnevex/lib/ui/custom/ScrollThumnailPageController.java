package melnevex.lib.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.SmsListener;
import melnevex.lib.ui.progress.ViewSwapListener;

public class ScrollThumnailPageController extends Gallery implements AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "ScrollThumbnailPageController";
	private Context context;
	private BaseAdapter adapter;
	private float pendingRotation = 0;
	private SmsListener scrollListener;
	private ViewSwapListener thumbnailListener;
	private long lastEventTime = 0;
	private boolean ignoringSelection = false;
	private static int backupPosition;
	private boolean reversed;
	private int pageCount;
	private int maxStandBy = 13;
	private int itemCount;
	private List<ThumbnailInfo> thumbnails = new ArrayList<ThumbnailInfo>();
	int lastTouchX;
	int lastTouchY;
	int targetPosition = 0;

	public ScrollThumnailPageController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLongClickable(false);
		setHorizontalFadingEdgeEnabled(false);
		setUnselectedAlpha(1.0f);
		setSpacing(0);
		setOnItemSelectedListener(this);
		setCallbackDuringFling(true);
		setOnItemClickListener(this);
		adapter = new BaseAdapter() {			
			@Override
			public int getCount() {
				return pageCount;
			}

			
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View recycledView, ViewGroup parent) {
				ThumbnailItemViewScroll currentView;
				if (recycledView == null) {
					currentView = new ThumbnailItemViewScroll(context);
				} else {
					currentView = (ThumbnailItemViewScroll) recycledView;
				}
				bindThumbnail(currentView, position);

				return currentView;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}
		};
		

		setAdapter(adapter);
	}

	// Each gallery item shows a pair of thumbnails; the first and last items may hold a single one.
	private void bindThumbnail(ThumbnailItemViewScroll currentView, int position) {
		int pagePosition = position * 2;
		try {
			if (reversed) {
				boolean isOddNumber = thumbnails.size() % 2 == 1;
				if (isOddNumber) {
					if (position == pageCount - 1) {
						currentView.setInfo(thumbnails.get(pagePosition), null);
					} else if(position <= pageCount - 1 && position >= 0){
						currentView.setInfo(thumbnails.get(pagePosition), thumbnails.get(pagePosition + 1));
					} else {
						currentView.setInfo(null, null);
					}
				} else {
					if (position == pageCount - 1) {
						currentView.setInfo(thumbnails.get(thumbnails.size() - 1), null);
					} else if(position <= pageCount - 1 && position >= 0){
						if (position == 0)
							currentView.setInfo(null, thumbnails.get(pagePosition));
						else
							currentView.setInfo(thumbnails.get(pagePosition - 1), thumbnails.get(pagePosition));
					} else{
						currentView.setInfo(null, null);
					}
				}
			} else {
				if (position == 0) {
					currentView.setInfo(null, thumbnails.get(pagePosition));
				} else if (position == pageCount - 1) {
					if (pagePosition < itemCount) {
						currentView.setInfo(thumbnails.get(pagePosition - 1), thumbnails.get(pagePosition));
					} else {
						currentView.setInfo(thumbnails.get(pagePosition - 1), null);
					}
				} else if(position <= pageCount - 1 && position >= 0){
					currentView.setInfo(thumbnails.get(pagePosition - 1), thumbnails.get(pagePosition));
				} else {
					currentView.setInfo(null, null);
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
	}
	@Override
	public void computeScroll() {
		if(scrollListener != null){
			scrollListener.onSelected(getSelectedItemPosition());
		}
		super.computeScroll();
	}
	/**
	 * Sets whether the thumbnails are paired in reversed order.
	 * 
	 * @param newReversed
	 *            Whether or not we're going in "reversed" filmstrip mode.
	 */
	public void setReversed(boolean newReversed) {
		this.reversed = newReversed;
	}
	public int getTargetPosition() {
		return targetPosition;
	}

	public int getItemCount() {
		return adapter.getCount();
	}
	public int getMaxStandBy() {
		return maxStandBy;
	}
	public boolean isIgnoringSelection() {
		return this.ignoringSelection;
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void invalidateItems() {
		adapter.notifyDataSetInvalidated();
	}

	public void scrollToPosition(int position) {
		setSoundEffectsEnabled(false);
		if (getSelectedItemPosition() < position) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			targetPosition = position;
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			targetPosition = position;
		}
		setSelection(position);
		setSoundEffectsEnabled(true);
	}

	public void reverseThumbnails() {
		Collections.reverse(thumbnails);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ThumbnailItemViewScroll pair = ((ThumbnailItemViewScroll) arg1);
		View clickedView = pair.findTappedView(lastTouchX, lastTouchY);
		if (thumbnailListener != null) {
			this.thumbnailListener.onViewsSwapped(clickedView, pair);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (backupPosition > 0) {
			setSelection(backupPosition);
			backupPosition = -10;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			lastTouchX = (int) event.getRawX();
			lastTouchY = (int) event.getRawY();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
		}
		return super.onTouchEvent(event);
	}

	/**
	 * @param position
	 * sets the position you want the scroll gallery to defer to automatically. 
	 */
	public void setBackupPosition(int position) {
		backupPosition = position;
	}

	/**
	 * Sets the data for the gallery.
	 * 
	 * @param thumbs
	 */
	public void setDataList(List<ThumbnailInfo> thumbs, boolean isReversed) {
		this.pageCount = (thumbs.size() / 2) + 1;
		this.itemCount = thumbs.size();
		this.thumbnails.clear();
		this.thumbnails.addAll(thumbs);
		this.reversed = isReversed;
		if(reversed) Collections.reverse(thumbnails);
		adapter.notifyDataSetChanged();
	}
	
	public void setMaxStandBy(int maxStandBy) {
		this.maxStandBy = maxStandBy;
	}
	
	@Override
	public void setRotationY(float value) {
		super.setRotationY(value);
		for (int i = 0; i < this.getChildCount(); i++) {
			getChildAt(i).setRotationY(value);
		}
	}
	
	public void setScrolListener(SmsListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	@Override	
	public void setSelection(int position) {
		if(!isIgnoringSelection() && scrollListener != null){
			scrollListener.onSelected(position);
		}
		super.setSelection(position);
	}

	public void setThumbnailListener(ViewSwapListener thumbnailListener) {
		this.thumbnailListener = thumbnailListener;
	}
}
