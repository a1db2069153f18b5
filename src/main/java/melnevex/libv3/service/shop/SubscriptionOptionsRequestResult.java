/*
 * Wraps a JSON response whose list sits under the GetSubscriptionOptionsResult key and returns the
 * parsed AutoSubscriptionsInfo entries through getResult.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ApiResultWrapper;

public class SubscriptionOptionsRequestResult extends ApiResultWrapper<List<AutoSubscriptionsInfo>> {

    /**
     * Starts as an empty list, so getResult returns an empty list rather than null when the key is
     * absent.
     */
    @JsonProperty(value = "GetSubscriptionOptionsResult")
    private List<AutoSubscriptionsInfo> _result = new ArrayList<AutoSubscriptionsInfo>();

    @Override
    public List<AutoSubscriptionsInfo> getResult() {
        return _result;
    }
}
