/*
 * Drives preparation and download of one audiobook through the BaseLoader contract; the
 * page-related overrides return neutral values. When the controller was built from library info,
 * start and prepareWithAuth first run a storage check. Its confirm path then fetches the audio
 * list, in start's case after an optional permission request for buffet corporate accounts. The
 * fetched book replaces the current one, and startDownload writes the metadata file and hands the
 * book to the shared PlaybackQueue. Queue progress flows back into the book's tracker. The
 * callback gets onLoading, onPrepared and onFinished, or onFailed with 410 for storage hide or
 * cancel, 409 for permission refusals, or the fetch's status code.
 */
package melnevex.lib.audio.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import melnevex.lib.BaseLoader;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.R;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.download.AppContext;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account.permission.PermissionRest;
import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.reader.issue.ZoomListener;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

import org.springframework.web.client.HttpClientErrorException;

public class AudioBookController extends BaseLoader {

	/**
	 * Replaced by the fetched book when preparation succeeds. getIssueListener returns it.
	 */
	private AudioBook audioBook;
	/**
	 * Set only by the UserLibraryInfo constructor. When it is non-null, start and prepareWithAuth
	 * take the storage-check path.
	 */
	private UserLibraryInfo libraryInfo;
	private AudioBookCallback callback;
	private Context context;

	public AudioBookController(Context ctx, AudioBook book,
			AudioBookCallback callback) {
		this.audioBook = book;
		this.context = ctx;
		this.callback = callback;
	}

	public AudioBookController(Context ctx, UserLibraryInfo info,
			AudioBookCallback cbk) {
		this.libraryInfo = info;
		this.context = ctx;
		this.callback = cbk;
		// Built from the library info up front, so getIssueListener has a book before the fetch
		// replaces it.
		this.audioBook = new AudioBook(ctx, info);
	}

	/**
	 * This and the page and loader overrides below return zero, false, null or do nothing, because
	 * audio content has no pages.
	 */
	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public boolean isDownloaded() {
		return false;
	}

