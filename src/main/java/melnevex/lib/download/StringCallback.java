/*
 * A single-method callback that receives a result as a string.
 */
package melnevex.lib.download;

public interface StringCallback {

    public void onResult(String dataString);

}
