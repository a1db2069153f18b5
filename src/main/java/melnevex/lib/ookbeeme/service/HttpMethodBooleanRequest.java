/*
 * Issues a DELETE, or a PUT with a null body, to getUrl() through the rest template from
 * getAuthorRest, and reports true once the call returns.
 */
package melnevex.lib.ookbeeme.service;

import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import org.springframework.http.HttpMethod;

public class HttpMethodBooleanRequest extends AuthorizedRequest<Boolean> {

	private HttpMethod method;

	public HttpMethodBooleanRequest(String url, AuthorizeInfo mInfo, HttpMethod method) {
		super(Boolean.class, url, mInfo);
		this.method = method;

	}

	@Override
	public Boolean loadDataFromNetwork() throws Exception {
		// Any other HttpMethod sends nothing yet still returns true; failures surface as
		// exceptions, never as false.
		if (method == HttpMethod.DELETE) {
			getAuthorRest().delete(getUrl());
		} else if (method == HttpMethod.PUT) {
			getAuthorRest().put(getUrl(), null);

		}
		return true;

	}

}
