/*
 * Fetches the library list as a LibraryCore through an authorized REST call, then has the returned
 * list group its magazines before returning it. Any failure, including a null response, reaches
 * the caller as an exception.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;

public class LibraryJsonRequest extends AuthorizedRequest<LibraryCore> {

	public LibraryJsonRequest(String request, AuthorizeInfo authorizedInfo) {
		super(LibraryCore.class, request, authorizedInfo);
	}

	@Override
	public LibraryCore loadDataFromNetwork() throws Exception {
		LibraryCore result = null;
		try {
			result = getAuthorRest().getForObject(getUrl(),
					LibraryCore.class);

			ListLibraryIssue item = result.getData();
			item.makeGroupMagazine();

		} catch (Exception ex) {
			throw ex;

		}

		return result;
	}

}
