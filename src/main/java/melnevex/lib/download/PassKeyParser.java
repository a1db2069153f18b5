/*
 * Extracts a pass key either from a response string wrapped in passKey tags or from the passKey
 * property of a SOAP result.
 */
package melnevex.lib.download;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PassKeyParser extends ValueResolver<String> 
{
	private static final String XMLPRAG = "<passKey>";
    private static final String XMLPOST = "</passKey>";

	@Override
	protected String convertString(String str) 
	{
        String passkey = null;
        
        if(str.contains(XMLPRAG))
        {
            int fisrtIndex = str.indexOf(XMLPRAG) + XMLPRAG.length();
            int lastIndex = str.indexOf(XMLPOST);

            // Example: <passKey>abc</passKey> gives start 9 and end 12, so the key is abc; an
            // empty element gives equal indexes and returns null.
            passkey = (fisrtIndex == lastIndex) ? null : str.substring(fisrtIndex, lastIndex);
        }
        
        return passkey;
	}

    @Override
    protected String convertRequest(SoapObject result)
    {
        return ((SoapPrimitive)result.getProperty("passKey")).toString();
    }

}
