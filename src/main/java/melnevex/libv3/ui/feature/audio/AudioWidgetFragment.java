/*
 * An Android fragment that shows audio books in a grid, plays short samples of them through a
 * shared MediaPlayer, and passes other item actions to helper classes. The books list comes from
 * the constructor or from the saved arguments, and the grid adapter reads it directly. Scrolling
 * to the end requests another page, appends it, and refreshes the adapter through updateBooks.
 * Item views report taps to itemListener. Most of its handlers set selectedFilter before building
 * a BookActionHelper, while onBookRemoved starts or stops a sample. Both spice managers must be
 * started in onStart before any request is executed, and they are stopped again in onStop.
 */
package melnevex.libv3.ui.feature.audio;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.config.AppFeatureFlags;
import app.support.TaggedLog;
import melnevex.lib.app.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetail;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookDetailList;
import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ookbeeme.service.audioapi.AudioWidgetApi;
import melnevex.lib.ookbeeme.service.audioapi.BooleanResponse;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.lib.ui.custom.RefreshHelper;
import melnevex.lib.ui.custom.popup.ActionMenu;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.CachedContentInfo;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.ui.audio.ItemView.FeatureBookAudioItemView;
import melnevex.libv3.ui.audio.ItemView.ItemSelectListener;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.ui.base.dialog.DiscountCartDialog;
import melnevex.libv3.ui.base.setting.SettingManager;
import melnevex.libv3.utilities.AppUtilities;
import melnevex.libv3.utilities.AudioUtils;
import melnevex.libv3.utilities.BookActionHelper;
import melnevex.libv3.utilities.DeepLinkHandler;

public class AudioWidgetFragment extends Fragment {
	private static final String CONTENT_TYPE_KEY = "CONTENT_TYPE";
	private static final String BOOKS_KEY = "BOOKS";
	private int contentType;
	/**
	 * Guards against a second page request while one is pending. onScroll sets it and only
	 * updateBooks clears it, so after an empty or failed page no further page is requested until
	 * updateBooks is called from outside.
	 */
	private boolean isFirstLoad = false;
	private RefreshCallback refreshCallback;
	private RefreshHelper refreshHelper;
	private View rootView;
	/**
	 * The adapter has no storage of its own and reads this list on every getCount and getView.
	 * Replacing or appending to it shows nothing until the adapter is notified.
	 */
	private List<AudioBookInfo2> books = new ArrayList<>();
	private ArrayAdapter<WidgetInfo> adapter;
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
	private JsonErrorSpiceRequest jsonSpiceRequest = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
	/**
	 * Handed to every BookActionHelper built here. It stays at -1 until the first item action, and
	 * each action overwrites it just before loadAudio or a helper reads it.
	 */
	private int selectedFilter = -1;
	private DeepLinkHandler deepLinkHandler;
	private AutoDismissDialog loadingDialog;

	public AudioWidgetFragment() {
	}

	/**
	 * The incoming list is copied into the fragment's own list, so later appends from paging do
	 * not change the caller's list until updateBooks swaps in a new reference. The content type and
	 * list also go into the arguments, from which onCreate sets them up again when the system
	 * re-creates the fragment through the no-arg constructor; the refresh callback is not kept.
	 */
	public AudioWidgetFragment(int contentType, List<AudioBookInfo2> booksData, RefreshCallback callback) {
		this.contentType = contentType;
		this.refreshCallback = callback;
		books.clear();
		books.addAll(booksData);
		Bundle args = new Bundle();
		args.putInt(CONTENT_TYPE_KEY, contentType);
		args.putSerializable(BOOKS_KEY, new ArrayList<>(books));
		setArguments(args);
	}

