/*
 * A LoadResult over Object with an extra int code, 0 until setCode is called.
 */
package melnevex.lib.download;

public class ObjectResult extends LoadResult<Object>
{
   private int code;
    
    public ObjectResult(Object data,String message,boolean success)
    {
        super(data,message,success);
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int status)
    {
        this.code = status;
    }
}
