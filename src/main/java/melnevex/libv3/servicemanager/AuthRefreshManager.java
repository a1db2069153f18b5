package melnevex.libv3.servicemanager;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;

/**
 * Holds requests made while the session token is expired and can replay them once the token is
 * refreshed.
 */
public class AuthRefreshManager {

	public  enum AuthState {
		Authorize, Refresh, Idle,
	};

	/**
	 * Static and shared by every instance; enqueue moves it from Idle to Refresh and nothing here
	 * moves it back.
	 */
	public static AuthState state = AuthState.Idle;

	private JsonErrorSpiceRequest spiceManager;
	private List<PendingRequest> pendingRequests = new ArrayList<>();
	private ServiceObserveManager contentApi;
	private Context context;
	private UserSession<ApiServices> authListener;

	public AuthRefreshManager(ServiceObserveManager service) {
		spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
		contentApi = service;
	}

	// ---------------- implementation ----------------
	/**
	 * 1.) Retry failed request 2.) Clear pendingRequest
	 */
	private void retryPending() {
		// Works on a copy and clears the queue first, so requests queued during the replay are
		// kept for the next round.
		List<PendingRequest> temp = new ArrayList<>(pendingRequests);
		pendingRequests.clear();
		for (PendingRequest request : temp) {

			((AuthorizedRequest) request.getSpiceManager()).refreshAuthore();
			spiceManager.loadWithoutCache(request.getSpiceManager(), request.getCallback());
		}
		temp.clear();
	}

	public void enqueue(PendingRequest pending) {
		// Requires setAuthListener to have been called first, or this throws; unregistered users'
		// requests are dropped.
		if (!authListener.isRegistered()) {
			return;
		}

		if (authListener.isRegistered()) {
			if (authListener.getAccount().getToken().isExpired()) {
				pendingRequests.add(pending);
				if (state == AuthState.Idle) {
					state = AuthState.Refresh;
				}
			} else {
				spiceManager.loadWithoutCache(pending.getSpiceManager(), pending.getCallback());
			}
		}
	}

	public void start(Context context) {
		this.context = context;

		// start and stop are guarded, so calling either one twice is harmless.
		if (!spiceManager.isStarted()) {
			spiceManager.start(context);
		}
	}

	public void stop() {
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
	}

	public void setAuthListener(UserSession<ApiServices> authListener) {
		this.authListener = authListener;
	}

}
