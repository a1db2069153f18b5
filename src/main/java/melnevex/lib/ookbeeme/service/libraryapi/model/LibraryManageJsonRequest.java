/*
 * Sends an authorized DELETE or PUT to the request URL and reports the result as a Boolean: true
 * once the call returns, and false without any request for any other method. Exceptions from the
 * REST call pass straight to the caller.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

import org.springframework.http.HttpMethod;

public class LibraryManageJsonRequest extends AuthorizedRequest<Boolean> {

	private AuthorizeInfo _author;
	private HttpMethod _action;
	private String _issueCode;

	public LibraryManageJsonRequest(String request, HttpMethod action,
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

	@Override
	public Boolean loadDataFromNetwork() throws Exception {

		try {
			if (_action == HttpMethod.DELETE) {
				getAuthorRest().delete(getUrl());
			} else if (_action == HttpMethod.PUT) {

				// The PUT has no body; the URL alone names the change.
				getAuthorRest().put(getUrl(), null);

			} else {
				return false;
			}
		} catch (Exception ex) {
			throw ex;
		}
		return true;

	}

}
