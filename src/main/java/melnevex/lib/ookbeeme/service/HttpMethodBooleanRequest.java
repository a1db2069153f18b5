package melnevex.lib.ookbeeme.service;

import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import r.o.c.h_2;

/**
 * Sends a DELETE or PUT with no body and reports success as true.
 */
public class HttpMethodBooleanRequest extends AuthorizedRequest<Boolean> {

	private h_2 method;

	public HttpMethodBooleanRequest(String url, AuthorizeInfo mInfo, h_2 method) {
		super(Boolean.class, url, mInfo);
		this.method = method;

	}

	@Override
	public Boolean loadDataFromNetwork() throws Exception {
		// Methods other than DELETE and PUT send nothing yet still return true, and errors arrive
		// only as exceptions.
		if (method == h_2.DELETE) {
			getAuthorRest().m(getUrl());
		} else if (method == h_2.PUT) {
			getAuthorRest().v(getUrl(), null);

		}
		return true;

	}

}
