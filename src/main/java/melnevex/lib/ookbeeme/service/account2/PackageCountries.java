package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The country codes where the user's package is offered.
 */
public class PackageCountries {
    @JsonProperty("countries")
    private List<String> countries;

    public List<String> getCountries() {
        return countries;
    }
}
