/*
 * Gates requests on the user session's token. Requests for a registered session with a live token
 * are sent at once through its own spice manager. Those made with an expired token are queued
 * until a token refresh through ServiceManager succeeds, then re-authorized and sent. The static
 * state field is shared by every instance and by ServiceManager and marks whether a refresh is
 * under way. setUserSession and start(context) must both run before enqueue, which dereferences
 * the session and sends through the started manager.
 */
package melnevex.libv3.service.session;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorRest;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfo;
import melnevex.lib.ookbeeme.service.account.permission.AuthorInfoResponse;

public class SessionManager {
    public enum SessionState {
        Authorize,
        Refresh,
        Idle
    }

    /**
     * Static, so one value governs all instances and ServiceManager; Idle means no refresh is
     * running.
     */
    public static SessionState state = SessionState.Idle;
    private ServiceManager serviceManager;
    private UserSession<ApiServices> userSession;
    private JsonErrorSpiceRequest spiceManager;
    private Context context;
    /**
     * Queue of requests waiting for a fresh token; in enqueue it is emptied only after a
     * successful refresh.
     */
    private List<PendingRequest> pendingRequests = new ArrayList<>();

    public SessionManager(ServiceManager serviceManager) {
        this.spiceManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        this.serviceManager = serviceManager;
    }

    public void enqueue(PendingRequest request) {
        // Requests for an unregistered session are dropped without calling their listener.
        if (!userSession.isRegistered())
            return;

        // Expired token: hold the request and refresh the authorization once
        if (userSession.isRegistered() && userSession.getAccount().getToken().isExpired()) {
            pendingRequests.add(request);

            // Only an expired request arriving while Idle starts a refresh; later ones just join
            // the queue, so one refresh serves all of them.
            if (state == SessionState.Idle) {
                state = SessionState.Refresh;

                serviceManager.refreshAuthorization(userSession.getAccount().getToken().getRefreshToken(), new ResultCallback<AuthorRest>() {
                    @Override
                    public void onRequestFailure(ErrorData errorData) {
                        // On failure the queued requests stay in the list and state goes back to
                        // Idle, so the next expired request starts another refresh and they are
                        // sent together then.
                        state = SessionState.Idle;
                    }

                    @Override
                    public void onRequestSuccess(AuthorRest authorRest) {
                        app.util.Logger.debug("handleerror", "success");
                        state = SessionState.Idle;
                        userSession = UserSessionManager.getInstance().getUserSession();
                        // Each queued request must be an AuthorizedRequest; refreshAuthore is
                        // called before sending so the request carries the new token.
                        for (PendingRequest r : pendingRequests) {
                            ((AuthorizedRequest) r.getRequest()).refreshAuthore();
                            spiceManager.loadWithoutCache(r.getRequest(), r.getListener());
                        }
                        pendingRequests.clear();
                        requestNonce();
                    }
                });
            }
        } else {
            spiceManager.loadWithoutCache(request.getRequest(), request.getListener());
        }
    }

    private void requestNonce() {

        app.util.Logger.info("devlog", "nonce");
        serviceManager.fetchCorpUser(new ResultCallback<AuthorInfoResponse>() {
            @Override
            public void onRequestSuccess(AuthorInfoResponse authorInfoResponse) {


                AuthorInfo authorInfo = authorInfoResponse.getData();


            }

            @Override
            public void onRequestFailure(ErrorData errorData) {

            }
        });

    }

    /**
     * Copies and empties the queue before sending, so anything added to pendingRequests during the
     * loop goes into the emptied list instead of the one being iterated.
     */
    private void flushPending() {
        List<PendingRequest> temp = new ArrayList<>(pendingRequests);
        pendingRequests.clear();

        for (PendingRequest p : temp) {
            AuthorizedRequest req = (AuthorizedRequest) p.getRequest();
            req.refreshAuthore();
            spiceManager.loadWithoutCache(p.getRequest(), p.getListener());
        }

        temp.clear();
    }

    /**
     * Stores the context and starts this object's own spice manager, which enqueue and the refresh
     * callback send through.
     */
    public void start(Context context) {
        this.context = context;
        spiceManager.start(context);
    }

    public void stop() {
        spiceManager.shouldStop();
    }

    public void setUserSession(UserSession<ApiServices> userSession) {
        this.userSession = userSession;
    }
}
