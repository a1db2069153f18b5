package melnevex.lib.v3.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsBroadcastReciever extends BroadcastReceiver
{

	private static SmsTextListener listener;

	public static void setListener(SmsTextListener listener)
	{
		SmsBroadcastReciever.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// ---get the SMS message passed in---
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		String str = "";
		if (bundle != null)
		{
			// ---retrieve the SMS message received---
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			for (int i = 0; i < msgs.length; i++)
			{
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				str += msgs[i].getMessageBody().toString();

			}
			if (listener != null)
			{
				listener.onSms(str);

			}

		}
	}
}
