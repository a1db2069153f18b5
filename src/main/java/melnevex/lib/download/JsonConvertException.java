/*
 * Checked exception whose constructor accepts an exception without storing it.
 */
package melnevex.lib.download;

public class JsonConvertException extends Exception{
	
	public JsonConvertException(Exception e){
	}

	private static final long serialVersionUID = -784796589146306765L;
	
}
