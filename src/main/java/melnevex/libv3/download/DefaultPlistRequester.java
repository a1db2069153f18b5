/*
 * A PlistBufferRequester under another name that only forwards its four arguments, so its requests
 * run exactly as the parent's do.
 */
package melnevex.libv3.download;

import com.octo.android.robospice.SpiceManager;
import melnevex.lib.download.PListLoader;

public class DefaultPlistRequester extends PlistBufferRequester {

	public DefaultPlistRequester(PListLoader manager, SpiceManager spiceManager, String apiKey, String baseUrl) {
		super(manager, spiceManager, apiKey, baseUrl);
	}
}
