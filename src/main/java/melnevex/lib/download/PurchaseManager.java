/*
 * Runs the carrier-billing purchase flow as chained asynchronous requests, each started from the
 * previous request's callback. verifyMobile detects the MSISDN and calls loadStatus, which fetches
 * either a pass key or a pending code. confirmPurchase turns a PIN plus the pending code into a
 * pass key. checkPurchase then either redeems an existing transaction or first buys through
 * requestPurchase, and saveAndRedeem records the transaction on disk before redeeming it. Most
 * state is static and shared by all instances, and results reach the caller through
 * PurchaseListener.
 */
package melnevex.lib.download;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.TransactionStorage;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ui.progress.PanelListener;

public class PurchaseManager
{
    /**
     * Static, so every instance shares it. loadStatus sets it, and purchase, confirmPin,
     * requestPendingCode and checkPurchase send it to the billing service.
     */
    private static String bookCode;
    /**
     * Set by checkPurchase before it calls requestPurchase or saveAndRedeem; the callback in
     * requestPurchase redeems this field rather than its own argument.
     */
    private static String transactionCode;
    /**
     * Per instance, unlike the other state. fetchPendingCode sets it and confirmPurchase sends it;
     * it is null until then.
     */
    private String pendingCode;
    
    /**
     * Shared pass key, set by fetchPassKey or confirmPurchase; isPassKeyValid clears it once it is
     * 20 minutes old.
     */
    private static String passKey;
    /**
     * Wall-clock milliseconds when passKey was last set.
     */
    private static long passKeyTime;
    
    /**
     * Set in verifyMobile before its request starts and cleared by finishRequest.
     */
    private static boolean busy;
    
    private PurchaseListener listener;
    private Context context;
    public static final int STATUS_NONE = -1;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACTIVE = 1;
    
    /**
     * Last status parsed in loadStatus. It starts equal to STATUS_NONE and keeps its old value
     * when the reply is not a number.
     */
    private static int statusCode = -1;

    /**
     * Has no initializer, so it holds 0 until reassigned. loadStatus compares its type argument
     * against these two non-final values.
     */
    public static int TYPE_PASS_KEY;
    public static int TYPE_ACCOUNT = 1;
    
    public PurchaseManager(Context aContext)
    {
        context = aContext;
    }
    
