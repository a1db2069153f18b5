/*
 * Tells the server whether to skip adding issues by sending a PUT with a one-key JSON body to the
 * request URL, then turns the reply into a MagazineSubscriptionList. The request callback writes
 * the body; the response extractor reads the whole reply, decodes it as UTF-8 and parses it with
 * org.json. The flag is fixed at construction, so each instance sends one choice.
 */
package melnevex.lib.ookbeeme.service.magazine;

import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ookbeeme.service.account2.AuthorizedRequest;
import melnevex.lib.ShareAndFileUtils;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

import org.json.JSONException;
import org.json.JSONObject;

public class SkipAddingIssuesRequest extends AuthorizedRequest<MagazineSubscriptionList>
{
    private boolean skipAddingIssues;
    private AuthorizeInfo authorizeInfo;

    public SkipAddingIssuesRequest(String url, AuthorizeInfo authorizeInfo, boolean skipAddingIssues) {
        super(MagazineSubscriptionList.class, url, authorizeInfo);
        this.skipAddingIssues = skipAddingIssues;
        this.authorizeInfo = authorizeInfo;
    }

    @Override
    public MagazineSubscriptionList loadDataFromNetwork() throws Exception {
        final JSONObject json = new JSONObject();
        // The key is SkipAddingIssues with a capital S, unlike the camel-case keys read from the
        // reply.
        json.put("SkipAddingIssues", this.skipAddingIssues);

        // PUT the JSON body and parse the "data" object of the reply
        return getAuthorRest().execute(getUrl(), org.springframework.http.HttpMethod.PUT, new org.springframework.web.client.RequestCallback()
        {
            @Override
            public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {
                request.getBody().write(json.toString().getBytes());
            }

        }, new ResponseExtractor<MagazineSubscriptionList>()
        {
            @Override
            public MagazineSubscriptionList extractData(ClientHttpResponse response) throws IOException {
                InputStream content = response.getBody();
                byte[] data = ShareAndFileUtils.readAllBytes(content);
                // The stream is closed once all bytes are in memory, so the parsing below works
                // only on that copy.
                content.close();
                String resultStr = new String(data, "UTF-8");
                try {
                    JSONObject jsonResp = new JSONObject(resultStr);
                    // A reply without a data key, one whose data is not an object (getJSONObject
                    // throws), or a body that is not valid JSON (the constructor throws) ends in
                    // the catch or falls through to the fallback below.
                    if (jsonResp.has("data")) {
                        MagazineSubscriptionList result = new MagazineSubscriptionList();
                        final JSONObject subscription = jsonResp.getJSONObject("data");
                        result.setData(new MagazineSubscription(subscription));
                        return result;
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }

                // The fallback still returns a non-null list, but its subscription has null
                // strings and id 0, while a parsed one has empty strings for missing keys.
                MagazineSubscriptionList result = new MagazineSubscriptionList();
                result.setData(new MagazineSubscription());
                return result;
            }

        });
    }
}
