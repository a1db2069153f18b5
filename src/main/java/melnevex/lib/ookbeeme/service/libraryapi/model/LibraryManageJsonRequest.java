package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

import r.o.c.h_2;

public class LibraryManageJsonRequest extends AuthorizedRequest<Boolean> {

	private AuthorizeInfo _author;
	private h_2 _action;
	private String _issueCode;

	public LibraryManageJsonRequest(String request, h_2 action,
			AuthorizeInfo authInfo, String issueCode) {
		super(Boolean.class, request, authInfo);
		_action = action;
		_author = authInfo;
		_issueCode = issueCode;
	}

	@Override
	public void setRestAPIKey(String restApiKey) {
		super.setRestAPIKey(restApiKey);
	}

	/**
	 * Only DELETE and PUT send a request and then return true. Any other action sends nothing and
	 * returns false. Network errors are rethrown rather than reported as false.
	 */
	@Override
	public Boolean loadDataFromNetwork() throws Exception {

		try {
			if (_action == h_2.DELETE) {
				getAuthorRest().m(getUrl());
			} else if (_action == h_2.PUT) {

				// The PUT is sent with no body.
				getAuthorRest().v(getUrl(), null);

			} else {
				return false;
			}
		} catch (Exception ex) {
			throw ex;
		}
		return true;

	}

}
