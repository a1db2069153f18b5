/*
 * Wraps a runtime permission request in a builder: set the context, rationale, permissions and
 * callback, call build() to create the PermissionRequest from the values set so far, then call
 * request(). If permissions are missing, it reports false at once, subscribes to AnalyticsNotifier
 * and starts the request. The outcome comes back later as an AnalyticEvent handled in update,
 * which reports it and unsubscribes.
 */
package melnevex.libv3.service.session;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.runtime.permission.PermissionResult;
import melnevex.lib.runtime.permission.PermissionRequest;

public class PermissionRequester implements  Observer{
    public interface PermissionCallback{
        void onPermissionResult(boolean result);
        void onPermissionPermanentlyDenied(String[] permissions);
        void onPermissionDenied(String[] permissions);
    }

    /**
     * Tag for this requester's results; update ignores results carrying any other code.
     */
    private final int REQUEST_CODE = 1010;
    private PermissionRequest permissionHelper;

    private Context context;
    private String rationale;
    private String[] permissions;
    private PermissionCallback callback;


    private boolean hasPermissions(){
        return permissionHelper.hasPermissions();
    }

    /**
     * Captures context, rationale and permissions as they are now; setters called afterwards have
     * no effect until build() runs again.
     */
    public PermissionRequester build(){
        permissionHelper = new PermissionRequest(context, rationale, permissions);
        return this;
    }

    public PermissionRequester setCallback(PermissionCallback callback){
        this.callback = callback;
        return this;
    }

    public PermissionRequester setContext(Context context){
        this.context = context;
        return this;
    }

    public PermissionRequester setPermissions(String[] permissions){
        this.permissions = permissions;
        return this;
    }

    public PermissionRequester setRationale(String rationale){
        this.rationale = rationale;
        return this;
    }

    /**
     * Requires build() first, since hasPermissions reads permissionHelper. When permissions are
     * missing, onPermissionResult(false) is sent before the request starts and may later be
     * followed by true, so callers should not treat false as final.
     */
    public PermissionRequester request(){
        if (!hasPermissions()) {
            // Start the check
            AnalyticsNotifier.getInstance().addObserver(this);
            if (callback != null) callback.onPermissionResult(false);
            permissionHelper.startWithCallback(REQUEST_CODE);
        } else if (callback != null) callback.onPermissionResult(true);

        return this;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof AnalyticEvent){
            AnalyticEvent event = (AnalyticEvent) arg;
            if (event.getPayload() instanceof PermissionResult){
                PermissionResult result = (PermissionResult) event.getPayload();
                // Non-matching results leave the observer registered; a matching one removes it
                // whether or not a callback is set.
                if (result.getPageCallback() == REQUEST_CODE){
                    if (callback != null) {
                        if (result.isGranted())
                            callback.onPermissionResult(true);
                        else
                            callback.onPermissionDenied(result.getPermissions());
                    }
                    AnalyticsNotifier.getInstance().deleteObserver(this); // Make sure to delete the observer
                }
            }
        }
    }
}