    private void showToast(String messageString)
    {
        Toast.makeText(context, messageString, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Expects a name of the form book.transaction: B12.T90 gives product code 1.0;B12;T90, while a
     * name without a dot leaves codes one element long and codes[1] throws. The file is deleted
     * whenever the request itself succeeds, even if the redeem result reports failure, and a toast
     * shows only on success.
     */
    private static void redeemFile(final File file,final Context context)
    {
        String[] codes = file.getName().split("\\.");
        String productCode = "1.0;" + codes[0] + ";" + codes[1];
        
        TaskRequest<RedeemInfo> task = AppContext.getInstance().getServiceClient().redeem(productCode, "", "AIS_Direct");
        task.setListener(new RequestCallback<RedeemInfo>()
        {
            @Override
            public void onResult(LoadResult<RedeemInfo> result)
            {
                if(result.isSuccess())
                {
                    file.delete();
                    
                    RedeemInfo redeemRequestInfo = result.getData();
                    
                    if(redeemRequestInfo.isSuccess())
                    {
                        Toast.makeText(context, redeemRequestInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            
            @Override
            public void onCancelled(){};
        });
        
        task.start(context);
    }
    
    /**
     * Charges the book through carrier billing using the shared passKey and the given transaction.
     * A successful charge goes on to saveAndRedeem, any failure shows a toast, and finishRequest
     * runs on every path once the reply arrives.
     */
    private void requestPurchase(final String txn)
    {
        TaskRequest<StringResult> task = CarrierBillingContext.getInstance().getService().purchase(bookCode, passKey, txn);
        task.setListener(new RequestCallback<StringResult>()
        {
            @Override
            public void onResult(LoadResult<StringResult> result)
            {
                if(result.isSuccess())
                {
                    if(result.getData().isSuccess())
                    {
                        saveAndRedeem(transactionCode);                        
                    }
                    else
                    {
                        showToast(result.getMessage());
                    }
                }
                else
                {
                    showToast(result.getMessage());
                }
                
                finishRequest();
            }
            
            @Override
            public void onCancelled() {};
        });
        
        task.start(context);
    }
    
    /**
     * Starts one redeem request per file, in list order, without waiting for any reply.
     */
    public static void redeemFiles(Context context,List<File> files)
    {
        for (File f: files)
        {
            redeemFile(f, context);
        }
    }

    /**
     * Writes the transaction record under the username folder in the app dir before redeeming, and
     * deletes it only once the redeem request comes back successfully. redeemFile later splits
     * this same book.transaction string. onVerified fires only when the redeem result itself
     * reports success.
     */
    private void saveAndRedeem(final String txn)
    {
        File file = new File(StorageHelper.getAppDir(),AppContext.getInstance().getApiRequest().getUsername());
        final File savedFile = TransactionStorage.getIntant().save(file,bookCode + "." + txn);
        
        String productCode = "1.0;" + bookCode +";" + txn;
        TaskRequest<RedeemInfo> task = AppContext.getInstance().getServiceClient().redeem(productCode, "", "AIS_Direct");
        task.setListener(new RequestCallback<RedeemInfo>()
        {
            @Override
            public void onResult(LoadResult<RedeemInfo> result)
            {
                if(result.isSuccess())
                {
                    savedFile.delete();
                    
                    RedeemInfo redeemRequestInfo = result.getData();
                    
                    if(redeemRequestInfo.isSuccess())
                    {
                        Toast.makeText(context, redeemRequestInfo.getMessage(), Toast.LENGTH_LONG).show();
                        listener.onVerified();
                    }
                    else
                    {
                        Toast.makeText(context, redeemRequestInfo.getMessage(), Toast.LENGTH_LONG).show();
                    }                    
                }
                else
                {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                }
                
                finishRequest();
            }
            
            @Override
            public void onCancelled() {};
        });
        
        task.start(context);
    }
    
    /**
     * Ends a flow: clears busy and calls onMsisdnMissing on the field listener on success and
     * failure paths alike, so the listener must be set before any request completes.
     */
    private void finishRequest()
    {
        busy = false;
        listener.onMsisdnMissing();
    }
    
    /**
     * On success, stores the pass key with its time and calls onPassKeyReady without calling
     * finishRequest. On failure, shows a toast and finishes.
     */
    private void fetchPassKey()
    {
        TaskRequest request = new PasskeyTask<String>(new PassKeyParser());
        request.setListener(new RequestCallback<String>()
        {
            @Override
            public void onResult(LoadResult<String> result)
            {                
                if(result.isSuccess())
                {
                    passKey = result.getData();
                    passKeyTime = System.currentTimeMillis();                    
                    listener.onPassKeyReady();
                }
                else
                {
                    showToast(result.getMessage());
                    finishRequest();
                }
            }
            
            @Override
            public void onCancelled() {};
        });
        
        request.start(context);
    }

    /**
     * Sends the shared bookCode, the passKey and the argument to the service. When the inner data
     * equals purchased, ignoring case, the message is an existing transaction code that is
     * redeemed at once. Any other data means the message is a new transaction code that
     * requestPurchase charges first.
     */
    public void checkPurchase(final String bookCode)
    {
        TaskRequest<StringResult> task = CarrierBillingContext.getInstance().getService().checkPurchase(PurchaseManager.bookCode, passKey, bookCode);
        task.setListener(new RequestCallback<StringResult>()
        {
            @Override
            public void onResult(LoadResult<StringResult> result)
            {
                if(result.isSuccess())
                {
                    StringResult innerResult = result.getData();
                    
                    if(innerResult.isSuccess())
                    {
                        if(innerResult.getData().toLowerCase().equals("purchased"))
                        {
                            transactionCode = innerResult.getMessage();
                            saveAndRedeem(transactionCode);                            
                        }
                        else
                        {
                            transactionCode = innerResult.getMessage();
                            requestPurchase(transactionCode);
                        }
                    }
                    else
                    {
                        showToast(innerResult.getMessage());
                        finishRequest();
                    }
                }
                else
                {
                    showToast(result.getMessage());
                    finishRequest();
                }
            }         

            @Override
            public void onCancelled() {};
        });
        
        task.start(context);
    }
    
    public void setListener(PurchaseListener aListener)
    {
        listener = aListener;
    }
    
    public String getBookCode()
    {
        return bookCode;
    }

    /**
     * Assigns through this, but the field is static, so the code becomes shared state. On both an
     * outer and an inner success it starts fetchPassKey for TYPE_PASS_KEY or fetchPendingCode for
     * TYPE_ACCOUNT; a type that matches neither starts nothing.
     */
    public void loadStatus(final String bookCode, int type)
    {
        this.bookCode = bookCode;
        
        TaskRequest<StringResult> taskRequest = CarrierBillingContext.getInstance().getService().getStatus(this.bookCode);
        taskRequest.setListener(new RequestCallback<StringResult>()
        {
            @Override
            public void onResult(LoadResult<StringResult> result)
            {
                if(result.isSuccess())
                {
                    StringResult stringResult = result.getData();
                    String stringValue = stringResult.getMessage();
                    
                    // A null message ends the flow here, before any parsing.
                    if(stringValue == null)
                    {
                        showToast(result.getMessage());
                        finishRequest();
                        return;
                    }
                    
                    try
                    {
                        // For example, message 1 sets statusCode to 1, while a message such as abc
                        // leaves the previous value.
                        statusCode = Integer.parseInt(stringValue);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    
                    if(stringResult.isSuccess())
                    {
                        if(type == TYPE_PASS_KEY)
                        {
                            fetchPassKey();       
                        }
                        else if(type == TYPE_ACCOUNT)
                        {
                            fetchPendingCode();
                        }
                    }
                    else
                    {
                        showToast(stringResult.getMessage());
                    }
                }
                else
                {
                    showToast(result.getMessage());
                }
                
                // Runs right after the next request is started, without waiting for that request's
                // reply.
                finishRequest();
            }            
            
            @Override
            public void onCancelled() { };
        });
        
        taskRequest.start(context);
    }
    
    /**
     * The PanelListener parameter shadows the listener field, so onShow and onHide go to the panel
     * while finishRequest still reports to the PurchaseListener. An empty MSISDN shows the panel
     * and ends the flow. Otherwise the panel hides and the MSISDN is passed to loadStatus as its
     * book code, with the pass key type.
     */
    public void verifyMobile(final PanelListener listener)
    {
        TaskRequest<MobileDetectClientInfo> task = AppContext.getInstance().getServiceClient().detectMobileClient();
        task.setListener(new RequestCallback<MobileDetectClientInfo>()
        {
            @Override
            public void onResult(LoadResult<MobileDetectClientInfo> result)
            {
                if(result.isSuccess())
                {
                    MobileDetectClientInfo info = result.getData();
                    String msisdn = info.getMSISDN();
                    
                    if(msisdn.equals(""))
                    {
                        listener.onShow();
                        finishRequest();
                    }
                    else
                    {
                        listener.onHide();
                        loadStatus(msisdn,TYPE_PASS_KEY);
                    }
                }
                else
                {
                    showToast("Verified operation fail : " + result.getMessage());
                    finishRequest();
                }
            }

            @Override
            public void onCancelled() { }
        });
        
        // Busy is set before the request starts, so isBusy is true even before any reply arrives.
        busy = true;
        task.start(context);
    }
    
    public int getStatusCode()
    {
        return statusCode;
    }
    
    public boolean isPassKeyValid()
    {
        if(passKey != null)
        {
            // Counts whole minutes since the key was set, truncated. At 19 min 59 s the age is
            // 1199000 ms, giving 19, so the key is still valid; at 20 min the key is cleared and
            // false is returned.
            int intervalTime = (int) ((System.currentTimeMillis() - passKeyTime) / 1000 / 60);
            
            if(intervalTime < 20)
            {
                return true;
            }
            else
            {
                passKey = null;
                
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    
    public boolean isBusy()
    {
        return busy;
    }
    
    /**
     * Needs pendingCode from fetchPendingCode. On success the reply's message becomes the new
     * passKey with a fresh timestamp and onPassKeyReady fires; every path ends with finishRequest.
     */
    public void confirmPurchase(final String pinCode)
    {
        TaskRequest<StringResult> task = CarrierBillingContext.getInstance().getService().confirmPin(bookCode, pendingCode, pinCode);
        task.setListener(new RequestCallback<StringResult>()
        {
            @Override
            public void onResult(LoadResult<StringResult> result)
            {
                if(result.isSuccess())
                {
                    StringResult innerResult = result.getData();
                    
                    if(innerResult.isSuccess())
                    {
                        passKey = innerResult.getMessage();
                        passKeyTime = System.currentTimeMillis();
                        listener.onPassKeyReady();
                        finishRequest();
                    }
                    else
                    {
                        showToast(innerResult.getMessage());
                        finishRequest();
                    }   
                }
                else
                {
                    showToast(result.getMessage());
                    finishRequest();
                }            
            }            

            @Override
            public void onCancelled() {};
        });
        
        task.start(context);
    }
    
    /**
     * On success, stores the pending code for confirmPurchase and checks listener for null before
     * calling onAccountLoaded. finishRequest runs on every reply.
     */
    public void fetchPendingCode()
    {
        TaskRequest<StringResult> task = CarrierBillingContext.getInstance().getService().requestPendingCode(bookCode);
        task.setListener(new RequestCallback<StringResult>()
        {
            @Override
            public void onResult(LoadResult<StringResult> result)
            {
                if(result.isSuccess())
                {
                    StringResult innerResult = result.getData();
                    
                    if(innerResult.isSuccess())
                    {
                        pendingCode = innerResult.getMessage();
                        if(listener != null)
                        {
                            listener.onAccountLoaded();
                        }
                        
                    }
                    else
                    {
                        showToast(context.getResources().getString(R.string.pending_code_error));
                    } 
                }
                else
                {
                    showToast(result.getMessage());
                }
                
                finishRequest();
            }            

            @Override
            public void onCancelled() {};
        });
        
        task.start(context);
    }
    
    /**
     * Callbacks for the flow's outcomes. onMsisdnMissing fires whenever finishRequest runs, not
     * only when the MSISDN is absent.
     */
    public static interface PurchaseListener
    {
        public void onMsisdnMissing();
        public void onVerified();
        public void onAccountLoaded();
        public void onPassKeyReady();
    }
}
