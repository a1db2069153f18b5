/*
 * HTTP DELETE request for the Apache client that can carry a request body, because it extends the
 * entity-enclosing base.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class DeleteRequest extends HttpEntityEnclosingRequestBase {
	public final static String DELETE_METHOD = "DELETE";

	public DeleteRequest(final String uri) {
		super();
		// URI.create throws IllegalArgumentException for a malformed string.
		setURI(URI.create(uri));
	}

	public DeleteRequest(final URI uri) {
		super();
		setURI(uri);
	}

	public DeleteRequest() {
		super();
	}

	@Override
	public String getMethod() {
		return DELETE_METHOD;
	}
}
