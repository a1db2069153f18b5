/*
 * Shows page thumbnails two per grid row and keeps a queue of thumbnails to decode around the
 * visible rows. setDataList sets the list and the row count, getView fills each recycled row with
 * its pair, and when scrolling settles the visible rows go to updateVisibleRange, which adds to
 * and removes from decodeQueue. A tap takes two steps: onTouchEvent records the down point and
 * onItemClick uses it to find the hit image before calling the listener. Rotation state sits in
 * static fields shared by all instances.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.progress.ViewSwapListener;

public class ThumbnailGridView extends GridView implements AdapterView.OnItemSelectedListener,
	AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private BaseAdapter adapter;
	private int firstVisible;
	private int visibleCount;
	private int clickedPosition;
	private Context context;

	private int lastPosition;
	/**
	 * Raw screen point of the latest ACTION_DOWN, read by onItemClick.
	 */
	int touchX;
	int touchY;
	private ViewSwapListener thumbnailListener;

	private static boolean haveRotate;
	private static int backupPosition;

	private float scale = 0.0f;

	private long lastTime = 0;
	private int thumbnailTotal;

	private List<ThumbnailInfo> thumbnails = new ArrayList<>();
	private List<ThumbnailInfo> decodeQueue = new ArrayList<>();
	private boolean decoding = false;
	private Handler handler = new Handler();

	private int firstDecoded;
	private int lastDecoded;
	private int prefetchCount = 10;
	private int maxStandBy = 21;
	private int itemCount;
	private final int windowSize = 20;
	private ThumbnailItemViewScroll scrollView;

	public ThumbnailGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLongClickable(false);
		setHorizontalFadingEdgeEnabled(false);

		setOnItemSelectedListener(this);
		setOnItemClickListener(this);
		setOnScrollListener(this);

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return itemCount;
			}

			@Override
			public ThumbnailInfo getItem(final int position) {
				return null;
			}

			@Override
			public long getItemId(final int position) {
				return position;
			}

			@Override
			public View getView(final int position, final View convertView,
					final ViewGroup container) {
				ThumbnailItemViewScroll itemView;
				if (convertView == null) {
					itemView = createItemView();
				} else {
					itemView = (ThumbnailItemViewScroll) convertView;
				}

				// Row r maps to thumbnails 2r-1 and 2r, e.g. row 3 shows indexes 5 and 6; row 0
				// has no left page and the last row no right page when the count is even.
				int target = position * 2;
				if (!thumbnails.isEmpty()) {
					if (position == 0) {
						itemView.setInfo(null, thumbnails.get(target));
					}
					else if (target >= thumbnails.size()) {
						itemView.setInfo(thumbnails.get(target - 1), null);
					}
					else {
						itemView.setInfo(thumbnails.get(target - 1),
								thumbnails.get(target));
					}
				}

				return itemView;
			}

		};
		setAdapter(adapter);
	}

	/**
	 * Create item object and returns it to caller.
	 *
	 * @return the thumbnail item
	 */
	private ThumbnailItemViewScroll createItemView() {
		ThumbnailItemViewScroll itemView = new ThumbnailItemViewScroll(getContext());
		itemView.setGravity(Gravity.CENTER);
		return itemView;
	}

	// Moves the queued window one spread at a time towards the given page.
	private void updateWindow(final int page) {
		// Jumps of more than one recurse from the near side first, e.g. from lastPosition 2 to
		// page 5 the steps for 3, 4 and 5 run in that order.
		int distance = page - lastPosition;

		if (distance > 1) {
			updateWindow(page - 1);
		}
		else if (distance < -1) {
			updateWindow(page + 1);
		}

		// With windowSize 20 and page 15: windowStart 29, windowEnd 50, oddLeft 9, evenLeft 10,
		// oddRight 49.
		int windowStart = page * 2 - 1;
		int windowEnd = page * 2 + windowSize;
		int oddLeft = windowStart - windowSize;
		int evenLeft = page * 2 - windowSize;
		int oddRight = windowStart + windowSize;

		// Up to page 10 oddLeft is negative, and near the end windowEnd reaches size - 1; both
		// cases return with lastPosition unchanged.
		if (oddLeft < 0 || windowEnd >= thumbnails.size() - 1 ) {
			return;
		}

		// Going forward, page 15 queues 49 and 50 and drops 9 and 10; going backward swaps which
		// pair is added and which is removed.
		if (lastPosition < page) {
			addToQueue(oddRight);
			addToQueue(windowEnd);
			removeFromQueue(oddLeft);
			removeFromQueue(evenLeft);
			lastPosition = page;
		}
		else if (lastPosition > page) {
			addToQueue(oddLeft);
			addToQueue(evenLeft);
			removeFromQueue(oddRight);
			removeFromQueue(windowEnd);
			lastPosition = page;
		}
	}

	private void addToQueue(final int index) {
		// List.get throws for an index outside the list, and the same thumbnail can be queued
		// twice.
		ThumbnailInfo info = thumbnails.get(index);
		decodeQueue.add(info);
	}

	private void removeFromQueue(final int index) {
		ThumbnailInfo info = thumbnails.get(index);
		decodeQueue.remove(info);
	}

	private void clearPending() {
		decodeQueue.clear();
	}

	private void updateVisibleRange(final int first, final int last) {
		// Pads five rows on each side and clamps to 0..itemCount-1, e.g. visible rows 10..14
		// become 5..19.
		int decodeStart = (first - 5);
		int decodeEnd = (last + 5);

		if (decodeStart < 0) {
			decodeStart = 0;
		}

		if (decodeEnd > itemCount - 1) {
			decodeEnd = itemCount - 1;
		}

		// A range wholly before or after the last one clears the queue and loads the new range in
		// full.
		if (decodeEnd < firstDecoded) {
			System.out.println(" step1");
			clearPending();
			loadRange(decodeStart, decodeEnd);
		}
		else if (decodeStart > lastDecoded) {
			System.out.println(" step2");
			clearPending();
			loadRange(decodeStart, decodeEnd);
		}
		else if (decodeStart == firstDecoded) {
			return;
		}
		else if (decodeEnd > firstDecoded && firstDecoded > decodeStart) {
			System.out.println(" step3");
			unloadRange(decodeEnd + 1, lastDecoded);
			loadRange(decodeStart, firstDecoded);
		}
		else if (decodeStart < lastDecoded && lastDecoded < decodeEnd) {
			System.out.println(" step4");
			unloadRange(firstDecoded, decodeStart);
			loadRange(lastDecoded, decodeEnd);
		}


		firstDecoded = decodeStart;
		lastDecoded = decodeEnd;
	}

	/**
	 * The end is exclusive; each number goes to removeFromQueue as a thumbnail index.
	 */
	private void unloadRange(final int start, final int end) {
		for (int i = start; i < end; i++) {
			removeFromQueue(i);
		}
	}

	/**
	 * The end is exclusive; each number is a row, queued through loadItem.
	 */
	private void loadRange(final int start, final int end) {
		for (int i = start; i < end; i++) {
			loadItem(i);
		}
	}

	public void clearDecodeQueue() {
		for (ThumbnailInfo info : decodeQueue) {
		}
		decodeQueue.clear();
	}

	public int getClickedPosition() {
		return clickedPosition;
	}

	public boolean isDecoding() {
		return decoding;
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	public void invalidateAdapter() {
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Row r queues thumbnails 2r-1 and 2r, e.g. row 3 queues 5 and 6; row 0 queues only 0, and 2r
	 * is skipped once it reaches thumbnailTotal.
	 */
	public void loadItem(int position) {
		int target = position * 2;
		int left = target - 1;
		if (left > 0) {
			addToQueue(left);
		}

		if (target < thumbnailTotal) {
			addToQueue(target);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Gets the left or right image if the recorded point hits it, else the row itself.
		ThumbnailItemViewScroll itemView = (ThumbnailItemViewScroll) view;
		View clicked = itemView.findTappedView(touchX, touchY);
		if(thumbnailListener != null){
			this.clickedPosition = position;
			this.thumbnailListener.onViewsSwapped(clicked, itemView);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		if (haveRotate) {
			if (backupPosition > 0) {
				// The saved page is a spread row, so it is selected as is, e.g. page 4 is
				// row 4.
				setSelection(backupPosition);
				// -10 fails the > 0 check, so later selections do not jump back.
				ThumbnailGridView.backupPosition = -10;
			}
			haveRotate = false;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		this.visibleCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
			System.out.println(" do decode thumbnail first = " +firstVisible + " end " + (firstVisible + (visibleCount - 1)));
			// The last visible row is first + count - 1, e.g. first 4 with 3 visible gives rows 4
			// to 6.
			updateVisibleRange(firstVisible, firstVisible + (visibleCount - 1));
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		int action = e.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			touchX = (int) e.getRawX();
			touchY = (int) e.getRawY();
		}

		// Every event still reaches super, so the grid's click handling runs.
		return super.onTouchEvent(e);
	}

	public void setBackupPosition(int position) {
		ThumbnailGridView.backupPosition = position;
	}

	public void setDataList(List<ThumbnailInfo> list){
		// Row 0 holds only thumbnail 0, so the row count is size/2 + 1: 7 thumbnails give 4 rows,
		// and 6 also give 4, the last showing only index 5.
		this.itemCount = (list.size() / 2) + 1;
		this.thumbnailTotal = list.size();
		this.thumbnails = list;
		adapter.notifyDataSetChanged();
	}

	public void setHaveingRotate(boolean have) {
		ThumbnailGridView.haveRotate = have;
	}

	public void setMaxStandBy(int maxStandBy) {
		this.maxStandBy = maxStandBy;
	}

	public void setOnRotation(boolean on) {
		ThumbnailGridView.haveRotate = on;

	}

	public void setThumbnailListener(ViewSwapListener thumbnailListener) {
		this.thumbnailListener = thumbnailListener;
	}

}
