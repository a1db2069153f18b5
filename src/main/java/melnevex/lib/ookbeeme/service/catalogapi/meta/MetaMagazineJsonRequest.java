/*
 * Fetches magazine metadata from the URL given at construction through the base class's REST
 * client and binds the response body to MetaMagazineCore.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class MetaMagazineJsonRequest extends BaseRestSpiceRequest<MetaMagazineCore>
{

  public MetaMagazineJsonRequest(String url)
  {
    super(url, MetaMagazineCore.class);
  }

  @Override
  public MetaMagazineCore loadDataFromNetwork() throws Exception
  {
    return getCustomHeaderRest().getForObject(getUrl(), MetaMagazineCore.class);
  }
}
