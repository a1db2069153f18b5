/*
 * A LoadResult whose data is a String.
 */
package melnevex.lib.download;

public class StringResult extends LoadResult<String>
{
    public StringResult(String data,String message,boolean success)
    {
        super(data,message,success);
    }

}