	/**
	 * Given to every grid item view and also called by the grid's own item click. deepLinkHandler
	 * is created in onCreate, so these handlers depend on onCreate having run.
	 */
	private ItemSelectListener itemListener = new ItemSelectListener() {
		@Override
		public void onAudioItemClicked(@NonNull AudioBookInfo2 audioBookInfo, final String link) {
			stopSample();
			deepLinkHandler.playAudioItem(audioBookInfo, link);
		}

		@Override
		public void onBookBuyClicked(AudioBookInfo2 audioBookInfo) {
			// loadAudio reads selectedFilter when it builds its helper, so the value must be
			// assigned first.
			selectedFilter = 8;
			loadAudio(audioBookInfo.getLinkUrl());
		}

		@Override
		public void onAudioFavoriteToggled(@NonNull final AudioBookInfo2 audioBookInfo) {
			// The progress dialog is shown before the login check. When no user is logged in, no
			// request is sent and the dialog is dismissed at once.
			final AutoDismissDialog progressDialog = new AutoDismissDialog(getActivity());
			progressDialog.show(false, getString(ResourceIds.StringIds.add_to_library_progress));
			if (UserSessionManager.getInstance().getUserSession().isRegistered()) {
				com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserSessionManager.getInstance().getUserClient().getAudioApi()
						.getFreeAudioRequest(UserSessionManager.getInstance().getUserSession().getAccount().getToken(), audioBookInfo.getLinkId(), 2);
				spiceManager.execute(request, new RequestListener<BooleanResponse>() {
					@Override
					public void onRequestSuccess(BooleanResponse response) {
						progressDialog.dismissDialog();
						// Only a true value counts as added. The return below keeps the failure
						// toast from also appearing on success.
						if (response.getData().getValue()) {
							Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
							showLibraryAddedDialog(audioBookInfo);
							return;
						}
						Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						progressDialog.dismissDialog();
						Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				progressDialog.dismissDialog();
			}
		}

		@Override
		public void onBookDownloadClicked(AudioBookInfo2 audioBookInfo) {
			stopSample();
			selectedFilter = 5;
			showPurchaseFlow(audioBookInfo);
		}

		@Override
		public void onAudioLongClicked(@NonNull AudioBookInfo2 audioBookInfo) {
			selectedFilter = 14;
			stopSample();

			AudioUtils.openAudio(getActivity(), audioBookInfo.getLinkId(), jsonSpiceRequest);
		}

		@Override
		public void onAudioMenuClicked(@NonNull final AudioBookInfo2 audioBookInfo, View anchor) {
			// The menu tap is routed to onBookRemoved, which toggles sample playback rather than
			// removing anything.
			onBookRemoved(audioBookInfo);
		}

		@Override
		public void onSectionMoreClicked(String id, ActionMenu actionMenu) {
			selectedFilter = 2;
			// Unlike the other helpers in this listener, this one is built with the BOOK content
			// type. All three calls use the same helper and id.
			BookActionHelper helper = new BookActionHelper(getActivity(), ContentType.BOOK.getIntValue(), selectedFilter, spiceManager);
			helper.loadUserWishList(id, actionMenu);
			helper.shareAudioByUrl(id);
			helper.loadAudioWidget(id);
		}

		@Override
		public void onSectionShown(String itemId, ActionMenu actionMenu) {
			selectedFilter = 3;
			loadAudio(itemId);
		}

		@Override
		public void onMoreClicked(String itemId, final String title) {
			stopSample();
			deepLinkHandler.loadAudioWidgetTitled(itemId, title);
		}

		@Override
		public void onGridItemClicked(AudioBookInfo2 widget, String title, AudioBookInfo2 sender, int page) {
			stopSample();
			deepLinkHandler.playAudioItem(widget, title);
		}

		@Override
		public void onSectionItemScrolled(String entryId, ActionMenu sender, int sourcePosition) {
			selectedFilter = 4;
			BookActionHelper helper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), selectedFilter, spiceManager);
			helper.addToWishListFromUrl(entryId);
		}

		@Override
		public void onBookPlayClicked(final AudioBookInfo2 book) {
			selectedFilter = 15;
			loadAudio(book.getLinkUrl());
		}

		@Override
		public void onAudioInfoClicked(@NonNull AudioBookInfo2 audioBookInfo) {
			selectedFilter = 9;
			loadAudio(audioBookInfo.getLinkUrl());
		}

		@Override
		public void onBookAddedToPlaylist(AudioBookInfo2 audioBookInfo) {

		}

		@Override
		public void onBookRemoved(final AudioBookInfo2 audioBookInfo) {
			// Acts as a toggle. If book 42's sample is playing and 42 is tapped again, playback
			// stops and the method returns. If 7 is tapped instead, 42 stops and 7 becomes the
			// current book. Books are matched by getLinkIdAsInt.
			if (currentBook != null && currentBook.isActiveSample()) {
				stopSample();
				if (currentBook.getLinkIdAsInt() == audioBookInfo.getLinkIdAsInt()) return;
			}

			currentBook = audioBookInfo;
			currentBook.setActiveSample(true);
			// A detail that is already loaded for this same book is reused, so no request is sent.
			// The dialog shown here has no cancel listener, and onPrepared dismisses it.
			if (sampleDetail != null && sampleDetail.getAudioId() == currentBook.getLinkIdAsInt()) {
				loadingDialog.show(false, "Loading");
				playSample();
			} else {
				loadSample();
			}
		}

		@Override
		public void onBookDetailClicked(@NonNull AudioBookInfo2 audioBookInfo, String pageCode) {
			selectedFilter = 7;
			loadTitledAudio(audioBookInfo.getLinkUrl(), pageCode);
		}

		@Override
		public void onBookShareClicked(AudioBookInfo2 audioBookInfo) {
			selectedFilter = 10;
			loadAudio(audioBookInfo.getLinkUrl());
		}
	};
	/**
	 * Every callback is empty except onSwipeStart. The fragment itself invokes only onDetach, from
	 * the purchase flow's completion.
	 */
	private ShopEventListener shopListener = new ShopEventListener() {
		@Override
		public void onAttach() {

		}

		@Override
		public void onDetach() {

		}

		@Override
		public void onTabSelected(int tabIndex) {

		}

		@Override
		public void onWidgetClick(WidgetInfo widgetInfo, int position) {

		}

		@Override
		public void onBookClick(BookInfo bookInfo, int position) {

		}

		@Override
		public void onSearchOpen() {

		}

		@Override
		public void onEmpty() {

		}

		@Override
		public void onLoading() {

		}

		@Override
		public void onLoaded() {

		}

		@Override
		public void onShowMenu() {

		}

		@Override
		public void onHideMenu() {

		}

		@Override
		public void onSwipeStart() {
			DiscountCartDialog.getInstance().show(getFragmentManager(), "");
		}

		@Override
		public void onSwipeEnd() {

		}

		@Override
		public void onRetry() {

		}

		@Override
		public void onScrollTop() {

		}

		@Override
		public void onNextPage() {

		}

		@Override
		public void onTagClick(String tagUrl) {

		}

		@Override
		public void onScrolled(int dx, int dy) {

		}

		@Override
		public void onPageChanged() {

		}

		@Override
		public void onPreviousPage() {

		}

		@Override
		public void onMoreClick() {

		}

		@Override
		public void onRefreshStart() {

		}

		@Override
		public void onErrorShown() {

		}

		@Override
		public void onCloseSearch() {

		}

		@Override
		public void onPriceClick(View view, String price, String url, int position) {

		}

		@Override
		public void onBannerClick(View view, String title, String url, int position) {

		}

		@Override
		public void onResume() {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onActionClick(View view, String title, String url, int position) {

		}

		@Override
		public void onImageClick(View view, String imageSrc, String url, int position) {

		}

		@Override
		public void onCoverClick(View view, String title, String url, int position) {

		}

		@Override
		public void onLikeClick(View view, String likeCount, String likeUrl, int position) {

		}

		@Override
		public void onCommentClick(View view, String commentCount, String commentUrl, int position) {

		}

		@Override
		public void onShareClick(String title, String url, int position) {

		}

		@Override
		public void onFollowToggle(String url, boolean follow) {

		}

		@Override
		public void onTitleClick(View view, String text, String url, int position) {

		}
	};

	/**
	 * The last sample detail that was loaded. onBookRemoved compares its audio id with the tapped
	 * book so it can play again without a new request.
	 */
	private AudioBookDetail sampleDetail;
	/**
	 * Looked up while the fragment object is being constructed, so a user client must already
	 * exist at that point.
	 */
	private AudioWidgetApi audioWidgetApi = UserSessionManager.getInstance().getUserClient().getAudioPlayerApi();
	private AudioBookInfo2 currentBook;
	/**
	 * Registered with MusicService together with the sample player, so that the service can ask
	 * this fragment to stop the sample.
	 */
	private MusicService.PlayerCallback playerCallback = new MusicService.PlayerCallback() {
		@Override
		public void onStopSample() {
			stopSample();
		}
	};
	/**
	 * Attached to the loading dialog only in loadSample. Cancelling it cancels every pending
	 * request on both managers, not just the sample request.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			stopSample();
			if (spiceManager.getPendingRequestCount() > 0)
				spiceManager.cancelAllRequests();
			if (jsonSpiceRequest.getPendingRequestCount() > 0)
				jsonSpiceRequest.cancelAllRequests();
		}
	};
	/**
	 * Records whether MusicService was playing when the sample became ready, so the completion
	 * listener knows whether to resume that playback.
	 */
	private boolean wasPlaying = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty list means the system re-created the fragment through the no-arg constructor,
		// so content type and books are read back from the arguments. A fragment built with an
		// empty list simply reloads an empty list.
		if (books.isEmpty() && getArguments() != null) {
			contentType = getArguments().getInt(CONTENT_TYPE_KEY);
			books = (List<AudioBookInfo2>) getArguments().getSerializable(BOOKS_KEY);
		}

		deepLinkHandler = new DeepLinkHandler(getActivity(), spiceManager);

		// This is the only place the loading dialog is created. loadSample, onBookRemoved,
		// playSample and onPause all use it without a null check.
		ensureDialog();
	}

	private void showLibraryAddedDialog(final AudioBookInfo2 audioBookInfo) {
		// Settings are refreshed only when the boolean resource enables it for library additions.
		if (AppConfig.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.update_settings_on_library_add)) {
			SettingManager.getInstance().getListener().refreshAll();
		}

		final Resources res = getActivity().getResources();
		// For a title Rain, this builds the prefix, a newline, "Rain" in quotes followed by a
		// space, and then the suffix.
		final String msg = res.getString(ResourceIds.StringIds.library_added_message_prefix) + "\n\"" + audioBookInfo.getTitle() + "\" " + res.getString(ResourceIds.StringIds.library_added_message_suffix);
		DialogHelper.showTwoButtonDialog(getActivity(), true,
				res.getString(ResourceIds.StringIds.library_added_title), msg,
				res.getString(ResourceIds.StringIds.dialog_negative_button),
				res.getString(ResourceIds.StringIds.dialog_positive_button),
				false, true,
				new DialogHelper.OnConfirmListener() {
					// The negative button only closes the dialog. The positive one stops any
					// sample and opens the audio by its link id.
					@Override
					public void onConfirmClick() {
					}
				},
				new DialogHelper.OnPositiveListener() {
					@Override
					public void onConfirm() {
						stopSample();
						AudioUtils.openAudio(getActivity(), audioBookInfo.getLinkId(), jsonSpiceRequest);
					}
				});
	}

