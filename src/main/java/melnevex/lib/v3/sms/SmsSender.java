package melnevex.lib.v3.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SmsSender
{
	private SmsResultListener listener;

	private Context context;

	public SmsSender(Context context)
	{
		this.context = context;
		SmsBroadcastReciever.setListener(new SmsTextListener()
		{
			public void onSms(String str)
			{
				if (listener != null)
				{
					Toast.makeText(SmsSender.this.context, str, Toast.LENGTH_LONG).show();
					int pos = str.indexOf("you code?");
					SmsResult res;
					if (pos > -1 && str.length() >= pos + 9 + 1 + 7)
					{
						// the 7-character code follows the marker text and one separator character
						res = new SmsResult(true, str.substring(pos + 9 + 1, pos + 9 + 1 + 7));
					}
					else
					{
						res = new SmsResult(false, str);
					}
					listener.onResult(res);
				}
			}
		});
	}


	public void sendSms(SmsRequest str)
	{
		// ---SENT---
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
		// ---DELIVERED---
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);
		// ---when the SMS has been sent---
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1)
			{
				SmsSender.this.context.unregisterReceiver(this);
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(SmsSender.this.context, "SMS sent", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(SmsSender.this.context, "Generic failure", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(SmsSender.this.context, "No service", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(SmsSender.this.context, "Null PDU", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(SmsSender.this.context, "Radio off", Toast.LENGTH_SHORT).show();
						break;



				}
			}
		}, new IntentFilter("SMS_SENT"));
		// ---when the SMS has been delivered---
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1)
			{
				SmsSender.this.context.unregisterReceiver(this);
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(SmsSender.this.context, "Please wait a moment receive password.", Toast.LENGTH_SHORT).show();

						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(SmsSender.this.context, "SMS not delivered.", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}, new IntentFilter("SMS_DELIVERED"));
		SmsManager sm = SmsManager.getDefault();
		sm.sendTextMessage(str.getPhoneNumber(), null, str.getText(), sentPI, deliveredPI);
	}

	public void setListener(SmsResultListener listener)
	{
		this.listener = listener;
	}
}
