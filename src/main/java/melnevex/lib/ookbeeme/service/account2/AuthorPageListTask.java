/*
 * Fetches a page list with a GET on the given URL through the author-authorized REST template and
 * returns it as PageListRest, whose payload is a PageList of PageInfo items.
 */
package melnevex.lib.ookbeeme.service.account2;

public class AuthorPageListTask extends AuthorizedRequest<PageListRest> {

    private AuthorizeInfo author;

    public AuthorPageListTask(String url, AuthorizeInfo author, String bearerToken) {
        super(PageListRest.class, url, author);
        this.author = author;
    }

    @Override
    public PageListRest loadDataFromNetwork() throws Exception {
        String url = getUrl();
        PageListRest pageListRest = getAuthorRest().getForObject(url, PageListRest.class);
        return pageListRest;
    }


}
