/*
 * Sends an SMS, reports its progress through toasts, and parses replies that arrive through
 * ObSmsReciever. sendSms registers two receivers, one for the sent broadcast and one for the
 * delivered broadcast; each unregisters itself on its first broadcast and then toasts the result.
 * The constructor installs a text listener on ObSmsReciever. Incoming text is handled only while a
 * result listener is set through setResultListener. It becomes a success result carrying a code
 * when it contains the marker string, and a failure result carrying the whole text otherwise.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import melnevex.lib.data.SmsIncommingResult;
import melnevex.lib.data.SmsInfo;
import melnevex.lib.ui.progress.SmsListener;
import melnevex.lib.ui.progress.TextListener;

public class SmsSender {
    private Context context;
    private SmsListener resultListener;

    public SmsSender(Context context) {
        this.context = context;

        ObSmsReciever.setListener(new TextListener() {
            @Override
            public void onText(String text) {
                // Without a result listener, incoming text is dropped and no toast is shown.
                if (resultListener != null) {
                    Toast.makeText(SmsSender.this.context, text, Toast.LENGTH_LONG).show();

                    SmsIncommingResult result;
                    String op = "\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e02\u0e2d\u0e07\u0e17\u0e48\u0e32\u0e19\u0e04\u0e37\u0e2d";
                    int index = text.indexOf(op);
                    if(index > -1){
                        // the 7-character code follows the marker text after one separator character
                        index += op.length();
                        // Example: if the marker ends at index 20, the code is text.substring(21,
                        // 28). Text shorter than that makes substring throw
                        // StringIndexOutOfBoundsException.
                        String code = text.substring(index + 1, index +7 +1);
                        result = new SmsIncommingResult(true, code);
                    }else{
                        result = new SmsIncommingResult(false, text);
                    }

                    resultListener.onSmsReceived(result);
                }
            }
        });
    }

    public void sendSms(SmsInfo smsInfo) {
        PendingIntent sentPI = null;
        PendingIntent deliveredPI = null;
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
        // Both intents use request code 0 but stay distinct, because their actions differ and
        // intents with different actions are not matched as the same PendingIntent.
        deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        context.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Unregistering first makes the receiver one-shot; each sendSms call registers a
                // fresh pair.
                context.unregisterReceiver(this);
                // Sent result codes other than the five listed produce no toast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, "SMS sent",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(context, "Generic failure",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(context, "No service",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(context, "Null PDU",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(context, "Radio off",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        context.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                context.unregisterReceiver(this);
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, "Please wait a moment receive password.",
                                Toast.LENGTH_SHORT).show();
                        break;
                    // RESULT_CANCELED on the delivery broadcast means the message was not
                    // delivered.
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(context, "SMS not delivered.",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        SmsManager smsManager = SmsManager.getDefault();
        // Both receivers are registered before sending, so a fast sent or delivered broadcast is
        // not missed. The null second argument leaves the service centre to the default.
        smsManager.sendTextMessage(smsInfo.getAddress(), null, smsInfo.getMessage(), sentPI, deliveredPI);
    }

    public void setResultListener(SmsListener listener) {
        this.resultListener = listener;
    }
}
