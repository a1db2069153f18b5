/*
 * Shows a book's preview pages, two to a gallery page, and routes the dialog's buttons to purchase
 * and share actions. onCreate restores the book and source from the arguments, picks the dialog
 * style and logs an item action. onCreateView wires the buttons and builds the gallery adapter
 * over previewFiles. onStart starts the request manager, requests the preview pages and builds the
 * share helper that the share buttons use. A non-empty result replaces previewFiles and refreshes
 * the adapter, while a failure or an empty result shows a one-time unavailable notice and closes
 * the dialog; onStop cancels and stops the requests.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.catalogapi.PreviewCore;
import melnevex.lib.ookbeeme.service.account2.FileList;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.StyleIds;
import melnevex.libv3.ResourceIds.ViewIds;
import melnevex.libv3.listener.ShopEventListener;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.purchase.flow.PurchaseFlow2;
import melnevex.libv3.purchase.options.content.BookContentInfo;
import melnevex.libv3.utilities.ShareHelper;
import com.bumptech.glide.Glide;

/**
 * Dialog fragment showing a book's preview pages in a gallery with buy and share actions.
 * The constructor keeps the book and source in the arguments, so the system can re-create the
 * dialog, which then takes its host activity again.
 */
public class BookPreviewDialog extends DialogFragment implements View.OnClickListener {

	private static final String PREVIEW_KEY_PREFIX = "preview_";
	private static final String KEY_BOOK = "book";
	private static final String KEY_SOURCE = "source";
	/**
	 * Owns the preview request: it is started in onStart and cancelled and stopped in onStop, so
	 * it only runs while the dialog is started.
	 */
	protected JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
	private View rootView;
	private BookInfo bookInfo;
	private FragmentActivity activity;
	private androidx.fragment.app.FragmentManager fragmentManager;
	private ArrayAdapter<WidgetInfo> previewAdapter;
	private RelativeLayout overlayLayout;
	/**
	 * Set by showUnavailable, so a failure reported more than once raises the notice and dismisses
	 * only the first time.
	 */
	private boolean errorShown;
	private List<PriceInfo> priceList = new ArrayList<>();
	private List<PriceInfo> userTestPriceList = new ArrayList<>();
	private ShopEventListener purchaseListener;
	private List<FileInfo> previewFiles = new ArrayList<>();
	private int source;
	/**
	 * Scratch state of getView: holds the pair for the page drawn last and is overwritten on every
	 * call.
	 */
	private FileInfo leftPreview, rightPreview;
	private boolean isPremiumUser;
	private ShareHelper helper;

	public BookPreviewDialog() {
	}

