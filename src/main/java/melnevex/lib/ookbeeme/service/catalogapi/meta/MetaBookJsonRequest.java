/*
 * Fetches book metadata from the URL given at construction through the base class's REST client
 * and binds the response to MetaBookCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class MetaBookJsonRequest extends BaseRestSpiceRequest<MetaBookCore>
{

  public MetaBookJsonRequest(String url)
  {
    super(url, MetaBookCore.class);
  }

  @Override
  public MetaBookCore loadDataFromNetwork() throws Exception
  {
    return getCustomHeaderRest().getForObject(getUrl(), MetaBookCore.class);
  }
}
