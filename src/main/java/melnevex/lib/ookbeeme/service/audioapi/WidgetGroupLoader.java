/*
 * Fetches the widget group list by a GET on the given URL through the custom-header client, with
 * no authorization info, binding the JSON to WidgetGroupListLoader.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class WidgetGroupLoader extends BaseRestSpiceRequest<WidgetGroupListLoader> {
    public WidgetGroupLoader(String url) {
        super(url, WidgetGroupListLoader.class);
    }

    @Override
    public WidgetGroupListLoader loadDataFromNetwork() throws Exception {
        return this.getCustomHeaderRest().getForObject(getUrl(), WidgetGroupListLoader.class);
    }
}
