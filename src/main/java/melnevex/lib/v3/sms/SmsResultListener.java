package melnevex.lib.v3.sms;

public interface SmsResultListener
{
	public void onResult(SmsResult result);
}
