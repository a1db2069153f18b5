package melnevex.lib.v3.sms;

public class SmsResult
{
	private boolean found;

	private String code;

	public SmsResult(boolean found, String code)
	{
		this.found = found;
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}

	public boolean isFound()
	{
		return found;
	}

}
