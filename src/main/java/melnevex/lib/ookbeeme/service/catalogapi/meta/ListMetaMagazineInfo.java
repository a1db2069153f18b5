/*
 * Wraps the magazine items of a catalog response. Jackson binds the JSON "items" array to the
 * list, which starts empty, so getList returns a non-null list until setList replaces it.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListMetaMagazineInfo implements ListWrapper<MetaMagazineInfo>
{

  @JsonProperty("items")
  private List<MetaMagazineInfo> _list = new ArrayList<MetaMagazineInfo>();

  @Override
  public List<MetaMagazineInfo> getList()
  {
    return _list;
  }

  @Override
  public void setList(List<MetaMagazineInfo> list)
  {
    _list = list;
  }

}
