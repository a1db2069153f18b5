/*
 * Holds a named request payload: raw body bytes and a Hashtable of headers. The one-argument
 * constructor passes null for both, replacing the field's initial empty table, so getHeaders and
 * getBody can return null.
 */
package melnevex.lib.download;

import java.util.Hashtable;

public class RequestPayload {
	private String name;
	private byte[] body;
	private Hashtable headers=new Hashtable();

	public RequestPayload(String name,Hashtable _headers, byte[] body) {
		this.name = name;
		this.headers=_headers;
		this.body = body;
	}

	public RequestPayload(String name) {
		this(name, null, null);
	}

	public byte[] getBody() {
		return body;
	}

	public Hashtable getHeaders() {
		return headers;
	}

	public String getName() {
		return name;
	}
}
