/*
 * A broadcast receiver that joins the bodies of every message PDU in an incoming SMS broadcast
 * into one string and passes it to a static text listener.
 */
package melnevex.lib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import melnevex.lib.ui.progress.TextListener;

public class ObSmsReciever extends BroadcastReceiver {

    /**
     * Shared by all receiver instances, so the last listener set is the one called; with none set,
     * the text is dropped.
     */
    private static TextListener listener;

    public static void setListener(TextListener textListener) {
        listener = textListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Object[] smsextras = (Object[]) extras.get("pdus");
            SmsMessage[] smsm = new SmsMessage[smsextras.length];
            // A long message arrives split across several PDUs, so the bodies are appended in
            // order.
            for (int i = 0; i < smsm.length; i++) {
                smsm[i] = SmsMessage.createFromPdu((byte[]) smsextras[i]);
                str += smsm[i].getMessageBody().toString();
            }
            if (listener != null) {
                listener.onText(str);
            }
        }

    }
}