	private void loadSample() {
		loadingDialog.showWithCancelListener(false, "Loading", cancelListener);
		// the book id is the last path segment of the link
		int length = currentBook.getLinkUrl().split("/").length;
		// For a link ending in /audio/1234 the last element is 1234. A trailing slash gives the
		// same result, because String.split drops trailing empty strings. A non-numeric last
		// segment makes parseInt throw NumberFormatException.
		String bookId = currentBook.getLinkUrl().split("/")[length - 1];
		currentBook.setBookId(Integer.parseInt(bookId));
		// The detail request uses the link id, not the book id parsed above.
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = audioWidgetApi.getAudioDetailRequest(StorageHelper.folderName, "" + currentBook.getLinkIdAsInt());
		// The cache key includes the link id, so repeat loads of the same book can be served from
		// the spice cache. On failure the call is only logged, and the loading dialog stays open
		// until the user cancels it or onPause dismisses it.
		spiceManager.execute(request, "audiosample" + currentBook.getLinkIdAsInt(), AppFeatureFlags.CacheDuration.DEFAULT, new RequestListener<AudioBookDetailList>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				TaggedLog.debug("Audio.Sample", "REQUEST FAILED");
			}

			@Override
			public void onRequestSuccess(final AudioBookDetailList response) {
				sampleDetail = response.getData();
				playSample();
			}
		});
	}

	private MediaPlayer getMediaPlayer() {
		// Every call here returns the player held by the AppUtilities singleton, so samples share
		// one player with any other users of it.
		return AppUtilities.getInstance().getPlayer();
	}

	private void ensureDialog() {
		if (loadingDialog == null) {
			loadingDialog = new AutoDismissDialog(getActivity());
		}
	}

	/**
	 * setDataSource needs the player in its idle state. stopSample and the completion listener
	 * both call reset to return it there.
	 */
	private void playSample() {
		try {
			getMediaPlayer().setDataSource(sampleDetail.getSampleFileUrl());
			getMediaPlayer().prepareAsync();
			TaggedLog.debug("Audio.Sample", "Preparing");
			getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					if (MusicService.getInstance() != null) {
						MusicService.getInstance().setPlayer(mediaPlayer, playerCallback);

						// This check runs before pauseIfPlaying, so it captures the service state
						// from before the sample interrupts it.
						if (MusicService.getInstance().isPlaying()) {
							wasPlaying = true;
						} else {
							wasPlaying = false;
						}
					}
					MusicService.pauseIfPlaying();
					mediaPlayer.start();
					// Playback starts before the dialog closes, and the dialog is closed only from
					// here on the success path.
					loadingDialog.dismissDialog();
				}
			});
			getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (MusicService.getInstance() != null)
						MusicService.getInstance().setPlayer(null, playerCallback);
					// return the player to idle so the next sample can set its data source
					mp.reset();

					// resume the music that the sample interrupted
					if (wasPlaying)
						MusicService.playIfPaused();
				}
			});
		} catch (IOException e) {
			// If setDataSource fails, the error is only printed and the loading dialog stays up.
			e.printStackTrace();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_audio_widget, container, false);
		// refreshCallback is null when the system has re-created the fragment, because the
		// constructor that sets it is not used then.
		setupSwipe(refreshCallback);
		setupGrid();
		return rootView;
	}

	private void setupSwipe(RefreshCallback callback) {
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.ViewIds.swipe_refresh_layout);
		refreshHelper = new RefreshHelper(getActivity(), swipeRefreshLayout, callback);
	}

	private void setupGrid() {
		GridView gridView = (GridView) rootView.findViewById(ResourceIds.ViewIds.grid_view);

		// A resource id of 0 is enough because getView is overridden. getCount also reads books,
		// so the adapter's internal list is never used.
		adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {

			@Override
			public int getCount() {
				if (books == null) return 0;
				return books.size();
			}

			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				View view = convertView;
				// Recycled views are reused, and only their data is replaced through setInfo.
				if (view == null) {
					view = new FeatureBookAudioItemView(getContext(), itemListener, spiceManager, getActivity());
				}
				((FeatureBookAudioItemView) view).setInfo(books.get(position));

				return view;
			}
		};

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The book title is passed where the listener expects a link.
				itemListener.onAudioItemClicked(books.get(position), books.get(position).getTitle());
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the last item becomes visible
				int lastItem = firstVisibleItem + visibleItemCount;
				// An empty grid reports 0 here and must not trigger paging.
				if (lastItem == 0) return;
				// With 24 items of which the last is visible, lastItem is 24, which equals the
				// total, so loadWidgets(24, 48) runs. The current item count is what is passed as
				// pageNo.
				if (lastItem == totalItemCount && !isFirstLoad) {
					isFirstLoad = true;
					loadWidgets(totalItemCount, 48);
				}
			}
		});
	}

	private void loadWidgets(int pageNo, int max) {
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(AppFeatureFlags.AUDIO_WIDGET, pageNo, max);
		spiceManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {
				// A null or empty result leaves isFirstLoad set, which stops any further paging.
				if (result == null) return;
				if (result.getResult().getList().size() == 0) return;
				// New items are appended to the current list. Passing that same reference to
				// updateBooks then notifies the adapter and clears the paging guard.
				books.addAll(result.getResult().getList());
				updateBooks(books);
			}
		});
	}

	//HANDLE CLICKS
	private void loadAudio(String link) {
		// The helper takes whatever selectedFilter the calling handler just assigned.
		BookActionHelper actionHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), selectedFilter, spiceManager);
		actionHelper.loadAudioWidget(link);
	}

	private void loadTitledAudio(String link, String pageCode) {
		BookActionHelper actionHelper = new BookActionHelper(getActivity(), ContentType.AUDIO.getIntValue(), selectedFilter, spiceManager);
		actionHelper.setPageCode(pageCode);
		actionHelper.loadAudioWidget(link);
	}

	private void showPurchaseFlow(AudioBookInfo2 book) {
		stopSample();
		PurchaseFlow2 purchaseFlow = new PurchaseFlow2(new CachedContentInfo(book), getActivity(), spiceManager) {
			@Override
			public void onPurchaseComplete() {
				// onDetach is empty in shopListener, so completing a purchase has no further
				// effect in this fragment.
				shopListener.onDetach();
			}
		};
		purchaseFlow.showOptions(getChildFragmentManager());
	}

	public void refreshGrid() {
		// Invalidating, unlike notifyDataSetChanged, tells the grid the data is no longer valid
		// and makes it rebuild its views.
		if (adapter != null) adapter.notifyDataSetInvalidated();
	}

	public void updateBooks(List<AudioBookInfo2> books) {
		// The reference is replaced rather than copied, so later page appends change the caller's
		// list.
		this.books = books;
		if (adapter != null) adapter.notifyDataSetChanged();
		isFirstLoad = false;
	}

	public void setRefreshing(boolean refreshing) {
		if (refreshHelper != null) refreshHelper.finishRefresh(refreshing);
	}

	/**
	 * The active flag is always cleared. The player is stopped and reset only if it is currently
	 * playing.
	 */
	public void stopSample() {
		if (currentBook != null) currentBook.setActiveSample(false);
		if (getMediaPlayer().isPlaying()) {
			getMediaPlayer().stop();
			getMediaPlayer().reset();
		}
	}


	//LIFECYCLE
	@Override
	public void onPause() {
		TaggedLog.debug("Audio.Sample", "onPause");
		// Dismissed here so the dialog is not left showing while the fragment is paused.
		loadingDialog.dismissDialog();
		super.onPause();
	}


	@Override
	public void onStart() {
		super.onStart();
		// Both managers must be started with the activity before execute is called. Item actions
		// and paging rely on this.
		spiceManager.start(getActivity());
		jsonSpiceRequest.start(getActivity());
	}

	@Override
	public void onStop() {
		setRefreshing(false);
		// Both managers are stopped here and the image loader's memory cache is cleared. Any
		// swipe-refresh indicator is turned off first.
		spiceManager.shouldStop();
		jsonSpiceRequest.shouldStop();
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
	}
}
