/*
 * Base for services that are bound to a single endpoint URL.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URL;

public abstract class ServiceEndpoint {
	private URL url;

	public ServiceEndpoint(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}
}
