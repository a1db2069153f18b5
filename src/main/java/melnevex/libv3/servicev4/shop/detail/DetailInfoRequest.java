/*
 * Authorized GET for detail data whose response type the caller chooses: the class is kept in
 * clazz so loadDataFromNetwork maps the body to it, with token version 2. Results come back as a
 * raw Object and need a cast.
 */
package melnevex.libv3.servicev4.shop.detail;

import melnevex.lib.ookbeeme.service.BaseRestRequest;

public class DetailInfoRequest extends BaseRestRequest {

    private final Class clazz;

    public DetailInfoRequest(String url, Class clazz, String requestTag, String token) {
        super(url, clazz, requestTag);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.clazz = clazz;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), clazz);
    }
}