	public BookPreviewDialog(FragmentActivity activ, BookInfo bookInfo, androidx.fragment.app.FragmentManager supportFragmentManager , int source) {
		this.activity = activ;
		this.bookInfo = bookInfo;
		this.fragmentManager = supportFragmentManager;
		this.source = source;
		Bundle args = new Bundle();
		args.putSerializable(KEY_BOOK, bookInfo);
		args.putInt(KEY_SOURCE, source);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read back from the arguments, so a dialog re-created through the empty constructor gets
		// its book, source and host activity again.
		activity = getActivity();
		bookInfo = (BookInfo) getArguments().getSerializable(KEY_BOOK);
		source = getArguments().getInt(KEY_SOURCE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
		} else {
			setStyle(DialogFragment.STYLE_NO_FRAME, StyleIds.TranslucentDialogTheme);
		}
		// Logging needs the host to be an ObAppCompatActivity; any other host, or any exception
		// from the tracker, is swallowed so the dialog still opens.
		try {
			ObAppCompatActivity tracker = ((ObAppCompatActivity)activity);
			tracker.getTracker().logItemAction(bookInfo, AppUtils.getTypeLabel(source));
		}catch (Exception ex){
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(LayoutIds.book_preview_dialog, null, false);
		RelativeLayout buyLayout = (RelativeLayout) rootView.findViewById(ViewIds.preview_buy_layout);
		ImageView sampleButton = (ImageView) rootView.findViewById(ViewIds.preview_sample_button);
		ImageView moreButton = (ImageView) rootView.findViewById(ViewIds.preview_more_button);
		ImageView lineButton = (ImageView) rootView.findViewById(ViewIds.preview_line_button);
		ImageView shareButton = (ImageView) rootView.findViewById(ViewIds.preview_share_button);
		sampleButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		lineButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		overlayLayout = (RelativeLayout) rootView.findViewById(ViewIds.preview_overlay_layout);
		overlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		setupGallery(getActivity());
		return rootView;
	}

	private void setupGallery(Context context) {
		Gallery previewGallery = (Gallery) rootView.findViewById(ViewIds.preview_gallery);
		previewGallery.setVisibility(View.VISIBLE);
		previewAdapter = new ArrayAdapter<WidgetInfo>(context, 0) {
			@Override
			public int getCount() {
				// The first page holds one file and each later page two, so n files need n/2 + 1
				// pages in integer division: 4 files give 3 pages, 5 files give 3 pages, and 1
				// file gives 1 page.
				if (previewFiles != null) {
					return previewFiles.isEmpty() ? 0 : (previewFiles.size() / 2) + 1;
				}
				return 0;
			}

			// Each page shows two preview files side by side; the first page only has the right one.
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(LayoutIds.preview_page_item, null);
				}
				ProgressBar leftProgress = (ProgressBar) view.findViewById(ViewIds.left_page_progress);
				ProgressBar rightProgress = (ProgressBar) view.findViewById(ViewIds.right_page_progress);
				ImageView leftImage = (ImageView) view.findViewById(ViewIds.left_page_image);
				ImageView rightImage = (ImageView) view.findViewById(ViewIds.right_page_image);

				final int currentPos = position * 2;
				// Page 0 shows file 0 alone on the right; with one file, size/2 is also 0, so this
				// branch must be tested first.
				if (position == 0) {
					rightPreview = previewFiles.get(currentPos);
					leftPreview = null;

				} else if (position == previewFiles.size() / 2) {
					// On the last page (position size/2), an even count leaves a file for the left
					// slot only: with 4 files, file 3 goes left and the right is empty. An odd
					// count fills both slots: with 5 files, the page shows files 3 and 4.
					if (previewFiles.size() % 2 == 0) {
						leftPreview = previewFiles.get(currentPos - 1);
						rightPreview = null;
					} else {
						leftPreview = previewFiles.get(currentPos - 1);
						rightPreview = previewFiles.get(currentPos);
					}
				} else {
					// Inner pages pair the odd index on the left with the next even index on the
					// right, so page 1 shows files 1 and 2.
					leftPreview = previewFiles.get(currentPos - 1);
					rightPreview = previewFiles.get(currentPos);
				}
				// An empty slot hides its image and progress views; a filled slot loads the file's
				// primary URL into its cover with a fade-in, using the activity taken in onCreate.
				if (leftPreview != null) {
					ImageView leftCover = (ImageView) view.findViewById(ViewIds.left_page_cover);
					Glide.with(activity).load(leftPreview.getPrimaryUrl()).animate(android.R.anim.fade_in).into(leftCover);
					leftImage.setVisibility(View.VISIBLE);
				} else {
					leftImage.setVisibility(View.GONE);
					leftProgress.setVisibility(View.GONE);
				}
				if (rightPreview != null) {
					ImageView rightCover = (ImageView) view.findViewById(ViewIds.right_page_cover);
					Glide.with(activity).load(rightPreview.getPrimaryUrl()).animate(android.R.anim.fade_in).into(rightCover);
					rightImage.setVisibility(View.VISIBLE);
				} else {
					rightImage.setVisibility(View.GONE);
					rightProgress.setVisibility(View.GONE);
				}
				return view;
			}
		};
		previewGallery.setAdapter(previewAdapter);
	}

	/**
	 * The notice is built on the host activity, and the preview dialog then dismisses itself.
	 */
	private void showUnavailable() {
		if (!errorShown) {
			errorShown = true;
			Resources res = activity.getResources();
			DialogHelper.showTwoButtonDialog(activity, false, res.getString(StringIds.preview_unavailable_title), res.getString(StringIds.preview_unavailable_message), res.getString(StringIds.preview_unavailable_button), null, true, true, null, null);
			dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The manager must be started before loadPreview hands it a request; each onStart starts
		// it again after onStop stopped it.
		spiceManager.start(getActivity());
		loadPreview();
		// Rebuilt on each start for the current book with the magazine content type; every share
		// button in onClick relies on this helper.
		helper = new ShareHelper(activity, bookInfo.getCode(), bookInfo.getHeadCode(), ContentType.MAGAZINE.getIntValue());
	}

	@Override
	public void onStop() {
		spiceManager.cancelAllRequests();
		spiceManager.shouldStop();
		super.onStop();
	}

	/**
	 * Clears both price lists before refilling them, so repeated purchases do not duplicate
	 * entries. It also sets the premium flag only when the profile's permission level is 3.
	 */
	private void loadPrices() {
		userTestPriceList.clear();
		priceList.clear();
		if (UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getPermissionLevel() == 3) {
			isPremiumUser = true;
		} else {
			isPremiumUser = false;
		}
		List<PriceInfo> listUserTestPrice = bookInfo.getSubListPricesAllMethodForUserTest();
		userTestPriceList.addAll(listUserTestPrice);

		List<PriceInfo> listPrice;
		if (melnevex.lib.device.StorageHelper.secondaryFolder.equals("AISWEB_TH")) {
			listPrice = bookInfo.getSubListPricesForNonUsertest_AIS_WEBTH_Method();
		} else {
			listPrice = bookInfo.getSubListPricesForNonUsertestByMethod(melnevex.lib.device.StorageHelper.secondaryFolder);
		}
		priceList.addAll(listPrice);


	}

	private void loadPreview() {
		String bookCode = bookInfo.getCode();
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest catalogRequest = UserSessionManager.getInstance().getUserClient().getCatalogApi().requestPreviewPage(bookCode);
		// The result is cached under preview_ plus the book code for 3600000 ms, which is one
		// hour, so reopening the same book within the hour can be served from the cache.
		spiceManager.loadWithCache(catalogRequest, PREVIEW_KEY_PREFIX + bookCode, 3600000L, new ResultCallback<PreviewCore>() {
			@Override
			public void onRequestFailure(ErrorData data) {
				showUnavailable();
			}

			@Override
			public void onRequestSuccess(PreviewCore core) {
				// A null core or an empty file list is handled like a failed request; otherwise
				// the list replaces previewFiles and the adapter redraws its pages from it.
				if (core != null && ((FileList) core.getData()).getList().size() != 0) {
					previewFiles = ((FileList) core.getData()).getList();

					previewAdapter.notifyDataSetChanged();
					return;
				} else {
					showUnavailable();
				}

			}
		});
	}

	private void openPreview() {
		helper.shareByEmail();
	}

	private void openSample() {
		helper.shareByFacebook();
	}

	private void openMore() {
		helper.shareByTwitter();
	}

	private void purchaseBook() {
		// A separate manager carries the purchase flow because onClick dismisses this dialog
		// first, and the dialog's own manager is stopped in onStop once the dialog is torn down.
		JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
		spiceManager.start(getActivity());

		loadPrices();
		List<BookInfo> datas = new ArrayList<>();
		datas.add(bookInfo);
		// The flow gets the single book wrapped as magazine content; on completion, the purchase
		// listener, if one was set, is notified through onDetach.
		PurchaseFlow2 purchaseFlow = new PurchaseFlow2(new BookContentInfo(datas.get(0), ContentType.MAGAZINE), getActivity(), spiceManager) {

			@Override
			public void onPurchaseComplete() {
				if (purchaseListener != null) {
					purchaseListener.onDetach();
				}

			}
		};
		purchaseFlow.showOptions(getActivity().getSupportFragmentManager());
	}

	public void setPurchaseListener(ShopEventListener purchaseListener) {
		this.purchaseListener = purchaseListener;
	}

	@Override
	public void onClick(View v) {
		// Buying closes the preview first and then opens the purchase options on the host's
		// fragment manager; every other button shares through the helper built in onStart.
		if (v.getId() == ViewIds.preview_buy_layout) {
			dismiss();
			purchaseBook();
		} else if (v.getId() == ViewIds.preview_sample_button) {
			openSample();
		} else if (v.getId() == ViewIds.preview_more_button) {
			openMore();
		} else if (v.getId() == ViewIds.preview_line_button) {
			helper.shareByLine();
		} else if (v.getId() == ViewIds.preview_share_button) {
			helper.share();
		}
	}


}
