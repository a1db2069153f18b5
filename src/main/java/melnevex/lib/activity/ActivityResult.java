/*
 * Plain mutable holder for an activity result: the request code, the result code and the returned
 * Intent, which may be null. The constructor sets all three, and each setter replaces one value
 * with no checks.
 */
package melnevex.lib.activity;

import android.content.Intent;

public class ActivityResult
{
    private int requestCode;
    private int resultCode;
    private Intent data;

    public ActivityResult(int anrequestCode, int anresultCode, Intent anData)
    {
        requestCode = anrequestCode;
        resultCode = anresultCode;
        data = anData;
    }

    public Intent getData()
    {
        return data;
    }

    public int getRequestCode()
    {
        return requestCode;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public void setData(Intent data)
    {
        this.data = data;
    }

    public void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }        
}
