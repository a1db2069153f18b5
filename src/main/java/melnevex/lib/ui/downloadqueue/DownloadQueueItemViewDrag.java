/*
 * Draggable row view for one queued issue download, inflated from the drag variant of the
 * queue-item layout into itself. setInfo binds the cover, title pair, percent, progress bar and
 * loader state from the item's viewer. The action button pauses or resumes through
 * DownloadQueueManager.enqueue, using its content description as the current mode. The menu button
 * removes the item from the queue after a confirmation dialog. setInfo has to be called before the
 * buttons are used, since their handlers read the bound item.
 */
package melnevex.lib.ui.downloadqueue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.AppResources;
import melnevex.lib.BaseLoader;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.reader.issue.IssueInfo;

public class DownloadQueueItemViewDrag extends LinearLayout {

	private ImageView coverView;
	private TextView titleView;
	private TextView authorView;
	private TextView percentView;
	private TextView stateView;
	private ProgressBar progressBar;

	private ImageButton actionButton;
	private ImageButton menuButton;

	/**
	 * Written only by setInfo; both click handlers act on this last bound issue.
	 */
	private IssueQueueItem item;

	public DownloadQueueItemViewDrag(Context context) {
		super(context);
		// Attaching to this view makes the layout's children its own, which the findViewById calls
		// in initViews rely on.
		LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.download_queue_item_drag, this, true);
		initViews();
	}

	private void initViews() {
		coverView = (ImageView) findViewById(AppResources.ViewIds.cover_image);
		titleView = (TextView) findViewById(AppResources.ViewIds.title_text);
		authorView = (TextView) findViewById(AppResources.ViewIds.author_text);
		percentView = (TextView) findViewById(AppResources.ViewIds.percent_text);
		progressBar = (ProgressBar) findViewById(AppResources.ViewIds.progress_bar);
		actionButton = (ImageButton) findViewById(AppResources.ViewIds.action_button);
		menuButton = (ImageButton) findViewById(AppResources.ViewIds.menu_button);
		stateView = (TextView) findViewById(AppResources.ViewIds.state_text);

		menuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The queue item is removed only from the positive callback, once the user
				// confirms; the confirm-click callback is empty.
				DialogHelper.showTwoButtonDialog(getContext(), true,
						DownloadQueueItemViewDrag.this.getContext().getString(AppResources.StringIds.remove_download_title),
						DownloadQueueItemViewDrag.this.getContext().getString(AppResources.StringIds.remove_download_message),
						DownloadQueueItemViewDrag.this.getContext().getString(AppResources.StringIds.remove_download_first_button),
						DownloadQueueItemViewDrag.this.getContext().getString(AppResources.StringIds.remove_download_second_button), true, false,
						new DialogHelper.OnConfirmListener() {

							@Override
							public void onConfirmClick() {
							}
						}, new DialogHelper.OnPositiveListener() {

							@Override
							public void onConfirm() {
								DownloadQueueManager.getInstance().removeQueue(item);
							}
						});

			}

		});

		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A pause description means the download is running, so the tap pauses with
				// enqueue(item, false). Otherwise the stopping flag is cleared and enqueue runs
				// with true. Swapping the icon afterwards flips which branch the next tap takes.
				if (actionButton.getContentDescription().toString()
						.equals(DownloadQueueItemViewDrag.this.getContext().getString(AppResources.StringIds.content_desc_pause))) {

					// to pause
					DownloadQueueManager.getInstance().enqueue(item, false);
					showDownloadIcon();

				} else {
					// to resume
					item.getViewer().setStopping(false);
					DownloadQueueManager.getInstance().enqueue(item, true);
					showPauseIcon();
				}
			}
		});

	}

	/**
	 * Setting the icon and description in one place keeps them consistent for the click handler,
	 * which compares only the description.
	 */
	private void showDownloadIcon() {
		actionButton.setImageResource(AppResources.DrawableIds.ic_download);
		actionButton.setContentDescription(getContext().getString(AppResources.StringIds.content_desc_download));
	}

	private void showPauseIcon() {
		actionButton.setImageResource(AppResources.DrawableIds.ic_pause);
		actionButton.setContentDescription(getContext().getString(AppResources.StringIds.content_desc_pause));
	}

	/**
	 * Null until setInfo has been called at least once.
	 */
	public IssueQueueItem getItem() {
		return item;
	}

	public void setInfo(IssueQueueItem item, boolean downloading) {
		this.item = item;
		// The old bitmap is cleared so a rebound row does not show the prior cover while the new
		// one loads.
		this.coverView.setImageBitmap(null);

		IssueInfo info = this.item.getViewer().getIssueInfo();

		ImageLoader.getInstance().displayImage(info.getCoverUrl(), coverView,
				AppConfig.getInstance().getStorageHelper().getCoverImageOptions());

		// Type 1 issues show title over author; all other types show magazine name over issue
		// name.
		if (info.getMagazineIssueType() == 1) {
			titleView.setText(info.getTitle());
			authorView.setText(info.getAuthor());
		} else {
			titleView.setText(info.getMagazineName());
			authorView.setText(info.getName());
		}
		percentView.setText(info.getCurrentContentPercent() + "%");
		// Max 100 lets the percent be used unchanged: 75 fills three quarters of the bar and reads
		// "75%".
		progressBar.setMax(100);
		progressBar.setProgress(info.getCurrentContentPercent());

		// Rows that are not downloading show the download icon, so the next tap resumes them.
		if (downloading) {
			showPauseIcon();
		} else {
			if (DownloadQueueManager.getInstance().getCompletedList().contains(this.item)) {
				showDownloadIcon();
			} else {
				showDownloadIcon();
			}
		}
		// Prepare a State of Download
		String state = item.getViewer().getState().toString();

		// For LoadInteractive, current page and total are appended to the state text with no
		// separator: page 2 of 8 adds "2/8".
		if (item.getViewer().getState() == BaseLoader.DownloadState.LoadInteractive) {
			state += item.getViewer().getCurrentPage() + "/" + item.getViewer().getTotal();
		}
		stateView.setText(state);
	}

}
