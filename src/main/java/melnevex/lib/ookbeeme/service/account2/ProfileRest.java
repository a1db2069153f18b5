/*
 * An ApiResponse whose payload is a PackageCountries; its constructor only calls the base one.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ProfileRest extends ApiResponse<PackageCountries> {
    public ProfileRest() {
        super();
    }
}
