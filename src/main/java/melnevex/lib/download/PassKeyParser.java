package melnevex.lib.download;

import r.k.c.k_2;
import r.k.c.l_2;

public class PassKeyParser extends ValueResolver<String> 
{
	private static final String XMLPRAG = "<passKey>";
    private static final String XMLPOST = "</passKey>";

	/**
	 * Returns the text between <passKey> and </passKey>. Example: "<passKey>ab</passKey>" gives
	 * "ab". It returns null when the opening tag is absent or the tags are adjacent.
	 */
	@Override
	protected String convertString(String str) 
	{
        String passkey = null;
        
        if(str.contains(XMLPRAG))
        {
            int fisrtIndex = str.indexOf(XMLPRAG) + XMLPRAG.length();
            int lastIndex = str.indexOf(XMLPOST);

            passkey = (fisrtIndex == lastIndex) ? null : str.substring(fisrtIndex, lastIndex);
        }
        
        return passkey;
	}

    @Override
    protected String convertRequest(k_2 result)
    {
        return ((l_2)result.p("passKey")).toString();
    }

}
