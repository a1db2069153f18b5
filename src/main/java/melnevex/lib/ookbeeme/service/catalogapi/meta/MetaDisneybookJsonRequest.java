/*
 * Fetches Disney book metadata from the constructor's URL through the base class's REST client.
 * The body binds to MetaDisneybookCore, so its items become MetaDisneybookInfo.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import melnevex.lib.ookbeeme.service.BaseRestSpiceRequest;

public class MetaDisneybookJsonRequest extends BaseRestSpiceRequest<MetaDisneybookCore>
{

  public MetaDisneybookJsonRequest(String url)
  {
    super(url, MetaDisneybookCore.class);
  }

  @Override
  public MetaDisneybookCore loadDataFromNetwork() throws Exception
  {
    return getCustomHeaderRest().getForObject(getUrl(), MetaDisneybookCore.class);
  }
}
