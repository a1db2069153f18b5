package melnevex.libv3.servicemanager;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.storage.SharedPreferenceUtils;

/**
 * Holds requests made while the session token is expired and can replay them once the token is
 * refreshed.
 */
public class AuthRefreshManager {

	public  enum AuthState {
		Authorize, Refresh, Idle,
	};

	/**
	 * Static and shared by every instance; enqueue moves it from Idle to Refresh and starts the
	 * token refresh, whose end moves it back.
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
					refreshAuthorization();
				}
			} else {
				spiceManager.loadWithoutCache(pending.getSpiceManager(), pending.getCallback());
			}
		}
	}

	/**
	 * Refreshes the expired token as ServiceManager.refreshAuthorization does, then sends the queued
	 * requests with it. A failure leaves them queued for the next refresh.
	 */
	private void refreshAuthorization() {
		final AuthorizeInfo token = authListener.getAccount().getToken();
		spiceManager.loadWithoutCache(authListener.getState().getAuthApi2().requestTokenRefresh(token.getRefreshToken(), token.getAccessToken(), token.getPin(), null), new ResultCallback<AuthorRest>() {
			@Override
			public void onRequestFailure(ErrorData errorData) {
				state = AuthState.Idle;
			}

			@Override
			public void onRequestSuccess(AuthorRest authorRest) {
				// The refresh response carries no user id, restricted flag or test flag, so they are
				// copied from the old token.
				authorRest.getData().setUserId(token.getUserId());
				if (token.isRestricted()) {
					authorRest.getData().markRestricted();
				}
				authorRest.getData().setGlobleTest(token.isGlobleTest());
				authListener.getAccount().setToken(authorRest.getData());
				authListener.getAccount().getToken().updateExpireTime();
				SharedPreferenceUtils.saveObToken(AppConfig.getInstance().getContext(), authListener.getAccount().toJson().toString());
				state = AuthState.Idle;
				retryPending();
			}
		});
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
