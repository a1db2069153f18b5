/*
 * Apache HttpClient request type whose method is PATCH and which can carry an entity body like
 * POST. The constructors take no URI, a URI, or a string parsed with URI.create, which throws
 * IllegalArgumentException on malformed input.
 */
package melnevex.lib.download;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class PatchRequest extends HttpEntityEnclosingRequestBase{
	public final static String METHOD_PATCH = "PATCH";

	public PatchRequest() {
		super();
	}

	public PatchRequest(final URI uri) {
		super();
		setURI(uri);
	}
	public PatchRequest(final String uri) {
		super();
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return METHOD_PATCH;
	}

}
