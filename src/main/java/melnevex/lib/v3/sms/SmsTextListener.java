package melnevex.lib.v3.sms;

public interface SmsTextListener
{
	public void onSms(String str);
}
