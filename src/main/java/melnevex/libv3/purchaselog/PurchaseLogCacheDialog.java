/*
 * Lists the purchase-log records stored in the local database, with per-row submit and delete
 * buttons, a clear-all button and a sync button that uploads every record not yet sent. The
 * adapter is bound to the one logs instance, so reloadLogs refills it in place and callers then
 * notify the adapter. Uploads run through spiceManager, which is started in onStart and stopped in
 * onStop. A successful upload marks the record as logged and saves it back. The inflated view is
 * built once and reused.
 */
package melnevex.libv3.purchaselog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.device.StorageHelper;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.SuccessResponse;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.R;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

public class PurchaseLogCacheDialog extends DialogFragment {

	private View v;
	private JsonErrorSpiceRequest spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
	private ArrayAdapter<UserPurchaseLogInfo> adapter;
	private ListView listView;
	private Button clearAllButton;
	private Button syncButton;
	private ArrayList<UserPurchaseLogInfo> logs = new ArrayList<UserPurchaseLogInfo>();

	private void syncUnsyncedLogs() {
		UserSession<ApiServices> session = UserSessionManager.getInstance().getUserSession();
		// An unregistered session returns before the database is queried, so the sync button does
		// nothing in that case.
		if (session.isRegistered() == false) {
			return;
		}

		List<UserPurchaseLogInfo> syncLogs = new ArrayList<UserPurchaseLogInfo>();
		// Takes a snapshot of the records not yet logged to the server and sends one request per
		// record. The requests complete independently of each other.
		List<UserPurchaseLogInfo> unSyncLogs = OrmUserPurchaseLogDbManager.INSTANCE.getAllUnSyncLogInfo();
		syncLogs.addAll(unSyncLogs);

		if (syncLogs.size() > 0) {
			for (final UserPurchaseLogInfo p : syncLogs) {
				SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(p, StorageHelper.folderName,
						session.getAccount().getToken().getUserId());
				spiceManager.loadWithoutCache(request, new ResultCallback<SuccessResponse>() {

					@Override
					public void onRequestSuccess(SuccessResponse response) {
						// Success needs both the transport flag and the nested data flag to be
						// true. On failure or a false flag the record stays unsynced and can be
						// retried.
						if (response != null && response.isSuccess() && response.getData().isSuccess()) {
							p.setIsLoggedToServer(true);
							p.createOrUpdateToDatabase();
							// Each successful upload reloads the whole list from the database so
							// the row shows Submitted, then refreshes the adapter.
							reloadLogs();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onRequestFailure(ErrorData error) {
					}
				});
			}
		}

	}

	private void bindViews() {
		// Requires v to be inflated first. onCreateView calls this before setupList, which uses
		// these views.
		listView = (ListView) v.findViewById(R.id.km);
		clearAllButton = (Button) v.findViewById(R.id.J4);
		syncButton = (Button) v.findViewById(R.id.M4);
	}

	private void setupList() {
		adapter = new ArrayAdapter<UserPurchaseLogInfo>(getActivity(), R.layout.K, R.id.BB, logs) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// super.getView fills the BB text view from the item's toString, and that text is
				// overwritten just below with the detailed text.
				View v = super.getView(position, convertView, parent);

				Button submitButton = (Button) v.findViewById(R.id.L4);
				Button deleteButton = (Button) v.findViewById(R.id.K4);
				TextView bodyTextView = (TextView) v.findViewById(R.id.BB);
				TextView statusText = (TextView) v.findViewById(R.id.CB);

				String contentTypeText = "";
				// The first matching flag wins, checked in the order book, magazine, audio. A
				// record with none of them shows an empty label inside the parentheses.
				if (logs.get(position).isBook()) {
					contentTypeText = "Book";
				} else if (logs.get(position).isMagazine()) {
					contentTypeText = "Magazine";
				} else if (logs.get(position).isAudio()) {
					contentTypeText = "AudioBook";
				}
				final String bodytextstr = "Username : " + logs.get(position).getUserName() + "\nUserID : " + logs.get(position).getMelnevexNumbericId()
						+ "\nAction : " + logs.get(position).getActionCode() + "\ncontentType : " + logs.get(position).getContentType() + " ( " + contentTypeText
						+ " ) " + "\ncontentCode : " + logs.get(position).getContentCode() + "\nproductId : " + logs.get(position).getProductId() + "\nreceipt : "
						+ logs.get(position).getReceipt() + "\nresultCode : " + logs.get(position).getResultCode() + "\nmessage : " + logs.get(position).getMessage()
						+ "\nserviceResult : " + logs.get(position).getServiceResult() + "\norderIndex: " + logs.get(position).getOrderIndex() + "\ntimeStamp : "
						+ logs.get(position).getTimeStamp() + "\nisLoggedToServer : " + logs.get(position).isLoggedToServer() + "\n";
				bodyTextView.setText(bodytextstr);

				// The status reflects the stored flag, so it changes to Submitted only when the
				// row is rebound after a successful upload.
				if (logs.get(position).isLoggedToServer()) {
					statusText.setText("Submitted");
					statusText.setTextColor(getResources().getColor(android.R.color.holo_green_light));
				} else {
					statusText.setText("UnSubmitted");
					statusText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
				}

				submitButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Read at click time through the adapter, which returns the entry
						// currently at this position in logs.
						final UserPurchaseLogInfo item = getItem(position);

						SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(item, StorageHelper.folderName,
								UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId());
						spiceManager.loadWithoutCache(request, new ResultCallback<SuccessResponse>() {

							@Override
							public void onRequestSuccess(SuccessResponse response) {
								if (response != null && response.isSuccess() && response.getData().isSuccess()) {
									item.setIsLoggedToServer(true);
									item.createOrUpdateToDatabase();
									// Only the adapter is refreshed and the list is not reloaded,
									// because the same item object in logs was updated in place.
									notifyDataSetChanged();
								}
							}

							@Override
							public void onRequestFailure(ErrorData error) {
							}
						});
					}
				});

				deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UserPurchaseLogInfo item = getItem(position);
						// The item is removed from the in-memory list only when the database
						// reports at least one deleted row. The adapter is notified either way.
						int i = item.deleteFromDatabase();
						if (i > 0) {
							logs.remove(item);
						}
						notifyDataSetChanged();
					}
				});
				return v;
			}
		};

		listView.setAdapter(adapter);
		// Loads the records after the adapter is attached, and the notify at the end of this
		// method makes the list draw them.
		reloadLogs();

		clearAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follows the same rule as row delete: the list is cleared only if the database
				// reports deleted rows.
				int i = OrmUserPurchaseLogDbManager.INSTANCE.deleteAllLogInfo();
				if (i > 0) {
					logs.clear();
				}
				adapter.notifyDataSetChanged();
			}
		});

		syncButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				syncUnsyncedLogs();
			}
		});

		adapter.notifyDataSetChanged();
	}

	private void reloadLogs() {
		logs.clear();
		List<UserPurchaseLogInfo> dbLogs = OrmUserPurchaseLogDbManager.INSTANCE.getAllPurchaseLogInfo();
		logs.addAll(dbLogs);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		d.setTitle("Show cache of PurchaseLog");
		return d;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An existing view is detached from its old parent and returned, because a view can have
		// only one parent. This keeps the list and its state instead of rebuilding them.
		if (v != null) {
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			return v;
		}

		v = inflater.inflate(R.layout.q, container, false);
		bindViews();
		setupList();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(getActivity());
	}

	@Override
	public void onStop() {
		// Asks the request runner to stop before the fragment's own stop runs. onStart starts it
		// again on the next show.
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public void show(@NonNull FragmentManager manager, String tag) {
		// The style must be set before the dialog is created, so both show overrides apply the
		// frameless Holo Light theme first.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
		super.show(manager, tag);
	}

	@Override
	public int show(@NonNull FragmentTransaction transaction, String tag) {
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
		return super.show(transaction, tag);
	}
}
