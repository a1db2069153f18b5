/*
 * Starts ad-backed unlock flows for one library item by building a matching ad request and display
 * callback from AdFactory for the APPO network. Each private flow chooses between interstitial and
 * video ads, and between view, click or finished events. It then calls the same branch method on
 * both the callback and the request, with the callback first. The branch depends on the rental
 * flag, whether the freemium timer is running, or the freemium display-time-extend setting. The
 * setters change the item and rental flag that later flows read, because each flow reads the
 * fields only when it runs.
 */
package melnevex.libv3.service.library;

import android.app.Activity;
import android.widget.Toast;

import melnevex.lib.debug.BuildEnvironment;
import melnevex.lib.app.AppConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ads.AdFactory;
import melnevex.libv3.ads.AdNetwork;
import melnevex.libv3.ads.display.AdDisplay;
import melnevex.libv3.ads.request.AdRequest;
import melnevex.libv3.service.freemium.FreemiumManager;

public class LibraryPurchaseHelper {

    private UserLibraryInfo libraryInfo;
    private Activity activity;
    /**
     * One factory serves every flow; it is created once in the constructor.
     */
    private AdFactory helper;
    private boolean isRental;

    public LibraryPurchaseHelper(Activity activity, UserLibraryInfo libraryInfo, boolean isRental) {
        this.activity = activity;
        this.isRental = isRental;
        this.libraryInfo = libraryInfo;
        helper = new AdFactory();
    }

    /**
     * True only when BuildEnvironment reports the value 0 for the app context; showToast uses it
     * as its only gate.
     */
    private static boolean isSessionEmpty() {
        int environment = BuildEnvironment.Environment2.getEnvironment(AppConfig.getInstance().getContext());
        return environment == 0;
    }

    /**
     * Interstitial flow keyed on view events. It extends when the freemium timer is running and
     * otherwise runs the normal path.
     */
    private void processPurchase(){
        AdRequest request = helper.createInterstitialRequest(activity, libraryInfo, AdNetwork.APPO, activity).withViewEvent();
        AdDisplay.TransactionCallback callback = helper.createInterstitialDisplay(AdNetwork.APPO, activity).recordView(activity).createTransactionCallback();

        if(FreemiumManager.getInstance().isTimerRunning()){
            callback.onExtend(activity);
            request.onExtend(activity);
        }else{
            callback.onNormal(activity);
            request.onNormal(activity);
        }
    }

    /**
     * Like processPurchase, but both the request and the display are built around click events
     * instead of view events.
     */
    private void processPurchaseWithTrial(){
        AdRequest request = helper.createInterstitialRequest(activity, libraryInfo, AdNetwork.APPO, activity).withClickEvent();
        AdDisplay.TransactionCallback callback = helper.createInterstitialDisplay(AdNetwork.APPO, activity).recordClick(activity).createTransactionCallback();

        if(FreemiumManager.getInstance().isTimerRunning()){
            callback.onExtend(activity);
            request.onExtend(activity);
        }else{
            callback.onNormal(activity);
            request.onNormal(activity);
        }
    }

    /**
     * Video flow keyed on view events. A rental always takes onRequestExtend and ignores the
     * timer; a non-rental falls back to the timer check.
     */
    private void processRental(){
        AdRequest request = helper.createVideoRequest(activity, libraryInfo, AdNetwork.APPO, activity).withViewEvent();
        AdDisplay.TransactionCallback callback = helper.createVideoDisplay(AdNetwork.APPO, activity).recordView(activity).createTransactionCallback();

        if(isRental){
            callback.onRequestExtend(activity);
            request.onRequestExtend(activity);
        }else{
            if(FreemiumManager.getInstance().isTimerRunning()){
                callback.onExtend(activity);
                request.onExtend(activity);
            }else{
                callback.onNormal(activity);
                request.onNormal(activity);
            }
        }

    }

    /**
     * Video request with a finished event, paired with a click-recording display. Unlike the other
     * flows, a non-rental here extends according to the freemium config flag rather than the
     * running timer.
     */
    private void processRentalWithExtend(){
        AdRequest request = helper.createVideoRequest(activity, libraryInfo, AdNetwork.APPO, activity).withFinishedEvent();
        AdDisplay.TransactionCallback callback = helper.createVideoDisplay(AdNetwork.APPO, activity).recordClick(activity).createTransactionCallback();

        if(isRental){
            callback.onRequestExtend(activity);
            request.onRequestExtend(activity);
        }else{
            if(FreemiumManager.getInstance().getConfig().getIsDisplayTimeExtend()){
                callback.onExtend(activity);
                request.onExtend(activity);
            }else{
                callback.onNormal(activity);
                request.onNormal(activity);
            }
        }
    }

    public void setLibraryInfo(UserLibraryInfo libraryInfo) {
        this.libraryInfo = libraryInfo;
    }

    public void setRental(boolean rental) {
        isRental = rental;
    }

    /**
     * Shows the short toast only when isSessionEmpty holds; in every other environment the message
     * is dropped without notice.
     */
    public void showToast(String msg){
        if (isSessionEmpty()) {
            Toast.makeText(activity, msg , Toast.LENGTH_SHORT).show();
        }
    }
}
