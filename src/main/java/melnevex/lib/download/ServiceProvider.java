/*
 * Creates one ServiceClient on the first getService call and returns that same instance
 * afterwards.
 */
package melnevex.lib.download;

public class ServiceProvider {
    private ServiceClient service;

    public ServiceClient getService() {
        if (this.service == null) {
            this.service = new ServiceClient();
        }
        return this.service;
    }
}