	@Override
	public int getCurrentPage() {
		return 0;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void reloadAll() {
		// do nothing
	}

    @Override
    public ContentFormat2 getConfig() {
        return ContentFormat2.Audio;
    }

    @Override
	public void setPageListener(ZoomListener zl) {
		// do nothing
	}

	@Override
	public PListInfo getInfo() {
		return null;
	}

	@Override
	public Map<Integer, PageInfo> getPageMap() {
		return null;
	}

	@Override
	public List<PageInfo> getPages() {
		return null;
	}

	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public List<ThumbnailInfo> getThumbnails() {
		return null;
	}

	@Override
	public boolean isPreview() {
		return false;
	}

	@Override
	public int getTotal() {
		return 0;
	}

	@Override
	public BaseLoader getNext() {
		// Returns itself; no separate loader follows.
		return this;
	}

	@Override
	public ReadableIssueInfo getIssueListener() {
		return audioBook;
	}

	@Override
	public void stop() {
		setState(DownloadState.Stopped);
		// Clears the PlaybackQueue singleton, which drops what it holds for every user of that
		// queue.
		PlaybackQueue.getInstance().clear();
	}

	@Override
	public void refresh() {
		// do nothing
	}

	@Override
	public boolean isPaused() {
		// Only the Stopped state counts as paused.
		return getState() == DownloadState.Stopped;
	}

	public void startPlayback() {
		start();
	}

	/**
	 * Works like start, but passes the credentials to fetchAudioList and makes no permission
	 * request. Without library info it goes straight to startDownload, and onPrepared is not
	 * called. If both the library info and the book are null, nothing happens.
	 */
	public void prepareWithAuth(String username, String password) {
		setStopping(false);
		if (this.libraryInfo != null) {
			LibraryStorageManager.getInstance().checkBeforeOpen(libraryInfo,
					new ConfirmListener() {

						@Override
						public void onHide() {
							callback.onFailed(410);
							// The hide path also pauses every queued download.
							DownloadQueueManager.getInstance().pauseAll();
						}

						@Override
						public void onShow() {
							setState(DownloadState.Prepare);
							OfflineAudioHelper.fetchAudioList(context, password, username, libraryInfo, callback,
									new OfflineAudioHelper.OfflineAudioListener() {
										@Override
										public void onSuccess(AudioBook book) {
											// The fetched book replaces the current one before
											// startDownload, so the saved file and the queue use
											// it. As a result, onLoading fires before onPrepared.
											audioBook = book;
											startDownload();
											callback.onPrepared(audioBook);
										}

										@Override
										public void onError(int statusCode) {
											setState(DownloadState.Failed);
											callback.onFailed(statusCode);
										}
									}
							);
						}

						@Override
						public void onCancel() {
							callback.onFailed(410);
							// Cancelling also drops the library record for this issue code.
							LibraryStorageManager
									.removeIssueRecord(libraryInfo
											.getIssueCode());
						}
					});
		} else if (this.audioBook != null) {
			setState(DownloadState.Prepare);
			startDownload();
		}
	}

	// Runs synchronously on the calling thread (run(), not start()).
	private void writeIssueInfo() {
		// The file goes in the Audio format directory for this issue code and the current API
		// username.
		final File jsonFile = new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.Audio, audioBook.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername()), "information_issue.ob");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The JSON text is encoded with the platform default charset.
				byte[] data = audioBook.parseToJson().toString().getBytes();
				ShareAndFileUtils.writeFileAtomic(jsonFile, data, false, false);
			}
		}).run();
	}

	/**
	 * Sets the state to LoadPage, saves the metadata, announces loading, then loads the book into
	 * the shared PlaybackQueue. The listener goes on after load and before start, and replaces any
	 * earlier listener on that singleton. Each progress value is copied into the book's tracker.
	 * When an item is ready, the state becomes Finished, base listeners are notified and
	 * onFinished is called.
	 */
	private void startDownload() {
		setState(DownloadState.LoadPage);
		writeIssueInfo();
		if (callback != null) callback.onLoading(audioBook);

		final PlaybackQueue queue = PlaybackQueue.getInstance();
		queue.load(context, audioBook);
		queue.setListener(new QueueProgressListener() {
			@Override
			public void onProgressChanged(int value) {
				audioBook.setCurrentContentSize(value);
			}

			@Override
			public void onItemReady(AudioBook book) {
				setState(DownloadState.Finished);
				notifyFinish();
				if (callback != null) callback.onFinished(book);
			}
		});
		queue.start();
	}

	/**
	 * Same flow as prepareWithAuth, except that the buffet list is fetched without credentials and
	 * may first need a permission check.
	 */
	@Override
	public void start() {
		setStopping(false);
		if (this.libraryInfo != null) {
			LibraryStorageManager.getInstance().checkBeforeOpen(libraryInfo,
					new ConfirmListener() {

						@Override
						public void onHide() {
							callback.onFailed(410);
							DownloadQueueManager.getInstance().pauseAll();
						}

						@Override
						public void onShow() {
							// The permission request runs only for corporate accounts with buffet
							// enabled and a book whose permission level is above 0. Every other
							// case fetches the buffet list directly.
							if (UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo() != null && UserSessionManager.getInstance().getUserSession().getAccount().getCorporateInfo().isBuffetEnabled() && libraryInfo.getPermissionLevel() > 0) {
								final JsonErrorSpiceRequest request = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
								request.start(context);
								request.execute(UserSessionManager.getInstance().getUserClient().getPermissionApi().checkAudioPermission(libraryInfo.getIssueCode()), new RequestListener<PermissionRest>() {
									@Override
									public void onRequestFailure(SpiceException ex) {
										// Client HTTP errors show the server's own message; any
										// other failure shows a fixed permission-error text.
										// Neither dialog can be dismissed except by OK, which sets
										// Failed and reports 409.
										if (ex.getCause() instanceof HttpClientErrorException) {
											HttpClientErrorException err = (HttpClientErrorException) ex.getCause();
											String message = err.getResponseBodyAsString();
											String msgResult = "";
											try {
												JSONObject jObject = new JSONObject(message);
												// Expects a body like {"error":{"message":"Not
												// allowed"}}, which gives "Not allowed". A body that
												// cannot be parsed leaves the message empty.
												msgResult = jObject.getJSONObject("error").getString("message");
											} catch (JSONException e2) {
												e2.printStackTrace();
											}
											AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
											builder1.setMessage(msgResult)
													.setCancelable(false)
													.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
										     		{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															setState(DownloadState.Failed);
								    						callback.onFailed(409);
														}
										     			
										     		});
											AlertDialog alert11 = builder1.create();
											alert11.show();
											request.shouldStop();
										}
										else {
											AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
											builder1.setMessage(context.getResources().getString(R.string.audio_permission_error))
													.setCancelable(false)
													.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
										     		{
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															setState(DownloadState.Failed);
								    						callback.onFailed(409);
														}
										     			
										     		});
											AlertDialog alert11 = builder1.create();
											alert11.show();
											request.shouldStop();
										}
									}

									@Override
									public void onRequestSuccess(PermissionRest result) {
										// Stores the allow flag, the remaining seconds and an
										// absolute expiry time in milliseconds.
										SharedPreferenceUtils.setCanAccessCorpContentAudio(context, result.getData().isAllowed());
										SharedPreferenceUtils.setSecondBeforeExpiredAudio(context, result.getData().getSecondsBeforeExpired());
										Date realDate = new Date(System.currentTimeMillis());
										// The expiry is now plus the granted seconds, e.g. now at
										// 1,000,000 ms with 3600 s gives 4,600,000 ms.
										realDate = DateUtils.addSeconds(realDate, result.getData().getSecondsBeforeExpired());
										long after = realDate.getTime();
										SharedPreferenceUtils.setAccessTimeStampAudio(context, after);

										// Only an allowed result fetches the list. A denial shows
										// a dialog whose OK sets Failed and reports 409.
										if (result.getData().isAllowed()) {
											setState(DownloadState.Prepare);
											OfflineAudioHelper.fetchBuffetAudioList(context, libraryInfo, callback,
													new OfflineAudioHelper.OfflineAudioListener() {
														@Override
														public void onSuccess(AudioBook book) {
															audioBook = book;
															startDownload();
															callback.onPrepared(audioBook);
														}

														@Override
														public void onError(int statusCode) {
															setState(DownloadState.Failed);
															callback.onFailed(statusCode);
														}
													}
											);
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(context);
											builder.setMessage(context.getResources().getString(R.string.audio_permission_denied))
													.setCancelable(false)
													.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															setState(DownloadState.Failed);
															callback.onFailed(409);
														}
													});
											AlertDialog alert = builder.create();
											alert.show();
										}
										request.shouldStop();
									}
								});
							} else {
								setState(DownloadState.Prepare);
								OfflineAudioHelper.fetchBuffetAudioList(context, libraryInfo, callback,
										new OfflineAudioHelper.OfflineAudioListener() {
											@Override
											public void onSuccess(AudioBook book) {
												audioBook = book;
												startDownload();
												callback.onPrepared(audioBook);
											}

											@Override
											public void onError(int statusCode) {
												setState(DownloadState.Failed);
												callback.onFailed(statusCode);
											}
										});
							}
						}

						@Override
						public void onCancel() {
							callback.onFailed(410);
							LibraryStorageManager
									.removeIssueRecord(libraryInfo
											.getIssueCode());
						}
					});

		} else if (this.audioBook != null) {
			// With no library info, the given book is used as is: no storage check, no permission
			// request and no onPrepared.
			setState(DownloadState.Prepare);
			startDownload();
		}
	}
}
