/*
 * Wraps the book items of a catalog response. Jackson binds the JSON "items" array to the list,
 * which starts empty, so getList returns a non-null list until setList replaces it.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListMetaBookInfo implements ListWrapper<MetaBookInfo>
{

  @JsonProperty("items")
  private List<MetaBookInfo> _list = new ArrayList<MetaBookInfo>();

  @Override
  public List<MetaBookInfo> getList()
  {
    return _list;
  }

  @Override
  public void setList(List<MetaBookInfo> list)
  {
    _list = list;
  }

}
